package cn.dradaria.fitapp.notification;

import android.preference.Preference;

/**
 * One launcher app on the notification screen: its label, package, push switch and the
 * preference that shows it.
 */
public class NotificationAppItem {
    private final String label;
    private final String packageName;
    private final boolean enabled;
    private final Preference preference;

    public NotificationAppItem(String label, String packageName, boolean enabled, Preference preference) {
        this.label = label;
        this.packageName = packageName;
        this.enabled = enabled;
        this.preference = preference;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Preference getPreference() {
        return preference;
    }
}
