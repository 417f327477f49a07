package cn.dradaria.fitapp.commonui.app;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * Dialog that shows either a spinner with a message or a horizontal bar with "progress/max" and
 * percent text. Values set before onCreate are kept in fields and replayed once the bar exists.
 */
public class ProgressDialog extends AlertDialogPro {

    // 1 selects the horizontal bar with number and percent, anything else the spinner
    private int style = 0;

    private ProgressBar progressBar;
    private TextView messageView;

    // For the horizontal style
    private TextView numberView;
    private TextView percentView;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence message;

    private boolean indeterminate;

    private int progress;
    private int secondaryProgress;
    private int max;
    // Allow incrementing the progress before creating the progress bar
    private int pendingProgressIncrement;
    private int pendingSecondaryIncrement;

    private String progressFormat;
    private NumberFormat percentFormat;

    private boolean started;
    /**
     * Created with the dialog, so it is bound to the Looper of the constructing thread. It holds
     * the dialog only weakly, so queued messages do not keep the dialog reachable.
     */
    private ProgressHandler handler = new ProgressHandler(this);

    /**
     * Creates a ProgressDialog with a circular, spinning progress bar. This is the default.
     *
     * @param context
     *            the parent context
     * @param theme
     *            the resource ID of the theme against which to inflate this dialog
     */
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        initFormats();
    }

    private void initFormats() {
        // Minimum widths 1 and 2: progress 7 of max 9 gives "7/ 9", and 30 of 100 gives "30/100".
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // No fraction digits, so 0.456 is shown as 46% in an English locale.
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Updates are coalesced: a message is posted only when none is pending. Many setter calls
     * before the handler runs cause one redraw that reads the latest bar values. Only style 1 has
     * number and percent views to refresh.
     */
    private void scheduleUpdate() {
        if ((style == 1) && (handler != null) && !(handler.hasMessages(0))) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Sets the current progress.
     *
     * @param value
     *            the current progress, a number between 0 and {@link #setMax(int)}
     * @see ProgressBar#setProgress(int)
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            scheduleUpdate();
        } else {
            progress = value;
        }
    }

    /**
     * Sets the drawable to be used to display the progress value.
     *
     * @param d
     *            The drawable to use for the progress bar.
     * @see #setIndeterminateDrawable(Drawable)
     * @see #setIndeterminate(boolean)
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    /**
     * Change the indeterminate mode for this ProgressDialog. In indeterminate mode, the progress is ignored and the
     * dialog shows an infinite animation instead.
     *
     * @param indeterminate
     *            true to enable the indeterminate mode
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * Set the current secondary progress.
     *
     * @param secondaryProgress
     *            the current secondary progress, a number between 0 and {@link #setMax(int)}
     * @see android.widget.ProgressBar#setSecondaryProgress(int)
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            scheduleUpdate();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * Sets the drawable to be used to display the indeterminate progress value.
     *
     * @param d
     *            The drawable to use for the indeterminate progress bar.
     * @see #setProgressDrawable(Drawable)
     * @see #setIndeterminate(boolean)
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Sets the maximum allowed progress value.
     *
     * @see ProgressBar#setMax(int)
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            scheduleUpdate();
        } else {
            this.max = max;
        }
    }

    /**
     * Increments the current progress value.
     *
     * @param diff
     *            the amount by which the current progress will be incremented, a negative value will decrement the
     *            progress
     * @see #setProgress(int)
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            scheduleUpdate();
        } else {
            // Increments accumulate while there is no bar; +5 then +3 is replayed as one +8.
            pendingProgressIncrement += diff;
        }
    }

    /**
     * Increments the current secondary progress value.
     *
     * @param diff
     *            the amount by which the current secondary progress will be incremented, a negative value will
     *            decrement the progress
     * @see #setSecondaryProgress(int)
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            scheduleUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;

        if (style == 1) {
            view = inflater.inflate(R.layout.nubia_alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            numberView = (TextView) view.findViewById(R.id.progress_number);
            percentView = (TextView) view.findViewById(R.id.progress_percent);
        } else {
            view = inflater.inflate(R.layout.nubia_progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
        }

        setCustomView(view);

        // The replay runs after progressBar is assigned, so each setter takes its direct branch.
        // Max goes first so the bar's range is set before any progress is applied. Only positive
        // buffered values are replayed; zero or a net negative increment is dropped.
        if (max > 0) {
            setMax(max);
        }

        if (progress > 0) {
            setProgress(progress);
        }

        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }

        if (pendingProgressIncrement > 0) {
            incrementProgressBy(pendingProgressIncrement);
        }

        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }

        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }

        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }

        if (message != null) {
            setMessage(message);
        }
        // Indeterminate mode is always replayed, including false.
        setIndeterminate(indeterminate);
        scheduleUpdate();
        // The parent's onCreate runs only after the custom view and the replayed values are in
        // place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // started tracks whether the dialog is shown; the setters check progressBar instead.
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            // The style 1 layout has no message view of its own, so the message goes to the parent
            // dialog's message area.
            if (style == 1) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }

    private static class ProgressHandler extends Handler {
        private WeakReference<ProgressDialog> owner = null;

        private ProgressHandler(ProgressDialog dialog) {
            owner = new WeakReference<ProgressDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog may already have been collected while the message was queued.
            ProgressDialog dialog = owner.get();
            if (dialog == null) {
                return;
            }
            int progress = dialog.progressBar.getProgress();
            int max = dialog.progressBar.getMax();
            if (dialog.progressFormat != null) {
                String format = dialog.progressFormat;
                dialog.numberView.setText(String.format(format, progress, max));
            } else {
                dialog.numberView.setText("");
            }
            if (dialog.percentFormat != null) {
                // Double division, so progress 30 of max 120 gives 0.25, shown as 25%.
                double percent = (double) progress / (double) max;
                String tmp = dialog.percentFormat.format(percent);
                SpannableString ss = new SpannableString(tmp);
                LogUtils.debug("ProgressDialog", "setSpan tmp.length() : " + ss.length());
                // The bold span covers the whole formatted text. If setSpan throws, the percent
                // text is cleared and the exception does not propagate.
                try {
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.percentView.setText(ss);
                } catch (java.lang.IndexOutOfBoundsException e) {
                    LogUtils.error("ProgressDialog", "IndexOutOfBoundsException e : " + e.getMessage());
                    dialog.percentView.setText("");
                }
            } else {
                dialog.percentView.setText("");
            }
        }
    }
}
