/*
 * Shows a confirmation dialog over a transparent activity, asking the user to update an app whose
 * signature is not valid, and on confirmation finishes or restarts that app's download. start
 * launches the activity in a new task with the app's identifiers. onCreate looks up the matching
 * AppDownloadTask in DownloadManager and closes at once if there is none. The activity lasts only
 * as long as the dialog, because any dismissal finishes it.
 */
package cn.dradaria.wear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.utils.CommonUtils;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;

/**
 * 签名不合法时提示更新的弹框
 */
public class IllegalUpdateActivity extends BaseFragmentActivity {

    /**
     * The Intent and the launch both use the application context rather than the given context,
     * which is why FLAG_ACTIVITY_NEW_TASK is set; Android requires that flag when starting an
     * activity from a context that is not an activity.
     */
    public static void start(Context context, int appId, int versionCode, String packageName, String source) {
        Intent intent = new Intent(AppContext.getApplication(), IllegalUpdateActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("packageName", packageName);
        intent.putExtra("source", source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }

    /**
     * Passing 0, 0 removes the exit animation, so the transparent activity closes without a
     * visible transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout llRoot = new LinearLayout(this);
        llRoot.setBackgroundColor(getResources().getColor(R.color.transparent));
        setContentView(llRoot);
        int versionCode = getIntent().getIntExtra("versionCode", 0);
        String packageName = getIntent().getStringExtra("packageName");
        String source = getIntent().getStringExtra("source");
        // The task is matched by versionCode, packageName and source; a missing versionCode
        // defaults to 0.
        final AppDownloadTask task = DownloadManager.getInstance().getTask(versionCode, packageName, source);
        if (task == null) {
            finish();
            return;
        }

        CommonUtils.showConfirmDialog(this,
                getString(R.string.signature_illegal),
                getString(R.string.cancel),
                getString(R.string.signature_illegal_update),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        int id = view.getId();
                        switch (id) {
                            case R.id.footer_close_button:
                                dialog.dismiss();
                                break;
                            case R.id.footer_confirm_button:
                                dialog.dismiss();
                                // A finished download whose file is still on disk only needs its
                                // success reported again; in every other case the task is queued
                                // and started anew.
                                if (task.getStatus() == DownloadStatus.STATUS_SUCCESS && task.hasLocalFile()) {
                                    task.notifyDownloadStatus(true);
                                } else {
                                    DownloadManager.getInstance().addAndStartTask(task);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                },
                null,
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        // Both buttons dismiss the dialog, so each path ends here and closes the
                        // activity.
                        finish();
                    }
                });

    }
}
