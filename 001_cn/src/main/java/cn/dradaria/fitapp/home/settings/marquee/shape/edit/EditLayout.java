package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.dradaria.fitapp.home.settings.marquee.shape.model.EffectState;
import cn.dradaria.fitapp.home.settings.marquee.shape.effect.EffectHolder;

/**
 * Base for the effect edit pages. setEffectHolder must be called before initEditData, saveValues
 * or any listener runs, since all of them use effectHolder.
 */
public abstract class EditLayout extends FrameLayout {
    protected EffectHolder effectHolder;

    public EditLayout(Context context) {
        this(context, null);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 保存编辑项改变的值
     */
    public abstract void saveValues();

    /**
     * 初始化编辑项
     *
     * @param effectState 当前的effectState
     */
    public abstract void initEditData(EffectState effectState);

    public EffectHolder getEffectHolder() {
        return effectHolder;
    }

    /**
     * Every subclass reads this field directly, so it must not be null once the page is in use.
     */
    public void setEffectHolder(EffectHolder effectHolder) {
        this.effectHolder = effectHolder;
    }
}
