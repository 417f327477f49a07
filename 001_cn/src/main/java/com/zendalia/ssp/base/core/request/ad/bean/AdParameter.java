package com.zendalia.ssp.base.core.request.ad.bean;

import com.zendalia.ssp.base.core.common.ConstantPool;

public class AdParameter {
    /**
     * Not set by the constructor. Callers assign it, and if it stays null or empty the slot size
     * is sent as 0 x 0.
     */
    public int[] adViewSize;

    public String appId;

    public String adSlotId;

    /**
     * An empty pk falls back to the host app's package name in AdRequest.App.
     */
    String pk;

    public ConstantPool.AdType adType;

    public String adSearchKeyword;

    public AdParameter(String appId, String adSlotId, String pk,
                       ConstantPool.AdType adType, String adSearchKeyword) {
        this.appId = appId;
        this.adSlotId = adSlotId;
        this.pk = pk;
        this.adType = adType;
        this.adSearchKeyword = adSearchKeyword;
    }
}
