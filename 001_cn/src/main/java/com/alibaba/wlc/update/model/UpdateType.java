/*
 * Lists update decisions with their integer codes: no update 0, normal 1, forced 2.
 */
package com.alibaba.wlc.update.model;

public enum UpdateType {

    NoNeedUpdate(0),
    NormalUpdate(1),
    ForceUpdate(2);

    private int code;

    UpdateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
