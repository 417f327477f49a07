/*
 * Plays a looping ripple of six circle views stacked at the center of this black container. For
 * each ring, an integer animator shrinks the circle's stroke width while two object animators
 * scale the view. Their delays and durations are read in pairs from the static tables and
 * multiplied by the speed factor. initAnimatorSet rebuilds the views and animators from the shared
 * effect state, startEffect and stop run and end the set, and a listener starts the set again each
 * time it ends. The rings read colors and alpha whenever they draw.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.config.EffectConfig;

import java.util.ArrayList;

/**
 * 波形灯效
 */
public class WaveformEffect extends BaseEffect {

    private static final String TAG = "WaveformEffect";
    private Context context;
    // 初始动画延时
    private static final int[] START_DELAYS = new int[]{150, 150, 483, 483,733, 733,
            750, 750, 883, 883, 1033, 1033};
    // 动画的时长
    private static final int[] DURATIONS = new int[]{667, 667, 700, 500,650, 500,350, 350,900, 750, 900, 750};

    /**
     * Stroke-width (start, end) pairs per ring. Every end value is 0, which is what marks a ring
     * hidden.
     */
    private static final int[] START_VALUES = new int[]{146, 0, 70, 0,50, 0,115, 0,6, 0, 3, 0};
    /**
     * Scale (start, end) pairs per ring. For example, ring 0 grows from 0 to 1 while its stroke
     * shrinks from 146 to 0.
     */
    private static final float[] SCALE_VALUES = new float[]{0, 1,0.6f, 2,0.5f,2.6f,0,1,3.6f, 9.5f, 3.6f, 9.5f};
    private int speed = 3;
    private int brightness = 100;
    private int[] colors;
    // 动画集合
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Index i in each per-type list belongs to ring i, and setSpeed relies on this to retime a
     * ring's three animators together.
     */
    private ArrayList<Animator> allAnimators = new ArrayList<>();
    private ArrayList<Animator> valueAnimators = new ArrayList<>();
    private ArrayList<Animator> scaleXAnimators = new ArrayList<>();
    private ArrayList<Animator> scaleYAnimators = new ArrayList<>();


    /**
     * Half of the waveform_effect_circle_radius dimension. It is used both as the circle radius
     * and as the half-height of each ring's vertical gradient.
     */
    private float rippleRadius;
    private boolean running = false;


    public WaveformEffect(Context context) {
        this(context, null);
    }

    public WaveformEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void setWidth(int size) {
        effectState.setWidth(size);
    }

    public void init(Context context) {
        this.context = context;
        // In a layout-editor preview, resources and animators are skipped.
        if (isInEditMode()) {
            return;
        }
        setBackgroundColor(0xFF000000);
        rippleRadius = getResources().getDimension(R.dimen.waveform_effect_circle_radius) / 2f;
        Log.d(TAG, "init: mRippleRadius = " + rippleRadius);
        initAnimatorSet();
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        restartAnimation();
    }

    @Override
    public void setSpeed(int speed) {
        Log.d(TAG, "updateSpeed() called with: speed = [" + speed + "]");
        this.speed = speed;
        animatorSet.resume();

        // Each ring's timing is recomputed from the tables, so a new factor replaces the old one
        // instead of compounding it. With factor 2, ring 0's stroke delay becomes 300 and its
        // duration 1334.
        float factor = EffectConfig.getSpeedFactor(speed);
        for (int i = 0; i < valueAnimators.size(); i++) {
            int startDelay = (int) (START_DELAYS[2 * i] * factor);
            int scaleAnimatorsDelay = (int) (START_DELAYS[2 * i + 1] * factor);
            int duration = (int) (DURATIONS[2 * i] * factor);
            int scaleAnimatorsDuration = (int) (DURATIONS[2 * i + 1] * factor);


            Animator animator = valueAnimators.get(i);
            animator.setDuration(duration);
            animator.setStartDelay(startDelay);
            if (scaleXAnimators.size() > i) {
                Animator animator1 = scaleXAnimators.get(i);
                animator1.setDuration(scaleAnimatorsDuration);
                animator1.setStartDelay(scaleAnimatorsDelay);
            }
            if (scaleYAnimators.size() > i) {
                Animator animator2 = scaleYAnimators.get(i);
                animator2.setDuration(scaleAnimatorsDuration);
                animator2.setStartDelay(scaleAnimatorsDelay);
            }
        }

        animatorSet.start();
    }

