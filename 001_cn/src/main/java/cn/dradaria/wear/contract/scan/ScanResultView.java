package cn.dradaria.wear.contract.scan;

import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface ScanResultView extends LifecycleObserver {

    void showScanResult(ApkInfo info);

    void removeScanResult(ApkInfo info);
}
