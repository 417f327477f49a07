package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.view.View;

/**
 * The photo-dial and marquee screens' dialog: a CommonAlertDialog built through the set* builder
 * names those screens use. The layout setters all choose the dialog's layout; the cancel setters,
 * setDismissible and setAutoDismiss included, choose whether a touch outside closes it. A button
 * always closes it after its listener runs, as in CommonAlertDialog.
 */
public class CenterDialog extends CommonAlertDialog {

    public CenterDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface DialogButtonListener {
        void onClick();
    }

    public void setLayout(int layoutId) {
        setLayoutId(layoutId);
    }

    public void setContentLayout(int layoutId) {
        setLayoutId(layoutId);
    }

    public void setContainerLayout(int layoutId) {
        setLayoutId(layoutId);
    }

    public void setLayoutResource(int layoutId) {
        setLayoutId(layoutId);
    }

    public void setOutsideCancelable(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public void setDismissible(boolean dismissible) {
        setCanceledOnTouchOutside(dismissible);
    }

    public void setAutoDismiss(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
    }

    public static class Builder extends CommonAlertDialog.Builder {
        private View contentView;

        public Builder(Context context, int theme) {
            super(new CenterDialog(context, theme));
        }

        public Builder setCancelable(boolean cancelable) {
            cancelable(cancelable);
            return this;
        }

        public Builder setTitle(String title) {
            title(title);
            return this;
        }

        public Builder setTitleWithColor(String title, int color) {
            titleWithColor(title, color);
            return this;
        }

        public Builder setMessage(String message) {
            message(message);
            return this;
        }

        public Builder setView(View view) {
            contentView = view;
            customView(view);
            return this;
        }

        public Builder setContentView(View view) {
            return setView(view);
        }

        public View getContentView() {
            return contentView;
        }

        public Builder setPositiveButton(String text, int color, DialogButtonListener listener) {
            positiveButton(text, color, listener::onClick);
            return this;
        }

        public Builder setNegativeButton(String text, int color, DialogButtonListener listener) {
            negativeButton(text, color, listener::onClick);
            return this;
        }

        public Builder setSingleButton(String text, int color, DialogButtonListener listener) {
            singleButton(text, color, listener::onClick);
            return this;
        }

        public Builder setCenterButton(String text, int color, DialogButtonListener listener) {
            return setSingleButton(text, color, listener);
        }

        public Builder setBottomButton(String text, int color, DialogButtonListener listener) {
            return setSingleButton(text, color, listener);
        }

        @Override
        public CenterDialog create() {
            return (CenterDialog) super.create();
        }
    }
}
