/*
 * Shows a preference row with an optional leading icon, a title, a summary, an optional progress
 * bar and an optional trailing image. onCreateView inflates the custom row layout. onBindView then
 * copies the five private fields into that row's child views, hiding either image view when its
 * drawable is null and hiding the progress bar unless showProgress is set.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class NubiaProgressPreference extends Preference {

    private Drawable iconDrawable;
    private String title;
    private String summary;
    private boolean showProgress;
    private Drawable tailDrawable;
    
    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private ProgressBar progressBar;
    private ImageView tailView;
    
    /**
     * Each child view is looked up again on every bind, since the row view may be recycled.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Clearing the cached references makes every null check below pass, so each field ends up
        // pointing at a child of the view bound now.
        iconView = null;
        titleView = null;
        summaryView = null;
        progressBar = null;
        tailView = null;
        
        if (iconView == null) {
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        
        if (titleView == null) {
            titleView = (TextView) view.findViewById(R.id.title);
        }
        // A null title or summary is shown as empty text instead of being passed to setText.
        titleView.setText(title == null ? "" : title);
        
        if (summaryView == null) {
            summaryView = (TextView) view.findViewById(R.id.summary);
        }
        summaryView.setText(summary == null ? "" : summary);
        
        if (progressBar == null) {
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }
        // GONE rather than INVISIBLE, so a hidden bar takes no space in the row.
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        
        if (tailView == null) {
            tailView = (ImageView) view.findViewById(R.id.tail);
        }
        if (tailDrawable != null) {
            tailView.setImageDrawable(tailDrawable);
            tailView.setVisibility(View.VISIBLE);
        } else {
            tailView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is built but discarded; the inflated layout must contain the icon, title,
        // summary, progress and tail ids, or the casts in onBindView act on null.
        super.onCreateView(parent);
        return LayoutInflater.from(getContext()).inflate(R.layout.nubia_progress_preference, parent, false);
    }

    protected NubiaProgressPreference(Context context) {
        super(context);
    }

}
