package cn.dradaria.componentsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.componentsdk.util.AppLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Payment entry: hands an order to the secure payment app's payment service and reports its
 * answer through ComponentRouter (code 0 = paid). Without the payment app the plug-in installer
 * takes over.
 */
public class PaymentSdk {
    public static final String PAY_PACKAGE = "cn.dradaria.securepay";
    public static final String ACTION_PAY = "cn.dradaria.securepay.action.PAY";
    static final String TAG = "PaymentSdk";

    private static HashMap<String, Object> pendingOrder;
    private static Activity pendingActivity;

    public static void doPay(Activity activity, HashMap<String, Object> payParams, Callback<String> callback) {
        ComponentRouter.setCallback(callback);
        pendingOrder = payParams;
        pendingActivity = activity;
        Intent intent = new Intent(ACTION_PAY).setPackage(PAY_PACKAGE);
        if (activity.getPackageManager().resolveService(intent, 0) == null) {
            AppLog.debug(TAG, "payment app absent");
            new PayInstaller(activity, callback).check();
            return;
        }
        pay(activity, intent, payParams);
    }

    /**
     * Pays the order that waited for the plug-in installation.
     */
    static void resume() {
        if (pendingActivity != null && pendingOrder != null) {
            pay(pendingActivity, new Intent(ACTION_PAY).setPackage(PAY_PACKAGE), pendingOrder);
        }
    }

    private static void pay(final Context context, Intent intent, final Map<String, Object> order) {
        final Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ComponentRouter.dispatch(msg.arg1, msg.getData().getString("result"));
            }
        };
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                for (Map.Entry<String, Object> entry : order.entrySet()) {
                    if (entry.getValue() instanceof Serializable) {
                        data.putSerializable(entry.getKey(), (Serializable) entry.getValue());
                    }
                }
                msg.setData(data);
                msg.replyTo = new Messenger(replies);
                try {
                    new Messenger(service).send(msg);
                } catch (RemoteException e) {
                    ComponentRouter.dispatch(-106, "payment service lost");
                }
                context.getApplicationContext().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            ComponentRouter.dispatch(-106, "payment service unavailable");
        }
    }
}
