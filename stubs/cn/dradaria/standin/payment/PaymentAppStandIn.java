/*
 * Stand-in for the secure payment app's payment service (a billing service, not rebuilt). It
 * answers each order through the order's reply Messenger: unpaid (code -104, which the SDK maps
 * to 10005) unless a test's own call to setPaid(true) says otherwise; then 0 (paid).
 */
package cn.dradaria.standin.payment;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class PaymentAppStandIn {
    private static boolean paid;
    private static int orders;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static int getOrders() {
        return orders;
    }

    public static IBinder binder() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                orders++;
                Message reply = Message.obtain();
                reply.arg1 = paid ? 0 : -104;
                reply.getData().putString("result", paid ? "paid" : "unpaid");
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException ignored) {
                }
            }
        }).getBinder();
    }
}
