/*
 * A base presenter that owns one background HandlerThread named "PackageUpdate". Subclasses queue
 * numbered messages with the send helpers, and handleWorkerMessage handles them on that thread.
 * onAttach registers a ContentObserver on the updatesofts URI. Its onChange also runs on the
 * worker handler and folds pending reloads into one message 5. onDetach unregisters the observer,
 * clears the queue and quits the thread. After that, handler is null, so the send helpers must not
 * be called.
 */
package cn.dradaria.wear.update.presenter;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.presenter.BasePresenter;

public abstract class UpdateHandlerPresenter extends BasePresenter {
    private UpdateObserver observer;
    private ContentResolver contentResolver;
    /**
     * 在工作线程中处理消息的Handler
     */
    protected WorkerHandler handler;

    private HandlerThread handlerThread;

    public UpdateHandlerPresenter() {
        // The field is always null at construction, so each instance starts its own thread here.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PackageUpdate", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            // getLooper waits until the started thread has its Looper ready, so the handler is
            // bound to the worker thread.
            handler = new WorkerHandler(handlerThread.getLooper());
        }
    }

    /**
     * 发送消息
     */
    protected void sendEmptyMessageWhat(int what) {
        // Requires a live handler, meaning a call before onDetach.
        handler.sendEmptyMessage(what);
    }


    /**
     * 发送带参数的消息
     */
    protected void sendMessageWithObject(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    protected abstract void handleWorkerMessage(Message msg);


    @Override
    public void onDetach() {
        super.onDetach();
        if (contentResolver != null && observer != null) {
            contentResolver.unregisterContentObserver(observer);
            observer = null;
            contentResolver = null;
        }
        if (handlerThread != null) {
            // Pending messages are dropped before the looper quits, so handleWorkerMessage does not
            // run after detach.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The guard stops a second registration when onAttach is called repeatedly.
        if (contentResolver == null) {
            contentResolver = AppContext.getApplication().getContentResolver();
            // Passing the worker handler makes onChange run on the worker thread.
            observer = new UpdateObserver(handler);
            Uri uri = Uri.parse("content://cn.dradaria.wear/updatesofts");
            // true also reports changes on URIs below this one.
            contentResolver.registerContentObserver(uri, true, observer);
        }
    }

    /**
     * WorkerHandler在另外线程进行工作
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the background thread, so subclasses post results to the main thread before
            // touching views.
            handleWorkerMessage(msg);
        }
    }

    private class UpdateObserver extends ContentObserver {
        private Handler handler;

        public UpdateObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 5: 重新加载更新列表
            handler.removeMessages(5);
            handler.sendEmptyMessage(5);
        }
    }
}
