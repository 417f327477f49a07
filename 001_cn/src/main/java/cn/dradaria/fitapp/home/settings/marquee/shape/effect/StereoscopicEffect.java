/*
 * Animates sixteen StereoscopicView children inward from all four screen edges in staggered waves.
 * There are four per direction code: 1 and 2 slide along X, 3 and 4 along Y, and each view narrows
 * as it nears its end point. init measures the screen, then creates the views and one looping
 * AnimatorSet per direction. start2 applies colors, brightness and speed from the effect state and
 * starts all four sets, and stop ends them.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.home.settings.marquee.shape.b.EffectConfig;

import java.util.ArrayList;
import java.util.List;

public class StereoscopicEffect extends BaseEffect {
    /**
     * Base start delays in ms for the four views of each direction, scaled by the speed factor;
     * the same index picks the view's end point in getTranslationRange.
     */
    public static final int[] startDelays = new int[]{0, 249, 600, 1619};
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * 屏幕密度
     */

    private float density = 3f;
    /**
     * 屏幕宽高比
     */
    private float aspectRatio = 1f;
    /**
     * 上下方向上的偏移量 竖向 160
     */
    private int verticalRange;
    /**
     * 左右方向上的偏移量
     */
    private int horizontalRange;
    /**
     * Shared by all sixteen views, so each fills a screen-sized area centered horizontally.
     */
    private RelativeLayout.LayoutParams params;
    private int layerWidth;
    private int halfWidth;
    private int halfLayerWidth;
    private int maxWidth;
    private int duration = 750;
    private int delay = 0;
    private int[] colors;
    private float strokeWidth = 431f;
    private int speed = 3;
    private int brightness = 100;
    /**
     * One AnimatorSet per direction, in the order 3, 4, 1, 2. Each holds exactly four animators,
     * which setSpeed and start2 address as 0–3.
     */
    private List<AnimatorSet> mAnimatorSets = new ArrayList<>();
    private float distance;
    /**
     * Checked by each set's end listener to decide whether to play the set again.
     */
    private boolean running = false;

    public StereoscopicEffect(Context context) {
        this(context, null);
    }

    public StereoscopicEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StereoscopicEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void setWidth(int width) {
    }

    /**
     * 返回画线时的宽度，与它和终点的距离及屏幕宽度有关
     *
     * @param direction
     * @param index
     * @param position
     * @return
     */
    private float computeStrokeWidth(int direction, int index, float position) {
        float result;
        // Width shrinks linearly over the final stretch: within verticalRange (Y) or
        // horizontalRange (X) of the end, width is that fraction of the full width. Farther away
        // it returns -1. Example at density 3 with horizontalRange 90: 45 px from the end gives
        // 0.5 × 115/3 ≈ 19.2.
        float max = -1;
        TranslationRange range = getTranslationRange(direction, index);
        distance = position - range.end;
        distance = Math.abs(distance);
        max = (direction == 3
                || direction == 4) ? verticalRange : horizontalRange;
        if (distance < max) {
            result = distance / max * getStrokeWidth(direction);
        } else {
            result = -1;
        }
        return result;
    }

    private ObjectAnimator createTranslationAnimator(View target, int index, int direction) {
        TranslationRange range = getTranslationRange(direction, index);
        String name;
        float[] value = null;
        // Directions 1 and 2 animate translationX and 3 and 4 animate translationY; any other code
        // gives null.
        switch (direction) {
            case 1: {
                name = "translationX";
                value = new float[]{range.start, range.end};
            }
            break;
            case 2: {
                name = "translationX";
                value = new float[]{range.start, range.end};
            }
            break;
            case 3: {
                name = "translationY";
                value = new float[]{range.start, range.end};
            }
            break;
            case 4: {
                name = "translationY";
                value = new float[]{range.start, range.end};
            }
            break;
            default:
                return null;
        }
        return ObjectAnimator.ofFloat(target, name, value);
    }

    private TranslationRange getTranslationRange(int direction, int index) {
        // The fourth view reuses the third view's path and differs only by its later start delay.
        if (index == 3) {
            //取消第4遍
            index = 2;
        }
        TranslationRange result = new TranslationRange();

        // Example for a 1080×1920 screen (halfWidth 540, horizontalRange 90, verticalRange 160):
        // direction 1, view 0 runs X from -540 to -180, and views 2 and 3 end at 0. Direction 3,
        // view 0 runs Y from -540 to 100.
        switch (direction) {
            case 1: {
                result.start = -halfWidth;
                result.end = screenWidth / 2 - halfWidth - horizontalRange * (2 - index);
            }
            break;
            case 2: {
                result.start = halfWidth;
                result.end = -screenWidth / 2 + halfWidth + horizontalRange * (2 - index);
            }
            break;
            case 3: {
                result.start = -halfLayerWidth;
                result.end = screenHeight / 2 - halfLayerWidth - verticalRange * (2 - index);
            }
            break;
            case 4: {
                result.start = halfLayerWidth;
                result.end = -screenHeight / 2 + halfLayerWidth + verticalRange * (2 - index);
            }
            break;
            default:
                return result;
        }
        return result;
    }

    private void configureAnimator(Animator animator, int index, int speed) {
        float base = EffectConfig.getSpeedFactor(speed);
        // Also overwrites the duration and delay fields. With speed factor 1, view 3 waits 1619 ms
        // and each view moves for 750 ms; index must be 0–3.
        duration = (int) (750.0F * base);
        delay = (int) (startDelays[index] * base);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
    }

    private List<Animator> createAnimators(final int direction) {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            strokeWidth = getStrokeWidth(direction);
            final StereoscopicView view = new StereoscopicView(context);
            view.setDirection(direction);
            view.setStrokeWidth(strokeWidth);
            view.setColor(colors);
            view.setBrightness(brightness);
            // Hidden until its animator starts; the start listener shows it and the end listener
            // hides it, so views still waiting out a start delay are not drawn.
            view.setVisibility(INVISIBLE);
            addView(view, params);
            final ObjectAnimator animator = createTranslationAnimator(view, i, direction);
            // An unsupported direction fails on the first view, so an empty list is returned.
            if (animator == null) {
                return animators;
            }
            configureAnimator(animator, i, speed);
            /**
             * 根据与终点的距离更新线宽
             */
            final int capturedIndex = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float strokeWidth = computeStrokeWidth(direction, capturedIndex, value);
                    // -1 means the view is still farther than the range from its end, so it keeps
                    // its current width.
                    if (strokeWidth != -1) {
                        view.setStrokeWidth(strokeWidth);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setVisibility(VISIBLE);
                    // Resets to full width at each start, because the previous pass left it
                    // narrowed near its end.
                    strokeWidth = getStrokeWidth(direction);
                    view.setStrokeWidth(strokeWidth);
                }
            });
            animators.add(animator);
        }

        return animators;
    }

    private float getStrokeWidth(int direction) {
        // At density 3, vertical views get 431/3 ≈ 143.7 px and horizontal ones 115/3 ≈ 38.3 px.
        return (direction == 3 || direction == 4 ? 431f :
                115.f) / density;
    }   //上下的是431, 左右的是115

    private void updateScreenMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the size fields stay 0 and density keeps its default of 3.
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            density = dm.density;
            aspectRatio = screenWidth * 1.0f / screenHeight;
        }
    }

    private void computeLayoutSizes() {
        updateScreenMetrics();
        layerWidth = screenWidth * 1;
        halfWidth = screenWidth / 2;
        halfLayerWidth = layerWidth / 2;
        maxWidth = screenWidth * 1;
        // Both ranges are one sixth of 960 px: verticalRange is 160, and horizontalRange scales by
        // width/height, giving 90 on a 1080×1920 screen.
        verticalRange = (int) (960 / 6f);
        horizontalRange = (int) (aspectRatio * 960 / 6f);
    }

    private void setupAnimators(final int direction) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        final List<Animator> animators2 = createAnimators(direction);
        animators.addAll(animators2);
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarts the same set when it ends, so the direction loops while running.
                if (running) {
                    animatorSet.start();
                }
            }
        });
        mAnimatorSets.add(animatorSet);
    }

    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        setBackgroundColor(Color.BLACK);
        computeLayoutSizes();
        params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(CENTER_HORIZONTAL);

        // Builds the sixteen children, four per direction, in the order 3, 4, 1, 2. setColors and
        // setBrightness2 cast every child to StereoscopicView and rely on no other child being
        // added.
        setupAnimators(3);
        setupAnimators(4);
        setupAnimators(1);
        setupAnimators(2);
    }

    @Override
    public void setColors(int[] colors) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            StereoscopicView child = (StereoscopicView) getChildAt(i);
            child.setColor(colors);
        }
    }

    @Override
    public void setSpeed(int speed) {

        Log.d("StereoscopicEffect", "speed = " + speed);
        // Reconfigures the four animators of each set by position, relying on getChildAnimations
        // keeping the order they were added. Each set is then started whatever running holds; with
        // running false it plays once and does not loop.
        for (int i = 0; i < mAnimatorSets.size(); i++) {
            AnimatorSet animatorSet = mAnimatorSets.get(i);
            animatorSet.resume();
            for (int j = 0; j < 4; j++) {
                configureAnimator(animatorSet.getChildAnimations().get(j), j, speed);
            }
            mAnimatorSets.get(i).start();
        }
    }

    @Override
    public void setBrightness2(int brightness) {
        Log.d("StereoscopicEffect", "brightness = " + brightness);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            StereoscopicView child = (StereoscopicView) getChildAt(i);
            child.setBrightness(brightness);
        }
    }

    @Override
    public boolean isRunning() {
        Log.d("StereoscopicEffect", "isEffectRunning() returned: " + running);
        return running;
    }

    @Override
    public void start2() {
        // Parameters come from the effect state, so setBaseEffectState must be called first for
        // new values to apply.
        speed = effectState.getSpeed();
        colors = effectState.getColors();
        brightness = effectState.getBrightness();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof StereoscopicView) {
                StereoscopicView child = (StereoscopicView) getChildAt(i);
                child.setColor(colors);
                child.setBrightness(brightness);
            }
        }

        for (int i = 0; i < mAnimatorSets.size(); i++) {
            AnimatorSet animatorSet = mAnimatorSets.get(i);
            animatorSet.resume();
            for (int j = 0; j < 4; j++) {
                configureAnimator(animatorSet.getChildAnimations().get(j), j, speed);
            }
            mAnimatorSets.get(i).start();
        }
        // Set after the sets start; the end listeners only read it when a pass finishes.
        running = true;
    }

    @Override
    public void stop() {
        // Cleared before end() so that the end listeners do not restart the sets.
        running = false;
        for (int i = 0; i < mAnimatorSets.size(); i++) {
            mAnimatorSets.get(i).end();
        }
    }

    /**
     * Start and end translation of one view, in pixels along its direction's axis.
     */
    class TranslationRange {
        float start;
        float end;
    }
}
