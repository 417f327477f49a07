/*
 * Shows a dialog when a trial ends and makes the user choose between stopping the trial (action 1)
 * and buying (action 2). Back presses and outside touches are ignored, so only the two buttons can
 * close it. If the activity was opened with "from" set to "fromThemeDetail", the choice is
 * returned as the activity result. Otherwise it opens theme detail with a `TrialInfo` that carries
 * the trial entry and the action. The screen finishes either way, and `onResume` closes it at once
 * if `TrialManager` no longer holds trial data.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.model.data.TrialInfo;
import cn.dradaria.wear.R;

public class TrialEndActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TrialEndActivity";
    /**
     * Read from the "trialData" extra and replaced on `onNewIntent`.
     */
    private ResourceEntry mTrialData;
    private TextView mStopTrialBtn;
    private TextView mBuyBtn;
    private String mFromPage = null;
    private String source;

    private void bindViews() {
        mStopTrialBtn = (TextView) findViewById(R.id.stop_trial_btn);
        mBuyBtn = (TextView) findViewById(R.id.buy_btn);

        mStopTrialBtn.setOnClickListener(this);
        mBuyBtn.setOnClickListener(this);
    }

    private void getIntentData(Intent intent) {
        if (intent != null) {
            mFromPage = intent.getStringExtra("from");
            mTrialData = (ResourceEntry) intent.getSerializableExtra("trialData");
            // "trialData" must be present, because its `toString` is called here.
            ThemeLog.debug(TAG, "getIntentData mTrialData = " + mTrialData.toString());
        }
    }

    /**
     *如果是从详情页过来的  需要返回数据  不需要从新进详情页
     */
    private boolean setResultForTrialDetail(int actionData) {
        // `TextUtils.equals` also handles a null `mFromPage`, which returns false. A true result
        // tells the caller the result is already set and no detail screen is needed.
        if (TextUtils.equals("fromThemeDetail", mFromPage)) {
            Intent intent = new Intent();
            intent.putExtra("actionData", actionData);
            setResult(RESULT_OK, intent);
            return true;
        }
        return false;
    }

    /**
     * Bundles the trial entry with the chosen action code, 1 or 2, for the detail screen.
     */
    private TrialInfo buildTrialEndData(int actionData) {
        TrialInfo data = new TrialInfo();
        data.setTrialEntity(mTrialData);
        data.setTrialEndAction(actionData);
        return data;
    }

    /**
     *停止or购买
     */
    private void trialEndAction(int actionData) {
        if (!setResultForTrialDetail(actionData)) {
            // Reached only when the activity was not opened from theme detail. The `finish` below
            // runs in both cases.
            CommonUtil.startThemeDetailWithSource(this, buildTrialEndData(actionData), 1, 2, ThemeDataTypes.ThemeSource.DOWNLOAD, source);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The double-click guard runs before any action is chosen, so rapid taps cannot launch the
        // follow-up twice.
        if (CommonUtil.isDoubleClick()) {
            ThemeLog.debug(TAG, "isFastClick");
            return;
        }

        // Stop maps to 1 and buy maps to 2; any other view returns without acting. The same code
        // is passed on as `actionData`.
        int actionData = 0;
        switch (v.getId()) {
            case R.id.stop_trial_btn:
                actionData = 1;
                StatisticsHelper.onEvent(getApplicationContext(), "TapTrailEndOver");
                break;
            case R.id.buy_btn:
                actionData = 2;
                StatisticsHelper.onEvent(getApplicationContext(), "TapTrailEndBuy");
                break;
            default:
                return;
        }

        trialEndAction(actionData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trial_end_layout);

        // 点击外部无效
        this.setFinishOnTouchOutside(false);
        getIntentData(getIntent());
        bindViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽掉返回键
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            // Returning true consumes the back press before the activity's default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the source page and trial entry. The views are not rebound because they do not
        // show this data.
        getIntentData(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeLog.debug(TAG, "onResume");

        // If the trial data has been cleared by the time this screen resumes, it closes without
        // asking the user.
        if (TrialManager.getTrialData() == null) {
            finish();
        }
    }
}
