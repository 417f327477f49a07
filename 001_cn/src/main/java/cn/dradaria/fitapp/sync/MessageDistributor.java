package cn.dradaria.fitapp.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.MessageDistributeLiveData;

import java.util.LinkedList;

/**
 * define a message distributor to manage messages, most of all, this is a critical part of sync mechanism.
 * make sure message will be sent to watch successfully as possible as we can, that's the target of this class.
 *
 */
public class MessageDistributor {
    /**
     * Status changes are pushed through the static LiveData, and the constructor replaces it, so
     * observers must fetch it again after a new distributor is built.
     */
    private static final String TAG = "l";
    private static MessageDistributeLiveData<Message> liveMessage;
    /**
     * -1 means nothing is in flight; send() starts sending only while it holds this value.
     */
    private long currentId = -1;
    private LinkedList<Message> messages;
    private HandlerThread handlerThread;
    private Handler handler;
    private MessageListener listener = null;
    private MessageSender sendRunnable = new MessageSender();

    /**
     * enum of message status.
     */
    public enum MessageStatus {
        QUEUED, DISTRIBUTED, REDISTRIBUTED, REPLIED, DISCARD, ABORT
    }

    /**
     * inner class of message, including id,priority,status,data.
     */
    public class Message {
        private long id;
        private int priority;
        private MessageStatus status;
        private byte[] data;
        private int sendCount;

        Message(long id, int priority, byte[] data) {
            this.id = id;
            this.priority = priority;
            this.data = data;
            // count send retry times.
            this.sendCount = 2;
        }

        private synchronized void decreaseCount() {
            sendCount--;
            LogUtils.info(TAG, "decrease count to " + sendCount);
        }

        /**
         * Used by cancel() so a message sent again later gets the full three attempts.
         */
        private synchronized void resetCount() {
            sendCount = 2;
            LogUtils.info(TAG, "reset count done");
        }

        public long getId() {
            return id;
        }

        public void setStatus(MessageStatus ms) {
            status = ms;
        }

        public MessageStatus getStatus() {
            return status;
        }

    }

    /**
     * message listener, receives the data of each message to send out.
     */
    public interface MessageListener {
        void onMessage(byte[] data);
    }

    /**
     * runnable sending the current message.
     */
    public class MessageSender implements Runnable {
        private Message current;

        public Message getCurrent() {
            return current;
        }

        public void setCurrent(Message m) {
            current = m;
        }

        @Override
        public void run() {
            // discard the message when its retries are used up or it has no data.
            if (current != null && (current.sendCount < 0 || current.data == null || current.data.length < 1)) {
                current.setStatus(MessageStatus.DISCARD);
                distribute(current);
                // remove current and pick the next one up; marking idle here keeps send() in step.
                synchronized (MessageDistributor.this) {
                    current = removeMessage(current.id) ? messages.getFirst() : null;
                    if (current == null) {
                        refreshId(-1);
                        return;
                    }
                }
            }
            if (current == null) {
                // Marks the distributor idle so the next send() restarts sending.
                refreshId(-1);
            } else {
                // send this message.
                current.decreaseCount();
                // re-queue this message to the handler thread with a delay.
                handler.postDelayed(sendRunnable, 3000);
                // distribute our message for upper layer.
                current.setStatus(current.sendCount == 1 ? MessageStatus.DISTRIBUTED : MessageStatus
                        .REDISTRIBUTED);
                distribute(current);
                // send message out.
                listener.onMessage(current.data);
                LogUtils.info(TAG, "send " + current.id + "# message done.");
            }
        }

    }

    MessageDistributor() {
        messages = new LinkedList<>();
        initLiveMessage();
        startThread();
    }

    /**
     * push a message to queue, guarantee thread safe.
     *
     * @param id       message id.
     * @param priority message priority.
     * @param data     message data.
     */
    private synchronized void enqueue(long id, int priority, byte[] data) {
        // Null data is dropped with no QUEUED event. Empty data is queued but discarded by the
        // first run.
        if (data == null) return;
        Message v = new Message(id, priority, data);
        int i = messages.size();
        if (i > 0) {
            // Walks back past entries with a larger priority value, so lower values sit nearer the
            // front and equal values keep arrival order. The walk stops at index 1, so the head,
            // which may be in flight, is never displaced. Example: [1,3,7] plus 2 gives [1,2,3,7],
            // but [1,3] plus 0 gives [1,0,3].
            while (priority < messages.get(i - 1).priority && i > 1) {
                if (--i <= 0) break;
            }
            messages.add(i, v);
        } else {
            messages.add(i, v);
        }
        v.setStatus(MessageStatus.QUEUED);
        // distribute message.
        distribute(v);
        LogUtils.info(TAG, "after add " + id + "# message at index " + i + " requestMessage.size = " + messages.size());
        printMessage(v);
    }

    private void printMessage(Message message) {
        byte[] content = message.data;
        String type = SyncUtils.parseType(content);
        // Every type except text and contact is treated as binary when extracting the payload.
        boolean isBin = type.equals("text") || type.equals("contact") ? false : true;
        byte[] payload = SyncUtils.extractPayload(content, isBin);
        if (payload != null) {
            LogUtils.info(TAG, "printMessage message id = " + message.id + " priority = " + message.priority);
            // Contact payloads are never written to the log.
            if (!type.equals("contact")) {
                LogUtils.info(TAG, "content = " + new String(payload));
            }
        }
    }

