package com.zendalia.ssp.base.core.request.ad.bean;

/** One ad-close report: which campaign and slot, the reason code and any text the user gave. */
public class AdCloseParameter {
	public String campaignId;
	public String adSlotId;
	public int reason;
	public String message;

	public AdCloseParameter(String campaignId, String adSlotId, int reason, String message) {
		this.campaignId = campaignId;
		this.adSlotId = adSlotId;
		this.reason = reason;
		this.message = message;
	}
}
