package cn.dradaria.wear.contract.scan;

public interface ScanController {

    void setScanCallback(ScanCallback callback);

    void startScan();

    void stopScan();
}
