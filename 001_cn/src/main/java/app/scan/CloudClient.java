package app.scan;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wlc.common.exception.a_2;
import com.alibaba.wlc.common.util.g;
import com.alibaba.wlc.scan.model.c_2;
import com.alibaba.wlc.scan.model.e;
import com.alibaba.wlc.scan.model.f;
import com.alibaba.wlc.update.model.b_2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the remote scan service. Every call is a signed HTTPS request, and each method
 * returns the response's "data" object parsed into a model.
 */
public  class CloudClient extends BaseScanner {
	private com.alibaba.wlc.a.b.a_2 credentials = null;
	private g httpClient = null;

	public CloudClient(com.alibaba.wlc.a.b.a_2 credentials, Context ctx) {
		super(ctx);
		this.credentials = credentials;
		this.httpClient = new g();
	}

	/**
	 * The timestamp and data here must be the same values given to sign, or the "s" parameter will
	 * not match the request.
	 */
	private String buildUrl(long timestamp, String operation, String data, String sk) {
		Uri.Builder ub = new Uri.Builder();
		ub.scheme("https")
				.authority("scan.service.example")
				.appendPath("app")
				.appendPath(operation)
				.appendQueryParameter("ts", String.format("%d", timestamp))
				.appendQueryParameter("key", credentials.c());
		if (data != null) {
			ub.appendQueryParameter("data", data);
		}
		ub.appendQueryParameter("s", sk);
		return ub.toString();
	}

	/**
	 * The digest covers b(), the timestamp, the method, "/app/", the operation, then data and body
	 * when present. For example, GET "update" at 12345 signs b() + "12345GET/app/update" + data.
	 */
	private String sign(String method, String operation, long timestamp, String data, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append(credentials.b());
		sb.append(timestamp);
		sb.append(method);
		sb.append("/");
		sb.append("app");
		sb.append("/");
		sb.append(operation);
		if (data != null) {
			sb.append(data);
		}
		if (body != null) {
			sb.append(body);
		}

		return com.alibaba.wlc.a.d.d_2.a(sb.toString().getBytes(), "SHA-256");
	}

	private String request(String method, String operation, String data, Object jsonRequest) throws a_2 {
		// Whole seconds, computed once so the signature and URL agree. For example, 12345678 ms
		// becomes 12345.
		long timestamp = new Date().getTime() / 1000;
		String body = null;
		if (jsonRequest != null) {
			body = JSONObject.toJSONString(jsonRequest);
		}
		String sk = sign(method, operation, timestamp, data, body);
		String url = buildUrl(timestamp, operation, data, sk);
		byte[] rsp_data = null;
		if (method.equals("POST")) {
			rsp_data = httpClient.a(url, body.getBytes(), body.length());
		} else if (method.equals("GET")) {
			rsp_data = httpClient.a(url);
		} else {
			throw new a_2("unsupported http method: " + method);
		}

		String rsp_body = new String(rsp_data);
		JSONObject rsp_obj = null;
		try {
			rsp_obj = JSONObject.parseObject(rsp_body);
		} catch (Exception jsonEx) {
			throw new a_2(jsonEx);
		}

		// A response counts only with code 200 and a "data" key; otherwise the raw body goes into
		// the exception.
		if (!this.isSuccessful(rsp_obj)) {
			throw new a_2("server returns error: " + rsp_body);
		}

		if (!rsp_obj.containsKey("data")) {
			throw new a_2("there is no data in response");
		}

		JSONObject data_obj = rsp_obj.getJSONObject("data");

		// Re-serialized so each caller can parse it into its own type.
		return data_obj.toString();
	}

	/**
	 * False when "code" is missing or is not 200.
	 */
	private boolean isSuccessful(JSONObject rsp_obj) {
		boolean successful = false;
		do {
			if (!rsp_obj.containsKey("code")) {
				break;
			}

			if (rsp_obj.getInteger("code") != 200) {
				break;
			}

			successful = true;
		} while (false);

		return successful;
	}

	protected f queryVirusInfo(int VirusId) throws a_2 {
		// Sent as the "data" query parameter in decimal, so 42 becomes "42".
		String vid = String.format("%d", VirusId);
		String rsp = this.request("GET", "queryVirusInfo", vid, null);
		f virusInfo = null;
		try {
			virusInfo = JSON.parseObject(rsp, new VirusInfoType(this));
		} catch (Exception jsonEx) {
			throw new a_2("query virus info error: " + jsonEx.getMessage());
		}

		return virusInfo;
	}

	@Override
	public b_2 getReport(long patternId, boolean diff) throws a_2 {
		com.alibaba.wlc.b.b.a.a_2 criterion = new com.alibaba.wlc.b.b.a.a_2();
		criterion.a(Boolean.valueOf(diff));
		criterion.a(patternId);
		// The criterion is sent as JSON in the query string, so it is also signed.
		String rsp = this.request("GET", "update", JSONObject.toJSONString(criterion), null);
		b_2 pattern = null;
		try {
			pattern = JSON.parseObject(rsp, new UpdatePatternType(this));
		} catch (Exception jsonEx) {
			throw new a_2("update pattern error: " + jsonEx.getMessage());
		}

		return pattern;
	}

	@Override
	public Map<Integer, f> getVirusInfo(List<Integer> virusIds) throws a_2 {
		Map<Integer, f> virusInfos = new HashMap<Integer, f>();
		for (Integer vid : virusIds) {
			virusInfos.put(vid, queryVirusInfo(vid));
		}

		return virusInfos;
	}

	@Override
	protected Map<String, e> analyze(List<c_2> scanParams, boolean deepScan, boolean fuzzy) throws a_2 {
		// Rejected before any request is made.
		if (scanParams == null || scanParams.size() == 0) {
			throw new a_2("ScanParameters is null or empty");
		}

		com.alibaba.wlc.b.a.a.d_2 criterion = new com.alibaba.wlc.b.a.a.d_2();
		criterion.a(deepScan ? com.alibaba.wlc.b.a.a.a_2.d_2.DEEP_SCAN : com.alibaba.wlc.b.a.a.a_2.d_2.NORMAL_SCAN);
		// fuzzy is sent as 2, otherwise 0.
		criterion.a(fuzzy ? 2 : 0);
		criterion.a(scanParams);

		String rsp = this.request("POST", "scan", null, criterion);
		Map<String, e> result_map = null;
		try {
			result_map = JSON.parseObject(rsp, new ScanResultType(this));
		} catch (Exception jsonEx) {
			throw new a_2("cloud scan error: " + jsonEx.getMessage());
		}

		return result_map;
	}
}
