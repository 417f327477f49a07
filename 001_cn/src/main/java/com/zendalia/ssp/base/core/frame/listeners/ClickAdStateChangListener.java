package com.zendalia.ssp.base.core.frame.listeners;

/** States after a click: download started/done/failed/installed/opened, dialog cancelled, page shown. */
public interface ClickAdStateChangListener {
	void onClickAdStateChang(int state);
}
