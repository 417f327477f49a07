package com.zendalia.ssp.base;

/** The SDK's identity towards its module-update server, and the monkey-test switch. */
public class SDKInfo {
	public static final int VER_CODE = 1;
	public static final String UNIQUE_KEY = "ssp_sdk";
	public static final String AUTH_TOKEN_ID = "ssp_sdk_token";
	public static final String AUTH_KEY = "ssp_sdk_auth_key";
	/** True only in monkey-test builds, where clicks on ads are ignored. */
	public static boolean isMonkeyTest = false;
}
