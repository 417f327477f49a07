/*
 * Keeps the binding to the account service and runs queued requests against it. Requests wait in a
 * concurrent queue. When the service connects, the handler records the binder, registers for
 * binder death, starts the disconnect timer and executes every queued request with the new
 * service. The timer later calls isQueueEmpty and disconnect from its own thread, while binderDied
 * clears the state and stops the timer when the remote process dies.
 */
package cn.dradaria.accountsdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.INBAccountService;
import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 分发请求，这个类中的大部分方法是要执行在主线程中的
 * 要维持与系统app中服务端的连接
 */
public class ServiceRequestHandler implements ServiceConnection,
        IBinder.DeathRecipient, DisconnectHandler {

    private final Context context;
    private INBAccountService service;
    private IBinder binder;
    private boolean connected = false;

    private DisconnectTimerTask disconnectTimer;

    private final ConcurrentLinkedQueue<ServiceAsyncRequest> pendingRequests;

    public ServiceRequestHandler(Context context) {
        this.context = context;
        pendingRequests = new ConcurrentLinkedQueue<ServiceAsyncRequest>();
        disconnectTimer = new DisconnectTimerTask(this);
    }

    //执行请求
    private void flushPendingRequests() {
        // Polls until the queue is empty; each request is removed before it runs, so it executes
        // once, as an AsyncTask with the current service as its argument.
        ServiceAsyncRequest task = pendingRequests.poll();
        while (task != null) {
            task.execute(service);
            task = pendingRequests.poll();
        }
    }

    //和服务端断开连接
    @Override
    public synchronized void disconnect() {
        SDKLogUtils.logDebug("disconnect");
        // Acts only while a service is bound, so repeated calls do nothing. It shares the instance
        // lock with onServiceConnected, so a timer-driven disconnect cannot interleave with a
        // connect.
        if (service != null) {
            binder.unlinkToDeath(this, 0);
            context.unbindService(this);
            service = null;
            connected = false;
            // Any requests still queued are discarded without running.
            pendingRequests.clear();
        }
    }

    @Override
    public boolean isQueueEmpty() {
        return pendingRequests.isEmpty();
    }

    @Override
    public void binderDied() {
        SDKLogUtils.logDebug("binderDied");
        service = null;
        connected = false;
        pendingRequests.clear();
        disconnectTimer.cancelTask();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The order matters: linkToDeath runs first, so if it fails, the timer never starts and no
        // queued request is executed.
        synchronized (this) {
            this.binder = binder;
            service = INBAccountService.Stub.asInterface(binder);
            connected = false;
            try {
                this.binder.linkToDeath(this, 0);
                // 开启定时任务，间隔时间内检查请求队列
                disconnectTimer.start();
                flushPendingRequests();
            } catch (RemoteException e) {
                // linkToDeath throws when the remote process is already gone, so the same cleanup
                // as a death notice runs.
                binderDied();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
