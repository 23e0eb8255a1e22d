/*
 * Makes one image view blink by fading its alpha between full and 10 percent forever, in a linear
 * back-and-forth loop.
 */
package app.download;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public final class SpeedLightAnimator {
    public ImageView speedLight;
    public ImageView speedBg;

    public SpeedLightAnimator(ImageView speedLight, ImageView speedBg) {
        super();
        this.speedLight = speedLight;
        this.speedBg = speedBg;
    }

    public final void blink(long duration) {
        // Each pass lasts duration ms and the reverse mode plays it back, so a duration of 500
        // gives a full fade out and in every second.
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.1F);
        alpha.setDuration(duration);
        alpha.setFillBefore(true);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setInterpolator(new LinearInterpolator());
        this.speedLight.startAnimation(alpha);
    }
}
