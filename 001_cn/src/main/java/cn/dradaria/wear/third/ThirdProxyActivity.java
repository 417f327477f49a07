/*
 * Proxy activity for third-party requests: on create it makes the status and navigation bars
 * translucent, shows an ActionDialog, and dispatches the launch intent by its action only after
 * confirm. The download-manager and query-manager actions copy selected extras into an intent for
 * their own service, start that service, and record an analytics event when a refer is given. The
 * search and VIEW actions show a second ActionDialog and act only when it is confirmed, forwarding
 * to SearchActivity or rewriting a market Uri to localmarket. Cancelling the first dialog finishes
 * the activity.
 */
package cn.dradaria.wear.third;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ActionDialog;

import java.util.HashMap;

public class ThirdProxyActivity extends BaseFragmentActivity {

    protected void onResult(Object data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent-bar flags exist only from KitKat (API 19) onward, so they are added only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Declared final so the anonymous dialog listener can pass it to handleIntent after
        // confirm.
        final Intent intent = getIntent();
        NeoStoreLog.debugWithTag(tag, intent.getAction());

        // Nothing is dispatched until the user confirms; cancel only closes the activity.
        ActionDialog.show(this, new ActionDialog.DialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                handleIntent(intent);
            }
        });
    }

    private void handleIntent(Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), "cn.dradaria.wear.downloadmanager")) {
            // refer is kept for the analytics event and is also read again into the service
            // intent; appList and startDownload (default false) are passed through as given.
            String refer = intent.getStringExtra("refer");

            Intent startedIntent = new Intent();
            startedIntent.putExtra("refer", intent.getStringExtra("refer"));
            startedIntent.putExtra("appList", intent.getStringExtra("appList"));
            startedIntent.putExtra("startDownload", intent.getBooleanExtra("startDownload", false));
            startedIntent.setClass(this, ThirdDownloadManagerService.class);
            startService(startedIntent);

            // An empty or missing refer skips the event; otherwise it is reported as call_from.
            if (!TextUtils.isEmpty(refer)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("call_from", refer);
                AnalyticsHelper.trackEventWithValues(this, "third_download_manager", params);
            }

        } else if (intent != null && TextUtils.equals(intent.getAction(), "cn.dradaria.wear.querymanager")) {
            NeoStoreLog.debugWithTag(tag, "cn.dradaria.wear.querymanager entered");
            // Only refer and packageName are forwarded to the query service.
            String refer = intent.getStringExtra("refer");
            Intent startedIntent = new Intent();
            startedIntent.putExtra("refer", intent.getStringExtra("refer"));
            startedIntent.putExtra("packageName", intent.getStringExtra("packageName"));
            startedIntent.setClass(this, AppQueryManagerService.class);
            startService(startedIntent);

            if (!TextUtils.isEmpty(refer)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("call_from", refer);
                AnalyticsHelper.trackEventWithValues(this, "third_query_manager", params);
            }

        } else if (intent != null && TextUtils.equals(intent.getAction(), "cn.dradaria.wear.Search")) {
            NeoStoreLog.debugWithTag(tag, "cn.dradaria.wear.Search ");
            // setClass retargets the original intent, so its action, data and extras reach
            // SearchActivity unchanged.
            ActionDialog.ActionCallback callback = new ActionDialog.ActionCallback() {
                @Override
                public void onConfirm() {
                    intent.setClass(ThirdProxyActivity.this, SearchActivity.class);
                    ThirdProxyActivity.this.startActivity(intent);
                    ThirdProxyActivity.this.finish();
                }
            };
            ActionDialog.show(ThirdProxyActivity.this, callback);
            // Returning here keeps the activity open behind the second dialog, and finishing is
            // left to the callback's onConfirm.
            return;
        } else if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            ActionDialog.ActionCallback callback = new ActionDialog.ActionCallback() {
                @Override
                public void onConfirm() {
                    Uri uri = intent.getData();
                    // 将 market 协议转为 localmarket 协议后打开
                    if (uri != null && TextUtils.equals("market", uri.getScheme())) {
                        Uri marketUri = uri.buildUpon().scheme("localmarket").build();

                        Bundle extras = intent.getExtras();

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        if (extras != null) {
                            marketIntent.putExtras(extras);
                        }
                        ThirdProxyActivity.this.startActivity(marketIntent);
                    }

                    ThirdProxyActivity.this.finish();
                }
            };
            ActionDialog.show(ThirdProxyActivity.this, callback);
            return;
        }

        // Reached after starting a service or for an unknown action, so the proxy closes in these
        // cases without further UI.
        this.finish();
    }
}
