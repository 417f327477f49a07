/*
 * Draws twelve V-shaped stripes that slide down, thicken and then thin out in a staggered loop.
 * rebuildViews reads speed, brightness and colors from the effect state and recreates the stripe
 * views inside a black FrameLayout. It then builds one translate, grow and fade animator per
 * stripe into a single AnimatorSet, which restarts itself when it ends while running. FlowLine is
 * an inner class that draws with the outer gradient, colors and stripe size, so those fields must
 * be set before stripes are created or drawn. Speed changes retime the existing animators in
 * place.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.EffectConfig;

import java.util.ArrayList;
import java.util.List;

public class FlowEffect extends BaseEffect {
    /**
     * Stripe view size in pixels, set in init from the screen width before the first rebuildViews.
     */
    public int flowWidth;
    public int flowHeight;
    private Context context;
    private int speed = 3;
    private int brightness = 100;
    /**
     * 垂直渐变器
     */
    private LinearGradient gradient = null;
    /**
     * Taken from the effect state on rebuild; one entry means flat color, several mean gradient,
     * null means the resource default.
     */
    private int[] colors;
    /**
     * Read by the set's end listener: while true the set restarts, so it loops until stop clears
     * it.
     */
    private boolean running = false;

    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Stripe views in creation order; each list index matches the index into every animator list.
     */
    private List<View> layers = new ArrayList<>();
    /**
     * 动画相关
     */
    private ArrayList<Animator> translateAnimators = new ArrayList<>();
    private ArrayList<Animator> widthAnimators = new ArrayList<>();
    private ArrayList<Animator> fadeAnimators = new ArrayList<>();
    private ArrayList<Animator> allAnimators = new ArrayList<>();

    public FlowEffect(Context context) {
        this(context, null);
    }

    public FlowEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setWidth(int progress) {
    }

    /**
     * 重置并启动所有动画
     */
    private void restartAnimations() {
        // Only a running effect is restarted; otherwise the new colors show on the next draw.
        if (running) {
            animatorSet.end();
            animatorSet.getChildAnimations().clear();
            animatorSet.start();
        }
    }

    /**
     * 生成效果
     */
    private void buildAnimators() {
        if (layers == null || layers.size() == 0) {
            return;
        }
        // Multiplier from the speed setting, applied to every delay and duration below.
        final float base = EffectConfig.getSpeedFactor(speed);
        int index = 0;
        for (final View layer : layers) {
            final int cur = index++;
            // Worked case with base 1: stripe 3 waits 150 ms, then slides 200 px and grows to 30
            // px from 150 to 650 ms, then fades from 650 to 900 ms.
            int delay = (int) (FlowLine.DELAY_INTERVAL * base * cur);
            float duration = FlowLine.DURATION * base;

            //向下平移200, 并持续duration
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layer, "translationY",
                    new float[]{0.0F, 200.0F});
            objectAnimator.setDuration((int) duration);
            objectAnimator.setStartDelay(delay);
            translateAnimators.add(objectAnimator);
            allAnimators.add(objectAnimator);

            //从0到最大值
            ValueAnimator animWidth = ValueAnimator.ofInt(0, FlowLine.MAX_WIDTH);
            animWidth.setStartDelay(delay);
            animWidth.setDuration((int) duration);
            animWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ((FlowLine) layer).setStrokeWidth(value);
                }
            });
            widthAnimators.add(animWidth);
            allAnimators.add(animWidth);

            // 从线宽到0
            ValueAnimator animFade = ValueAnimator.ofInt(FlowLine.MAX_WIDTH, 0);
            // The fade starts exactly when the grow ends, so width goes from 0 up to MAX_WIDTH and
            // back to 0 with no pause.
            animFade.setStartDelay((int) (delay + duration));
            animFade.setDuration((int) (FlowLine.FADE_TIME * base));

            animFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ((FlowLine) layer).setStrokeWidth(value);
                }
            });
            fadeAnimators.add(animFade);
            allAnimators.add(animFade);
        }
    }

    /**
     * 初始化呈现的View
     */
    public void init(Context context) {
        this.context = context;
        // In the layout editor nothing is measured or built.
        if (isInEditMode()) {
            return;
        }
        /**
         * 获取必要尺寸
         */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        flowWidth = screenWidth;
        // Height is a fixed multiple of the screen width: 1080 px wide gives 1376 px.
        flowHeight = (int) (screenWidth * 1.2741116f);
        Log.d("FlowEffect", "init: mFlowWidth = " + flowWidth + ", mFlowHeight = " + flowHeight);
        // Must follow the size fields, because each FlowLine builds its path from them when it is
        // constructed.
        rebuildViews();
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        updateGradient();
        restartAnimations();
    }

    /**
     * 速度改变
     */
    @Override
    public void setSpeed(int speed) {
        Log.d("FlowEffect", "updateSpeed() called with: speed = [" + speed + "]");
        this.speed = speed;
        animatorSet.resume();
        float base = EffectConfig.getSpeedFactor(speed);
        // Uses each animator's list index for its delay, the same formulas as buildAnimators, and
        // restarts the set only while running.
        for (int i = 0; i < translateAnimators.size(); i++) {
            Animator anim = translateAnimators.get(i);
            long duration = (int) (FlowLine.DURATION * base);
            int delay = (int) (FlowLine.DELAY_INTERVAL * base * i);
            anim.setDuration(duration);
            anim.setStartDelay(delay);
            if (widthAnimators.size() > i) {
                anim = widthAnimators.get(i);
                anim.setDuration(duration);
                anim.setStartDelay(delay);
            }
            if (fadeAnimators.size() > i) {
                anim = fadeAnimators.get(i);
                anim.setDuration((int) (FlowLine.FADE_TIME * base));
                anim.setStartDelay(delay + (int) duration);
            }
        }
        if (running) {
            animatorSet.start();
        }
    }

    /**
     * 亮度改变
     */
    @Override
    public void setBrightness2(int brightness) {
        Log.d("FlowEffect", "updateBrightness() called with: brightness = [" + brightness + "]");
        this.brightness = brightness;
        for (View v : layers) {
            final FlowLine layer = (FlowLine) v;
            layer.setBrightness(brightness);
        }
    }

    @Override
    public boolean isRunning() {
        Log.d("FlowEffect", "isEffectRunning() returned: " + running);
        return running;
    }

    @Override
    public void start2() {
        // Rebuilds first, so the views and animators reflect the current effect state before the
        // set starts.
        rebuildViews();
        animatorSet.start();
        running = true;
    }

    @Override
    public void stop() {
        // Cleared before end() so that the end listener does not restart the set.
        running = false;
        animatorSet.end();
    }

    /**
     * 按当前参数重建所有线条和动画
     */
    public void rebuildViews() {
        // Order matters: parameters and gradient come first, then every old view, list and set
        // child is cleared before new stripes are added.
        speed = effectState.getSpeed();
        brightness = effectState.getBrightness();
        colors = effectState.getColors();
        updateGradient();
        removeAllViews();
        layers.clear();
        translateAnimators.clear();
        widthAnimators.clear();
        fadeAnimators.clear();
        allAnimators.clear();
        animatorSet.getChildAnimations().clear();
        FrameLayout layout = new FrameLayout(context, null);
        layout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(lp);
        addView(layout);

        for (int i = 0; i < FlowLine.COLUMN; i++) {
            // Each stripe is 200 px taller than flowHeight to leave room for the 200 px slide.
            // Each one sits 300 px below the one before, starting flowHeight above the top: with
            // flowHeight 1376, stripe 0 is at -1376 and stripe 4 at -176.
            FrameLayout.LayoutParams lpf = new FrameLayout.LayoutParams(flowWidth, flowHeight + 200);
            lpf.topMargin = i * 300 - flowHeight;
            lpf.gravity = Gravity.CENTER_HORIZONTAL;
            FlowLine line = new FlowLine(context);
            // At 100 the FlowLine default alpha of 255 already applies.
            if (brightness != 100) {
                line.setBrightness(brightness);
            }
            line.setLayoutParams(lpf);
            layers.add(line);
            layout.addView(line);
        }
        buildAnimators();
        /**
         * 生成所有动画
         */
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(allAnimators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running) {
                    animatorSet.start();
                }
            }
        });
    }

    public void updateGradient() {
        // With no colors or a single color, stripes use a flat paint color, so no gradient is
        // built.
        if (colors == null || colors.length <= 1) {
            gradient = null;
        } else {
            gradient = new LinearGradient(0, 0, 0, flowHeight, colors, null, Shader.TileMode
                    .CLAMP);
        }
    }

    /**
     * this is a single stripe
     */
    class FlowLine extends View {

        /**
         * 列数,一共12条线
         */
        public static final int COLUMN = 12;
        /**
         * 最大宽度
         */
        private static final int MAX_WIDTH = 30;
        private static final int DURATION = 500;
        private static final int FADE_TIME = 250;
        /**
         * 每条线之间的延时
         */
        private static final int DELAY_INTERVAL = 50;
        private Paint paint = new Paint();
        private Path path = new Path();
        private float strokeWidth = 0;
        /**
         * alpha 值
         */
        private int alpha = 255;

        public FlowLine(Context context) {
            this(context, null);
        }

        public FlowLine(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FlowLine(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPaint();
        }

        private void initPaint() {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            strokeWidth = 0;
            initPath();
        }

        /**
         * 初始化画布的路径
         */
        private void initPath() {
            path.reset();
            Log.d("FlowEffect", "initPath: mFlowWidth = " + flowWidth + ", mFlowHeight = " + flowHeight);
            // The path runs from the top right corner down to the bottom center and back up to the
            // top left, forming a V that is stroked, not filled.
            int centerX = flowWidth / 2;
            int centerEndY = flowHeight;
            path.moveTo(flowWidth, 0);
            path.lineTo(centerX, centerEndY);
            path.lineTo(0, 0);
        }

        private void invalidateView() {
            invalidate();
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            paint.setStrokeWidth(this.strokeWidth);
            invalidateView();
        }

        public void setBrightness(int brightness) {
            // Maps a brightness percentage to alpha 0–255, truncating: 65 gives 165.
            alpha = (int) (brightness * 1.0f / 100.0f * 255);
            invalidateView();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Width 0 means the stripe is between cycles, so nothing is drawn.
            if (0 == strokeWidth) {
                return;
            }
            if (colors != null) {
                if (colors.length == 1) {
                    paint.setShader(null);
                    paint.setColor(colors[0]);
                } else {
                    paint.setShader(gradient);
                }
            } else {
                paint.setColor(context.getResources().getColor(R.color.effect_color_0));
            }
            /**
             * 设置亮度
             */
            paint.setAlpha(alpha);
            canvas.drawPath(path, paint);
        }
    }
}
