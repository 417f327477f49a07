/*
 * Shows a blocking consent dialog whose agreement text carries two tappable, underlined, coloured
 * links, each opening WebViewActivity on a policy page. `show()` first asks `isCtaRequired()`;
 * when that returns false the dialog is skipped and `onConfirm()` is called at once. Otherwise
 * three paths leave the dialog. The confirm button stores the consent flag and calls
 * `onConfirm()`. The close button and the back key both call `onExit()` when the listener is a
 * `CtaExitListener`, and otherwise end the process. The `dialog` field lets these callbacks, built
 * before the Dialog exists, reach it later.
 */
package cn.dradaria.wear.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;

public class CtaDialog {
    /**
     * Assigned only near the end of `show()`, after all the click and key handlers have been
     * created. The handlers read it through the enclosing instance and null-check it, so a
     * callback firing before assignment skips the dismiss step.
     */
    private Dialog dialog;

    /**
     * Static entry point that needs an Activity, because it inflates views and launches the web
     * pages from it. The listener may be null: confirming then only stores the flag, and exiting
     * kills the process.
     */
    public static void show(final Activity activity, final CtaListener listener) {
        // As written `isCtaRequired` returns false for every context, so this branch runs and
        // nothing below it executes.
        if (!isCtaRequired(activity)) {
            if (listener != null) {
                listener.onConfirm();
            }
            return;
        }
        final CtaDialog ctaDialog = new CtaDialog();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cta, null);
        @SuppressWarnings("cast")
        Button footerCloseBtn = (Button) view.findViewById(R.id.footer_close_button);
        @SuppressWarnings("cast")
        Button footerConfirmBtn = (Button) view.findViewById(R.id.footer_confirm_button);

        // Declining dismisses first and then hands control to the caller's `onExit`, when one
        // exists. With no such listener the app's own process is killed.
        footerCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ctaDialog.dialog != null) {
                    ctaDialog.dialog.dismiss();
                }
                // Only a `CtaExitListener` gets a chance to handle declining. A plain
                // `CtaListener` only hears about confirmation.
                if (listener != null && listener instanceof CtaExitListener) {
                    ((CtaExitListener) listener).onExit();
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        footerConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records consent under the key "isShowDialogCTA" before dismissing and notifying,
                // so the flag is already written when `onConfirm` runs.
                PreferenceUtils.putNotificationFlag(activity, "isShowDialogCTA", false);
                if (ctaDialog.dialog != null) {
                    ctaDialog.dialog.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
                // Runs after the listener returns, so any caches the listener fills during
                // `onConfirm` are cleared as well.
                AppContext.peekInstance().clearCaches();
            }
        });

        @SuppressWarnings("cast")
        TextView agreement = (TextView) view.findViewById(R.id.agreement);
        String privacyTitle = activity.getString(R.string.nubia_privacy);
        String userAgreement = activity.getString(R.string.user_agreement_title);
        String appStore = activity.getString(R.string.app_name);
        String fullText;
        // Partner builds use a different template and blank out the privacy title, so only the
        // user-agreement title is meant to be linked. The same three format arguments are passed
        // in both branches; the template decides where each lands.
        if (CommonUtils.isPartnerBuild()) {
            privacyTitle = "";
            fullText = activity.getString(R.string.user_agreement_pptv);
            fullText = String.format(fullText, privacyTitle, userAgreement, appStore);
        } else {
            fullText = activity.getString(R.string.user_agreement);
            fullText = String.format(fullText, privacyTitle, userAgreement, appStore);
        }
        // Each span below is placed at the first occurrence of its title inside the formatted
        // text, located with `indexOf`. If a title string also appears earlier in the template,
        // the link lands on that earlier copy.
        SpannableStringBuilder style = new SpannableStringBuilder(fullText);
        style.setSpan(new UnderlineSpan(), fullText.indexOf(privacyTitle),
                fullText.indexOf(privacyTitle) + privacyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the privacy title opens WebViewActivity, passing the page title and URL as the
        // "webview_title" and "webview_load_url" extras.
        style.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("webview_title", activity.getString(R.string.nubia_privacy));
                intent.putExtra("webview_load_url", "http://account.server.example/res/html/privacy.html");
                activity.startActivity(intent);
            }
        }, fullText.indexOf(privacyTitle), fullText.indexOf(privacyTitle) + privacyTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.color_green_x)),
                fullText.indexOf(privacyTitle), fullText.indexOf(privacyTitle) + privacyTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new UnderlineSpan(), fullText.indexOf(userAgreement),
                fullText.indexOf(userAgreement) + userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the user-agreement title opens the same activity. The URL is a remote page by
        // default, or a bundled asset page in partner builds.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("webview_title", activity.getString(R.string.user_agreement_title));
                String url = "http://account.server.example/res/html/agreement.html";
                if (CommonUtils.isPartnerBuild()) {
                    url = getUserAgreementUrl();
                }
                intent.putExtra("webview_load_url", url);
                activity.startActivity(intent);
            }
        }, fullText.indexOf(userAgreement), fullText.indexOf(userAgreement) + userAgreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.color_green_x)),
                fullText.indexOf(userAgreement), fullText.indexOf(userAgreement) + userAgreement.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreement.setText(style);
        // A transparent highlight stops the TextView from painting a coloured box over a link
        // while it is pressed.
        agreement.setHighlightColor(activity.getResources().getColor(R.color.transparent));
        // Without LinkMovementMethod the ClickableSpans would never receive taps.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

        ctaDialog.dialog = new Dialog(activity, R.style.ctaDialog);
        ctaDialog.dialog.setContentView(view);
        // A non-cancelable dialog ignores back and outside touches on its own, so the key listener
        // below is the only way back can leave the dialog.
        ctaDialog.dialog.setCancelable(false);
        ctaDialog.dialog.show();

        // Back is handled exactly like the close button: dismiss, then `onExit` or kill the
        // process. Every other key is passed through unchanged.
        ctaDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                NeoStoreLog.verbose("i" + keyCode + ",4");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (ctaDialog.dialog != null) {
                        ctaDialog.dialog.dismiss();
                    }
                    if (listener != null && listener instanceof CtaExitListener) {
                        ((CtaExitListener)listener).onExit();
                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
                // Returning false means the key event is not reported as consumed, even for the
                // back key.
                return false;
            }

        });
    }

    /**
     * Decides whether the consent dialog must be shown. The context is not consulted, and the
     * result is always false.
     */
    public static boolean isCtaRequired(Context context) {
        return false;
    }

    /**
     * Location of the user-agreement page bundled in the app's assets, used only in partner
     * builds.
     */
    private static String getUserAgreementUrl() {
        return "file:///android_asset/user_agree_cn.html";
    }

    /**
     * Called when the user accepts, or immediately when no consent is required.
     */
    public interface CtaListener {
        void onConfirm();
    }

    /**
     * Lets a caller take over declining instead of having the process killed.
     */
    public interface CtaExitListener extends CtaListener {
        void onExit();
    }
}
