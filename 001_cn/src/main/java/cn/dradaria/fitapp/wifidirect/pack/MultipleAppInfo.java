package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list of installed apps; the request goes out empty and comes back filled, action
 * GET_APPS_INFO_END.
 */
public class MultipleAppInfo extends End implements Serializable {
	private static final long serialVersionUID = 6020357319542851467L;
	private ArrayList<AppInfo> appInfoList;

	public MultipleAppInfo(long sessionId, Action action) {
		super(sessionId, action);
	}

	public ArrayList<AppInfo> getAppInfoList() {
		return appInfoList;
	}

	public void setAppInfoList(ArrayList<AppInfo> appInfoList) {
		this.appInfoList = appInfoList;
	}
}
