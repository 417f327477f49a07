/*
 * Text view that counts down a number of seconds once per second, showing prefix, remaining time
 * and postfix. start sets the seconds and marks it running. Ticks run only while it is both
 * running and in a visible window, and updateTicking starts or cancels the one-second message
 * chain when that changes. On each tick the handler decrements the count and refreshes the text,
 * and it calls the completion listener when the count reaches zero.
 */
package cn.dradaria.wear.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;

/**
 * 倒计时tview
 */

public class CountDownChronometer extends TextView {
    /**
     * Seconds left. The handler decrements it only while it is positive, and formatTime shows
     * negatives as zero.
     */
    private long remainingSeconds;
    private boolean running;
    /**
     * Whether a tick chain is pending. updateTicking compares it with attached && running, so a
     * chain is started or cancelled only on a change.
     */
    private boolean counting;
    private boolean attached;

    private String prefix;
    private String postfix;
    private OnTimeCompleteListener completeListener;
    private Handler tickHandler = new TickHandler(this);

    public CountDownChronometer(Context context) {
        super(context);
        init();
    }

    public CountDownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public CountDownChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private String formatTime(long time) {
        // More than one day shows the day count rounded up, otherwise HH:MM:SS. For example, 90000
        // s gives days 1.04 and prints 2 plus the day text, while 3725 s prints 01:02:05.
        long totalSeconds = Math.max(time, 0);
        StringBuilder builder = new StringBuilder();

        float days = totalSeconds / 86400f;

        long dayRest = totalSeconds % 86400;
        long hours = dayRest / 3600;
        long hourRest = dayRest % 3600;
        long minutes = hourRest / 60;
        long seconds = hourRest % 60;

        if (days > 1) {
            builder.append((int) Math.ceil(days)).append(getDayText());
        } else {
            builder.append(twoDigits(hours)).append(":").append(twoDigits(minutes)).append(":").append(twoDigits(seconds));
        }
        return builder.toString();
    }

    private String twoDigits(long time) {
        long result = Math.max(time, 0);
        if (0 <= result && result < 10) {
            return "0" + result;
        } else {
            return String.valueOf(result);
        }
    }

    private void init() {

    }

    private void updateTicking() {
        // Starting refreshes the text at once and queues the first tick a second later. Stopping
        // removes the pending tick, which ends the handler's chain.
        boolean updateTicking = attached && running;
        if (updateTicking != counting) {
            if (updateTicking) {
                updateText();
                Message tickMessage = Message.obtain(tickHandler, 2);
                tickHandler.sendMessageDelayed(tickMessage, 1000);
            } else {
                tickHandler.removeMessages(2);
            }
            counting = updateTicking;
        }
    }

    private synchronized void updateText() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            builder.append(prefix);
        }
        builder.append(formatTime(remainingSeconds));
        if (!TextUtils.isEmpty(postfix)) {
            builder.append(postfix);
        }
        setText(builder.toString());
    }

    public void stop() {
        running = false;
        updateTicking();
    }

    protected String getDayText() {
        return AppContext.getResources().getString(R.string.day);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // attached becomes true only through onWindowVisibilityChanged with VISIBLE, since
        // onAttachedToWindow is not overridden.
        attached = false;
        updateTicking();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A hidden window pauses the countdown. Seconds that pass while paused are not subtracted
        // when it becomes visible again.
        attached = visibility == VISIBLE;
        updateTicking();
    }

    public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
        completeListener = listener;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void start(long timer) {
        // If ticks are already running, the next tick picks up the new value, and the text is not
        // refreshed before then.
        remainingSeconds = timer;
        running = true;
        updateTicking();
    }

    private static class TickHandler extends Handler {
        /**
         * Held weakly so queued tick messages do not keep the view reachable.
         */
        private WeakReference<CountDownChronometer> chronometerRef;

        TickHandler(CountDownChronometer chronometer) {
            this.chronometerRef = new WeakReference<>(chronometer);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            CountDownChronometer chronometer = chronometerRef.get();
            if (chronometer == null) {
                return;
            }
            if (chronometer.counting) {
                // At zero, no further tick is posted and the listener is called; counting is left
                // true.
                if (chronometer.remainingSeconds <= 0) {
                    removeMessages(2);
                    if (chronometer.completeListener != null) {
                        chronometer.completeListener.onComplete();
                    }
                } else {
                    // Each tick posts the next one a second after it is handled, so handling
                    // delays add up over a long countdown.
                    --chronometer.remainingSeconds;
                    chronometer.updateText();
                    Message tickMessage = Message.obtain(this, 2);
                    sendMessageDelayed(tickMessage, 1000);
                }
            }
        }
    }

    public interface OnTimeCompleteListener {
        void onComplete();
    }
}
