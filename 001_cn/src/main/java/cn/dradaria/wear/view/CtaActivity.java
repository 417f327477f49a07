/*
 * Activity that only hosts the CTA dialog and reports its outcome in two ways before finishing. It
 * sends a local broadcast with action cn.dradaria.wear.CtaAction and boolean extra isCheckSuccess,
 * and it sets the activity result.
 */
package cn.dradaria.wear.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.dradaria.wear.utils.NeoStoreLog;

public class CtaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtaDialog.show(this, new CtaDialog.CtaExitListener() {
            @Override
            public void onConfirm() {
                NeoStoreLog.debugWithTag("CtaActivity", "onCheckSuccess");
                Intent intent = new Intent("cn.dradaria.wear.CtaAction");
                intent.putExtra("isCheckSuccess", true);
                // LocalBroadcastManager delivers only to receivers registered with it in this
                // process. The returned flag, logged below, is true when at least one receiver
                // matched.
                boolean result = LocalBroadcastManager.getInstance(CtaActivity.this).sendBroadcast(intent);
                setResult(RESULT_OK);
                NeoStoreLog.debugWithTag("CtaActivity", "onCheckSuccess onCheckFail result:" + result);
                finish();
            }

            @Override
            public void onExit() {
                NeoStoreLog.debugWithTag("CtaActivity", "onCheckFail()");
                Intent intent = new Intent("cn.dradaria.wear.CtaAction");
                intent.putExtra("isCheckSuccess", false);
                boolean result = LocalBroadcastManager.getInstance(CtaActivity.this).sendBroadcast(intent);
                // Exiting sends false and RESULT_CANCELED, so callers listening on either channel
                // see the refusal.
                setResult(RESULT_CANCELED);
                NeoStoreLog.debugWithTag("CtaActivity", "sendBroadcast onCheckFail result:" + result);
                finish();
            }
        });
    }
}
