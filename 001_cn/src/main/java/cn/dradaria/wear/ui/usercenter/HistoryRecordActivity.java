/*
 * Hosts one HistoryRecordFragment in the content container and routes back presses into the
 * fragment's batch mode first. It reports a position exposure under a fixed "where" label each
 * time it is created.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.utils.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

public class HistoryRecordActivity extends BaseFragmentActivity {
    private HistoryRecordFragment historyFragment;

    /**
     * While batch mode is on, back only leaves it; the next press goes to the normal back handling
     * and closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (historyFragment != null && historyFragment.isBatchMode()) {
            historyFragment.exitBatchMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contain_fragment);
        setTitleRes(R.string.gui_history);

        // On recreation the fragment manager restores the fragment itself, so only the reference
        // is fetched; adding a new one would stack a second copy in the container.
        if (savedInstanceState != null) {
            historyFragment = (HistoryRecordFragment) getSupportFragmentManager().findFragmentById(
                    R.id.content);
        } else {
            historyFragment = HistoryRecordFragment.newInstance(null);
            FragmentUtils.addFragment(getSupportFragmentManager(), historyFragment, R.id.content);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "历史列表");
        BigDataReporter.reportPositionExposure(map);
    }
}
