/*
 * Exposes the pattern database version through a read-only getter.
 */
package com.alibaba.wlc.zeus;

/**
 * 获取病毒特征数据库的详细信息
 */
public class PatternInfo {
    //病毒特征数据库的版本
    private long patternVersion;

    public long getPatternVersion() {
        return patternVersion;
    }
}
