/*
 * Shows a modal consent dialog that gates app startup: the ReYunSDK singleton's network use is
 * switched off before the dialog appears and switched back on only when the user agrees. Exit or
 * the back key finishes the hosting activity. Agreeing dismisses the dialog, initialises ads,
 * stores consent in preferences, relaunches the activity (or the home screen) from a cleaned copy
 * of its launch intent, and then runs app initialisation. The message gets clickable, underlined
 * links by locating link phrases inside a longer string resource, with separate text and layout on
 * one device model.
 */
package cn.dradaria.thememanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dradaria.thememanager.ad.AdManagerProxy;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.activity.MainActivity;
import cn.dradaria.wear.R;

import com.dradaria.reyun.sdk.ReYunSDK;

public class AgreementDialog {

    public static void showAgreementDialog(Activity activity) {
        // Network use stays off from here until the agree handler re-enables it; the exit and back
        // paths in this class never turn it back on.
        ReYunSDK.getInstance().setSdkIsUseNet(false);
        final Dialog dialog = new Dialog(activity, R.style.ThemeDialogStyle_Center);
        View view = LayoutInflater.from(activity).inflate(
                R.layout.cta_dialog_layout, null);
        TextView exitTv = (TextView) view.findViewById(R.id.exit);
        TextView agreeTv = (TextView) view.findViewById(R.id.agree);
        TextView contentTv = (TextView) view.findViewById(R.id.cta_message);

        ScrollView sv = (ScrollView) view.findViewById(R.id.content);
        // On the model detected by CommonUtil, the message uses its own string with a single link,
        // and the ScrollView is switched to wrap its content; the cast requires the ScrollView's
        // parent in the layout to be a RelativeLayout.
        if (CommonUtil.isPP5320Device()) {
            setPp5320TextLink(activity, contentTv);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) sv.getLayoutParams();
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            sv.setLayoutParams(param);
        } else {
            setTextLink(activity, contentTv);
        }

        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeLog.debug(
                        "AgreementActivity", "exit targetActivity = "
                                + activity.getClass().getName());
                // Exit only finishes the host: network use stays disabled and no consent is
                // stored.
                activity.finish();
            }
        });

        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network use is restored before ads are initialised and before
                // launchTargetActivity stores the consent flag and finishes this activity; app
                // initialisation runs last, after the new activity has been requested.
                ReYunSDK.getInstance().setSdkIsUseNet(true);
                dialog.dismiss();
                AdManagerProxy.init(activity.getApplicationContext());
                launchTargetActivity(activity);
                ThemeAppInitManager.getInstance().initIfNoHomeActivity();
            }
        });

        // Together with the disabled outside-touch cancel, this leaves exit and agree as the
        // dialog's own dismissal routes; back is handled by the key listener below.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                ThemeLog.debug(
                        "AgreementActivity", "keyCode = " + keyCode);
                // onKey fires for both the down and the up event of a back press, so finish can be
                // called twice; returning false leaves the event to the dialog, which does not
                // cancel because it is non-cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                }
                return false;
            }
        });

        // The window attributes are edited after setContentView so the width comes from the
        // dimension resource and the height wraps the content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = activity.getResources().getDimensionPixelOffset(R.dimen.nt_268_dp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.create();
        dialog.show();
    }

    /**
     * Each link phrase must occur verbatim in cta_content, and indexOf takes its first occurrence.
     * For a message "Read A and B" with links "A" and "B", the spans cover [5,6) and [11,12). When
     * either phrase is missing, no span is set and the text view keeps the text from the layout.
     */
    private static void setTextLink(Activity activity, TextView tv) {
        String str = activity.getString(R.string.cta_content);
        String strLink1 = activity.getResources().getString(R.string.read_service_protocol);
        String strLink2 = activity.getResources().getString(R.string.read_private_protocol);
        ThemeLog.debug("AgreementActivity", "setTextLink()  strLink1=" + strLink1
                                + ", strLink2=" + strLink2);
        // LinkMovementMethod routes touches on the TextView to any clickable spans in its text.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int pos = str.indexOf(strLink1);
        int length = strLink1.length();
        int pos2 = str.indexOf(strLink2);
        int length2 = strLink2.length();
        ThemeLog.debug("AgreementActivity", "setTextLink()  pos=" + pos
                                + ", length=" + length);
        if (pos >= 0 && pos2 >= 0) {
            // The ids 1 and 2 tell AgreementSpan which link it stands for; the end index is
            // exclusive, so pos + length covers exactly the phrase.
            style.setSpan(new cn.dradaria.thememanager.ui.view.AgreementSpan(activity, 1), pos, pos + length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            style.setSpan(new cn.dradaria.thememanager.ui.view.AgreementSpan(activity, 2), pos2, pos2 + length2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            style.setSpan(new UnderlineSpan(), pos, pos + length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            style.setSpan(new UnderlineSpan(), pos2, pos2 + length2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        }
    }

    /**
     * Single-link variant for that model: it uses the same search-and-span logic with id 3, and
     * again sets no text when the phrase is absent.
     */
    private static void setPp5320TextLink(Activity activity, TextView tv) {
        String str = activity.getString(R.string.statement_details_for_pp5320);
        String strLink1 = activity.getResources().getString(R.string.read_service_protocol_for_pp5320);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int pos = str.indexOf(strLink1);
        int length = strLink1.length();
        ThemeLog.debug("AgreementActivity", "setTextLink()  pos=" + pos
                                + ", length=" + length);
        if (pos >= 0) {
            style.setSpan(new cn.dradaria.thememanager.ui.view.AgreementSpan(activity, 3), pos, pos + length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new UnderlineSpan(), pos, pos + length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        }
    }

    private static void launchTargetActivity(Activity activity) {
        // The consent flag is written before the activity switch, so it is already stored when the
        // next activity starts.
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        String targetActivity = activity.getClass().getName();
        Intent intent = (Intent) activity.getIntent().clone();
        // Removing the launcher category and clearing all flags turns the copied intent, extras
        // included, into a plain explicit start instead of a repeat of the launcher's task flags.
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(0);

        // A MainActivity host is sent to HomeActivity. Any other host is restarted as its own
        // class, resolved by Class.forName from the name just read, with HomeActivity as the
        // fallback if the lookup fails.
        if (TextUtils.isEmpty(targetActivity) || MainActivity.class.getName().equals(targetActivity)) {
            intent.setClass(activity, HomeActivity.class);
        } else {
            try {
                ThemeLog.infoAlways(
                        "AgreementActivity", "targetActivity = " + targetActivity);
                Class<?> clzTarget;
                clzTarget = Class.forName(targetActivity);
                intent.setClass(activity, clzTarget);
            } catch (ClassNotFoundException e) {
                intent.setClass(activity, HomeActivity.class);
                e.printStackTrace();
            }
        }

        // The host is finished before the start, and overridePendingTransition(0, 0) suppresses
        // the transition animation.
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

}
