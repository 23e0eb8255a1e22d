/*
 * Spins two image views in opposite directions, 5 degrees per 30 ms tick, for as long as the
 * public spinning flag stays true, by restarting one short CountDownTimer from its own finish
 * callback.
 */
package app.download;

import android.os.CountDownTimer;
import android.widget.ImageView;

public final class CircleSpinAnimator {
    public ImageView circleIcon;
    public boolean spinning;
    public CountDownTimer timer;
    public ImageView circleBg;

    public CircleSpinAnimator(ImageView circleIcon, ImageView circleBg) {
        super();
        this.circleIcon = circleIcon;
        // The icon starts fully transparent; nothing here raises its alpha again.
        circleIcon.setAlpha(0F);
        this.circleBg = circleBg;
    }

    public final void spin() {
        // Callers must set spinning to true before calling; otherwise nothing happens.
        if (this.spinning) {
            if (this.timer == null) {
                this.timer = new CountDownTimer(30, 30) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        circleIcon.setRotation(circleIcon.getRotation() + 5);
                        circleBg.setRotation(circleBg.getRotation() - 5);
                        if (spinning) {
                            spin();
                        } else {
                            // Clearing the timer lets the next spin() build a fresh one after a
                            // stop.
                            timer = null;
                        }
                    }
                };
            }

            this.timer.start();
        }
    }

}
