/*
 * Gates Umeng analytics calls behind one check and exposes a set of label strings read from app
 * resources. Each track method asks isAnalyticsEnabled first and, only when it passes, forwards to
 * MobclickAgent. The two event methods also write a debug line tagged with MobclickAgent's simple
 * class name. trackResume and trackPause mirror the lifecycle calls MobclickAgent takes, and each
 * re-checks the gate on its own. The public labels are plain strings looked up once; nothing in
 * this class reads them itself.
 */
package cn.dradaria.wear;

import android.app.ActivityManager;
import android.content.Context;

import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.CtaDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsHelper {

    /**
     * These lookups run during static initialization, the first time any member of this class is
     * touched, so AppContext.getResources() must already work by then. Each label is then fixed
     * for the life of the process and does not follow a later locale change.
     */
    public static final String searchLabel1 = AppContext.getResources().getString(
            R.string.value_search_1);

    public static final String searchLabel2 = AppContext.getResources().getString(
            R.string.value_search_2);

    public static final String searchLabel3 = AppContext.getResources().getString(
            R.string.value_search_3);

    public static final String searchLabel4 = AppContext.getResources().getString(
            R.string.value_search_4);

    public static final String searchLabel5 = AppContext.getResources().getString(
            R.string.value_search_5);

    public static final String installLabel1 = AppContext.getResources().getString(
            R.string.value_install_1);

    public static final String installLabel2 = AppContext.getResources().getString(
            R.string.value_install_2);

    public static final String installLabel3 = AppContext.getResources().getString(
            R.string.value_install_3);

    public static final String installLabel4 = AppContext.getResources().getString(
            R.string.value_install_4);

    public static final String installLabel5 = AppContext.getResources().getString(
            R.string.value_install_5);

    public static final String installLabel6 = AppContext.getResources().getString(
            R.string.value_install_6);

    public static final String installLabel7 = AppContext.getResources().getString(
            R.string.value_install_7);

    public static final String installLabel8 = AppContext.getResources().getString(
            R.string.value_install_8);

    public static final String installLabel9 = AppContext.getResources().getString(
            R.string.value_install_9);

    public static final String installLabel10 = AppContext.getResources().getString(
            R.string.value_install_10);

    public static final String installLabel11 = AppContext.getResources().getString(
            R.string.value_install_11);

    public static final String installLabel12 = AppContext.getResources().getString(
            R.string.value_install_12);

    public static final String installPauseLabel = AppContext.getResources().getString(
            R.string.value_install_pause);

    public static final String installCancelLabel = AppContext.getResources().getString(
            R.string.value_install_cancel);

    public static final String updateDoLabel = AppContext.getResources().getString(
            R.string.value_update_do);

    public static final String updateIgnoreLabel = AppContext.getResources().getString(
            R.string.value_update_ignore);

    public static final String updateViewLabel = AppContext.getResources().getString(
            R.string.value_update_view);

    public static final String updateAllLabel = AppContext.getResources().getString(
            R.string.value_update_all);

    public static final String networkErrorLabel = AppContext.getResources().getString(
            R.string.value_error_network);

    public static final String parseErrorLabel = AppContext.getResources().getString(
            R.string.value_error_parse);

    public static final String serverErrorLabel = AppContext.getResources().getString(
            R.string.value_error_server);

    public static final String timeoutErrorLabel = AppContext.getResources().getString(
            R.string.value_error_timeout);

    public static final String receiveMessageLabel = AppContext.getResources().getString(
            R.string.receive_message);
    public static final String getResourceLabel = AppContext.getResources().getString(
            R.string.get_resource);
    public static final String showMessageLabel = AppContext.getResources().getString(
            R.string.show_message);
    public static final String openSoftDetailLabel = AppContext.getResources().getString(
            R.string.open_resource_soft_detail);
    public static final String openSubjectDetailLabel = AppContext
            .getResources()
            .getString(R.string.open_resource_subject_detail);
    public static final String openLinkLabel = AppContext.getResources().getString(
            R.string.open_resource_link);

    /**
     * The gate is evaluated afresh on every call and is not cached. If the CTA state changes
     * between trackResume and trackPause, one of the pair can be sent without the other.
     */
    public static void trackResume(Context context) {
        if (isAnalyticsEnabled()) {
            MobclickAgent.onResume(context);
        }
    }

    /**
     * When the gate fails, nothing is sent and nothing is logged.
     */
    public static void trackEvent(Context context, String eventId) {
        if (isAnalyticsEnabled()) {
            MobclickAgent.onEvent(context, eventId);
            NeoStoreLog.debugWithTag(MobclickAgent.class.getSimpleName(),
                    "event_id = %s ", eventId);
        }
    }

    /**
     * values must not be null once the gate passes, because values.toString() is evaluated for the
     * log line after the event has been handed to MobclickAgent.
     */
    public static void trackEventWithValues(Context context, String eventId,
            HashMap<String, String> values) {
        if (isAnalyticsEnabled()) {
            MobclickAgent.onEvent(context, eventId, values);
            NeoStoreLog.debugWithTag(MobclickAgent.class.getSimpleName(),
                    "event_id = %s eventValue = %s", eventId, values.toString());
        }
    }

    // Analytics is skipped for monkey test runs and while the CTA prompt still applies
    private static boolean isAnalyticsEnabled() {
        // The && short-circuits, so CtaDialog.isCtaRequired is not consulted at all during monkey
        // runs. The CTA check uses the application object from AppContext, not the caller's
        // context.
        return !ActivityManager.isUserAMonkey()
                && !CtaDialog.isCtaRequired(AppContext.getApplication());
    }

    public static void trackPause(Context context) {
        if (isAnalyticsEnabled()) {
            MobclickAgent.onPause(context);
        }

    }

}
