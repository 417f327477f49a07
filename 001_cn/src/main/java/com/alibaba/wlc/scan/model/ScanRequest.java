/*
 * Gathers one scan request's timeout, scan mode and target list; all three are written only
 * through setters.
 */
package com.alibaba.wlc.scan.model;

import java.util.List;

public class ScanRequest {
    private int timeout; //超时时间
    private ScanConstants.ScanMode mode;
    private List<ScanTarget> targets;


    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMode(ScanConstants.ScanMode mode) {
        this.mode = mode;
    }

    public void setTargets(List<ScanTarget> targets) {
        this.targets = targets;
    }
}
