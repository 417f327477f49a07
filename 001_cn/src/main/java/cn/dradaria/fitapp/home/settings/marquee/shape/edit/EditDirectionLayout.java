/*
 * Edit page for direction, with a left icon for code 1 and a right icon for code 2. initEditData
 * highlights the icon for the effect's current direction. A click passes the new code to the
 * effect holder through setWidth and moves the highlight. The highlight works by giving the chosen
 * icon the selected background and clearing the other icon's background.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.model.EffectState;

public class EditDirectionLayout extends EditLayout implements View.OnClickListener {
    private View leftIcon;
    private View rightIcon;

    public EditDirectionLayout(Context context) {
        this(context, null);
    }

    public EditDirectionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditDirectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sub_menu_effect_direction_layout, this);
        leftIcon = findViewById(R.id.direction_icon_left);
        rightIcon = findViewById(R.id.direction_icon_right);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    @Override
    public void saveValues() {
    }

    @Override
    public void initEditData(EffectState effectState) {
        Log.d("EditDirectionLayout", "initEditData() 初始化方向编辑页： effectState = [" + effectState + "]");
        int direction = effectState.getDirection();
        // Any value outside 1 to 2, such as 0 or 3, falls back to 1, the left icon.
        if (direction < 1 || direction > 2) {
            direction = 1;//默认设置为向左
        }
        setIconSelected(direction);
    }

    @Override
    public void onClick(View v) {
        int newDirection;
        if (v == leftIcon) {
            newDirection = 1;
            effectHolder.setWidth(newDirection);
        } else if (v == rightIcon) {
            newDirection = 2;
            effectHolder.setWidth(newDirection);
        } else { // 不响应
            // Only the two icons have this listener, so any other view is ignored and the holder
            // is not changed.
            return;
        }
        setIconSelected(newDirection);
    }

    public void setIconSelected(int direction) {
        Drawable bgd = getResources().getDrawable(R.drawable.effect_style_selected_bg);
        View toBeNull;
        if (direction == 1) {
            leftIcon.setBackground(bgd);
            toBeNull = rightIcon;
        } else if (direction == 2) {
            rightIcon.setBackground(bgd);
            toBeNull = leftIcon;
        } else {
            // Other codes return before touching either icon, so both backgrounds stay as they
            // were.
            return;
        }
        toBeNull.setBackground(null);
    }
}
