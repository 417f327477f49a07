/*
 * Edit page for brightness. A seek bar shows the stored value minus 30, and each move is sent to
 * the effect holder at once and kept in brightness. saveValues later writes that value into both
 * the holder's state and the base effect's state. initEditData must run first, because brightness
 * is only loaded there; before that, saveValues would write the field's default of 0.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.model.EffectState;

public class EditBrightness extends EditLayout {
    private int brightness;

    public EditBrightness(Context context) {
        this(context, null);
    }

    public EditBrightness(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBrightness(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sub_menu_effect_brightness_layout, this);
    }

    @Override
    public void saveValues() {
        Log.d("EditBrightness", "saveValues: mBrightness = " + brightness);
        effectHolder.getHolderEffectState().setBrightness(brightness);
        effectHolder.getBaseEffect().getBaseEffectState().setBrightness(brightness);
    }

    @Override
    public void initEditData(EffectState effectState) {
        Log.d("EditBrightness", "initEditData() 初始化亮度编辑页: effectState = [" + effectState + "]");
        brightness = effectState.getBrightness();
        SeekBar brightnessSeekBar = (SeekBar) findViewById(R.id.effect_brightness_seekbar);
        // Progress is brightness minus 30, so a stored 80 shows as 70 and 30 shows as 0. Progress
        // is set before the listener is attached, so this initial value is not sent back to the
        // holder.
        brightnessSeekBar.setProgress(brightness - 30);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int left = progress + 30; //代码最小值为30
                // The preview gets the value now, while the stored states only receive it when
                // saveValues runs.
                effectHolder.setBrightness(left);
                brightness = left;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
