/*
 * Builds the notification preference screen: a master allow switch, a bright-screen switch, and
 * two categories listing launcher apps whose notifications are allowed or not. An AsyncTask
 * queries launcher activities, filters some out, stores each package's initial allowed flag in the
 * default SharedPreferences and builds a SwitchPreference per app. onPostExecute then files each
 * one into the allowed or disallowed category by that flag. A Handler shows the loading indicator
 * through AllowStateListener if loading outlasts 500ms, and preference changes are refused while
 * it is shown.
 */
package cn.dradaria.fitapp.notification;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.BrightScreenSwitchPreference;
import cn.dradaria.fitapp.commonui.widget.NubiaPreferenceCategory;
import cn.dradaria.fitapp.commonui.widget.SwitchPreference;
import cn.dradaria.fitapp.utils.AppLabelComparator;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.NotificationIconUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * Notified when the loading indicator should be shown or hidden
     */
    public interface AllowStateListener {
        /**
         * true asks for the loading indicator and false asks to hide it.
         */
        void onAllowStateChanged(boolean isAllow);
    }

    private AsyncTask<Void, Integer, Map<String, NotificationAppItem>> loadTask;
    /**
     * Set when refreshLists starts a load, so repeated refreshes do not start another one through
     * that path.
     */
    private boolean loading = false;
    /**
     * Mirrors the last state sent to the listener; onPreferenceChange refuses changes while it is
     * true.
     */
    private boolean loadingShown = false;

    private SwitchPreference allowNotifyPreference;
    private NubiaPreferenceCategory allowPref;
    private NubiaPreferenceCategory disallowPref; // disallowed apps
    private BrightScreenSwitchPreference brightScreenPreference;
    private Handler handler = new Handler();

    private AllowStateListener listener;

    /**
     * With no listener the call is dropped and loadingShown keeps its old value.
     */
    private void setAllowState(boolean isAllow) {
        if (listener == null) {
            return;
        }
        loadingShown = isAllow;
        listener.onAllowStateChanged(isAllow);
    }

    private void loadNotificationLists() {
        // Both categories are emptied before the task starts, so stale rows do not remain while
        // the new list loads.
        allowPref.removeAll();
        disallowPref.removeAll();

        loadTask = new AsyncTask<Void, Integer, Map<String, NotificationAppItem>>() {
            /**
             * Get app from activities that can be launched.
             */
            @Override
            protected Map<String, NotificationAppItem> doInBackground(Void... voids) {
                // The fragment may have lost its activity by the time the background thread runs;
                // returning null makes onPostExecute skip building the lists.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return null;
                }

                // Insertion order is kept, so the label sort below becomes the display order. The
                // key is label plus package name, so two activities of one package with the same
                // label collapse into one entry, and the later one wins.
                Map<String, NotificationAppItem> appList =
                        new LinkedHashMap<String, NotificationAppItem>();

                PackageManager pm = getActivity().getPackageManager();

                List<ResolveInfo> activities = NotificationHelper.getLauncherActivities(pm);

                // Sort app by label
                Collections.sort(activities, new AppLabelComparator(getActivity()));

                // The count is published to trigger onProgressUpdate on the main thread, which
                // schedules the delayed loading indicator.
                publishProgress(activities.size());

                for (int i = 0; i < activities.size(); i++) {
                    ResolveInfo resolveInfo = activities.get(i);
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    SharedPreferences preferences =
                            PreferenceManager.getDefaultSharedPreferences(FitAppApplication.getInstance());
                    
                    String packageName = activityInfo.applicationInfo.packageName;

                    // Filter People Activity
                    if (activityInfo.name != null && activityInfo.name.contains("PeopleActivity")) {
                        LogUtils.info(
                                "NotificationFragment",
                                new StringBuilder()
                                        .append(packageName).append(" & ")
                                        .append(activityInfo.name).toString());
                        continue;
                    }

                    // Filter out settings activities other than the main one.
                    if (packageName != null && packageName.equals("com.android.settings")
                            && activityInfo.name != null
                            && !activityInfo.name.equals("com.android.settings.Settings")) {
                        LogUtils.info(
                                "NotificationFragment",
                                new StringBuilder().append("Settings other app ")
                                        .append(packageName).append(" & ")
                                        .append(activityInfo.name).toString());
                        continue;
                    }

                    // Excluded packages are stored as disabled and not listed
                    if (NotificationHelper.isCalendarPackage(packageName)) {
                        preferences.edit().putBoolean(packageName, false).apply();
                        continue;
                    }

                    // Remember a contacts app if none is stored yet
                    if (packageName.toLowerCase().contains("contacts".toLowerCase())) {
                        if (NotificationHelper.getDefaultDialerPackage().equals("")) {
                            preferences
                                    .edit()
                                    .putString(
                                            "defaultContacts",
                                            packageName)
                                    .apply();
                            LogUtils.info("NotificationFragment",
                                    "Put contacts app in preferences : " + packageName);
                        }
                    }

                    // load item icon and label
                    String label = resolveInfo.loadLabel(pm).toString();
                    if (label == null) {
                        label = activityInfo.name;
                    }

                    // Try the cached icon first
                    Drawable icon = NotificationIconUtils.loadIconDrawable(label, getActivity());

                    if (icon == null) {
                        // Load the RAW item icon from PackageManager
                        icon = NotificationHelper.getActivityIcon(pm, activityInfo);

                        // Saved loaded icon for future use
                        NotificationIconUtils.saveIcon(icon, label, getActivity());

                        LogUtils.info("NotificationFragment", "NotificationIcon First Run to loaded");
                    }

                    SwitchPreference preference = new SwitchPreference(getActivity());
                    // store the initial state for packages seen the first time
                    if (!preferences.contains(packageName)) {
                        preferences
                                .edit()
                                .putBoolean(packageName,
                                        NotificationHelper.isAllowedPackage(packageName))
                                .apply();
                    }

                    NotificationAppItem appItem =
                            new NotificationAppItem(label, packageName,
                                    preferences.getBoolean(packageName, false), preference);

                    preference.setIcon(icon);
                    preference.setTitleText(label);
                    preference.setKey(packageName);
                    preference.setDefaultValue(true);
                    // Change events on each app switch reach onPreferenceChange, which logs them
                    // and allows them unless the loading indicator is shown.
                    preference.setOnPreferenceChangeListener(NotificationFragment.this);

                    appList.put(appItem.getLabel() + appItem.getPackageName(), appItem);
                }
                return appList;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Show the loading indicator if loading takes longer than 500ms
                handler.postDelayed(() -> setAllowState(true), 500);
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(Map<String, NotificationAppItem> apps) {
                super.onPostExecute(apps);
                // Cleared first, so onDestroy will not try to cancel a finished task.
                loadTask = null;

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Hiding the indicator and then dropping a pending show callback both run on the
                // main thread, so the 500ms callback cannot fire after this point.
                setAllowState(false);
                handler.removeCallbacksAndMessages(null);

                if (apps == null) {
                    return;
                }

                allowPref.removeAll();
                disallowPref.removeAll();

                for (NotificationAppItem app : apps.values()) {
                    // After a cancel, rows stop being added partway through.
                    if (isCancelled()) {
                        return;
                    }

                    (app.isEnabled() ? allowPref : disallowPref).addPreference(app.getPreference());
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Refresh allow and disallow lists
     */
    public void refreshLists() {
        // Nothing happens without listener access; with the push switch off, the two categories
        // are taken off the screen instead of being loaded.
        if (NotificationHelper.isNotificationListenerEnabled(getActivity())) {
            if (NotificationHelper.isPushSwitchOn()) {
                if (!loading) {
                    LogUtils.info("NotificationFragment", "loadAllNotificationLists()");
                    loading = true;
                    loadNotificationLists();
                }
            } else {
                getPreferenceScreen().removePreference(allowPref);
                getPreferenceScreen().removePreference(disallowPref);
            }
        }
    }

    public void setListener(AllowStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notification_preference);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onDetach();

        // Pending indicator callbacks are dropped, and a running load is cancelled with interrupt,
        // so AsyncTask runs onCancelled instead of onPostExecute.
        handler.removeCallbacksAndMessages(null);
        if (loadTask != null) {
            if (!loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so switches cannot be toggled while the indicator
        // says the list is loading.
        if (loadingShown) {
            return false;
        }
        boolean enable = (Boolean) newValue;

        if (preference == allowNotifyPreference) {
            LogUtils.info("NotificationFragment",
                    "onPreferenceChange, allowNotifyPreference enable : " + enable);

            // Turning the master switch on restores full alpha on the bright-screen switch,
            // reloads the lists and adds both categories back. Turning it off dims that switch to
            // 0.30 alpha, then removes both categories and empties them.
            if (enable) {
                brightScreenPreference.setAlpha(1.0f);

                loadNotificationLists();
                getPreferenceScreen().addPreference(allowPref);
                getPreferenceScreen().addPreference(disallowPref);
            } else {
                brightScreenPreference.setAlpha(0.30f);

                getPreferenceScreen().removePreference(allowPref);
                getPreferenceScreen().removePreference(disallowPref);
                allowPref.removeAll();
                disallowPref.removeAll();
            }
        } else {
            LogUtils.info("NotificationFragment",
                    "onPreferenceChange, category preference : " + preference.getKey() + ", enable : " + enable);
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences

        // master switch for allow notify
        allowNotifyPreference = (SwitchPreference) findPreference("notification_allow_notify");
        brightScreenPreference = (BrightScreenSwitchPreference) findPreference("bright_screen_no_push");
        allowPref = (NubiaPreferenceCategory) findPreference("notification_allow_app");
        disallowPref = (NubiaPreferenceCategory) findPreference("notification_disallow_app");

        // Only the master switch gets the listener here; each app switch gets it when the load
        // task builds it.
        allowNotifyPreference.setOnPreferenceChangeListener(this);
        // Refresh lists
        refreshLists();
    }
}
