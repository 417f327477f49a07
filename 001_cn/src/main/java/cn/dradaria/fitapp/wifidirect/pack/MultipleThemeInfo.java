/*
 * Carries a list of ThemeInfo entries as an End message. The list is null until setThemeInfoList
 * stores the caller's reference, which getThemeInfoList then returns unchanged.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleThemeInfo extends End implements Serializable{
	private static final long serialVersionUID = 6294736843771303238L;
	
	private ArrayList<ThemeInfo> themeInfoList;
	
	public MultipleThemeInfo(long sessionId, Action action) {
		super(sessionId, action);
	}

	public ArrayList<ThemeInfo> getThemeInfoList() {
		return themeInfoList;
	}

	public void setThemeInfoList(ArrayList<ThemeInfo> themeInfoList) {
		this.themeInfoList = themeInfoList;
	}
}
