package com.zendalia.net;

/** Whether an upload may be sent now. */
public interface UploadSwitch {
	boolean isEnabled();
}
