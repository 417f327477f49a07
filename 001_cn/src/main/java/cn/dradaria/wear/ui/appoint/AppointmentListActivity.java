/*
 * Shows the appointment list by hosting an AppointmentListFragment in R.id.content. After
 * recreation it reuses the restored fragment instead of adding a duplicate. Every onCreate,
 * including one after recreation, reports a position exposure labelled with the list's name.
 */
package cn.dradaria.wear.ui.appoint;

import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.utils.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

public class AppointmentListActivity extends BaseFragmentActivity {
    private AppointmentListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contain_fragment);
        setTitle(getResources().getString(R.string.game_appoint));
        if (savedInstanceState != null) {
            listFragment = (AppointmentListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        } else {
            listFragment = AppointmentListFragment.newInstance(null);

            FragmentUtils.addFragment(getSupportFragmentManager(), listFragment, R.id.content);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("where", "预约列表");
        BigDataReporter.reportPositionExposure((Map) args);
    }
}
