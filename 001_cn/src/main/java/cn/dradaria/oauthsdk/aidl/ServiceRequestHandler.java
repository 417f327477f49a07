/*
 * Keeps one binding to a remote IBinderService and runs ServiceAsyncRequest objects against it.
 * submitRequest runs a request at once when bound; otherwise it queues the request and starts a
 * bind. onServiceConnected stores the interface, links a death notification, starts the idle timer
 * and drains the queue. The timer calls isQueueEmpty and disconnect to unbind when idle, while
 * binderDied, onServiceDisconnected and release drop the interface and clear queued requests.
 */
package cn.dradaria.oauthsdk.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.dradaria.binder.IBinderService;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceRequestHandler implements ServiceConnection, IBinder.DeathRecipient,DisconnectHandler {
    private WeakReference<Context> contextRef;
    private final ConcurrentLinkedQueue<ServiceAsyncRequest> requestQueue;
    private IBinderService binderService;
    private IBinder binder;
    /**
     * Keeps a second bind from starting while one is pending. It is reset when bindService fails,
     * on connect, and on every teardown path.
     */
    private boolean connecting = false;
    private DisconnectTimerTask disconnectTimer;

    public ServiceRequestHandler(Context ctx) {
        // Held weakly so the Context can be collected; once it is gone, no new bind starts and
        // unbindService is skipped.
        contextRef = new WeakReference<Context>(ctx);
        requestQueue = new ConcurrentLinkedQueue<ServiceAsyncRequest>();
        disconnectTimer = new DisconnectTimerTask(this);
    }

    /**
     * Runs the queued requests in submission order with the now-bound interface, each on its own
     * AsyncTask.
     */
    private void drainRequests() {
        ServiceAsyncRequest request;
        while ((request = requestQueue.poll()) != null) {
            request.execute(binderService);
        }
    }

    private synchronized void bindRemoteService() {
        // Starts nothing if already bound, if the Context is gone or if a bind is pending; the
        // bindService call itself runs on a new thread.
        if (binderService == null && contextRef.get() != null && !connecting) {
            connecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A false return means no onServiceConnected callback will come, so connecting
                    // is cleared and the next submitRequest can try again.
                    boolean bound = contextRef.get().bindService(createServiceIntent(), ServiceRequestHandler.this, Context.BIND_AUTO_CREATE);
                    if (!bound) {
                        synchronized (ServiceRequestHandler.this) {
                            connecting = false;
                        }
                    }
                }
            }).start();
        }
    }

    private boolean isConnected() {
        return binderService != null;
    }

    private Intent createServiceIntent() {
        ComponentName component = new ComponentName("cn.dradaria.accounts",
                "cn.dradaria.accounts.service.NBService");
        Intent intent = new Intent("android.intent.action.NBService");
        intent.setComponent(component);
        return intent;
    }

    @Override
    public synchronized void disconnect() {
        Log.d("ServicRequestHandler","disconnect");
        try{
            connecting = false;
            if (binderService != null) {
                binder.unlinkToDeath(this, 0);
                if(contextRef.get()!=null) {
                    contextRef.get().unbindService(this);
                }
                binderService = null;
                requestQueue.clear();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requests submitted while a bind is pending are queued and run together by drainRequests once
     * connected.
     */
    public void submitRequest(ServiceAsyncRequest request) {
        if (isConnected()) {
            request.execute(binderService);
        } else {
            // Queue the request until the service is bound
            requestQueue.offer(request);
            bindRemoteService();
        }
    }

    @Override
    public boolean isQueueEmpty(){
        return  requestQueue.isEmpty();
    }

    @Override
    public void binderDied() {
        connecting = false;
        binderService = null;
        requestQueue.clear();
        disconnectTimer.cancelTask();
    }

    /**
     * Teardown for callers. It clears the queue and cancels the timer even when not bound, and it
     * skips unlinkToDeath when no binder was stored.
     */
    public void release() {
        connecting = false;
        if (binderService != null) {
            if(binder!=null){
                binder.unlinkToDeath(this, 0);
            }
            if(contextRef.get()!=null) {
                contextRef.get().unbindService(this);
            }
            binderService = null;
        }
        requestQueue.clear();
        disconnectTimer.cancelTask();
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = binder;
        binderService = IBinderService.Stub.asInterface(binder);
        connecting = false;
        try {
            this.binder.linkToDeath(this, 0);
            disconnectTimer.start();
            drainRequests();
        } catch (RemoteException e) {
            binderDied();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connecting = false;
        binderService = null;
        requestQueue.clear();
    }
}
