/*
 * Lets the user pick alarms and set one ringtone on all of them; the ring is either an online ring
 * or a local ring passed in the intent. start packs the ring and the statistics data taken from
 * it, and onCreate reads them back. onCreate then opens an action mode whose custom view holds the
 * select-all control, and asks ClockAlarmPresenter for the alarm list, which arrives through
 * showData or the loading and empty callbacks. Taps toggle rows in AlarmAdapter, and both the
 * select-all control and the OK button go through onClick. OK applies the ring, sends a refresh
 * broadcast, reports the apply and closes the screen.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.business.alarm.AlarmBean;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;
import cn.dradaria.thememanager.presenter.ClockAlarmPresenter;
import cn.dradaria.thememanager.ui.adapter.AlarmAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ActionModeCallback;
import cn.dradaria.thememanager.ui.viewinterface.StatusView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.List;
import java.util.Map;

public class ClockAlarmActivity extends BaseFragmentActivity<ClockAlarmPresenter>
        implements View.OnClickListener, ActionModeCallback.ActionModeHandler, StatusView {

    private ListView listView;
    private AlarmAdapter adapter;
    private EmptyErrorView emptyErrorView;
    private Button okButton;
    private TextView selectText;
    private TextView selectButton;
    /**
     * Online ring passed in; when both rings are present, this one is applied.
     */
    private ResourceItem onlineRing;
    /**
     * Local ring, used only when no online ring was passed.
     */
    private LocalRing localRing;

    /**
     * Resource, set and where beans of the chosen ring, used for the apply report; null when no
     * ring was passed.
     */
    private StatisticsExtraData statisticsExtraData;

    public static void start(Context context, ResourceItem onlineRing, LocalRing localRing) {
        Intent intent = new Intent(context, ClockAlarmActivity.class);
        intent.putExtra("onlineRing", onlineRing);
        intent.putExtra("localRing", localRing);
        // The statistics come from the online ring if there is one, otherwise from the local ring;
        // with neither, no statistics extra is added.
        if (onlineRing != null) {
            intent.putExtra("statisticsExtraData",
                    new StatisticsExtraData(onlineRing.getResInfoBean(),
                            onlineRing.getResSetInfoBean(), onlineRing.getResWhereBean()));
        } else if (localRing != null) {
            intent.putExtra("statisticsExtraData",
                    new StatisticsExtraData(localRing.getResInfoBean(),
                            localRing.getResSetInfoBean(), localRing.getResWhereBean()));
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_alarm);
        // onCreateActionMode, run from here, creates selectText and selectButton, which the row
        // listener below reads.
        startSupportActionMode(new ActionModeCallback(this));
        onlineRing = (ResourceItem) getIntent().getSerializableExtra("onlineRing");
        if (onlineRing != null) {
            ThemeLog.debug("ClockAlarmActivity", onlineRing.toString());
        }
        localRing = (LocalRing) getIntent().getSerializableExtra("localRing");
        if (localRing != null) {
            ThemeLog.debug("ClockAlarmActivity", localRing.toString());
        }
        statisticsExtraData = getIntent().getParcelableExtra("statisticsExtraData");
        if (statisticsExtraData != null) {
            ThemeLog.debug("ClockAlarmActivity", statisticsExtraData.toString());
        }

        presenter = new ClockAlarmPresenter(this);
        // Registered here and unregistered in onDestroy.
        presenter.register();

        listView = (ListView) findViewById(R.id.lv_clock_alarm);
        emptyErrorView = (EmptyErrorView) findViewById(R.id.empty_error_view);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        adapter = new AlarmAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After each toggle, the label reads unselect all only when every row is selected,
                // and OK is enabled only when at least one row is selected.
                adapter.toggleSelection(position);
                selectButton
                        .setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
                okButton.setEnabled(!adapter.isSelectionEmpty());
            }
        });

        presenter.loadAlarmList();
    }

    @Override
    public void showData(List<AlarmBean> items) {
        adapter.setItems(items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public boolean onPrepare(ActionMode mode, Menu menu) {
        // The action mode has no menu, so preparing changes nothing and item clicks are not
        // handled.
        return false;
    }

    @Override
    public boolean onItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving the action mode also closes this screen.
        finish();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflated without a parent and set as the mode's custom view; its select control is wired
        // to onClick.
        View customView =
                ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.actionmod_customlayout, null);
        selectText = ((TextView) customView.findViewById(R.id.selecttxt));
        selectButton = ((TextView) customView.findViewById(R.id.select));
        selectButton.setOnClickListener(this);
        selectText.setText(R.string.select_alarm);
        mode.setCustomView(customView);
        return true;
    }

    @Override
    public void showNoResult() {
        // Unlike showEmpty, this state also sets a no-alarm text and the flag for the error image.
        listView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(3);
        emptyErrorView.setErrorText(R.string.no_alarm_data);
        emptyErrorView.setNoErrorImg(true);
    }

    @Override
    public void showLoading() {
        listView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        listView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        emptyErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                ArrayMap<Integer, AlarmBean> itemMap = adapter.getSelectedItemMap();
                // Walks the selected alarms by index into the ArrayMap and applies the ring to
                // each one.
                for (int index = 0; index < itemMap.size(); index++) {
                    AlarmBean alarmBean = itemMap.get(itemMap.keyAt(index));
                    // An online ring is applied by its resource number and a local ring by its
                    // file path; the last argument is true only when the local ring type is 1.
                    if (onlineRing != null) {
                        RingtoneUtil.setAlarmRing(this, alarmBean.getId(),
                                onlineRing.getResNo(), false);
                    } else if (localRing != null) {
                        RingtoneUtil.setAlarmRingByPath(this, alarmBean.getId(), localRing.getRingPath(),
                                localRing.getRingType() == 1);
                    }
                }
                Intent intent = new Intent();
                // Broadcasts the refresh-alarm action once, after all selected alarms have been
                // updated.
                intent.setAction("com.dradaria.deskclock.REFRESH_ALARM");
                ThemeLog.debug("ClockAlarmActivity", "com.dradaria.deskclock.REFRESH_ALARM");
                sendBroadcast(intent);
                ToastUtils.showToast(R.string.set_alarm_ring_success);
                // The apply is reported only when statistics data came in and a ring is present,
                // with clock_alarm added as the target.
                if (statisticsExtraData != null) {
                    Map<String, Object> map = statisticsExtraData.toMap();
                    map.put("resApplyTo", "clock_alarm");
                    if (onlineRing != null || localRing != null) {
                        BigDataReporter.reportResApplySuccess(map);
                    }
                }
                // Closes the screen in every case; with an empty selection no alarm changes, but
                // the broadcast, toast and report still happen.
                finish();
                break;
            case R.id.select:
                adapter.selectAll();
                // The label and OK button are refreshed from the adapter, in the same way as after
                // a row tap.
                selectButton
                        .setText(adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
                okButton.setEnabled(!adapter.isSelectionEmpty());
                break;
        }
    }
}
