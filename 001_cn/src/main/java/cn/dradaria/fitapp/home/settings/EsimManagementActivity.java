/*
 * Hosts the eSIM settings screen: the activity only sets the layout and the back-title bar, while
 * the nested PreferenceFragment prunes categories by watch type and routes clicks. The fragment
 * sends "BIND" through SyncManager when created and the activity sends "UNBIND" when destroyed.
 * Tapping the offline entry opens EsimOfflineActivity; each of the two online entries launches an
 * installed external app by package name or shows a not-installed dialog.
 */
package cn.dradaria.fitapp.home.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.commonui.widget.NubiaDivCategory;
import cn.dradaria.fitapp.commonui.widget.NubiaPreferenceNoLineCategory;
import cn.dradaria.fitapp.esim.EsimOfflineActivity;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.SystemUtils;

public class EsimManagementActivity extends AppBaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.home_settings_esim_management);
        initActionBar();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    private void initActionBar() {
        View actionBar = findViewById(R.id.actionbar);
        if (actionBar != null) {
            TextView textView = (TextView) actionBar.findViewById(R.id.tv_back);
            if (textView != null) {
                textView.setText(R.string.settings_esim_management);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy; pairs with the "BIND" sent in the fragment's onCreate.
        SyncManager.getInstance().sendSimple("UNBIND");
        super.onDestroy();
    }

    /**
     * Preferences are loaded from XML, so removeCategories and the click routing depend on the
     * keys here matching that resource.
     */
    public static class EsimManagementFragmentInner extends PreferenceFragment {
        private Context context;
        private CommonAlertDialog tipDialog = null;
        /**
         * Compared directly in onPreferenceTreeClick, whereas the other two entries are matched
         * against string resources.
         */
        private String cmccAutoEnableKey = "cmcc_auto_enable_mobile_online";

        private String screenKey = "esim_preference_screen";
        private String cmccCategoryKey = "cmcc_preference_category";
        private String cuccCategoryKey = "cucc_preference_category";
        private String nubiaDivCategoryKey = "nubia_div_category";
        private String overseaCategoryKey = "oversea_preference_category";
        private String overseaDivCategoryKey = "oversea_div_category";

        /**
         * Does nothing when detached or finishing. The dialog is built once and reused: later
         * calls only replace its message text, and a call while it is showing is ignored. Its
         * single button runs an empty action.
         */
        private void showNotInstalledTip(String message) {
            if (getActivity() != null) {
                if (getActivity().isFinishing()) {
                    return;
                }
                if (tipDialog == null) {
                    CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
                            getActivity(), R.style.Theme_Nubia_Dialog);
                    builder.cancelable(true);
                    builder.title(getString(R.string.nubia_esim_open_not_install_tips));
                    builder.message(message);
                    builder.singleButton(getString(R.string.iknow),
                            R.color.color_white_100, () -> {
                            });
                    tipDialog = builder.create();
                    tipDialog.setGravity(Gravity.CENTER);
                    tipDialog.setLayoutId(R.layout.alert_center_dialog_layout);
                    tipDialog.setCanceledOnTouchOutside(false);
                }
                if (!tipDialog.isShowing()) {
                    tipDialog.setMessageText(message);
                    tipDialog.show();
                }
            }
        }

        /**
         * getLaunchIntentForPackage returns null when the package is not installed or has no
         * launcher activity, and that case shows the tip dialog instead.
         */
        private void launchApp(String packageName, String message) {
            context = getActivity();
            PackageManager packageManager = context.getPackageManager();
            Intent i = packageManager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                showNotInstalledTip(message);
            } else {
                context.startActivity(i);
            }
        }

        /**
         * The oversea category is always removed. Of the two remaining categories, exactly one is
         * removed by watch type: the cuccCategoryKey one on a V1 watch and the cmccCategoryKey one
         * otherwise. The divider category is removed in both cases.
         */
        private void removeCategories() {
            PreferenceScreen mScreen = (PreferenceScreen) findPreference(screenKey);
            NubiaPreferenceNoLineCategory category = (NubiaPreferenceNoLineCategory) findPreference(cmccCategoryKey);
            NubiaPreferenceNoLineCategory cucccategory = (NubiaPreferenceNoLineCategory) findPreference(cuccCategoryKey);
            NubiaPreferenceNoLineCategory overseacategory = (NubiaPreferenceNoLineCategory) findPreference(overseaCategoryKey);
            NubiaDivCategory nubiacategory = (NubiaDivCategory) findPreference(nubiaDivCategoryKey);
            mScreen.removePreference(overseacategory);
            if (!(SystemUtils.isV1Watch())) {
                mScreen.removePreference(category);
                mScreen.removePreference(nubiacategory);
            }
            if (SystemUtils.isV1Watch()) {
                mScreen.removePreference(cucccategory);
                mScreen.removePreference(nubiacategory);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.home_fragment_esim_management_settings);
            removeCategories();
            // Sent after the preferences are set up; the activity's onDestroy sends the matching
            // "UNBIND".
            SyncManager.getInstance().sendSimple("BIND");
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                             Preference preference) {
            String preferenceKey = preference.getKey();
            // Keys are checked in order: the offline entry opens EsimOfflineActivity in a new
            // task, and the online and auto-enable entries each try to launch their own external
            // app. A key matching none of these falls through.
            if (preferenceKey.equals(getResources().getString(R.string.nubia_esim_open_offline))) {
                Intent in = new Intent(getActivity(), EsimOfflineActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            } else if (preferenceKey.equals(getResources().getString(R.string.nubia_esim_open_online))) {
                launchApp("com.sinovatech.unicom.ui",
                        getString(R.string.nubia_esim_open_not_install_unicom_application_tips));
            } else if (cmccAutoEnableKey.equals(preferenceKey)) {
                launchApp("com.cmic.heduohao",
                        getString(R.string.nubia_esim_open_not_install_cmcc_application_tips));
            }
            // Returning false marks the click as not handled here, leaving it to the framework's
            // default preference handling.
            return false;
        }
    }
}
