package com.zendalia.dexupdate;

/** Where the server's "check for a module update" switch is kept. */
public final class DexUpdateProcessor {
	public static final String loadInfoKey = "hj_dex_update";
	public static final String updateKey = "check_update_switch";

	private DexUpdateProcessor() {
	}
}
