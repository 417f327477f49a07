/*
 * Preference with a custom row layout showing an optional icon, a title, an optional subtitle and
 * a switch. These values come from XML attributes at construction or from setters. Each onBindView
 * call applies them to the row's views and copies the checked state into the switch.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class SwitchPreference extends TwoStatePreference {
    private Switch switchView;
    private Drawable icon = null;
    private String title = null;
    private String subtitle = null;

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Indices 0, 1 and 3 read the icon, subtitle and title by position in the
            // NubiaSwitchPreference styleable, so they must match that array's attribute order;
            // recycle releases the array once the values are read.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NubiaSwitchPreference);
            icon = a.getDrawable(0);
            title  = a.getString(3);
            subtitle = a.getString(1);
            a.recycle();
        }
    }
    
    /**
     * Only stores the text, and nothing requests a rebind, so it shows at the next onBindView.
     */
    public void setTitleText(String text){
        this.title = text;
    }
    
    protected LinearLayout switchLayout;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchLayout = (LinearLayout) view.findViewById(R.id.switch_preference_layout);

        // 设置自动定义属性前面的图片
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleLabel = (TextView) view.findViewById(R.id.title);
        TextView subtitleLabel = (TextView) view.findViewById(R.id.subtitle);

        if(icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        
        if (subtitle != null) {
            subtitleLabel.setVisibility(View.VISIBLE);
            subtitleLabel.setText(subtitle);
        } else {
            subtitleLabel.setVisibility(View.GONE);
        }
        
        // A null title yields empty text, so the label is cleared rather than left showing what it
        // held before.
        titleLabel.setText(title != null ? title : "");
        switchView = (Switch) view.findViewById(R.id.sw_switch);
        // The switch only mirrors isChecked() at bind time; no listener is attached to it here.
        switchView.setChecked(isChecked());
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // The view from super is discarded and the custom layout is inflated without attaching it,
        // leaving the parent list to add it.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.nubia_switch_preference, parent, false);
    }

    @Override
    public void setIcon(Drawable icon) {
        // Overrides the base icon handling to only store the drawable, which appears at the next
        // bind.
        this.icon = icon;
    }
}
