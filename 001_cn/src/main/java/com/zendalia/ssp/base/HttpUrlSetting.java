package com.zendalia.ssp.base;

import com.zendalia.ssp.base.core.common.Config;

/**
 * The ad server's addresses for the environment in {@link Config}. The system property
 * "ssp.ad.host" (scheme, host and port) replaces the host, e.g. to reach a local server.
 */
public class HttpUrlSetting {
	private static final String ONLINE_HOST = "https://ssp.ad.example";
	private static final String DEBUG_HOST = "https://ssp-test.ad.example";

	private static String host() {
		String host = System.getProperty("ssp.ad.host");
		if (host != null && host.length() > 0) {
			return host;
		}
		return Config.getNetEnvironment() == Config.NetEnvironment.DEBUG ? DEBUG_HOST : ONLINE_HOST;
	}

	/** The ad request; %s takes the encrypted parameters. */
	public static String getRequestAdUrl() {
		return host() + "/api/ad/get?p=%s";
	}

	/** The ad-close report; the JSON parameters go in the body. */
	public static String getCloseAdUrl() {
		return host() + "/api/ad/close?";
	}

	/** The host-to-IP mapping of the SDK's hosts. */
	public static String getRequestIpUrl() {
		return host() + "/api/host/mapping?";
	}

	public static String getReportErrorUrl() {
		return host() + "/api/report/error?";
	}

	/** %s takes the reporting module's name. */
	public static String getReportExceptionUrl() {
		return host() + "/api/report/exception?module=%s";
	}

	/** %s, %s, %s take the SDK version, channel and app id. */
	public static String getHotFixUrl() {
		return host() + "/api/module/update?svr=%s&channel=%s&app_id=%s";
	}
}
