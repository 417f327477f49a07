/*
 * Edit page for speed. A seek bar shows the speed minus 1, and every move is sent to the effect
 * holder at once and kept in speed. saveValues copies that value into both the holder's state and
 * the base effect's state. initEditData loads speed and must run before saveValues.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.model.EffectState;

public class EditSpeedLayout extends EditLayout {
    private int speed;

    public EditSpeedLayout(Context context) {
        this(context, null);
    }

    public EditSpeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditSpeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sub_menu_effect_speed_layout, this);
    }

    @Override
    public void saveValues() {
        Log.d("EditSpeedLayout", "saveValues: mSpeed = " + speed);
        effectHolder.getHolderEffectState().setSpeed(speed);
        effectHolder.getBaseEffect().getBaseEffectState().setSpeed(speed);
    }

    @Override
    public void initEditData(EffectState state) {
        Log.d("EditSpeedLayout", "initEditData() 初始化速度编辑页: effectState = [" + state + "]");
        speed = state.getSpeed();
        SeekBar speedSeekbar = (SeekBar) findViewById(R.id.effect_speed_seekbar);
        // Speed 1 maps to progress 0 and speed 5 to progress 4. Setting progress before attaching
        // the listener keeps this initial value from being sent back to the holder.
        speedSeekbar.setProgress(speed - 1);
        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int left = progress + 1;//代码中speed的合法值是从1开始的
                // The preview gets the new speed now; the stored states only get it through
                // saveValues.
                effectHolder.setSpeed(left);
                speed = left;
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
