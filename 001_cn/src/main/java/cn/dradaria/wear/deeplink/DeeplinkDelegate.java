/*
 * Trampoline activity with no UI of its own: it parses the incoming Uri with Deeplink.parse, takes
 * the deeplink's target, adds the feature to its parameters and lets the target navigate from this
 * activity. Every return path, including parse failures, caught exceptions and non-VIEW intents,
 * ends in finish().
 */
package cn.dradaria.wear.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;

/**
 * 处理 VIEW 方式传入的 deeplink Uri，并跳转到对应页面。
 */
public class DeeplinkDelegate extends Activity {

    private static final String TAG = DeeplinkDelegate.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NeoStoreLog.debugWithTag(TAG, "onCreate");
        Intent intent = getIntent();

        if (intent == null) {
            NeoStoreLog.errorWithTag(TAG, "intent == null");
            finish();
            return;
        }

        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            NeoStoreLog.debugWithTag(TAG, "receive intent for " + uri.toString());

            try {
                Deeplink deeplink = Deeplink.parse(uri.toString());
                if (deeplink == null) {
                    finish();
                    return;
                }

                NeoStoreLog.debugWithTag(TAG, "parsed deeplink " + deeplink.toString());
                DeeplinkTarget target = deeplink.getTarget();

                // A parsed link whose target is null gets the not-supported toast, while a null
                // parse result closes silently.
                if (target == null) {
                    // 没找到 target
                    ToastUtils.showToast(R.string.deeplink_not_support_hint, Toast.LENGTH_LONG);
                    finish();
                    return;
                }

                // The feature goes under the key "feature" in the bundle returned by getParameters
                // and replaces any parsed parameter with that name.
                Bundle parameters = deeplink.getParameters();
                // add a default param for feature
                parameters.putString("feature", deeplink.getFeature());

                NeoStoreLog.debugWithTag(TAG, "parsed deeplink parameters " + parameters);

                target.navigate(this, parameters);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
                ToastUtils.showToast(R.string.deeplink_not_support_hint, Toast.LENGTH_LONG);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            NeoStoreLog.errorWithTag(TAG, "not action view finish");
        }

        // Closes this activity whether or not navigation started anything.
        finish();
    }
}
