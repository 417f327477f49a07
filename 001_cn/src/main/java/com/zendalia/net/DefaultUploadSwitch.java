package com.zendalia.net;

/** Always on. */
public class DefaultUploadSwitch implements UploadSwitch {
	@Override
	public boolean isEnabled() {
		return true;
	}
}
