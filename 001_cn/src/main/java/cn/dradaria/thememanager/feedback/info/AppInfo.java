package cn.dradaria.thememanager.feedback.info;

/**
 * Static holder filled by DeviceInfo.loadAppInfo and shared by all instances. The fields stay null
 * until then.
 */
public class AppInfo {

	public static String packageName;
	public static String versionName;
	public static String androidId;
}
