/*
 * Engine contract: set up from a TaskInfo, scan with ScanOptions while reporting through a
 * ScanCallback, release, and report readiness, version and info.
 */
package com.alibaba.wlc.zeus;

import com.alibaba.wlc.common.model.TaskInfo;

public interface ZeusEngine {

    void init(TaskInfo taskInfo) throws ZeusException;


    void scan(ScanOptions option, ScanCallback callback) throws  ZeusException;

    void release();

    boolean isReady() throws  ZeusException;

    String getVersion() throws ZeusException;


    String getInfo();

}
