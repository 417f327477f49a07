/*
 * Hosts one light effect at a time as its only child and swaps it by type code: 1 builds a
 * FlowEffect, 2 a WaveformEffect, 3 a StereoscopicEffect. setEffectStyle hands each new effect a
 * clone of holderState, while updateStyle2 gives it fresh defaults instead. Width, speed,
 * brightness and color calls are passed straight to the current effect. registerFftListener turns
 * spectrum callbacks into short scale animations of that effect, sharing animatorSet so that only
 * one scale animation runs at a time.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import cn.dradaria.fitapp.home.settings.marquee.shape.a.EffectState;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.EffectConfig;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.FftManager;

import java.util.ArrayList;

/**
 * @description: 代理类，用于执行切换动画
 */
public class EffectHolder extends FrameLayout {

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    /**
     * 默认样式参数
     */
    private EffectState holderState = new EffectState();
    private Context context;
    /**
     * Replaced for each scale animation; isStarted on it is the guard that keeps spectrum
     * callbacks from overlapping animations.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ArrayList<Animator> animators = new ArrayList<>();

    /**
     * Current effect, or null before the first valid style or after an unknown type code.
     */
    private BaseEffect effect;

    public EffectHolder(Context context) {
        this(context, null);
    }

    public EffectHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 创建参数实体
     */
    public EffectState createEffectState(int type) {
        // Only type, width, speed 3 and brightness 65 are set here; colors stay at whatever a new
        // EffectState holds.
        EffectState effectState = new EffectState();
        effectState.setType(type);
        effectState.setWidth(EffectConfig.getDefault(context, 0));
        effectState.setSpeed(3);
        effectState.setBrightness(65);
        return effectState;
    }

    /**
     * 注册频谱监听器
     */
    public void registerFftListener() {
        // Each call registers another listener, and the holder keeps no reference to it.
        FftManager.getInstance().registerListener(context, new FftManager.FftListener() {
            // Time of the last accepted change, used to drop callbacks that arrive within 300 ms
            // of it.
            private long lastUpdate = 0;

            @Override
            public void onFftIdle() {
                // Animates ScaleX and ScaleY to 1 over 300 ms, undoing a beat scale, but only when
                // no scale animation is in progress and the effect is running.
                if (effect != null && !animatorSet.isStarted() && effect.isRunning()) {
                    Log.d("LightEffectHolder", "resetToInitScale() called");
                    animators.clear();
                    animatorSet = new AnimatorSet();
                    scaleXAnimator = ObjectAnimator.ofFloat(effect, "ScaleX", new float[]{1,
                            1});
                    scaleXAnimator.setDuration(300);
                    animators.add(scaleXAnimator);
                    scaleYAnimator = ObjectAnimator.ofFloat(effect, "ScaleY", new float[]{1,
                            1});
                    scaleYAnimator.setDuration(300);
                    animators.add(scaleYAnimator);
                    animatorSet.playTogether(animators);
                    animatorSet.start();
                }
            }

            @Override
            public void onFftChanged(float percent) {
                // Throttle that accepts at most one change every 300 ms, the same length as the
                // scale animation.
                if (System.currentTimeMillis() - lastUpdate < 300) {
                    return;
                }
                lastUpdate = System.currentTimeMillis();
                // The scale is 1 plus four times the fraction: percent 0 gives 1 and is dropped
                // below, 50 gives 3, 100 gives 5.
                float scaleFactor = percent / 100.0F * 4 + 1;
                Log.d("LightEffectHolder", "onFftChanged: scale = " + scaleFactor);
                if (scaleFactor == 1) {
                    return;
                }
                if (effect == null) {
                    return;
                }
                // A beat is skipped while the previous scale animation still runs, so beats never
                // stack. Each animation starts again from scale 1, and the effect stays at
                // scaleFactor until the next beat or an idle callback.
                if (!animatorSet.isStarted() && effect.isRunning()) {
                    Log.d("LightEffectHolder", "onFftChanged: begin scale = " + scaleFactor);
                    animators.clear();
                    animatorSet = new AnimatorSet();
                    scaleXAnimator = ObjectAnimator.ofFloat(effect, "ScaleX", new float[]{1,
                            scaleFactor});
                    scaleXAnimator.setDuration(300);
                    animators.add(scaleXAnimator);
                    scaleYAnimator = ObjectAnimator.ofFloat(effect, "ScaleY", new float[]{1,
                            scaleFactor});
                    scaleYAnimator.setDuration(300);
                    animators.add(scaleYAnimator);
                    animatorSet.playTogether(animators);
                    animatorSet.start();
                }
            }
        });
    }

