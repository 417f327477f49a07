/*
 * Sends push commands from the host app to a push service by building explicit Intents whose
 * extras carry a command name, the caller's package name and usually a registration id, then
 * starting that service. Registration first stops the app's own NeoPushService and then posts the
 * register_app intent 30 ms later on the main looper, so the stop intent is handed over first.
 * registerPush sends an active command instead when the SaveReg preferences already hold a RegID.
 * Topic and alias calls read the id from SDKPrefEditor, return -1 when SDKUtils.checkRegId flags
 * it, and use three static counters to limit bursts within a 20-second window measured against
 * times stored by SDKPrefEditor.
 */
package cn.dradaria.neopush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;

import java.util.List;

public class NeoPushClient {

    /**
     * Number of calls counted inside one INTERVAL window before getSubscribeTopics, setAlias and
     * setTopic start returning 1.
     */
    private static final long MAXCOUNT = 50;
    /**
     * Window length in milliseconds (20 seconds), compared with the last operation time that
     * SDKPrefEditor reports for each kind of call.
     */
    private static final long INTERVAL = 20000;
    /**
     * Throttle counters kept only in memory, so a new process starts them at 0; each one resets to
     * 0 when a call arrives 20 s or more after the stored time and otherwise grows by one.
     */
    private static long setTopicCount = 0;
    private static long getSubscribeTopicsCount = 0;
    private static long SetAliasCount = 0;

    /**
     * Sends COMMAND_STOP to NeoPushService inside the caller's own package, not to the component
     * that AppUtil resolves for the other commands.
     */
    private static void StopMyService(Context context, String appid, String appkey, List<String> topics, String alias) {
        Intent intent = new Intent("COMMAND_STOP");
        intent.setComponent(new ComponentName(context.getPackageName(),
                "cn.dradaria.neopush.service.NeoPushService"));
        NeoLog.i("pushdev", "StopMySelf");
        context.getApplicationContext().startService(intent);
    }

    /**
     * Returns the installed versionCode of packageName, or 0 when the package is not found, so
     * threshold checks treat a missing package as the lowest version.
     */
    private static int getPackageCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int pkgcode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            pkgcode = pi.versionCode;
            NeoLog.i("pushdev", "neopush packageinfo" + "  " + pi.versionCode + "   " + pi.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgcode;
    }

    /***
     * get topic list
     *
     * @param context
     * @return 1 is too many op 0 is normal -1 is pkg not regust
     */
    public static int getSubscribeTopics(Context context) {
        // Returns -1 when the stored id is flagged, 1 when throttled, and 0 once the getTopics
        // command has been handed to the service; the topics themselves are not returned here.
        SDKUtils.checkNull(context, "context");
        String regId = SDKPrefEditor.getRegId(context);
        if (SDKUtils.checkRegId(context, "getTopics", regId))
            return -1;
        // Rejects only when both hold: the last get time is at most 20 s ago and 50 calls are
        // already counted; e.g. 5 s after with the counter at 50 returns 1, while 25 s after goes
        // through.
        if (System.currentTimeMillis() - SDKPrefEditor.topicGetTime(context) <= INTERVAL
                && getSubscribeTopicsCount >= MAXCOUNT)
            return 1;
        // Counter step: 5 s after the stored time the counter goes from 3 to 4, and 20 s or more
        // after it restarts at 0.
        getSubscribeTopicsCount = System.currentTimeMillis() - SDKPrefEditor.topicGetTime(context) < INTERVAL ? (getSubscribeTopicsCount + 1)
                : 0;
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
        intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
        Bundle bundle = new Bundle();
        bundle.putString("command", "getTopics");
        bundle.putString("package_name", context.getPackageName());
        bundle.putString("reg_id", regId);
        intent.putExtras(bundle);
        appContext.startService(intent);
        // Runs only after startService has accepted the intent, so a throttled or rejected call
        // leaves SDKPrefEditor unchanged.
        SDKPrefEditor.getTopics(context);
        return 0;
    }

