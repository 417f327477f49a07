/*
 * Builds and shows a dialog where the user types a numeric confirmation code for the watch's eSIM
 * flow. OK sends a command holding the code through SyncManager.sendSimple, and Cancel sends the
 * fixed command "BF200106". The shown Dialog is returned so the caller can keep it and dismiss it
 * when a later reply arrives.
 */
package cn.dradaria.fitapp.esim;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.SystemUtils;

public class EsimDialogHelper {

    /**
     * Upper-case hexadecimal digits, indexed by nibble value 0 to 15.
     */
    protected static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static Dialog showConfirmationDialog(Activity activity) {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(activity, R.style.Theme_Nubia_Dialog);
        builder.title(activity.getString(R.string.nubia_confirmation_code_title));
        builder.cancelable(true);
        EditText editText = new EditText(activity);
        editText.setTextColor(activity.getColor(R.color.color_white));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Input is numeric only and capped at 10 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        builder.customView(editText);
        builder.positiveButton(activity.getString(R.string.ok), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                String code = editText.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // The code's length is halved with integer division and inserted before the
                    // code, for example "123456" gives 6/2=3 and "BF2001058003123456", and a
                    // 7-digit code also gives 3.
                    SyncManager.getInstance().sendSimple("BF200105800" + code.length() / 2 + code);
                } else {
                    // Empty input sends nothing to the watch and only shows a toast.
                    SystemUtils.showToast("null input");
                }
            }
        });
        builder.negativeButton(activity.getString(R.string.cancel), R.color.color_white, new CommonAlertDialog.ButtonClickListener() {
            @Override
            public void onClick() {
                SyncManager.getInstance().sendSimple("BF200106");
            }
        });
        Dialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The dialog is shown here, before it is returned to the caller.
        alertDialog.show();
        return alertDialog;
    }
}
