/*
 * Builds a centered dialog from one inflated layout. The setters fill in the title, message and
 * button texts and record in the has flags which parts were supplied, and show() turns those flags
 * into a new Dialog each time. createDialog hides each part whose flag is unset and restyles the
 * bottom bar when there is one button or none. It also wraps each button listener so the dialog is
 * dismissed before the caller's listener runs. The builder keeps the same view across shows, so
 * texts and flags persist and a later show() reuses them.
 */
package cn.dradaria.thememanager.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.R;

public class CustomDialogBuilder {
    private Context context;
    private View dialogView;
    private TextView titleView;
    private TextView messageView;
    private View contentView;
    private LinearLayout contentLayout;
    private Button positiveButton;
    private Button negativeButton;
    private View bottomView;
    private View dividerView;
    private View listView;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * These flags are set only by the matching setters and never cleared, so once a part is
     * supplied it stays visible in every later dialog from this builder.
     */
    boolean hasPositive = false;
    boolean hasNegative = false;
    boolean hasMessage = false;
    boolean hasTitle = false;
    boolean hasContent = false;
    /**
     * Applied in createDialog to both back-key cancelling and outside-touch cancelling.
     */
    private boolean cancelable = true;

    /**
     * The views are inflated here, so any setter may be called right after construction;
     * isTouchOutside becomes the cancelable flag.
     */
    public CustomDialogBuilder(Context context, boolean isTouchOutside) {
        this.context = context;
        this.cancelable = isTouchOutside;
        initViews();
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(context, R.style.ThemeDialogStyle_Center);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Every dialog from this builder reuses the same dialogView. A view can have only one
        // parent, so it is detached from the dialog an earlier show() built before it becomes this
        // dialog's content.
        if (dialogView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        dialog.setContentView(dialogView);
        // 隐藏/显示
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The content container is shown when either the message or the content layout is used;
        // each child is then shown or hidden on its own below.
        if (hasMessage || hasContent) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (hasContent) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        if (hasPositive) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(
                    wrapClickListener(dialog, positiveListener));
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(
                    wrapClickListener(dialog, negativeListener));
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // 底部对话框样式
        if (hasPositive) {
            if (!hasNegative) {
                positiveButton.setBackgroundResource(R.drawable.custom_dialog_button);
                dividerView.setVisibility(View.GONE);
            }
        } else {
            if (!hasNegative) {
                bottomView.setVisibility(View.GONE);
            } else {
                negativeButton.setBackgroundResource(R.drawable.custom_dialog_button);
                dividerView.setVisibility(View.GONE);
            }
        }

        if (null != listView && listView instanceof ListView && null != itemClickListener) {
            ((ListView) listView).setOnItemClickListener(wrapItemClickListener(dialog, itemClickListener));
        }
        return dialog;
    }

    /**
     * Dismisses first, then calls the listener with 0 as the which argument whichever button was
     * pressed, so a listener shared by both buttons cannot tell them apart by that value. A null
     * listener only dismisses.
     */
    private View.OnClickListener wrapClickListener(
            final Dialog dialog, final DialogInterface.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onClick(dialog, 0);
                }
            }
        };
    }

    /**
     * Uses the same dismiss-then-forward order as wrapClickListener and passes parent, view,
     * position and id through unchanged.
     */
    private AdapterView.OnItemClickListener wrapItemClickListener(
            final Dialog dialog, final AdapterView.OnItemClickListener listener) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (null != listener) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        };
    }

    /**
     * Inflated with a null parent; the dialog supplies the parent later through setContentView in
     * createDialog.
     */
    private void initViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
        titleView = (TextView) dialogView.findViewById(R.id.title_textview);
        contentView = dialogView.findViewById(R.id.content);
        messageView = (TextView) dialogView.findViewById(R.id.message_textview);
        positiveButton = (Button) dialogView.findViewById(R.id.dialog_button_ok);
        negativeButton = (Button) dialogView.findViewById(R.id.dialog_button_cancel);
        contentLayout = (LinearLayout) dialogView.findViewById(R.id.content_layout);
        bottomView = dialogView.findViewById(R.id.bottom);
        dividerView = dialogView.findViewById(R.id.divider);
    }

    /**
     * Takes a string resource id, despite the parameter name.
     */
    public CustomDialogBuilder setTitle(int views) {
        titleView.setText(views);
        hasTitle = true;
        return this;
    }

    /**
     * Resource-id form of setPositiveButton; the listener is stored and only wrapped when
     * createDialog runs.
     */
    public CustomDialogBuilder setPositiveButton(int views, DialogInterface.OnClickListener listener) {
        positiveButton.setText(views);
        positiveListener = listener;
        hasPositive = true;
        return this;
    }

    /**
     * Applies to the title view, not the message view.
     */
    public CustomDialogBuilder setMovementMethod(MovementMethod movementMethod) {
        titleView.setMovementMethod(movementMethod);
        return this;
    }

    public CustomDialogBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        hasTitle = true;
        return this;
    }

    public CustomDialogBuilder setPositiveButton(String str, DialogInterface.OnClickListener listener) {
        positiveButton.setText(str);
        positiveListener = listener;
        hasPositive = true;
        return this;
    }

    /**
     * Nothing is shown without a context. The width is written to the window after dialog.show(),
     * replacing the width from the dialog style. getDimensionPixelOffset truncates the nt_268_dp
     * dimension to whole pixels.
     */
    public void show() {
        if (context == null) {
            return;
        }
        Dialog dialog = createDialog();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.nt_268_dp);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Resource-id form of setNegativeButton; with no positive button set, this button alone gets
     * the standalone background.
     */
    public CustomDialogBuilder setNegativeButton(int views, DialogInterface.OnClickListener listener) {
        negativeButton.setText(views);
        negativeListener = listener;
        hasNegative = true;
        return this;
    }

    public CustomDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        hasMessage = true;
        return this;
    }

    public CustomDialogBuilder setNegativeButton(String str, DialogInterface.OnClickListener listener) {
        negativeButton.setText(str);
        negativeListener = listener;
        hasNegative = true;
        return this;
    }

}
