/*
 * Shows the watch's eSIM EID and IMEI. Startup runs the base initView first so the event listener
 * exists, then inflates the layout, sets the back bar and puts a "getting" placeholder in both
 * fields. If the socket is not connected it shows a red not-connected message and sends nothing.
 * Otherwise it sends the info request, and the reply comes back through the overridden
 * refreshView, where 1000 fills the fields and any other code clears them and shows an error.
 */
package cn.dradaria.fitapp.esim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;

public class EsimInformationActivity extends EsimMainActivity {
    private TextView eidView;
    private TextView imeiView;
    private TextView statusView;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registers the base class's event-11 listener, without which no reply would ever reach
        // refreshView.
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_esim_information);
        initActionBar();
        // initInfoViews looks up the views, so it must run before queryEsimInfo
        // writes to them.
        initInfoViews();
        queryEsimInfo();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    private void queryEsimInfo() {
        // 3: connected to the watch
        if (SocketUtils.SocketState.STATE_CONNECTED.code() != SocketUtils.getState()) {
            // The watch isn't connected, so the placeholders are cleared and a red status is shown
            // instead of sending a request.
            imeiView.setText("");
            eidView.setText("");
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(getString(R.string.nubia_esim_get_info_but_not_connected));
            statusView.setTextColor(getColor(R.color.color_red));
        }else {
            // The result arrives later through the base listener, which calls refreshView.
            requestEsimInfo();
        }
    }

    private void initInfoViews() {
        imeiView = findViewById(R.id.esim_title_imei_value_tv);
        eidView = findViewById(R.id.esim_title_eid_value_tv);
        statusView = findViewById(R.id.esim_getinfo_status);
        imeiView.setText(getString(R.string.nubia_esim_getting));
        imeiView.setTextColor(getColor(R.color.color_white_90));
        eidView.setText(getString(R.string.nubia_esim_getting));
        eidView.setTextColor(getColor(R.color.color_white_90));
    }

    private void initActionBar() {
        View actionBar = findViewById(R.id.esim_offline_action_bar);
        if (actionBar != null) {
            TextView tv = (TextView) actionBar.findViewById(R.id.tv_back);
            if (tv != null) {
                tv.setText(R.string.nubia_esim_get_electronic_information);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }
    @Override
    public void refreshView(int code){
        // The base refreshView has an empty body.
        super.refreshView(code);
        LogUtils.debug("EsimInformationActivity", "refreshView code : " + code);
        // The views are changed inside runOnUiThread, whatever thread called refreshView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1000 is set by the base class after it parses the info JSON; any other code,
                // such as 1001 from a parse failure or an unknown reply, is shown as an error.
                if(1000 == code){
                    // An empty IMEI or EID, which optString returns for a missing key, leaves the
                    // "getting" placeholder in place.
                    if(!TextUtils.isEmpty(imei)) {
                        imeiView.setText(imei);
                        imeiView.setTextColor(getColor(R.color.color_white));
                    }
                    if(!TextUtils.isEmpty(eid)) {
                        eidView.setText(eid);
                        eidView.setTextColor(getColor(R.color.color_white));
                    }
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getString(R.string.nubia_esim_get_ok));
                    statusView.setTextColor(getColor(R.color.color_white_60));
                }else{
                    imeiView.setText("");
                    eidView.setText("");
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getString(R.string.nubia_esim_get_error));
                    statusView.setTextColor(getColor(R.color.color_red));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
