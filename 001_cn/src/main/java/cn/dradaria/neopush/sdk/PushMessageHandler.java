/*
 * Receives push messages for the host app through two entry points, a bound AIDL binder
 * (getMessage) and started intents (onHandleIntent), and passes each one to the app's own
 * PushMessageReceiver subclass. Both paths build an intent with the RECEIVE_MESSAGE action scoped
 * to this package and look up the broadcast receivers declared for it. They take the first
 * receiver from this package, create it by reflection and call its onReceive directly instead of
 * sending a broadcast. Exceptions in either path are caught inside it and never reach the caller.
 */
package cn.dradaria.neopush.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.service.aidl.IPushMessageHandler;

import java.util.List;

public class PushMessageHandler extends IntentService {

    @Override
    public IBinder onBind(Intent intent) {
        NeoLog.i("pushlog","PushMessageHandler onbind");
        // Every bind gets the same stub instance, created together with the service.
        return binder;
    }

    PushMessageStub binder = new PushMessageStub();

    /**
     * Binder calls arrive on a binder thread, not on the IntentService worker thread that runs
     * onHandleIntent.
     */
    private class PushMessageStub extends IPushMessageHandler.Stub {

        @Override
        public void getMessage(long id, int type, int status, String packageName, int ret, String content, String description) throws RemoteException {
            // The call arguments are copied into extras under different names: status becomes
            // "message_sub_type", content becomes "topics", description becomes "reason" and ret
            // becomes "result_code".
            Intent newMessage = new Intent(newMessageIntent);
            Bundle extras = new Bundle();
            extras.putLong("message_id",id);
            extras.putInt("message_type",type);
            extras.putInt("message_sub_type", status);
            extras.putString("package_name", packageName);
            extras.putInt("result_code",ret);
            extras.putString("topics", content);
           extras.putString("reason", description);
            newMessage.putExtras(extras);

            try {
                NeoLog.i("PushMessageHandler onHandleIntent=" + getPackageName());
                if (newMessage != null && newMessageIntent.equals(newMessage.getAction())) {
                    Intent realMessage = new Intent(newMessageIntent);
                    realMessage.setPackage(getPackageName());

                    //低于4.4，单独处理
                    if (Build.VERSION.SDK_INT >19) {
                        // Above API 19 the extras are attached before the receiver query. At 19
                        // and below they are added only after a receiver is found, so either way
                        // realMessage carries them by the time onReceive runs.
                        realMessage.putExtras(newMessage);
                    }

                    // setPackage limits the query to this package, and only the first result whose
                    // package matches is used; with no match the message is dropped without any
                    // log.
                    List<ResolveInfo> recList = getPackageManager().queryBroadcastReceivers(realMessage, PackageManager.GET_INTENT_FILTERS);
                    ActivityInfo hasActivityInfo = null;
                    if (recList != null) {
                        for (ResolveInfo resolveInfo : recList) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
					       NeoLog.i("resolve info "+ resolveInfo.resolvePackageName + " ");
                            if (activityInfo != null && activityInfo.packageName.equals(getPackageName())) {
                                NeoLog.i("PushMessageHandler hasActivityInfo");
                                hasActivityInfo = activityInfo;
                                break;
                            }
                        }
                    }

                    if (hasActivityInfo != null) {
                        // The declared receiver class needs an accessible no-arg constructor and
                        // must extend PushMessageReceiver; otherwise the exception lands in the
                        // catch below and nothing is delivered.
                        Object object = Class.forName(hasActivityInfo.name).newInstance();
                        PushMessageReceiver realReceiver = (PushMessageReceiver) object;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            realMessage.putExtras(newMessage);
                        }
                        // The receiver runs in this process with the application context, so its
                        // getContext returns that context.
                        realReceiver.onReceive(getApplicationContext(), realMessage);
                    }
                }
            } catch (Exception e) {
                // The exception is only printed, so the remote caller sees a normal return even
                // when delivery fails.
                e.printStackTrace();
            }
        }

        @Override
        public int getSdkVersion() throws RemoteException {
            // Fixed value reported to the binder caller; it does not depend on the message or the
            // build.
            return 160;
        }
    }

    /**
     * This action filters incoming intents and is also the action of the intent handed to the
     * receiver.
     */
    private static final String newMessageIntent = "cn.dradaria.neopush.RECEIVE_MESSAGE";

    public PushMessageHandler() {
        // The name is given to the IntentService worker thread.
        super("PushMessageHandler");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            NeoLog.i("pushlog","PushMessageHandler onHandleIntent=" + getPackageName());
            // Intents that are null or carry any other action are ignored.
            if (intent != null && newMessageIntent.equals(intent.getAction())) {
                Intent realMessage = new Intent(newMessageIntent);
                realMessage.setPackage(getPackageName());

                //低于4.4，单独处理
                if (Build.VERSION.SDK_INT >19) {
                    // putExtras(Intent) copies the incoming intent's extras; the same version
                    // split applies as in getMessage.
                    realMessage.putExtras(intent);
                }

                List<ResolveInfo> recList = getPackageManager().queryBroadcastReceivers(realMessage, PackageManager.GET_INTENT_FILTERS);
                ActivityInfo hasActivityInfo = null;
                if (recList != null) {
                    for (ResolveInfo resolveInfo : recList) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null && activityInfo.packageName.equals(getPackageName())) {
                            NeoLog.i("PushMessageHandler hasActivityInfo");
                            hasActivityInfo = activityInfo;
                            break;
                        }
                    }
                }

                if (hasActivityInfo != null) {
                    Object object = Class.forName(hasActivityInfo.name).newInstance();
                    PushMessageReceiver realReceiver = (PushMessageReceiver) object;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        realMessage.putExtras(intent);
                    }
                    realReceiver.onReceive(getApplicationContext(), realMessage);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged here, not the stack trace printed in
            // getMessage.
            NeoLog.i("PushMessageHandler onHandleIntent="+e.getMessage());
        }
    }
}
