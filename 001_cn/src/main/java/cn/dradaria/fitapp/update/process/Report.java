/*
 * Holds one report: a URL, an integer code, an IMEI, a correlator, a nonce and a postpone flag.
 * Reports are ordered by code alone.
 */
package cn.dradaria.fitapp.update.process;

public class Report implements Comparable {
	private int code;
	private String correlator;
	private String imei;
	private String nonce;
	private String url;
	private boolean postpone;

	public Report(String mUrl, int mCode, String mImei, String mCorrelator,
			String mNonce) {
		super();
		url = mUrl;
		code = mCode;
		imei = mImei;
		correlator = mCorrelator;
		nonce = mNonce;
	}
	
	/**
	 * Code-only report: the URL is null, the other strings are empty, and postpone stays false.
	 */
	public Report(int mCode) {
		super();
		url = null;
		code = mCode;
		imei = "";
		correlator = "";
		nonce = "";
	}

	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException for an argument that is not a Report. Reports with equal codes
		// compare as 0 even when their other fields differ; codes 3 against 5 give -1.
		Report other = (Report) another;

		if (code > other.getCode()) {
			return 1;
		}
		if (code == other.getCode()) {
			return 0;
		}
		return -1;
	}

	public int getCode() {
		return code;
	}

	public String getCorrelator() {
		return correlator;
	}

	public String getImei() {
		return imei;
	}

	public String getNonce() {
		return nonce;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isPostpone() {
		return postpone;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public void setCorrelator(String correlator) {
		this.correlator = correlator;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setPostpone(boolean postpone) {
		this.postpone = postpone;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
