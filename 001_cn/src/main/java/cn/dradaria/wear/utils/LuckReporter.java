/*
 * Sends "luck" records, each a luck id, type and package name, to the server through
 * RequestProxy.requestLuckyDraw. When the user is not verified, or a request fails, the record is
 * saved as a row in the luck content provider table, and reportPendingLucks later resends the rows
 * whose status is 0. reportLuckOrActivity is the public entry point: it sends a call either to the
 * campaign path, which may report the campaign and show a SuperActivityToast whose button opens a
 * campaign deep link, or to the plain luck path. Provider queries, inserts and deletes run on
 * BackgroundThread instances, while toasts and dialogs use the current activity.
 */
package cn.dradaria.wear.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.wear.view.ToastUtils;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class LuckReporter {
    /**
     * Log tag used by every log call in this class.
     */
    public static final String logTag = "cn.dradaria.wear.utils.ac";
    private static List<Object> pendingObjects = new ArrayList<Object>();

    /**
     * Runs on a background thread and resends each row whose status is "0", showing a toast for
     * each success. A successful send deletes its row, and a failure's existence check keeps the
     * row from being inserted twice.
     */
    public static void reportPendingLucks() {
        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = AppContext.getApplication()
                        .getContentResolver();
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://cn.dradaria.wear/luck");
                    cursor = resolver.query(uri, null, "status = ? ",
                            new String[] {String.valueOf(0)}, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String luckId = cursor.getString(cursor
                                    .getColumnIndex("luck_id"));
                            String type = cursor.getString(cursor
                                    .getColumnIndex("type"));
                            String packageName = cursor.getString(cursor
                                    .getColumnIndex("package_name"));
                            sendLuckReport(luckId, type, packageName, true);
                        }
                    }
                } finally {
                    // Closes the cursor even if sending a report throws partway through the loop.
                    if (cursor != null)
                        cursor.close();
                }
            }
        }).start();
    }

    /**
     * Shows the campaign toast and, when CommonUtils.isNeedReport allows it, reports the
     * campaign. The luck id is the bundle's "Id" int, which is 0 when the key is missing.
     */
    private static void reportActivity(final int type,final String packageName, Bundle activityBeanBundle) {
        // A null bundle means nothing is reported and no toast is shown.
        if (activityBeanBundle == null) {
            return;
        }

        final String typeText = String.valueOf(type);
        final String luckId = String.valueOf(activityBeanBundle.getInt("Id"));
        // Whether to report is decided entirely by CommonUtils.isNeedReport; the toast logic below
        // runs either way.
        if (CommonUtils.isNeedReport(activityBeanBundle)) {
            NeoStoreLog.infoWithTag(logTag,"mayHaveChanceLuck, now report...");
            new BackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // An unverified user gets the record stored unless the same id, type and
                    // package triple already exists. A verified user gets it sent at once without
                    // a success toast.
                    if (!AccountManager.getInstance().isVerified()) {
                        // 没登录, 则保存到数据库
                        if (!luckExists(luckId, typeText, packageName)) {
                            ContentResolver resolver = AppContext.getApplication().getContentResolver();
                            resolver.insert(Uri.parse("content://cn.dradaria.wear/luck"),
                                    buildLuckValues(luckId, typeText, packageName));
                        }

                    } else {
                        // 登录的, 则上报
                        sendLuckReport(luckId, typeText, packageName, false);
                    }
                }}).start();
        }

        // 1. 先显示淘金活动
        if (isCampaignDetailShowing()) {
            // When the campaign detail screen is already on top, no campaign toast is shown.
            return;
        }

        showSuperToast(activityBeanBundle);

    }

    /**
     * Needs a non-empty bundle with a non-empty "WebUrl"; missing "Id", "Type" or "Status" values
     * are passed on as 0.
     */
    private static void showSuperToast(Bundle bundle) {
        NeoStoreLog.debugWithTag(logTag,"notifySuperToast");
        if (bundle == null || bundle.isEmpty()){
            return;
        }

        String url = bundle.getString("WebUrl");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        notifyCampaignStatus(bundle.getString("WebUrl"),
                bundle.getInt("Id"),
                bundle.getInt("Type"),
                bundle.getInt("Status"));
    }


    /**
     * Shows nothing when there is no current activity or it is in landscape. Otherwise it attaches
     * the toast to the decor view for 6000 ms. Its button fires an ACTION_VIEW intent for
     * "<scheme>://campaign?linkUrl=<url>" and records a campaign-detail click for activityId.
     */
    private static void showCampaignToast(final String url,final int activityId) {
        final Activity activity = AppContext.peekInstance().getCurrentActivity();
        if(activity == null){
            return;
        }
        int oritation = activity.getResources().getConfiguration().orientation;
        if(oritation == Configuration.ORIENTATION_LANDSCAPE){
            return;
        }
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        SuperActivityToast.create(activity,new Style(),2,
                decorView.getId())
                .setButtonText(AppContext.getResources().getString(R.string.exchange))
                .setOnButtonClickListener("good_tag_name",null,
                        new SuperActivityToast.OnButtonClickListener() {
                            @Override
                            public void onClick(View view, Parcelable token) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(AppContext.getResources().getString(R.string.scheme)
                                        + "://campaign?linkUrl=" + url);
                                NeoStoreLog.debugWithTag("jordan", "showSuperToast onClick: %s ", uri.toString());
                                intent.setData(uri);
                                activity.startActivity(intent);
                                CampaignTracker.trackCampaignDetail(activityId);
                            }
                        })
                .setButtonIconResource(-1)
        .setText(AppContext.getResources().getString(R.string.toast_activity))
        .setDuration(6000)
                .setFrame(1)
                .setColor(AppContext.getResources().getColor(android.R.color.black))
                .show();
    }

    private static void notifyCampaignStatus(final String url,final int id,int type,int status) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        // This is a plain, case-sensitive substring test, so a URL that already contains
        // "ActivityId" anywhere gets no toast.
        if(url.contains("ActivityId")){
            return;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // For example, base URL "base" with id 7, type 2 and status 1 becomes
        // "base?ActivityId=7&type=2&state=1".
        builder.appendQueryParameter("ActivityId", String.valueOf(id));
        builder.appendQueryParameter("type",String.valueOf(type));
        builder.appendQueryParameter("state",String.valueOf(status));
        String encodeUrl = builder.build().toString();
        // The whole URL is encoded so its ':', '?' and '&' stay inside the outer linkUrl value
        // instead of splitting the deep link's own query.
        showCampaignToast(Uri.encode(encodeUrl),id);
    }

    /**
     * An empty luckId does nothing. An unverified user on the campaign detail screen is shown the
     * login dialog, but the record is still stored below.
     */
    private static void reportLuck2(final String luckId,final int type,final String packageName) {
        if (TextUtils.isEmpty(luckId)) {
            return;
        }

        if (!AccountManager.getInstance().isVerified() && isCampaignDetailShowing()) {
            NeoStoreLog.infoWithTag(logTag,"reportLuck not login");
            showLoginDialog();
        }

        final String typeText = String.valueOf(type);

        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Verification is checked again on the background thread. Unverified means the
                // record is stored if it is not there yet; verified means it is sent with a
                // success toast.
                if (!AccountManager.getInstance().isVerified()) {
                    // 没登录, 则保存到数据库
                    if (!luckExists(luckId, typeText, packageName)) {
                        ContentResolver resolver = AppContext.getApplication().getContentResolver();
                        resolver.insert(Uri.parse("content://cn.dradaria.wear/luck"),
                                buildLuckValues(luckId, typeText, packageName));
                    }
                } else {
                    // 登录的, 则上报
                    sendLuckReport(luckId, typeText, packageName, true);
                }
            }
        }).start();


    }

    /**
     * Takes the campaign path when the bundle is non-empty with a WebUrl, or when luckId is empty.
     * For example, luckId "12" with a bundle lacking WebUrl goes to reportLuck2. luckId "" with a
     * non-empty bundle goes to reportActivity. luckId "" with a null or empty bundle does nothing.
     */
    public static void reportLuckOrActivity(final String luckId, final int type, final String packageName, Bundle activityBeanBundle) {
        NeoStoreLog.infoWithTag(logTag,"reportLuckOrActivitty, luckId:" + luckId + ", activityBeanBundle:" + activityBeanBundle);

        if ((activityBeanBundle != null && !activityBeanBundle.isEmpty()
                && !TextUtils.isEmpty(activityBeanBundle.getString("WebUrl")))
                || TextUtils.isEmpty(luckId)) {

            if(activityBeanBundle != null && !activityBeanBundle.isEmpty()) {
                NeoStoreLog.infoWithTag(logTag,"reportLuckOrActivitty ---> reportActivity");
                reportActivity(type, packageName,activityBeanBundle);
            }
        } else {
            NeoStoreLog.infoWithTag(logTag,"reportLuckOrActivitty ---> reportLuck");
            reportLuck2(luckId, type, packageName);
        }
    }

    /**
     * Shows nothing without a current activity. The confirm button dismisses the dialog and calls
     * Startup.init with the application; the close button only dismisses.
     */
    private static void showLoginDialog() {
        if (AppContext.peekInstance().getCurrentActivity() == null) {
            return;
        }
        CommonUtils.showConfirmDialog(AppContext.peekInstance().getCurrentActivity(),
                AppContext.getResources().getString(R.string.luck_no_login),
                AppContext.getResources().getString(R.string.cancel),
                AppContext.getResources().getString(R.string.login),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View v) {
                        int id = v.getId();
                        if (id == R.id.footer_confirm_button) {
                            dialog.dismiss();

                            Startup.init(AppContext.getApplication());

                        } else if (id == R.id.footer_close_button) {
                            dialog.dismiss();
                        }

                    }
                });
    }

    /**
     * A failed report stores the luck as a pending row unless it is already stored, so the next
     * reportPendingLucks retries it. On success
     * the matching row is deleted, an optional toast is shown, and luckId is posted to EventBus
     * under the tag "luck_report_success". Exceptions thrown while starting the request are
     * swallowed.
     */
    private static void sendLuckReport(final String luckId, final String type,final String packageName, final boolean showToastWhenSuccess) {
        NeoStoreLog.infoWithTag(logTag,"doReportInternal, showToastWhenSuccess:" + showToastWhenSuccess);



        try {
            RequestProxy.getInstance().requestLuckyDraw(luckId, type, packageName, new ApiCallback() {
                @Override
                public void onError(AppException e,
                                                                 String curUrl) {
                    NeoStoreLog.infoWithTag(logTag,"reportLuck()  Report Fail  exceptionaction : %s ",e.toString());
                    new BackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!luckExists(luckId, type, packageName)) {
                                AppContext.getApplication().getContentResolver().insert(
                                        Uri.parse("content://cn.dradaria.wear/luck"),
                                        buildLuckValues(luckId, type, packageName));
                            }
                        }
                    }).start();
                }

                @Override
                public void onSuccess(Object result,
                                                                 String curUrl) {
                    NeoStoreLog.infoWithTag(logTag,"reportLuck Success ");
                    // The deletion runs on its own background thread and is not awaited before the
                    // toast and event.
                    deleteLuck(luckId, type, packageName);
                    if (showToastWhenSuccess)
                        ToastUtils.showToast(R.string.luck_success, 0);
                    EventBus.getDefault().post(luckId, "luck_report_success");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no current activity.
     */
    private static boolean isCampaignDetailShowing() {
        Activity current = AppContext.peekInstance().getCurrentActivity();
        if (current != null && current instanceof CampaignDetailActivity) {
            NeoStoreLog.infoWithTag(logTag,"Current activity is CampaignDetailActivity");
            return true;
        } else {
            NeoStoreLog.infoWithTag(logTag,"Current activity is NOT CampaignDetailActivity");
            return false;
        }
    }

    /**
     * The keys match the column names used by the queries and deletes in this class.
     */
    private static ContentValues buildLuckValues(String luckId,
            String type, String packageName) {
        ContentValues luckValues = new ContentValues();
        luckValues.put("luck_id", luckId);
        luckValues.put("package_name", packageName);
        luckValues.put("type", type);

        return luckValues;
    }

    /**
     * Runs its query synchronously; every caller in this class calls it from a background thread.
     * A row matches only when all three of luck id, type and package name are equal.
     */
    private static boolean luckExists(String luckId, String type,
            String packageName) {
        ContentResolver resolver = AppContext.getApplication()
                .getContentResolver();
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://cn.dradaria.wear/luck");
            cursor = resolver.query(uri, null, "luck_id = ? AND type = ? AND package_name =? ",
                        new String[] {String.valueOf(luckId), type, packageName}, null);

            return cursor != null && cursor.getCount() >= 1;
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Starts a thread to do the delete and returns at once, without reporting whether any row was
     * removed.
     */
    private static void deleteLuck(final String luckId, final String type,
            final String packageName) {
        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = AppContext.getApplication()
                        .getContentResolver();
                Uri uri = Uri.parse("content://cn.dradaria.wear/luck");
                resolver.delete(uri, "luck_id = ? AND type = ? AND package_name =? ",
                        new String[] {String.valueOf(luckId), type, packageName});

            }
        }).start();
    }

}
