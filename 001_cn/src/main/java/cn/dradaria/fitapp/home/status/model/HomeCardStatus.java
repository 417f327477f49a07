/*
 * Holds the observable icon, title, color, subtitle and error fields that a home card layout binds
 * to, and fills them either from Android resource ids or from ready-made strings. Both setters
 * load the icon, title and color through the stored context's resources. They then write each
 * visibility flag before its text, so bound views get the flag even when the text is left alone.
 * The card views create one per view model and later update the public fields directly as progress
 * values arrive.
 */
package cn.dradaria.fitapp.home.status.model;

import android.app.Application;
import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.drawable.Drawable;

/**
 * data model for home view status
 */

public class HomeCardStatus {
    public final ObservableField<Drawable> icon=new ObservableField<>();
    public final ObservableField<String> title=new ObservableField<>();
    public final ObservableInt color=new ObservableInt();
    public final ObservableField<String> subtitle=new ObservableField<>();
    public final ObservableBoolean subtitleVisible = new ObservableBoolean();
    public final ObservableField<String> errorText=new ObservableField<>();
    public final ObservableBoolean errorVisible = new ObservableBoolean();
    /**
     * Taken from the Application passed to the constructor, so resource lookups go through the
     * application context rather than an activity.
     */
    private final Context context;

    /**
     * constructor
     *
     * @param context
     */
    public HomeCardStatus(Application context) {
        this.context = context;
    }

    public ObservableField<Drawable> getIcon() {
        return icon;
    }

    /**
     * set resource values to entity
     */
    public void setResources(int iconRes, int titleRes, int colorRes, boolean showSubtitle, int subtitleRes, boolean showError, int errrorRes) {
        // Every id is resolved at once. When showSubtitle is false, subtitleRes is not read, which
        // is why callers may pass 0 for it, and the old subtitle text stays in place but hidden.
        // The error pair behaves the same way.
        icon.set(context.getResources().getDrawable(iconRes));
        title.set(context.getResources().getString(titleRes));
        color.set(context.getResources().getColor(colorRes));
        this.subtitleVisible.set(showSubtitle);
        if (showSubtitle) {
            subtitle.set(context.getResources().getString(subtitleRes));
        }
        this.errorVisible.set(showError);
        if (showError) {
            errorText.set(context.getResources().getString(errrorRes));
        }
    }
    /**
     * Same steps as setResources, but the subtitle and error arrive as strings. An empty string
     * with its flag true gives a visible but blank line, which is how the export and import cards
     * start.
     */
    public void setContent(int iconRes, int titleRes, int colorRes, boolean showSubtitle, String subtitle, boolean showError, String error) {
        icon.set(context.getResources().getDrawable(iconRes));
        title.set(context.getResources().getString(titleRes));
        color.set(context.getResources().getColor(colorRes));
        this.subtitleVisible.set(showSubtitle);
        if (showSubtitle) {
            this.subtitle.set(subtitle);
        }
        this.errorVisible.set(showError);
        if (showError) {
            errorText.set(error);
        }
    }

    public ObservableField<String> getTitle() {
        return title;
    }

    /**
     * Returns the same holder as the public color field.
     */
    public ObservableInt getColor2() {
        return color;
    }

    public ObservableField<String> getSubtitle() {
        return subtitle;
    }

    public ObservableBoolean getSubtitleVisible() {
        return subtitleVisible;
    }

    public ObservableField<String> getErrorText() {
        return errorText;
    }

    public ObservableBoolean getErrorVisible() {
        return errorVisible;
    }
}
