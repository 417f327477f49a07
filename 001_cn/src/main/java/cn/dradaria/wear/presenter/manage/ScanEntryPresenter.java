/*
 * Opens one of two scan screens, the install scan or the safe scan, by starting an explicit Intent
 * from the caller's context with no extras.
 */
package cn.dradaria.wear.presenter.manage;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.ui.manage.scan.SafeScanActivity;
import cn.dradaria.wear.ui.manage.scan.ScanInstallActivity;

public class ScanEntryPresenter extends BasePresenter {
    public void openInstallScan(Context context) {
        Intent intent = new Intent(context, ScanInstallActivity.class);
        context.startActivity(intent);
    }

    public void openSafeScan(Context context) {
        Intent intent = new Intent(context, SafeScanActivity.class);
        context.startActivity(intent);
    }
}
