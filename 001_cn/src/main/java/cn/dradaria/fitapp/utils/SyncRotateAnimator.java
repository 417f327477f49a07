/*
 * Spins a view counter-clockwise in an endless loop and, on stop, finishes with one more turn
 * while fading. Start and stop each cancel the other's set and then build new animators. The
 * cancel listeners store the reached rotation and alpha in fields, so the next build continues
 * from there instead of snapping back. Durations and end alphas come from the setters and are read
 * only when a set is built, so changes apply on the next start or stop.
 */
package cn.dradaria.fitapp.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SyncRotateAnimator {

    private View targetView;

    /**
     * When false, only rotation is played and neither set animates alpha.
     */
    private boolean fadeWithRotation;

    private ObjectAnimator loopRotateAnimator;

    private ObjectAnimator loopAlphaAnimator;

    private ObjectAnimator stopAlphaAnimator;

    private AnimatorSet loopSet;

    private AnimatorSet stopSet;

    /**
     * Angle where the next build begins; it is updated whenever a rotation animator is cancelled.
     */
    private float loopRotation = 0f;

    private float loopAlpha = 1f;

    /**
     * Start alpha of the stop fade; it is replaced by the value reached when a stop set is
     * cancelled.
     */
    private float stopAlpha = 0.3f;

    private float stopAlphaEnd = 0f;

    private float loopAlphaEnd = 0f;

    /**
     * Both durations default to 0, so without the setters the loop and the stop run with zero
     * duration.
     */
    private long loopDuration = 0;

    private long stopDuration = 0;

    public SyncRotateAnimator(View targetView, boolean fadeWithRotation) {
        this.targetView = targetView;
        this.fadeWithRotation = fadeWithRotation;
    }

    public void startSyncRotateAnimation() {
        // Cancel the stop set first so its listeners record rotation and alpha before the loop is
        // built from those fields.
        if (stopSet != null) {
            stopSet.cancel();
        }
        // clearAnimation only removes a view Animation; the property animators are stopped by the
        // cancel calls.
        targetView.clearAnimation();
        buildLoopAnimator();
        loopSet.start();
    }

    public void stopSyncRotateAnimation() {
        if (loopSet != null) {
            loopSet.cancel();
        }
        targetView.clearAnimation();
        buildStopAnimator();
        stopSet.start();
    }

    /**
     * Stops both sets without starting another; the cancel listeners still save the values
     * reached.
     */
    public void cancelAnimations() {
        if (loopSet != null) {
            loopSet.cancel();
        }
        if (stopSet != null) {
            stopSet.cancel();
        }
    }

    public void setStopAlphaEnd(float alpha) {
        stopAlphaEnd = alpha;
    }

    public void setLoopAlphaEnd(float alpha) {
        loopAlphaEnd = alpha;
    }

    public void setLoopDuration(long millis) {
        loopDuration = millis;
    }

    public void setStopDuration(long millis) {
        stopDuration = millis;
    }


    private void buildLoopAnimator() {
        if (loopSet != null) {
            loopSet.cancel();
        }
        float startRotation = loopRotation;
        // Example: with loopRotation at 90 the loop runs from 90 to -270 and repeats, turning
        // counter-clockwise from where the last run stopped.
        float endRotation = loopRotation + -360f;
        loopRotateAnimator = ObjectAnimator.ofFloat(targetView, "rotation", startRotation, endRotation);
        loopRotateAnimator.setInterpolator(new LinearInterpolator());
        loopRotateAnimator.setDuration(loopDuration);
        // With infinite repeats the loop never ends on its own; only a cancel ends it, which is
        // what saves loopRotation.
        loopRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loopRotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Remember where the rotation stopped so the next animation continues from there
                loopRotation = (float) loopRotateAnimator.getAnimatedValue("rotation");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The alpha animator does not repeat, so after one loopDuration it holds at loopAlphaEnd
        // while the rotation keeps going.
        loopAlphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", loopAlpha, loopAlphaEnd);
        loopAlphaAnimator.setDuration(loopDuration);
        loopAlphaAnimator.setInterpolator(new LinearInterpolator());
        loopAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                loopAlpha = (float) loopAlphaAnimator.getAnimatedValue("alpha");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Each build replaces the previous set with a new one.
        loopSet = new AnimatorSet();
        if (fadeWithRotation) {
            loopSet.play(loopRotateAnimator).with(loopAlphaAnimator);
        } else {
            loopSet.play(loopRotateAnimator);
        }
    }

    private void buildStopAnimator() {
        if (stopSet != null) {
            stopSet.cancel();
        }
        float startRotation = loopRotation;
        float endRotation = loopRotation + -360f;
        // The stop rotation is stored in loopRotateAnimator in place of the loop's animator.
        // stopSyncRotateAnimation cancels loopSet before this assignment, so the loop's listener
        // still reads its own animator. A later start resumes from the angle where the stop run
        // was cut off.
        loopRotateAnimator = ObjectAnimator.ofFloat(targetView, "rotation", startRotation, endRotation);
        // No repeat count is set, so with loopRotation at 90 the stop run goes once from 90 to
        // -270 over stopDuration and then ends.
        loopRotateAnimator.setDuration(stopDuration);
        loopRotateAnimator.setInterpolator(new LinearInterpolator());
        loopRotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                loopRotation = (float) loopRotateAnimator.getAnimatedValue("rotation");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The fade starts from stopAlpha (0.3 at first), not from the view's current alpha.
        stopAlphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", stopAlpha, stopAlphaEnd);
        stopAlphaAnimator.setDuration(stopDuration);
        stopAlphaAnimator.setInterpolator(new LinearInterpolator());
        stopAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                stopAlpha = (float) stopAlphaAnimator.getAnimatedValue("alpha");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        stopSet = new AnimatorSet();
        if (fadeWithRotation) {
            stopSet.play(loopRotateAnimator).with(stopAlphaAnimator);
        } else {
            stopSet.play(loopRotateAnimator);
        }
    }
}