    /**
     * remove message from queue, guarantee thread safe.
     *
     * @param id message id
     * @return true if there is still items in queue, otherwise false.
     */
    private synchronized boolean removeMessage(long id) {
        boolean running = false;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id == id) {
                Message v = messages.get(i);
                LogUtils.info(TAG, "remove " + v.id + "# message.");
                messages.remove(i);
                break;
            }
        }
        LogUtils.info(TAG, "after remove size = " + messages.size());
        if (messages.size() > 0) running = true;
        return running;
    }

    /**
     * find the first Message matched in messages,using Id as a search key.
     *
     * @param id message id
     * @return a message indexed by id.
     */
    private synchronized Message findMessage(long id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id == id) {
                return messages.get(i);
            }
        }
        return null;
    }

    public static MessageDistributeLiveData<Message> getLiveMessage() {
        return liveMessage;
    }

    // by default, signal the observer registered in the main thread, otherwise postValue.
    private synchronized static void distribute(Message m) {
        LogUtils.info(TAG, "rsetDistributeStatus");
        if (liveMessage != null) {
            if (isMainThread()) {
                LogUtils.info(TAG, "isMainThread");
                liveMessage.setValue(m);
            } else {
                LogUtils.info(TAG, "else isMainThread");
                liveMessage.postValue(m);
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void refreshId(long id) {
        // An id of 0 leaves currentId unchanged.
        if (id != 0) {
            currentId = id;
            LogUtils.info(TAG, "refresh id to " + currentId);
        }
    }

    private static void initLiveMessage() {
        liveMessage = new MessageDistributeLiveData<>();
    }


    private void startThread() {
        handlerThread = new HandlerThread("MessageDistributorHandler");
        handlerThread.start();
        createHandler();
    }


    /**
     * create a separate handler, perform our message sending in another thread.
     */
    private synchronized void createHandler() {
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * re-check the queue and pick the head message up, sending to watch.
     */
    private void sendNext() {
        // Only the head is sent. It is handed to the runnable and executed on the handler thread.
        if (messages.size() > 0) {
            Message m = messages.getFirst();
            LogUtils.info(TAG, "start sending " + m.id + "# message...");
            // refresh id to as current id when start sending.
            refreshId(m.id);
            sendRunnable.setCurrent(m);
            handler.post(sendRunnable);
        } else {
            // queue is empty.
            refreshId(-1);
        }
    }

    /**
     * do basic cleanup
     */
    private synchronized void cleanup() {
        LogUtils.info(TAG, "do cleanup.");
        // clean up our queue.
        messages.clear();
        currentId = -1;
    }

    /**
     * reset or suspend the send runnable.
     */
    public void cancel() {
        if (currentId != -1) {
            Message m = findMessage(currentId);
            if (m != null) {
                m.setStatus(MessageStatus.ABORT);
                distribute(m);
            }
        }
        // reset message send count to default before send action.
        Message current = sendRunnable.getCurrent();
        if (current != null) {
            current.resetCount();
        }
        // cancel current runnable.
        handler.removeCallbacks(sendRunnable);
        refreshId(-1);
        LogUtils.info(TAG, "removed callbacks.");
    }

    /**
     * called when one message replied.
     *
     * @param id message id.
     */
    public void onReply(long id) {
        LogUtils.info(TAG, "received " + id + "# message reply.");
        // -1 is the idle marker and never a real message id.
        if (id == -1) return;
        Message m = findMessage(id);
        if (m != null) {
            m.setStatus(MessageStatus.REPLIED);
            distribute(m);
        }
        // A reply removes the message even when it is not the one in flight. Retries are
        // cancelled, and the next message started, only for the current one.
        boolean hasNext = removeMessage(id);
        Message current = sendRunnable.getCurrent();
        if (current != null) {
            if (current.id == id) {
                //sent message is received by device
                handler.removeCallbacks(sendRunnable);
                LogUtils.info(TAG, "removed callbacks.");
                if (hasNext) {
                    sendNext();
                } else {
                    // under the lock, so a send() racing this reply is sent here or sees idle.
                    synchronized (this) {
                        sendNext();
                    }
                }
            }
        }

    }

    /**
     * public api, sending a message.
     *
     * @param id       message id, the key of this message, it should be unique.
     * @param priority message priority, messages are kept sorted by priority.
     * @param data     message data.
     */
    public synchronized void send(long id, int priority, byte[] data) {
        enqueue(id, priority, data);
        if (currentId == -1) sendNext();
    }

    /**
     * The idle handler runs on the distributor's own thread, not the caller's.
     */
    public void addIdleHandler(MessageQueue.IdleHandler idleHandler) {
        handlerThread.getLooper().getQueue().addIdleHandler(idleHandler);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * do destruct.
     */
    public void destroy() {
        LogUtils.info(TAG, "do destroy.");
        handler.removeCallbacks(sendRunnable);
        // Once the looper has quit, the handler accepts no more work, so this instance cannot be
        // used after destroy.
        handlerThread.getLooper().quit();
        // do cleanup.
        cleanup();
    }
}
