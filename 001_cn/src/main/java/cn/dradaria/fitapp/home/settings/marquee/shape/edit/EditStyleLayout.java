/*
 * Edit page for the effect style, with three icons coded 1 flow, 2 wave and 3 stereoscopic, each
 * showing its own background view when selected. Both initEditData and clicks go through
 * setIconSelected, which shows one background and records the code in style. A click also sends
 * the code to the holder through updateStyle2, and saveValues writes style into both the holder's
 * state and the base effect's state.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.model.EffectState;

public class EditStyleLayout extends EditLayout implements View.OnClickListener {
    private int style;
    private View flowIconBg;
    private View waveIconBg;
    private View stereoscopicIconBg;


    public EditStyleLayout(Context context) {
        this(context, null);
    }

    public EditStyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditStyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sub_menu_effect_style_layout, this);
        findViewById(R.id.style_icon_flow).setOnClickListener(this);
        findViewById(R.id.style_icon_wave).setOnClickListener(this);
        findViewById(R.id.style_icon_stereoscopic).setOnClickListener(this);
        flowIconBg = findViewById(R.id.style_icon_flow_bg);
        waveIconBg = findViewById(R.id.style_icon_wave_bg);
        stereoscopicIconBg = findViewById(R.id.style_icon_stereoscopic_bg);
    }

    @Override
    public void saveValues() {
        Log.d("EditStyleLayout", "saveValues: mStyle = " + style);
        effectHolder.getHolderEffectState().setStyle(style);
        effectHolder.getBaseEffect().getBaseEffectState().setStyle(style);
    }

    @Override
    public void initEditData(EffectState effectState) {
        Log.d("EditStyleLayout", "initEditData() 初始化样式编辑页: effectState = [" + effectState + "]");
        style = effectState.getStyle();
        // Out-of-range codes fall back to 1, the flow style, so one icon is always highlighted
        // after init.
        if (style < 1 || style > 3) {
            style = 1;
        }
        setIconSelected(style);
    }

    @Override
    public void onClick(View v) {
        Log.i("EditStyleLayout", "onClick: mEffectHolder.getBaseEffectState() = " + effectHolder.getHolderEffectState());
        int newStyle;
        switch (v.getId()) {
            case R.id.style_icon_flow:
                newStyle = 1;
                break;
            case R.id.style_icon_wave:
                newStyle = 2;
                break;
            case R.id.style_icon_stereoscopic: //立体
                newStyle = 3;
                break;
            // Only the three style icons have this listener, so this branch leaves the holder and
            // the selection unchanged.
            default:
                Log.d("EditStyleLayout", "onClick: error type, do nothing");
                return;
        }
        setIconSelected(newStyle);
        effectHolder.updateStyle2(newStyle);
    }

    public void setIconSelected(int newStyle) {
        //原来的样式设置为不可见
        flowIconBg.setVisibility(View.INVISIBLE);
        waveIconBg.setVisibility(View.INVISIBLE);
        stereoscopicIconBg.setVisibility(View.INVISIBLE);
        // With every background hidden, only the matching one is shown for codes 1 to 3; any other
        // code leaves all three hidden.
        if (newStyle == 1) {
            flowIconBg.setVisibility(View.VISIBLE);
        } else if (newStyle == 2) {
            waveIconBg.setVisibility(View.VISIBLE);
        } else if (newStyle == 3) {
            stereoscopicIconBg.setVisibility(View.VISIBLE);
        }
        // style is updated even for a code outside 1 to 3, so saveValues would then write it as
        // given.
        style = newStyle;
    }
}