    /**
     * Reports a click on a pass-through message; the package name and message id are merged into
     * the command bundle with putAll, so they travel as extras next to command=send_click.
     */
    public static void onPassThroughMessageClick(Context context, long msgId) {
        try {
            SDKUtils.checkNull(context, "context");
            Bundle data = new Bundle();
            data.putString("package_name", context.getPackageName());
            data.putLong("message_id", msgId);
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            Bundle bundle = new Bundle();
            bundle.putString("command", "send_click");
            bundle.putAll(data);
            intent.putExtras(bundle);
            // Started through the given context, while the other commands use the application
            // context.
            context.startService(intent);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException anywhere in the block is only logged; the caller gets no
            // signal.
            NeoLog.e("pushdev","Illegal param\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
        }
    }

    /**
     * Stops the app's own service, then after 30 ms on the main looper generates a registration
     * id, sends register_app with app id, key, alias and the topics as JSON, and saves the result
     * with SDKPrefEditor.registerApp.
     */
    private static void register(Context context, String appid, String appkey, List<String> topics, String alias) {
        SDKUtils.checkNull(context, "context");
        SDKUtils.checkNull(appid, "appId");
        SDKUtils.checkNull(appkey, "appKey");
        Context appContext = context.getApplicationContext();
        // Issued synchronously before the delayed post, so the stop intent always goes out ahead
        // of register_app.
        StopMyService(context, appid, appkey, topics, alias);
        // The Runnable runs on the main thread; appContext, appid, appkey, topics and alias are
        // captured from this call.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = SDKUtils.generateRegId(appContext, appid, appkey);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "register_app");
                    bundle.putString("appId", appid);
                    bundle.putString("appKey", appkey);
                    bundle.putString("package_name", context.getPackageName());
                    bundle.putString("reg_id", regId);
                    bundle.putString("alias", alias);
                    // This int extra uses the package name itself as its key, with the constant
                    // value 160.
                    bundle.putInt(context.getPackageName(), 160);
                    bundle.putString("topics", SDKUtils.generateTopicListToJSON(topics));
                    intent.putExtras(bundle);
                    NeoLog.i("register push = " + intent.getComponent().getPackageName() + "   regid  " + regId);

                    appContext.startService(intent);
                    // Saved only after startService returns; an exception at any earlier step ends
                    // the Runnable silently, so registerApp is then skipped.
                    SDKPrefEditor.registerApp(context, appid, regId, appkey);

                } catch (Exception e) {
                }
            }
        }, 30);

    }

    /**
     * Same flow as the five-argument register, except that SET_ISDEBUG is sent inside the delayed
     * Runnable, so it follows the stop intent and precedes register_app.
     */
    private static void register(final Context context, final String appid, final String appkey, final List<String> topics, final String alias, final boolean isdebug) {
        SDKUtils.checkNull(context, "context");
        SDKUtils.checkNull(appid, "appId");
        SDKUtils.checkNull(appkey, "appKey");
        Context appContext = context.getApplicationContext();
        StopMyService(context, appid, appkey, topics, alias);
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    setIsDebug(appContext, isdebug);
                    String regId = SDKUtils.generateRegId(appContext, appid, appkey);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "register_app");
                    bundle.putString("appId", appid);
                    bundle.putString("appKey", appkey);
                    bundle.putString("package_name", context.getPackageName());
                    bundle.putString("reg_id", regId);
                    bundle.putString("alias", alias);
                    bundle.putInt(context.getPackageName(), 160);
                    bundle.putString("topics", SDKUtils.generateTopicListToJSON(topics));
                    intent.putExtras(bundle);
                    NeoLog.i("register push = " + intent.getComponent().getPackageName() + "   regid  " + regId);

                    appContext.startService(intent);
                    SDKPrefEditor.registerApp(context, appid, regId, appkey);

                } catch (Exception e) {
                }
            }
        }, 30);

    }

    /**
     * Triggers the update check and app-info upload, then registers from scratch when SaveReg
     * holds no RegID or sends active with the saved id; any exception, including from the null
     * checks, is caught and ignored and nothing is returned.
     */
    public static void registerPush(Context context, String appid, String appkey, List<String> topics, String alias) {
        try {
            requestUpgrade(context);
            uploadAppInfo(context);
            // When the AppUtil check is true and the installed push package is below 153 (a
            // missing package reads as 0), a full register always runs; in every other case the
            // saved RegID decides between register and active.
            if (AppUtil.shouldUseNubiaPush(context)) {
                if (getPackageCode(context, "cn.dradaria.neopush") >= 153) {
                    SDKUtils.checkNull(context, "context");
                    SDKUtils.checkNull(appid, "appId");
                    SDKUtils.checkNull(appkey, "appKey");
                    Context appContext = context.getApplicationContext();

                    // SaveReg/RegID is read apart from SDKPrefEditor; a missing or empty value
                    // counts as not registered, and unRegisterPush resets it to empty.
                    SharedPreferences settings = context.getSharedPreferences("SaveReg", Context.MODE_PRIVATE);
                    String saveregid = settings.getString("RegID", "");
                    if (saveregid == null || saveregid.equals("")) {
                        register(context, appid, appkey, topics, alias);
                    }else {
                        // With a saved id the service is still stopped, but active is sent at once
                        // rather than after the 30 ms delay used by register, and nothing is
                        // persisted.
                        StopMyService(context, appid, appkey, topics, alias);
                        Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                        intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                        Bundle bundle = new Bundle();
                        bundle.putString("command", "active");
                        bundle.putString("package_name", context.getPackageName());
                        bundle.putString("reg_id", saveregid);
                        bundle.putString("appId", appid);
                        bundle.putString("appKey", appkey);
                        bundle.putString("alias", alias);
                        bundle.putString("topics", SDKUtils.generateTopicListToJSON(topics));
                        // Same package-name-keyed int extra that register sends.
                        bundle.putInt(context.getPackageName(), 160);
                        intent.putExtras(bundle);
                        NeoLog.i("SendActive push = " + intent.getComponent().getPackageName() + "   regid  " + saveregid);
                        appContext.startService(intent);
                    }
                } else {
                    register(context, appid, appkey, topics, alias);
                }
            } else {
                SDKUtils.checkNull(context, "context");
                SDKUtils.checkNull(appid, "appId");
                SDKUtils.checkNull(appkey, "appKey");
                Context appContext = context.getApplicationContext();

                SharedPreferences settings = context.getSharedPreferences("SaveReg", Context.MODE_PRIVATE);
                String saveregid = settings.getString("RegID", "");
                if (saveregid == null || saveregid.equals("")) {
                    register(context, appid, appkey, topics, alias);
                }else {
                    StopMyService(context, appid, appkey, topics, alias);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "active");
                    bundle.putString("package_name", context.getPackageName());
                    bundle.putString("reg_id", saveregid);
                    bundle.putString("appId", appid);
                    bundle.putString("appKey", appkey);
                    bundle.putString("alias", alias);
                    bundle.putString("topics", SDKUtils.generateTopicListToJSON(topics));
                    bundle.putInt(context.getPackageName(), 160);
                    intent.putExtras(bundle);
                    NeoLog.i("SendActive push = " + intent.getComponent().getPackageName() + "   regid  " + saveregid);
                    appContext.startService(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Broadcasts CHECK_UPDATE at most once per 7 days (604800000 ms), and only for installed push
     * package versions 119 to 155 inclusive, excluding 152.
     */
    private static void requestUpgrade(final Context context) {
        if (context == null) {
            return;
        }
        final int pushCode = getPackageCode(context, "cn.dradaria.neopush");
        // Example: version 0 (not installed) or 160 returns here, while 130 continues.
        if (pushCode > 155 || pushCode < 119) {
            return;
        }
        if (pushCode != 152) {
            long current = System.currentTimeMillis();
            long lastReqUpdateTime = AppUtil.getLastRequestUpdateTime(context);
            // at most one update request per week
            if (current - lastReqUpdateTime > 604800000L) {
                // Saved before the broadcast is scheduled, so the week window starts even if the
                // delayed broadcast never goes out.
                AppUtil.setRequestUpdateTime(context);
                // The broadcast is sent 60 seconds later on the main looper.
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent updateIntent = new Intent();
                            updateIntent.setAction("cn.dradaria.neopush.CHECK_UPDATE");
                            NeoLog.i("pushdev", "pushdev have send update broadcast");
                            if (getPackageCode(context, "cn.dradaria.neopush") >= 124) {
                                updateIntent.setData(Uri.parse("package://"));
                            }
                            context.sendBroadcast(updateIntent);
                        } catch (Exception e) {
                        }
                    }
                }, 60000);

            }
        }
    }

    /**
     * @param context
     * @param alias
     * @return -1 is pkg not regist 0 is normal 1 is too many op 2 is Illegal
     *         param
     */
    public static int setAlias(Context context, String alias) {
        // Returns -1 when the id is flagged, 1 when throttled, 2 on IllegalArgumentException and 0
        // once set_alias has been started.
        try {
            SDKUtils.checkNull(context, "context");
            SDKUtils.checkNull(alias, "alias");
            String regId = SDKPrefEditor.getRegId(context);
            if (SDKUtils.checkRegId(context, "set_alias", regId)) {
                return -1;
            }

            // Allowed when the last alias time is more than 20 s ago or fewer than 50 calls are
            // counted; only when both fail does it return 1.
            if (System.currentTimeMillis() - SDKPrefEditor.aliasSetTime(context) > INTERVAL
                    || SetAliasCount < MAXCOUNT) {

                // Example: counter 10 with 3 s since the last set gives 11, and 30 s gives 0.
                SetAliasCount = System.currentTimeMillis() - SDKPrefEditor.aliasSetTime(context) < INTERVAL ? (SetAliasCount + 1)
                        : 0;
            } else {
                return 1;
            }
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
            Bundle bundle = new Bundle();
            bundle.putString("command", "set_alias");
            bundle.putString("package_name", context.getPackageName());
            bundle.putString("alias", alias);
            bundle.putString("reg_id", regId);
            intent.putExtras(bundle);
            appContext.startService(intent);
            // The alias is stored locally only after the command has been started.
            SDKPrefEditor.setAlias(context, alias);
            return 0;
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException in the block maps to 2; other exception types propagate
            // to the caller.
            NeoLog.e("pushdev","Illegal param\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
            return 2;
        }
    }

    /**
     * Like StopMyService, this addresses NeoPushService in the caller's own package, carrying the
     * flag as extra IS_DEBUG.
     */
    private static void setIsDebug(Context context, boolean isdebug) {
        Intent intent = new Intent("SET_ISDEBUG");
        intent.putExtra("IS_DEBUG", isdebug);
        intent.setComponent(new ComponentName(context.getPackageName(),
                "cn.dradaria.neopush.service.NeoPushService"));
        context.getApplicationContext().startService(intent);
    }


    /**
     * @param context
     * @param topics
     * @return -1 is pkg not regist 0 is normal 1 is too many op 2 is Illegal
     *         param
     */
    public static int setTopic(Context context, List<String> topics) {
        // Validates the list with SDKUtils before the id check, so an invalid list is rejected
        // even for an unregistered app.
        try {
            SDKUtils.checkNull(context, "context");
            SDKUtils.checkNull(topics, "topic");
            SDKUtils.checkTopicList(topics);
            String regId = SDKPrefEditor.getRegId(context);
            if (SDKUtils.checkRegId(context, "set_topic", regId)) {
                return -1;
            }

            // Same throttle rule as setAlias, using the topic subscribe time.
            if (System.currentTimeMillis()
                    - SDKPrefEditor.topicSubscribeTime(context) > INTERVAL
                    || setTopicCount < MAXCOUNT) {
                // An empty list returns 1, the same code as throttling, and leaves the counter
                // unchanged.
                if (topics.size() > 0) {
                    // Example: 8 s after the last subscribe the counter rises by one, and 21 s
                    // after it resets to 0.
                    setTopicCount = System.currentTimeMillis()
                            - SDKPrefEditor.topicSubscribeTime(context) < INTERVAL ? (setTopicCount + 1)
                            : 0;
                    Context appContext = context.getApplicationContext();
                    String topicToJSON = SDKUtils.generateTopicListToJSON(topics);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "set_topic");
                    bundle.putString("package_name", context.getPackageName());
                    bundle.putString("topics", topicToJSON);
                    // Reads the id from SDKPrefEditor again rather than reusing regId.
                    bundle.putString("reg_id", SDKPrefEditor.getRegId(context));
                    intent.putExtras(bundle);
                    appContext.startService(intent);
                    SDKPrefEditor.setTopic(context, topics);
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 1;
            }

        } catch (IllegalArgumentException e) {
            NeoLog.e("pushdev","Illegal param\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
        }
        // Reached only after an IllegalArgumentException has been logged, since every other path
        // returns inside the try.
        return 2;
    }

    /**
     * True when more than 10 seconds separate now from the last registration request stored for
     * pkg; Math.abs makes a stored time in the future count too, e.g. 4 s ago gives false and 12 s
     * ago gives true.
     */
    private static boolean shouldSendRegRequest(Context context, String pkg) {
        long timeFromLastReg = SDKPrefEditor.getLastRegRequestTime(context, pkg);
        NeoLog.i("pushdev", "\u5f53\u524d\u65f6\u95f4" + System.currentTimeMillis() + "       \u4e0a\u6b21\u6ce8\u518c\u65f6\u95f4" + timeFromLastReg);
        if (Math.abs(System.currentTimeMillis()
                - SDKPrefEditor.getLastRegRequestTime(context, pkg)) > 10000)
            return true;
        else
            return false;
    }

    /**
     * Clears SaveReg/RegID before anything else, so the next registerPush takes the full register
     * path even if no unregister command is sent below.
     */
    public static void unRegisterPush(Context context) {
        try {
            SDKUtils.checkNull(context, "context");
            SharedPreferences settings = context.getSharedPreferences("SaveReg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("RegID", "");
            // commit writes synchronously, so the cleared value is on disk before the service is
            // contacted.
            editor.commit();
            NeoLog.i("pushdev", "clear regid");
            String regId = SDKPrefEditor.getRegId(context);
            // Returns silently when checkRegId flags the id.
            if (SDKUtils.checkRegId(context, "unregister_app", regId)) {
                return;
            } else if (SDKPrefEditor.appRegisterTime(context) > 0) {
                Context appContext = context.getApplicationContext();
                Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                Bundle bundle = new Bundle();
                bundle.putString("command", "unregister_app");
                bundle.putString("package_name", context.getPackageName());
                bundle.putString("reg_id", regId);
                intent.putExtras(bundle);
                appContext.startService(intent);
                SDKPrefEditor.unregisterPush(context);
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is logged; any other exception is ignored.
            NeoLog.i("pushdev", "UnregisterPush context is null");
        } catch (Exception e) {
        }
    }

    /**
     * @param context
     * @param topics
     * @return -1 is pkg not regist 0 is normal 1 is too many op 2 is Illegal
     *         param
     */
    public static int unsetTopic(Context context, List<String> topics) {

        // Returns -1 when the id is flagged, 1 when the list is empty or the time condition fails,
        // 2 on IllegalArgumentException, and 0 once unset_topic has been started.
        try {
            SDKUtils.checkNull(context, "context");
            SDKUtils.checkNull(topics, "topic");
            SDKUtils.checkTopicList(topics);
            String regId = SDKPrefEditor.getRegId(context);
            if (SDKUtils.checkRegId(context, "unset_topic", regId)) {
                return -1;
            } else if (SDKPrefEditor.topicSubscribeTime(context) > 0
                    || SDKPrefEditor.topicGetTime(context) < 0) {
                if (topics.size() > 0) {

                    Context appContext = context.getApplicationContext();
                    String topicToJSON = SDKUtils.generateTopicListToJSON(topics);
                    Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
                    intent.setComponent(AppUtil.getPushServiceComponentName(appContext));
                    Bundle bundle = new Bundle();
                    bundle.putString("command", "unset_topic");
                    bundle.putString("package_name", context.getPackageName());
                    bundle.putString("topics", topicToJSON);
                    bundle.putString("reg_id", regId);
                    intent.putExtras(bundle);
                    appContext.startService(intent);
                    SDKPrefEditor.unsetTopic(context, topics);
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 1;
            }

        } catch (IllegalArgumentException e) {
            NeoLog.e("pushdev","Illegal param\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
        }
        // Reached only after the IllegalArgumentException handler, as every other path returns
        // inside the try.
        return 2;

    }

    /**
     * Wraps AppUtil.UploadVersion so that any exception only prints a stack trace and cannot stop
     * registerPush.
     */
    private static void uploadAppInfo(Context context) {
        try {
            AppUtil.UploadVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
