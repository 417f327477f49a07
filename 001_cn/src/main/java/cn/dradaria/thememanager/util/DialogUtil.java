/*
 * Static helpers that build and show app dialogs. Resource-id wrappers turn ids into strings, with
 * -1 meaning absent, and pass them to showAlertDialog. showAlertDialog adds each title, message
 * and button only when its text is non-empty, then shows a CustomDialogBuilder. List, array and
 * choice variants load or take string arrays and funnel into showChoiceDialog, which shows the
 * items on a BottomDialogBuilder with a negative button. A few dialogs fix their own texts from
 * resources, and the certification dialog also makes part of its title a link that opens
 * WebViewActivity.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.dradaria.thememanager.ApiUrls;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.ui.view.BottomDialogBuilder;
import cn.dradaria.thememanager.ui.view.CustomDialogBuilder;
import cn.dradaria.wear.R;

public class DialogUtil {
    public static void showResDialog(Context context, int titleId, int messageId, int okId,
            DialogInterface.OnClickListener listener) {
        // Passes -1 as the negative text id, so no negative button is added, and the dialog is
        // cancelable.
        showResDialogWithOption(context, titleId, messageId, okId, listener, -1, null);
    }

    public static void showResDialogWithOption(Context context, int titleId, int messageId,
            int yesTxtId, final DialogInterface.OnClickListener yesListener,
            int noTxtId, DialogInterface.OnClickListener noListener) {
        // Defaults cancelable to true.
        showResDialogWithOptionCancelable(context, titleId, messageId, yesTxtId,
                yesListener, noTxtId, noListener, true);
    }

    public static void showResDialogWithOptionCancelable(Context context, int titleId, int messageId,
                                             int yesTxtId, final DialogInterface.OnClickListener yesListener,
                                             int noTxtId, DialogInterface.OnClickListener noListener, boolean cancelable) {
        // Each id of -1 becomes null, and showAlertDialog skips null parts. For example, titleId
        // -1 with a valid messageId shows a message but no title. Any other id is looked up, so it
        // must name an existing string resource.
        String title = titleId != -1 ? context.getResources().getString(titleId) : null;
        String message = messageId != -1 ? context.getResources().getString(messageId) : null;
        String yesText = yesTxtId != -1 ? context.getResources().getString(yesTxtId) : null;
        String noText = noTxtId != -1 ? context.getResources().getString(noTxtId) : null;

        showAlertDialog(context, title, message, yesText, yesListener, noText, noListener, cancelable);
    }

    public static void showArrayDialog(Context context, int titleId, int message,
            DialogInterface.OnClickListener listener, int noTxtId,
            DialogInterface.OnClickListener noListener) {
        // Unlike the -1 aware variant, both ids are resolved unconditionally, and message is a
        // string-array resource id, not a string id.
        String title = context.getResources().getString(titleId);
        String[] messageArray = context.getResources().getStringArray(message);
        showChoiceDialog(context, title, messageArray, listener, noTxtId, noListener, true);
    }

    public static void showResOkDialog(Context context, int msgId, DialogInterface.OnClickListener listener) {
        String msg = context.getResources().getString(msgId);
        showOkDialog(context, msg, listener);
    }

    public static void showListDialog(final Context context, int listArrayId,
            final DialogInterface.OnClickListener listener, int noTxtId, DialogInterface.OnClickListener noListener) {
        // An id of zero or below shows nothing and calls no listener.
        if (listArrayId > 0) {
            final String[] listArray = context.getResources().getStringArray(listArrayId);
            DialogUtil.showItemsDialog(context, listArray, listener, noTxtId, noListener);
        }
    }

    public static void showStringArrayDialog(final Context context, int titleId, String[] listArray,
                                             final DialogInterface.OnClickListener yesListener,
                                             int noTxtId, DialogInterface.OnClickListener noListener, boolean cancelable) {
        String title = context.getResources().getString(titleId);
        DialogUtil.showChoiceDialog(context, title, listArray, yesListener, noTxtId, noListener, cancelable);
    }

    public static void showMobileNetDialog(Context context, DialogInterface.OnClickListener yesListener) {
        // The title slot carries the whole prompt, and the cancel button gets no listener.
        CustomDialogBuilder builder = new CustomDialogBuilder(context, true);
        builder.setTitle(R.string.use_mobile_net_message);
        builder.setPositiveButton(R.string.use_mobile_net, yesListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public static void showGalleryStyleDialog(final Context context, DialogInterface.OnClickListener yesListener,
            DialogInterface.OnClickListener noListener) {
        // Items come from a fixed array resource, and the dialog is always cancelable with a
        // cancel button.
        String[] listArray = context.getResources().getStringArray(R.array.lock_screen_gallery_style_confirm_items);
        showStringArrayDialog(context, R.string.lock_screen_gallery_style_confirm,
                listArray, yesListener, R.string.cancel, noListener, true);
    }

    public static void showTwoButtonDialog(Context context, CharSequence title,
            CharSequence message, String yesText, DialogInterface.OnClickListener yesListener,
            String noText, DialogInterface.OnClickListener noListener) {
        showAlertDialog(context, title, message, yesText, yesListener, noText, noListener, true);
    }

    public static void showAlertDialog(Context context, CharSequence title,
                                       CharSequence message, String yesText,
                                       DialogInterface.OnClickListener yesListener, String noText,
                                       DialogInterface.OnClickListener noListener, boolean cancelable) {
        // TextUtils.isEmpty treats null and "" alike, so an empty or null text leaves that part
        // out. With both button texts empty, no button setter is called.
        final CustomDialogBuilder builder = new CustomDialogBuilder(context, cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(yesText)) {
            builder.setPositiveButton(yesText, yesListener);
        }

        if (!TextUtils.isEmpty(noText)) {
            builder.setNegativeButton(noText, noListener);
        }

        builder.show();
    }

    public static void showChoiceDialog(final Context context, CharSequence title, String[] listArray,
                                        final DialogInterface.OnClickListener yesListener, int noTxtId,
                                        DialogInterface.OnClickListener noListener, boolean cancelable) {
        // The title is set even when null, as showItemsDialog passes it, because there is no
        // emptiness check here. yesListener is the item click listener, not a confirm button.
        final BottomDialogBuilder dialogBuilder = new BottomDialogBuilder(context, cancelable);

        dialogBuilder.setTitle(title);
        dialogBuilder.setItems(listArray, yesListener);
        dialogBuilder.setNegativeButton(noTxtId, noListener);
        dialogBuilder.show();
    }

    public static void showOkDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        CustomDialogBuilder builder = new CustomDialogBuilder(context, true);
        // msg goes into the title, not the message, and cancel has no listener.
        builder.setTitle(msg);
        builder.setPositiveButton(R.string.ok, listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public static void showItemsDialog(Context context, String[] items,
            DialogInterface.OnClickListener listener, int noTxtId,
            DialogInterface.OnClickListener noListener) {
        DialogUtil.showChoiceDialog(context, null, items, listener, noTxtId, noListener, true);
    }

    public static void showCertificationDialog(final Context context, DialogInterface.OnClickListener listener) {
        // The message is the content text followed by the "more" text, and only the appended
        // "more" part is made clickable.
        String content = context.getString(R.string.certification_more);
        String message = context.getString(R.string.certification_content) + content;
        SpannableStringBuilder span = new SpannableStringBuilder(message);
        // The span range starts at message.indexOf(content), the first occurrence. For example,
        // content "More" (4 chars) in message "Text More" starts at 5, giving span [5, 9). If the
        // leading text already contains the same words, the span lands on that earlier copy.
        span.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                // A tap on the link opens WebViewActivity with the rule title and the bind-mobile
                // permission URL passed as extras under these keys.
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("push_web_title", context.getString(R.string.manage_rule));
                intent.putExtra("webview_load_url", ApiUrls.getBindMobilePermissionUrl());
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super.updateDrawState is not called, so ClickableSpan's default underline is not
                // applied and only the highlight color is set.
                ds.setColor(context.getResources().getColor(R.color.color_text_highlight));
            }
        }, message.indexOf(content), message.indexOf(content) + content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomDialogBuilder builder = new CustomDialogBuilder(context, true);
        builder.setTitle(span);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        builder.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setPositiveButton(R.string.certify_now, listener);
        // The positive button runs listener, and the later button has no listener.
        builder.setNegativeButton(R.string.certify_later, null);
        builder.show();
    }

    public static void showSingleItemDialog(Context context, String item, final DialogInterface.OnClickListener listener) {
        final BottomDialogBuilder dialogBuilder = new BottomDialogBuilder(context, true);
        // A one-element array, where listener receives taps on the single item. Its text color
        // comes from the nt_FD5157 color resource.
        dialogBuilder.setItems(new String[]{item}, listener);
        dialogBuilder.setItemTextColor(context.getResources().getColor(R.color.nt_FD5157));
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }
}
