/*
 * Carries an update check's timestamp and a nullable Boolean forced flag, both set through
 * setters.
 */
package com.alibaba.wlc.update.model;

public class UpdateCheck {

    private long timestamp;

    private Boolean forced;


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }
}
