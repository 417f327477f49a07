package cn.dradaria.wear.contract.scan;

import cn.dradaria.wear.model.scan.NBScanResult;

import java.util.List;

public interface ScanCallback {

    void onScanProgress(double progress);

    void onScanDevice(String workId);

    void onScanFinished(List<NBScanResult> results);

    void onScanError(String reason);
}
