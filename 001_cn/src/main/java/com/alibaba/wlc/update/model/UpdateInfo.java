package com.alibaba.wlc.update.model;

/**
 * The cloud's answer to an update check: whether to update, the Base64 patch data from the base
 * to the target pattern version, and the server's timestamp for the next check.
 */
public class UpdateInfo {

    private UpdateType updateType;

    private String data;

    private int baseVersion;

    private int targetVersion;

    private long timestamp;

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
