/*
 * Hosts the scan screens in one container and swaps between them through LoadView: showLoad puts
 * in a new ScanInitFragment, and hideLoad puts in a ScanResultFragment and keeps a reference to
 * it. The presenter is attached and asked to checkAlreadyScan right after the layout is set. Back
 * presses first leave batch mode in the result fragment before the screen closes.
 */
package cn.dradaria.wear.ui.manage.scan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.presenter.scan.ScanApkPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.LoadView;

public class ScanInstallActivity extends BaseFragmentActivity<ScanApkPresenter> implements
        LoadView {
    private ScanResultFragment resultFragment;

    private void initLayout() {
        setContentView(R.layout.activity_scan_install);
        setTitleRes(R.string.scan_install);
        searchButton = (RelativeLayout) findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
    }

    private void initPresenter() {
        presenter = new ScanApkPresenter(this, AppContext.getApplication());
        presenter.onAttach();
        presenter.checkAlreadyScan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first because the presenter's callbacks replace fragments in
        // R.id.container, which must already be in the content view.
        initLayout();
        initPresenter();
    }

    @Override
    public void showLoad() {
        NeoStoreLog.debugWithTag("CSCAN", "showScanInit");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Each call replaces whatever the container holds with a new argument-less init fragment;
        // resultFragment is left as it is.
        ScanInitFragment fragment = ScanInitFragment.newInstance(null);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void hideLoad() {
        // Kept in a field so onBackPressed can ask about batch mode; each call replaces it with a
        // new instance.
        resultFragment = ScanResultFragment.newInstance(null);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, resultFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // While the result fragment is in batch mode, back only leaves batch mode; otherwise, or
        // before any result fragment exists, the activity handles back normally.
        if (null != resultFragment) {
            if (resultFragment.isBatchMode()) {
                resultFragment.exitBatchMode();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
