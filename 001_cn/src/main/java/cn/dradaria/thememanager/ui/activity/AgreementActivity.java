/*
 * Keeps the user out of the app behind an agreement dialog that cannot be cancelled and is shown
 * as soon as the activity is created. onCreate turns off the SDK's network use, and only agreeing
 * turns it back on. Agreeing also saves "has_agree_protocol", initializes the ad manager and
 * forwards the launch intent to the activity named in "target_activity" or to HomeActivity.
 * Tapping exit, or pressing any key while the dialog is open, kills the process. The dialog text
 * gets tappable underlined links; a device check chooses a one-link statement or the default
 * two-link content.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ad.AdManagerProxy;
import cn.dradaria.thememanager.ui.view.AgreementSpan;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeAppInitManager;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.R;

import com.dradaria.reyun.sdk.ReYunSDK;

public class AgreementActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "AgreementActivity";

    private Dialog mAgreementDialog;
    /**
     * Class name from the "target_activity" extra; enterApp launches it only when it is non-empty,
     * is not MainActivity and is exported according to the package manager.
     */
    private String mTargetActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeLog.debug(TAG, "onCreate");

        // requestWindowFeature must be called before content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreemaent);
        // Stays off until onClick handles the agree button, which turns it back on.
        ReYunSDK.getInstance().setSdkIsUseNet(false);
        Intent intent = getIntent();
        mTargetActivity = intent.getStringExtra("target_activity");
        showDialog();
    }

    private void showDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.cta_dialog_layout, null);
        TextView exit = (TextView) view.findViewById(R.id.exit);
        TextView agree = (TextView) view.findViewById(R.id.agree);
        TextView tv = (TextView) view.findViewById(R.id.cta_message);
        // On the matching device the statement text with one link is used and the message view
        // wraps its height; other devices get two links through setTextLink.
        if (CommonUtil.isPP5320Device()) {
            setStatementLink(tv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(layoutParams);
        } else {
            setTextLink(tv);
        }
        exit.setOnClickListener(this);
        agree.setOnClickListener(this);
        mAgreementDialog = new Dialog(this, R.style.ThemeDialogStyle_Center);
        // Neither back nor a touch outside closes the dialog, so the exit and agree buttons are
        // the only ways out.
        mAgreementDialog.setCancelable(false);
        mAgreementDialog.setContentView(view);
        mAgreementDialog.setCanceledOnTouchOutside(false);
        mAgreementDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
                // 未同意协议时任意按键都直接退出
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
        });
        WindowManager.LayoutParams layoutParams = mAgreementDialog.getWindow().getAttributes();
        // Fixed width from a dimension and wrapped height; the changed attributes must be set back
        // on the window to take effect.
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.nt_268_dp);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mAgreementDialog.getWindow().setAttributes(layoutParams);
        mAgreementDialog.create();
        mAgreementDialog.show();
    }

    private void setTextLink(TextView view) {
        final String content = getString(R.string.cta_content);

        final String strLink1 = getResources().getString(R.string.read_service_protocol);
        final String strLink2 = getResources().getString(R.string.read_private_protocol);
        ThemeLog.debug(TAG, "setTextLink()  strLink1=" + strLink1 + ", strLink2=" + strLink2);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Link phrases are found with indexOf, so a phrase starting at 10 with length 6 spans
        // [10,16); if either phrase is missing, no spans are set and the view keeps the text from
        // its layout.
        int pos = content.indexOf(strLink1);
        int length = strLink1.length();
        int pos2 = content.indexOf(strLink2);
        int length2 = strLink2.length();
        ThemeLog.debug(TAG, "setTextLink()  pos=" + pos + ", length=" + length);
        if (pos >= 0 && pos2 >= 0) {
            // 1 and 2 mark the spans for the first and second phrase; the device-specific
            // statement uses 3.
            AgreementSpan span = new AgreementSpan(AgreementActivity.this, 1);
            style.setSpan(span, pos, pos + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            AgreementSpan span2 = new AgreementSpan(AgreementActivity.this, 2);
            style.setSpan(span2, pos2, pos2 + length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Underline spans cover the same ranges so the link phrases look tappable.
            style.setSpan(new UnderlineSpan(), pos, pos + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new UnderlineSpan(), pos2, pos2 + length2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(style);
        }

    }

    private void dismissDialog() {
        if (mAgreementDialog != null) {
            mAgreementDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from staying attached after the activity is
        // destroyed.
        dismissDialog();
    }

    private void setStatementLink(TextView view) {
        final String content = getString(R.string.statement_details_for_pp5320);
        final String strLink1 = getResources().getString(R.string.read_service_protocol_for_pp5320);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Same lookup as setTextLink but for one phrase; if it is not found, the text is left as
        // it was.
        int pos = content.indexOf(strLink1);
        int length = strLink1.length();
        ThemeLog.debug(TAG, "setTextLink()  pos=" + pos + ", length=" + length);
        if (pos >= 0) {
            AgreementSpan span = new AgreementSpan(AgreementActivity.this, 3);
            style.setSpan(span, pos, pos + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new UnderlineSpan(), pos, pos + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(style);
        }
    }

    private void enterApp() {
        // Agreement is saved to preferences before navigating away.
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        // The clone keeps the launch intent's extras and data, while clearing the launcher
        // category and flags makes it a plain in-app start.
        Intent intent = (Intent) getIntent().clone();
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(0);
        if (!TextUtils.isEmpty(mTargetActivity)
                && !MainActivity.class.getName().equals(mTargetActivity)
                && isExportedActivity(mTargetActivity)) {
            try {
                ThemeLog.info(TAG, "mTargetActivity = " + mTargetActivity);
                intent.setClass(this, Class.forName(mTargetActivity));
            } catch (ClassNotFoundException e) {
                intent.setClass(this, HomeActivity.class);
                e.printStackTrace();
            }
        } else {
            intent.setClass(this, HomeActivity.class);
        }
        startActivity(intent);
        // Finishing removes the agreement screen from the back stack.
        finish();
    }

    private boolean isExportedActivity(String className) {
        try {
            // A component that does not exist throws NameNotFoundException, which is reported as
            // not exported.
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, className), 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit:
                // The cancel event is logged before the process is killed.
                StatisticsHelper.onEvent(this, "AgreementCancel");
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

            case R.id.agree:
                // Order matters: turn the SDK's network back on, close the dialog, initialize ads,
                // then navigate; the app init manager call runs last.
                ReYunSDK.getInstance().setSdkIsUseNet(true);
                dismissDialog();
                AdManagerProxy.init(getApplicationContext());
                enterApp();
                ThemeAppInitManager.getInstance().initIfNoHomeActivity();
                break;
            default:
                break;
        }

    }

}