    /**
     * 设置样式
     * @param resetParams 是否重置参数为默认, 如果是false, 则保留参数
     */
    public void setEffectStyle(int type, boolean resetParams) {
        Log.i("LightEffectHolder", "setEffectStyle() called with: type = [" + type + "], " +
                "getDefaultState = [" + resetParams + "]");
        // The old effect is detached and stopped before the new one is built, so only one effect
        // animates at a time.
        this.removeAllViews();
        if (effect != null) {
            effect.stopIfRunning();
            effect.destroyDrawingCache();
            effect = null;
        }
        switch (type) {
            case 1:
                effect = new FlowEffect(context);
                break;
            case 2:
                effect = new WaveformEffect(context);
                break;
            case 3:
                effect = new StereoscopicEffect(context);
                break;
            // On an unknown type the holder is left with no child and effect stays null.
            default:
                Log.e("LightEffectHolder", "setEffectStyle: error type: " + type);
                return;
        }
        addView(effect);
        // With resetParams false, the previous holderState carries over to the new type unchanged,
        // including its stored type value.
        if (resetParams || holderState == null) {
            holderState = createEffectState(type);
        }
        try {
            // The effect receives holderState.clone(), not holderState itself. The state must be
            // set before startIfStopped, because the shown effects' start2 reads it.
            effect.setBaseEffectState((EffectState) holderState.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        Log.d("LightEffectHolder", "setEffectStyle: mHolderEffectState = " + holderState);
        Log.d("LightEffectHolder", "setEffectStyle: mBaseEffectState = " + effect.getBaseEffectState());
        effect.startIfStopped();
    }

    /**
     * 设置颜色
     */
    public void setColors(int[] colors) {
        // Requires a current effect from a successful style call; there is no null check.
        effect.setColors(colors);
    }

    /**
     * 更新样式
     */
    public void updateStyle2(int type) {
        // Unlike setEffectStyle, this always applies fresh defaults and never reads or replaces
        // holderState.
        Log.i("LightEffectHolder", "updateStyle() called with: type = [" + type + "]");
        this.removeAllViews();

        if (effect != null) { //这里切掉动画
            effect.stopIfRunning();
            effect.destroyDrawingCache();
            effect = null;
        }

        switch (type) { //追加新样式
            case 1:
                effect = new FlowEffect(context);
                break;
            case 2:
                effect = new WaveformEffect(context);
                break;
            case 3:
                effect = new StereoscopicEffect(context);
                break;
            default:
                Log.e("LightEffectHolder", "setEffectStyle: error type: " + type);
                return;
        }
        addView(effect);
        // createEffectState already sets the type; holderState is only logged here and left
        // untouched.
        EffectState defaultState = createEffectState(type);
        defaultState.setType(type);  //将默认参数的类型也替换
        Log.d("LightEffectHolder", "updateStyle: effectState = " + defaultState);
        Log.i("LightEffectHolder", "updateStyle: mBaseEffectState = " + holderState);
        effect.setBaseEffectState(defaultState);
        effect.startIfStopped();
    }

    /**
     * 设置当前样式宽度
     */
    public void setWidth(int progress) {
        // Like the other delegating setters, this needs a current effect and passes the value
        // through unchanged.
        effect.setWidth(progress);
    }

    /**
     * 设置当前样式速度
     */
    public void setSpeed(int progress) {
        effect.setSpeed(progress);
    }

    /**
     * 设置当前样式亮度
     */
    public void setBrightness(int progress) {
        effect.setBrightness2(progress);
    }

    public BaseEffect getBaseEffect() {
        return effect;
    }

    public EffectState getHolderEffectState() {
        return holderState;
    }

    public void setHolderEffectState(EffectState effectState) {
        this.holderState = effectState;
    }
}
