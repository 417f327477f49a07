package cn.dradaria.wear.view;

import android.app.Activity;
import android.view.View;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.CommonUtils;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

/**
 * Asks the user to let an outside app's request (download, query, search, market link) go on.
 * Cancelling finishes the asking activity.
 */
public class ActionDialog {

    public interface DialogListener {
        void onCancel();

        void onConfirm();
    }

    public interface ActionCallback {
        void onConfirm();
    }

    public static void show(final Activity activity, final DialogListener listener) {
        CommonUtils.showConfirmDialog(activity, activity.getString(R.string.third_action_hint),
                activity.getString(R.string.cancel), activity.getString(R.string.button_ok), new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_confirm_button) {
                            dialog.dismiss();
                            listener.onConfirm();
                        } else if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                            listener.onCancel();
                        }
                    }
                });
    }

    public static void show(final Activity activity, final ActionCallback callback) {
        show(activity, new DialogListener() {
            @Override
            public void onCancel() {
                activity.finish();
            }

            @Override
            public void onConfirm() {
                callback.onConfirm();
            }
        });
    }
}