    @Override
    public void updateBrightness(int brightness) {
        this.brightness = brightness;
        // brightness 取值范围[30,100]
        Log.d(TAG, "updateBrightness: mBrightness = " + this.brightness);
        // Out-of-range values fall back to full brightness rather than to the nearest limit.
        // Brightness 30 maps to alpha 76.
        if (this.brightness < 30 || this.brightness > 100) {
            this.brightness = 100;
        }

        // Each child is cast to RingView. This holds because initAnimatorSet removes all views
        // before adding only rings.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int alpha = (int) ((this.brightness * 255) / 100f);
            ((RingView) getChildAt(i)).setBrightness(alpha);
        }
    }

    @Override
    public boolean isRunning() {
        Log.d(TAG, "isEffectRunning() returned: " + running);

        return running;
    }

    @Override
    public void startEffect() {
        Log.d(TAG, "startEffect() called");
        // Rebuilt on every start, so speed, brightness and colors changed in the effect state
        // since the last build take effect.
        initAnimatorSet();
        animatorSet.start();
        running = true;
    }

    @Override
    public void stop() {
        Log.d(TAG, "stopEffect() called");
        // Listeners are removed first because ending the set fires onAnimationEnd, and the loop
        // listener would start it again.
        animatorSet.removeAllListeners();
        animatorSet.end();
        running = false;
    }

    public void initAnimatorSet() {
        Log.d(TAG, "initAnimatorSet: mBaseEffectState = " + this.effectState);
        speed = effectState.getSpeed();
        brightness = effectState.getBrightness();
        colors = effectState.getColors();

        removeAllViews();
        allAnimators.clear();
        valueAnimators.clear();
        scaleXAnimators.clear();
        scaleYAnimators.clear();
        // The old set's listeners are dropped before cancel, because cancelling also reports an
        // end that would restart the old set.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        for (int i = 0; i < 6; i++) {
            float startScale = SCALE_VALUES[2 * i];
            float endScale = SCALE_VALUES[2 * i + 1];
            int startValue = START_VALUES[2 * i];
            int endValue = START_VALUES[2 * i + 1];

            float factor = EffectConfig.getSpeedFactor(speed);

            int startDelay = (int) (START_DELAYS[2 * i] * factor);
            int scaleAnimatorsDealy = (int) (START_DELAYS[2 * i + 1] * factor);
            int duration = (int) (DURATIONS[2 * i] * factor);
            int scaleAnimatorsDuration = (int) (DURATIONS[2 * i + 1] * factor);

            final RingView ring = new RingView(getContext());

            // A new ring already has alpha 255, which is what brightness 100 gives, so only other
            // values need setting.
            if (brightness != 100) {
                int alpha = (int) ((brightness * 255) / 100f);
                ring.setBrightness(alpha);
            }

            // Each ring matches the parent and is centered, so all six circles share one center
            // and scale about it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            addView(ring, lp);

            ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ring.paint.setStrokeWidth(value);
                    // All end values are 0, so reaching the end hides the ring until an update
                    // brings a nonzero width.
                    if (value == endValue) {
                        ring.hidden = true;
                    } else {
                        ring.hidden = false;
                    }
                    ring.invalidate();
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                     // The ring stays invisible between passes and becomes visible when its stroke
                     // animator starts on the next loop.
                     ring.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                     ring.setVisibility(View.VISIBLE);

                }
            });

            animator.setStartDelay(startDelay);
            animator.setDuration(duration);

            valueAnimators.add(animator);
            allAnimators.add(animator);

            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(ring,
                    "ScaleX", startScale, endScale);
            scaleAnimatorX.setStartDelay(scaleAnimatorsDealy);
            scaleAnimatorX.setDuration(scaleAnimatorsDuration);
            scaleXAnimators.add(scaleAnimatorX);
            allAnimators.add(scaleAnimatorX);

            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(ring,
                    "ScaleY", startScale, endScale);
            scaleAnimatorY.setStartDelay(scaleAnimatorsDealy);
            scaleAnimatorY.setDuration(scaleAnimatorsDuration);
            scaleYAnimators.add(scaleAnimatorY);

            allAnimators.add(scaleAnimatorY);


        }

        // Loop listener: each completed pass starts the same set again, until stop or a rebuild
        // removes the listener.
        animatorSet.playTogether(allAnimators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.start();
            }
        });

    }

    public void restartAnimation() {
        // A running set is ended before being started again from the beginning.
        if (running) {
            animatorSet.end();
            animatorSet.getChildAnimations().clear();
        }

         animatorSet.start();
    }

    /**
     * Draws one circle of radius rippleRadius at the view center. The parent's animators drive its
     * stroke width, hidden flag and scale.
     */
    private class RingView extends View {
        private boolean hidden;
        private int alpha;
        private Paint paint;

        public RingView(Context context) {
            super(context);
            this.hidden = false;
            this.alpha = 255;
            this.paint = new Paint();
            setVisibility(View.VISIBLE);
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.STROKE);
        }

        public void setBrightness(int alpha) {
            this.alpha = alpha;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Taken from integer halves of the size, so a width of 1081 gives cx 540.
            float cx = getWidth() / 2;
            float cy = getHeight() / 2;
            // The outer colors field is read on every draw, so new colors appear without
            // rebuilding the ring.
            if (colors != null) {
                if (colors.length != 1) {
                    // A vertical gradient runs across the circle's diameter, from center minus
                    // radius to center plus radius, and is clamped beyond those bounds.
                    paint.setShader(new LinearGradient(0, getHeight() / 2
                            - rippleRadius, 0, getHeight() / 2
                            + rippleRadius, colors, null, Shader.TileMode.CLAMP));
                } else {
                    paint.setShader(null);
                    paint.setColor(colors[0]);
                }
            } else {
                paint.setColor(context.getResources().getColor(
                        R.color.effect_color_0));
            }
            // Set after the color because setting a color also resets the paint's alpha.
            paint.setAlpha(alpha);

            // A zero stroke width would draw a hairline, so it is skipped along with hidden rings.
            if (!hidden && paint.getStrokeWidth() != 0) {
                canvas.drawCircle(cx, cy, rippleRadius, paint);
            }
        }
    }


}
