/*
 * Receives scan progress as a double, each scanned file path, and lists of results.
 */
package com.alibaba.wlc.zeus;

import java.util.List;

public interface ScanCallback {
    void onProgress(double progress);

    void onFileScanned(String filepath);

    void onScanResults(List<ScanResult> result);
}
