/*
 * Shows a confirm dialog over a transparent window, asking whether to download on the current
 * connection, with the download size taken from the size extra. Each outcome (confirm, close or
 * cancel) starts DownloadService with its own action, then closes the activity with no exit
 * animation.
 */
package cn.dradaria.wear;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.CommonUtils;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnCancelListener;

public class WifiLimitActivity extends BaseFragmentActivity {

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources remove the exit transition, so the transparent host closes
        // without a visible change.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty transparent layout is the only content, so the dialog is all that shows.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        setContentView(linearLayout);
        CommonUtils.showConfirmDialog(this,
                getString(R.string.download_hint, getIntent().getStringExtra("size")),
                getString(R.string.download_wifi),
                getString(R.string.download_continue), new OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialogPlus, View v) {
                        switch (v.getId()) {
                            // The confirm button sends action_start_package_condition and the
                            // close button sends action_start_package_appoint. Both dismiss the
                            // dialog before starting the service.
                            case R.id.footer_confirm_button:
                                dialogPlus.dismiss();
                                DownloadService.startAction(WifiLimitActivity.this,
                                        "action_start_package_condition");
                                finish();
                                break;
                            case R.id.footer_close_button:
                                dialogPlus.dismiss();
                                DownloadService.startAction(WifiLimitActivity.this,
                                        "action_start_package_appoint");
                                finish();
                                break;
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        // Cancelling the dialog sends action_start_package_cancel and closes the
                        // activity as well.
                        DownloadService.startAction(WifiLimitActivity.this, "action_start_package_cancel");
                        finish();
                    }
                }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System bars are hidden only in landscape; portrait leaves them unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Above Honeycomb and below KitKat the raw flag value 8 is used. From KitKat on,
            // immersive sticky mode hides both bars and lets them reappear briefly on a swipe.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
