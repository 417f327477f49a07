/*
 * Holds per-scan settings: cloud and cache switches, verbosity, a scan mode, a file filter and a
 * thread count. The mode decides the filter. QuickScan attaches a SizeLimitFilter and the other
 * modes run with no filter, both in the constructor and in setScanMode.
 */
package com.alibaba.wlc.zeus;

import java.io.File;
import java.io.FileFilter;

public class ScanOptions {
    private boolean enableCache = true;
    private boolean enableCloud = true;
    private boolean verbose = false;
    private ScanMode scanMode = ScanMode.NormalScan;
    private FileFilter fileFilter = null;
    private int threadCount = 1;

    public enum ScanMode {
        QuickScan,
        NormalScan,
        DeepScan;
    }

    public ScanOptions() {
        this(true, true, false, ScanMode.NormalScan);
    }

    /**
     * Only the no-argument constructor calls this, so every instance starts with cloud and cache
     * on, verbose off and NormalScan, which leaves fileFilter null.
     */
    private ScanOptions(boolean enableCloud, boolean enableCache, boolean verbose, ScanMode scanMode) {
        this.enableCloud = enableCloud;
        this.enableCache = enableCache;
        this.verbose = verbose;
        this.scanMode = scanMode;
        switch (scanMode) {
            case QuickScan:
                fileFilter = new SizeLimitFilter();
                break;
            default:
        }
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
        // QuickScan installs the size filter. Switching to another mode removes it.
        if (scanMode == ScanMode.QuickScan && fileFilter == null) {
            fileFilter = new SizeLimitFilter();
        } else if (scanMode != ScanMode.QuickScan && fileFilter instanceof SizeLimitFilter) {
            fileFilter = null;
        }
    }

    public void setEnableCloud(boolean enableCloud) {
        this.enableCloud = enableCloud;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public boolean isEnableCloud() {
        return enableCloud;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    /**
     * True only for DeepScan; QuickScan and NormalScan both give false.
     */
    public boolean isDeepScan() {
        return scanMode == ScanMode.DeepScan;
    }

    public int getThreadCount() {
        return threadCount;
    }



    /**
     * This is a non-static inner class, so each filter keeps a reference to the ScanOptions that
     * created it.
     */
    class SizeLimitFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Accepts files up to and including 8 MiB (8 * 1024 * 1024 = 8388608 bytes).
            // File.length() returns 0 for a missing path, so such paths pass the filter.
            return pathname.length() <= (8 * 1024 * 1024);
        }
    }
}
