/*
 * Enum of app kinds, each with an int code; valueOf(int) scans all constants and returns null when
 * no code matches.
 */
package cn.dradaria.wear.model;

public enum AppType {

	APP(0), GAME(1), ALL(2);

	private int mType;

	private AppType(int type) {
		mType = type;
	}

	public static AppType valueOf(int type) {
		AppType[] types = AppType.values();
		for (AppType typeValue : types) {
			if (typeValue.getType() == type) {
				return typeValue;
			}
		}

		return null;
	}

	public int getType() {
		return mType;
	}
}
