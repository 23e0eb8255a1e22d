/*
 * Draws a circular progress indicator: a background ring, an optional filled centre, an optional
 * percent label and a progress arc or pie on top. Colours, sizes, max, style, start angle and
 * centre colour come from XML attributes, with defaults, in the constructor. setMax and
 * setProgress are synchronized and call postInvalidate, so they work off the UI thread; the other
 * setters only store values. onDraw reuses one Paint, so each step resets what it needs.
 */
package com.briratro.quickplay.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.briratro.quickplay.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RoundProgressBar extends View {


    /**画最外层的大圆环的颜色**/
    public int circleColor;

    /**画圆环的颜色**/
    public int circleProgressColor;

    /**设置圆环的宽度**/
    public float roundWidth;

    /**设置进度的字的颜色，字体是否显示 ,字体的大小**/
    public int textColor;

    public float textSize;

    public boolean textVisible;


    /**
     * Color.TRANSPARENT, the default, means no centre fill is drawn.
     */
    public final int centerColor;

    // 整个圆弧比例完全显示需要的进度
    public int max;

    // 实时的进度
    public int progress;

    /**
     * Degrees where the arc begins; the default -90 is the top, and arcs sweep clockwise.
     */
    public final int startAngle;


    /**
     * 0 draws a stroked arc with the label, 1 a filled pie without it, any other value no
     * progress.
     */
    public final int style;


    public final Paint paint;

    public final int getCircleColor() {
        return circleColor;
    }


    /**
     * Like the other colour, width and text setters, this does not redraw; the view changes at the
     * next invalidate.
     */
    public final void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }


    public final int getCircleProgressColor() {
        return circleProgressColor;
    }


    public final void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }


    public final float getRoundWidth() {
        return roundWidth;
    }


    public final void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }


    public final int getTextColor() {
        return textColor;
    }


    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    public final float getTextSize() {
        return textSize;
    }


    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }


    public final void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
    }

    public final synchronized int getMax() {
        return this.max;
    }


    public final synchronized void setMax(int max) {
        if (!(max >= 0)) {
            throw new IllegalArgumentException("max not less than 0");
        }

        this.max = max;
        // A lower max takes the progress down with it, and the ring is redrawn.
        if (this.progress > max) {
            this.progress = max;
        }
        postInvalidate();
    }


    public final synchronized int getProgress() {
        return this.progress;
    }


    public final synchronized void setProgress(int progress) {
        if (!(progress >= 0)) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        // Values above max are clamped: with max 100, setProgress(150) stores 100 and the ring
        // shows full.
        if (progress > this.max) {
            progress = max;
        }

        if (progress <= this.max) {
            this.progress = progress;
            postInvalidate();
        }

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates use half the width, so the ring sits in the top square. Width
        // 200 and roundWidth 10 give xCenter 100 and radius 95; the stroke, centred on the radius,
        // reaches exactly to the edge.
        int xCenter = getWidth() / 2;
        int radius = (int) (xCenter - roundWidth / 2);
        // 设置圆环的颜色
        this.paint.setColor(this.circleColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.roundWidth);
        // 抗锯齿
        this.paint.setAntiAlias(true);
        // 画出圆环
        canvas.drawCircle(xCenter, xCenter, radius, this.paint);


        // 不为0时画出圆中心颜色
        if (this.centerColor != Color.TRANSPARENT) {
            this.paint.setAntiAlias(true);

            this.paint.setColor(centerColor);
            this.paint.setStyle(Paint.Style.FILL);
            // The fill shares the ring's radius, so it also covers the inner half of the ring's
            // stroke.
            canvas.drawCircle(xCenter, xCenter, radius, this.paint);

        }

        /*
         * 画圆圈进度条文字
         */
        this.paint.setStrokeWidth(0);
        // Solid glyphs: the ring left the style at STROKE unless the centre was filled.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.textSize);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        // 实际已操作的进度
        int percent = (int) (((float) this.progress / (float) this.max) * 100);
        // 调整中间文本位置
        float textWidth = this.paint.measureText(percent + "%");

        // Float division truncated: progress 37 of max 200 gives 18. With max 0, 0/0 is NaN, which
        // casts to 0, so no label.
        if (this.textVisible && percent != 0 && this.style == 0) {
            // The baseline sits half the text size below centre, roughly centring the digits
            // vertically.
            canvas.drawText(percent + "%", xCenter - textWidth / 2,
                    xCenter + this.textSize / 2, this.paint);
        }

        /*
         *划出进度圆弧覆盖之前划出背景圆弧
         */
        this.paint.setStrokeWidth(this.roundWidth);
        this.paint.setColor(this.circleProgressColor);

        RectF oval = new RectF(xCenter - radius, xCenter - radius, xCenter
                + radius, xCenter + radius);
        switch (this.style) {
            case 0:
                // 设置空心
                this.paint.setStyle(Paint.Style.STROKE);
                // Sweep is 360*progress/max: max 100 and progress 25 give 90 degrees, a quarter
                // ring from startAngle.
                canvas.drawArc(oval, startAngle, this.max == 0 ? 0 : (float) (360 * this.progress) / this.max,
                        false, this.paint);
                break;
            case 1:

                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Since progress never exceeds max, max 0 means progress 0, so this check also
                // avoids dividing by zero below.
                if (this.progress != 0) {
                    canvas.drawArc(oval, startAngle,
                            (float) (360 * this.progress) / this.max, true, this.paint);
                }
                break;
            default:
                break;
        }

    }


    public RoundProgressBar(Context context) {
        // Mask 6 sets bits 2 and 4: attrs becomes null and defStyle 0, so every attribute takes
        // its default.
        this(context, null, 0, 6, null);
    }


    public RoundProgressBar(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and only sets defStyle to 0.
        this(context, attrs, 0, 4, null);
    }


    public RoundProgressBar(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        // getDimension yields pixels, so the 15 and 5 defaults below are raw pixels.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        this.circleColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_roundColor, Color.RED);

        this.circleProgressColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);

        this.textColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_textColor, Color.GREEN);
        this.textSize = mTypedArray.getDimension(
                R.styleable.RoundProgressBar_textSize, 15f);
        this.roundWidth = mTypedArray.getDimension(
                R.styleable.RoundProgressBar_roundWidth, 5f);
        this.max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        this.textVisible = mTypedArray.getBoolean(
                R.styleable.RoundProgressBar_textIsDisplayable, true);
        this.style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        this.startAngle = mTypedArray.getInt(R.styleable.RoundProgressBar_startAngle, -90);
        this.centerColor = mTypedArray.getColor(R.styleable.RoundProgressBar_centerColor, Color.TRANSPARENT);
        // Returns the TypedArray for reuse, so every attribute must be read before this.
        mTypedArray.recycle();
    }

    // Applies the default arguments selected by the bit mask.
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Bit 2 selects a null attrs, bit 4 a zero defStyle; the marker is ignored.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
