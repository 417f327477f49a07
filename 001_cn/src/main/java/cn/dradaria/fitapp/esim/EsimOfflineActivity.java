/*
 * Entry screen for offline eSIM setup with two rows: one opens EsimInformationActivity, the other
 * starts the QR scan inherited from EsimMainActivity. The scan result and the watch's later
 * replies are handled by the base class. Taps on the rows are dropped when SystemUtils.isFastClick
 * reports true.
 */
package cn.dradaria.fitapp.esim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.utils.SystemUtils;

public class EsimOfflineActivity extends EsimMainActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout scanCodeLayout;
    private RelativeLayout getInfoLayout;
    private CommonAlertDialog pendingDialog = null;
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run so the base event-11 listener exists to receive the watch's replies after a
        // scan.
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_esim_offline);
        context = this;
        initActionBar();
        initClickListeners();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }

    private void initClickListeners() {
        getInfoLayout = findViewById(R.id.esim_offline_get_infor_rllyt);
        scanCodeLayout = findViewById(R.id.esim_offline_scan_code_rllyt);
        getInfoLayout.setOnClickListener(this);
        scanCodeLayout.setOnClickListener(this);
    }

    private void initActionBar() {

        // The action bar and its back label are looked up with null checks; tapping the label
        // finishes the activity.
        View actionBar = findViewById(R.id.esim_offline_action_bar);
        if (actionBar != null) {
            TextView tv = (TextView) actionBar.findViewById(R.id.tv_back);
            if (tv != null) {
                tv.setText(R.string.nubia_esim_open_offline);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    private void openEsimInformation() {
        Intent intent = new Intent(this, EsimInformationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap is dropped when isFastClick reports true, which keeps rapid repeated taps from
        // opening two screens or two scans.
        if (SystemUtils.isFastClick()) {
            return;
        }
        if (id == R.id.esim_offline_get_infor_rllyt) {
            openEsimInformation();
        } else if (id == R.id.esim_offline_scan_code_rllyt) {
            // Checks camera permission and starts the scanner, whose result returns to
            // EsimMainActivity.onActivityResult.
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
