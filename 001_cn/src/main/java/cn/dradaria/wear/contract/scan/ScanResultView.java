package cn.dradaria.wear.contract.scan;

import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.presenter.LifecycleObserver;

import java.util.List;

public interface ScanResultView extends LifecycleObserver {

    void showScanResult(ApkInfo info);

    void removeScanResult(ApkInfo info);

    void onScanFinished(List<ApkInfo> infos, boolean total);

    void onApkFound(int total, ApkInfo info);
}
