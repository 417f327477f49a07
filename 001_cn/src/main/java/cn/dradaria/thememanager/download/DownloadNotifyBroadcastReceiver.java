/*
 * Handles taps on download-finished notifications. The downloading count for the resource type is
 * reset first. The hue and statistics beans carried in the intent are then copied onto the
 * download bean. Finally a screen is opened based on the action: a single success opens the detail
 * screen for that resource type, and a multi success opens MyThemeActivity on the tab for that
 * type. Every launched intent carries FLAG_ACTIVITY_NEW_TASK because a receiver's context is not
 * an Activity.
 */
package cn.dradaria.thememanager.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.data.AodDetailIntentData;
import cn.dradaria.thememanager.model.data.DialDetailIntentData;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.ui.activity.AodDetailActivity;
import cn.dradaria.thememanager.ui.activity.DialDetailActivity;
import cn.dradaria.thememanager.ui.activity.FontDetailActivity;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.ui.activity.PayThemeDetailActivity;
import cn.dradaria.thememanager.ui.activity.ThemeDetailActivity;
import cn.dradaria.thememanager.util.ThemeLog;

public class DownloadNotifyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadNotifyBroadcastReceiver";

    private void clearNotification(int type) {
        // Resets the count kept by DownloadNotificationManager for this type only.
        DownloadNotificationManager.getInstance().resetDownloadingCount(type);
    }

    private void startMultiLocal(Context context, int type) {
        ThemeLog.debug(TAG, "clickMultiLocal");
        Intent intent = new Intent(context, MyThemeActivity.class);
        // DownloadNotificationManager maps the resource type to the tab to open, and the value
        // travels in the "jumpTab" extra.
        int jumpTabIndex = DownloadNotificationManager.getJumpTabIndex(type);
        intent.putExtra("jumpTab", jumpTabIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Launches nothing when no intent is built, which happens for a null bean or a type with no
     * detail screen.
     */
    private void startSingleLocal(Context context, int type, DownloadBean bean) {
        ThemeLog.debug(TAG, "clickSingleLocal");
        Intent it = buildLocalJumpIntent(context, type, bean);
        if (it != null) {
            ThemeLog.debug(TAG, "clickSingleLocal startActivity");
            context.startActivity(it);
        }
    }

    private Intent buildLocalJumpIntent(Context context, int type, DownloadBean downloadBean) {
        if (downloadBean == null) {
            ThemeLog.debug(TAG, "getLocalJumpIntent null == bean");
            return null;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Type 0 opens theme detail, 4 opens AOD detail, 2 opens font detail and 5 opens dial
        // detail. Type 3 and any other value return null, so startSingleLocal launches nothing.
        switch (type) {
            case 0: {
                // The screen is picked from the bean's pay type: PayThemeDetailActivity when
                // PaymentManager reports the payment as successful, ThemeDetailActivity otherwise.
                Class<?> clazz = PaymentManager.isPaymentSuccess(downloadBean.getPayType())
                        ? PayThemeDetailActivity.class : ThemeDetailActivity.class;
                intent.setClass(context, clazz);
                // Builds a minimal LocalTheme from the bean, including the hue and statistics
                // beans that onReceive may have just overwritten.
                LocalTheme localTheme = new LocalTheme();
                localTheme.setThemeId((int) downloadBean.getNetId());
                ThemeDescription description = new ThemeDescription();
                description.setTitleCn(downloadBean.getTitle());
                localTheme.setDescriptionXML(description);
                localTheme.setPayType(downloadBean.getPayType());
                localTheme.setHue(downloadBean.getHue());
                localTheme.setResInfoBean(downloadBean.getResInfoBean());
                localTheme.setResSetInfoBean(downloadBean.getResSetInfoBean());
                localTheme.setResWhereBean(downloadBean.getResWhereBean());

                ThemeDetailIntentData data = new ThemeDetailIntentData(0,
                        ThemeDataTypes.ThemeSource.DOWNLOAD, localTheme);
                // The extra key differs by type: theme and font use "data", while AOD and dial use
                // their own class-named keys, which the receiving activity must read.
                intent.putExtra("data", data);
                break;
            }
            case 4: {
                intent.setClass(context, AodDetailActivity.class);
                AodDetailIntentData data = new AodDetailIntentData(downloadBean,
                        ThemeDataTypes.ThemeSource.DOWNLOAD);
                intent.putExtra("AodDetailIntentData", data);
                break;
            }
            case 2: {
                intent.setClass(context, FontDetailActivity.class);
                FontDetailIntentData data = new FontDetailIntentData(downloadBean,
                        ThemeDataTypes.ThemeSource.DOWNLOAD);
                intent.putExtra("data", data);
                break;
            }
            case 5: {
                intent.setClass(context, DialDetailActivity.class);
                DialDetailIntentData data = new DialDetailIntentData(downloadBean,
                        ThemeDataTypes.ThemeSource.DOWNLOAD);
                intent.putExtra("DialDetailIntentData", data);
                break;
            }
            case 3:
                return null;
            default:
                return null;
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //get the info include business type.
        if (intent == null) {
            return;
        }
        // A missing "resType" defaults to 0, so the theme count is reset and a single-success tap
        // routes to theme detail.
        int type = intent.getIntExtra("resType", 0);
        //clear notification
        ThemeLog.debug(TAG, "receive clear notification type = " + type);
        // Runs before the action is checked, so the count is reset even when the action is empty
        // or unknown and nothing is launched.
        clearNotification(type);
        //get info
        DownloadBean downloadBean = intent.getParcelableExtra("intentData");
        float defHue = 0.0f;
        // An absent "intentHue" yields 0.0f, which still replaces the bean's own hue whenever the
        // bean and statistics data are both present.
        float hue = intent.getFloatExtra("intentHue", defHue);
        StatisticsExtraData data = intent.getParcelableExtra("intentStatisticsData");
        // The hue is applied only when both parcelables are present; otherwise the bean keeps its
        // own hue and statistics beans.
        if (downloadBean != null && data != null) {
            ThemeLog.debug(TAG, "onReceive downloadBean hue = " + downloadBean.getHue());
            ThemeLog.debug(TAG, "onReceive hue = " + hue);
            downloadBean.setHue(hue);
            downloadBean.setResInfoBean(data.getResInfo());
            downloadBean.setResSetInfoBean(data.getResSetInfo());
            downloadBean.setResWhereBean(data.getResWhere());
        }

        //start action
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Any other non-empty action only clears the notification count.
        if ("cn.dradaria.thememanager.ACTION_CLICK_SINGLE_SUCCESS".equals(action)) {
            startSingleLocal(context, type, downloadBean);
        } else if ("cn.dradaria.thememanager.ACTION_CLICK_MULTI_SUCCESS".equals(action)) {
            startMultiLocal(context, type);
        }
    }
}
