package com.zendalia.ssp.base.core.report.error;

import com.zendalia.ssp.base.core.common.ConstantPool;

/** What is known of one request when it fails, for the error report. */
public class ErrorInfo {
	public String request_id = "";
	public String app_id = "";
	public String ad_slot_id = "";
	public ConstantPool.AdType adType;
	public long requestTime;
	public long returnTime;
	public int error_code;
	public String error_msg = "";
}
