/*
 * Shows a preference row with an optional icon, a title, a summary and a check box that reflects
 * the selected field. onCreateView inflates the custom layout, and onBindView fills it on each
 * bind by looking up every child by id.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class NubiaSelectablePreference extends Preference {
    private Drawable iconDrawable;
    private String title;
    private String summary;
    private boolean selected;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        // Without a drawable the icon is removed from the layout instead of showing an empty
        // image.
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(title == null ? "" : title);
        ((TextView) view.findViewById(R.id.summary)).setText(summary == null ? "" : summary);
        ((CheckBox) view.findViewById(R.id.select)).setChecked(selected);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is discarded; the returned layout must hold icon, title, summary and
        // select ids, or onBindView calls a method on a null view.
        super.onCreateView(parent);
        return LayoutInflater.from(getContext()).inflate(R.layout.nubia_selectable_preference, parent, false);
    }

    protected NubiaSelectablePreference(Context context) {
        super(context);
    }
}
