/*
 * Writes device-management server settings into SharedPreferences through static helpers. One call
 * stores the list of named configurations and the selected one, another writes the fields of a
 * VdmcConfigEntry, another copies every value from one preferences set into another, and genConfig
 * builds a configuration from a server address and port with the remaining fields blank. All
 * writes go through Editor.apply(), so they land in memory at once and reach disk asynchronously.
 * The constants hold preset configuration names, server addresses, ports and per-region model name
 * lists.
 */
package cn.dradaria.fitapp.update;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VdmcSettingPrefHelper {
	/**
	 * Holds one named configuration; updateConfig stores every field except entryName.
	 */
	static class VdmcConfigEntry {
		String entryName;
		String SRSAddr;
		String SRSPort;

		String SrvAddr;
		String SrvPort;
		String IMSI;
		String DMApn;
		String DMPort;
		String DMProxy;

		/**
		 * Leaves the server, IMSI, APN, port and proxy fields null; updateConfig then passes those
		 * nulls to putString, which removes those keys instead of storing text.
		 */
		public VdmcConfigEntry(String entryName, String srSAddr, String srSPort) {
			LogUtils.debug("VdmcSettingPrefHelper","VdmcSettingPrefHelper VdmcConfigEntry");
			this.entryName = entryName;
			SRSAddr = srSAddr;
			SRSPort = srSPort;
		}

		public VdmcConfigEntry(String entryName, String srSAddr, String srSPort, String srvAddr, String srvPort,
				String iMSI, String dMApn, String dMPort, String dMProxy) {
			LogUtils.debug("VdmcSettingPrefHelper","VdmcSettingPrefHelper VdmcConfigEntry");
			this.entryName = entryName;
			SRSAddr = srSAddr;
			SRSPort = srSPort;
			SrvAddr = srvAddr;
			SrvPort = srvPort;
			IMSI = iMSI;
			DMApn = dMApn;
			DMPort = dMPort;
			DMProxy = dMProxy;
		}

	}

	static final String TAG = "VdmcSettingPrefHelper";

	/**
	 * Names of preset configurations; which preferences file each name maps to is decided by
	 * callers.
	 */
	static final String PRE_CONFIG_OF_CONFIG = "vdmcs";
	static final String PRE_CONFIG1 = "vdmc1";
	static final String PRE_CONFIG2 = "vdmc2";
	static final String PRE_CONFIG3 = "vdmc3";
	static final String PRE_CONFIG4 = "vdmc4";
	static final String PRE_CONFIG5 = "vdmc5";
	static final String PRE_CONFIG6 = "testserver";

	static final String PRE_CONFIG2_SRV_ARRD = "";

	static final String PRE_CONFIG3_SRV_ARRD = "http://fota-dev.vendor-cn.example/mdmp/dm";
	static final String PRE_CONFIG4_SRV_ARRD = "http://fota-test.vendor-cn.example/mdmp/dm";
	static final String PRE_CONFIG5_SRV_ARRD = "http://dmtest.partner.example/mdmp/dm";

	public static final String NUBIA_DOMESTIC_ARRD = "http://fota.vendor-cn.example/mdmp/dm";
	public static final String HONGKONG_SRV_ARRD = "http://dms.partner.example/mdmp/dm";
	public static final String USA_SRV_ARRD = "http://dmusa.partner.example/mdmp/dm";
	public static final String NANJING_SRV_ARRD = "http://dmcn.partner.example/mdmp/dm";
	public static final String NUBIA_EU_SRV_ARRD = "http://fotaeu.vendor.example/mdmp/dm";
	public static final String NUBIA_USA_SRV_ARRD = "http://fotausa.vendor.example/mdmp/dm";
	public static final String NUBIA_HONGKONG_SRV_ARRD = "http://fotahk.vendor.example/mdmp/dm";


	/**
	 * Ports are ints here, but genConfig stores them as decimal strings, e.g. 80 becomes "80".
	 */
	static final int PRE_CONFIG2_SRV_PORT = 80;
	static final int PRE_CONFIG4_SRV_PORT = 80;
	static final int PRE_CONFIG3_SRV_PORT = 80;
	static final int PRE_CONFIG5_SRV_PORT = 80;
	static final int NUBIA_DOMESTIC_SRV_PORT = 80;
	static final int HONGKONG_SRV_PORT = 80;
	static final int USA_SRV_PORT = 80;
	static final int NANJING_SRV_PORT = 80;
	static final int NUBAI_EU_SRV_PORT = 80;
	static final int NUBIA_USA_SRV_PORT = 80;
	static final int NUBIA_HONGKONG_SRV_PORT = 80;
	static final int PRE_CONFIG7_SRV_PORT = 80;

	static final int PRE_CONFIG6_SRV_PORT = 80;

	static final String ENTRIES = "entries";
	static final String CHECKED = "checked";
	static final String DEFAULT_CONFIG = "vdmc";

	static final String DEFAULT_SRS_ADDR = "1065800000";
	static final String DEFAULT_SRS_PORT = "4266";
	static final int DEFAULT_DM_PORT = 80;

	/**
	 * Filled once by the static block when the class loads; the lists stay mutable and
	 * package-visible.
	 */
	static final ArrayList<String> CHINA_ONLY_MODEL_LIST = new ArrayList<String>();
	static final ArrayList<String> USA_ONLY_MODEL_LIST = new ArrayList<String>();
	static final ArrayList<String> HONGKONG_ONLY_MODEL_LIST = new ArrayList<String>();
	
	static {
		CHINA_ONLY_MODEL_LIST.add("NX601J");
		CHINA_ONLY_MODEL_LIST.add("NX504J");
		CHINA_ONLY_MODEL_LIST.add("U9180");
		CHINA_ONLY_MODEL_LIST.add("N9180");
		CHINA_ONLY_MODEL_LIST.add("NX403A");
		CHINA_ONLY_MODEL_LIST.add("NX40X");
		CHINA_ONLY_MODEL_LIST.add("NX50X");
		CHINA_ONLY_MODEL_LIST.add("NX503A");
		CHINA_ONLY_MODEL_LIST.add("NX506J");
		CHINA_ONLY_MODEL_LIST.add("NE501J");
		CHINA_ONLY_MODEL_LIST.add("NE502J");
		CHINA_ONLY_MODEL_LIST.add("NE504H");
		
		HONGKONG_ONLY_MODEL_LIST.add("V9160");
		HONGKONG_ONLY_MODEL_LIST.add("NX406E");
		HONGKONG_ONLY_MODEL_LIST.add("NX404H_Z72");
		
		USA_ONLY_MODEL_LIST.add("NX405H");
	}

	/**
	 * Writes the two strings under the "entries" and "checked" keys without parsing or checking
	 * them.
	 */
	public static void updateVdmcsConfig(SharedPreferences prefs, String entries, String checked) {
		LogUtils.debug(TAG,"VdmcSettingPrefHelper updateVdmcsConfig");
		Editor edit = prefs.edit();
		edit.putString(ENTRIES, entries);
		edit.putString(CHECKED, checked);
		edit.apply();
	}

	public static void updateConfig(SharedPreferences prefs, VdmcConfigEntry config) {
		LogUtils.debug(TAG,"VdmcSettingPrefHelper updateConfig");
		Editor edit = prefs.edit();
		edit.putString("SRSAddr", config.SRSAddr);
		edit.putString("SRSPort", config.SRSPort);
		edit.putString("SrvAddr", config.SrvAddr);
		edit.putString("SrvPort", config.SrvPort);
		edit.putString("IMSI", config.IMSI);
		edit.putString("DMApn", config.DMApn);
		edit.putString("DMPort", config.DMPort);
		edit.putString("DMProxy", config.DMProxy);
		edit.apply();

	}

	/**
	 * Copies every key of prefsToCopy into prefsCur with surrounding whitespace trimmed; keys
	 * present only in prefsCur are kept.
	 */
	public static void updateConfig(SharedPreferences prefsCur, SharedPreferences prefsToCopy) {
		LogUtils.debug(TAG,"VdmcSettingPrefHelper updateConfig");
		Editor edit = prefsCur.edit();

		Map<String, ?> keyValues = prefsToCopy.getAll();
		Set<String> keySet = keyValues.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			String key = iterator.next();
			// getString throws ClassCastException if a copied value is not a String, so the source
			// set must hold strings only.
			edit.putString(key, prefsToCopy.getString(key, "").trim());
		}
		edit.apply();
	}

	/**
	 * Unlike updateConfig, the four trailing fields are written as empty strings, so those keys
	 * exist afterwards rather than being removed.
	 */
	public static void genConfig(SharedPreferences prefs, String SrvAddr, int SrvPort, String SRSAddr, String SRSPort) {
		LogUtils.debug(TAG,"VdmcSettingPrefHelper genConfig");
		Editor edit = prefs.edit();
		edit.putString("SRSAddr", SRSAddr);
		edit.putString("SRSPort", SRSPort);

		edit.putString("SrvAddr", SrvAddr);
		edit.putString("SrvPort", Integer.toString(SrvPort));

		edit.putString("IMSI", "");
		edit.putString("DMApn", "");
		edit.putString("DMPort", "");
		edit.putString("DMProxy", "");

		edit.apply();
	}
}
