/*
 * Talks to a remote scanning service over HTTPS for update checks, virus lookups and scans. Each
 * public operation builds a query value or request object and passes it to request. request
 * timestamps and signs it, builds the URL with buildUrl, sends a GET or POST through the shared
 * HttpClient, and returns the reply's "data" object as JSON text. The caller then parses that text
 * into its typed result with a TypeReference subclass. The credentials given at construction
 * supply the key name and the value that starts every signed string.
 */
package app.scan;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wlc.common.exception.WlcException;
import com.alibaba.wlc.common.model.TaskInfo;
import com.alibaba.wlc.common.scan.model.VirusInfo;
import com.alibaba.wlc.common.util.HashUtils;
import com.alibaba.wlc.common.util.HttpClient;
import com.alibaba.wlc.scan.model.ScanConstants;
import com.alibaba.wlc.scan.model.ScanReport;
import com.alibaba.wlc.scan.model.ScanRequest;
import com.alibaba.wlc.scan.model.ScanTarget;
import com.alibaba.wlc.update.model.UpdateCheck;
import com.alibaba.wlc.update.model.UpdateInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class CloudClient extends BaseScanner {
	private TaskInfo credentials = null;
	private HttpClient httpClient = null;

	public CloudClient(TaskInfo credentials, Context ctx) {
		super(ctx);
		this.credentials = credentials;
		this.httpClient = new HttpClient();
	}

	/**
	 * Parameters are appended in the order ts, key, optional data, then s, and data is left out
	 * entirely when null.
	 */
	private String buildUrl(long timestamp, String operation, String data, String sk) {
		Uri.Builder ub = new Uri.Builder();
		ub.scheme("https")
				.authority("scan.service.example")
				.appendPath("app")
				.appendPath(operation)
				.appendQueryParameter("ts", String.format("%d", timestamp))
				.appendQueryParameter("key", credentials.getName());
		if (data != null) {
			ub.appendQueryParameter("data", data);
		}
		ub.appendQueryParameter("s", sk);
		return ub.toString();
	}

	/**
	 * The digest covers the secret, the timestamp, the method, "/app/", the operation, then data and
	 * body when present. For example, GET "update" at 12345 signs secret + "12345GET/app/update" + data.
	 */
	private String sign(String method, String operation, long timestamp, String data, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append(credentials.getVersion());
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

		return HashUtils.digest(sb.toString().getBytes(), "SHA-256");
	}

	private String request(String method, String operation, String data, Object jsonRequest) throws WlcException {
		// The time is in seconds since the epoch and is read once, so the signed value and the ts
		// parameter always match.
		long timestamp = new Date().getTime() / 1000;
		String body = null;
		if (jsonRequest != null) {
			body = JSONObject.toJSONString(jsonRequest);
		}
		// Signing must come before buildUrl because the signature becomes the final s parameter.
		String sk = sign(method, operation, timestamp, data, body);
		String url = buildUrl(timestamp, operation, data, sk);
		byte[] rsp_data = null;
		if (method.equals("POST")) {
			byte[] body_bytes = body.getBytes();
			rsp_data = httpClient.post(url, body_bytes, body_bytes.length);
		} else if (method.equals("GET")) {
			rsp_data = httpClient.get(url);
		} else {
			// Any method other than POST or GET fails here, before any network call is made.
			throw new WlcException("unsupported http method: " + method);
		}

		String rsp_body = new String(rsp_data);
		JSONObject rsp_obj = null;
		try {
			rsp_obj = JSONObject.parseObject(rsp_body);
		} catch (Exception jsonEx) {
			throw new WlcException(jsonEx);
		}

		// On failure, the whole reply body is put into the exception message.
		if (!this.isSuccessful(rsp_obj)) {
			throw new WlcException("server returns error: " + rsp_body);
		}

		if (!rsp_obj.containsKey("data")) {
			throw new WlcException("there is no data in response");
		}

		// Only the "data" object is returned, so outer fields such as code are dropped.
		JSONObject data_obj = rsp_obj.getJSONObject("data");

		return data_obj.toString();
	}

	/**
	 * A reply counts as successful only when it has a "code" key equal to 200. The do-while(false)
	 * lets each check break out early and leave the result false.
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

	protected VirusInfo queryVirusInfo(int VirusId) throws WlcException {
		// The id is sent as decimal text in the data query parameter, so 42 becomes data=42 and is
		// also signed as "42".
		String vid = String.format("%d", VirusId);
		String rsp = this.request("GET", "queryVirusInfo", vid, null);
		VirusInfo virusInfo = null;
		try {
			virusInfo = JSON.parseObject(rsp, new VirusInfoType(this));
		} catch (Exception jsonEx) {
			throw new WlcException("query virus info error: " + jsonEx.getMessage());
		}

		return virusInfo;
	}

	@Override
	public UpdateInfo getReport(long patternId, boolean diff) throws WlcException {
		UpdateCheck criterion = new UpdateCheck();
		// diff is sent as the forced flag and patternId as the check's timestamp. The check is
		// serialized to JSON and sent in the data query parameter rather than in a body.
		criterion.setForced(diff);
		criterion.setTimestamp(patternId);
		String rsp = this.request("GET", "update", JSONObject.toJSONString(criterion), null);
		UpdateInfo pattern = null;
		try {
			pattern = JSON.parseObject(rsp, new UpdatePatternType(this));
		} catch (Exception jsonEx) {
			throw new WlcException("update pattern error: " + jsonEx.getMessage());
		}

		return pattern;
	}

	@Override
	public Map<Integer, VirusInfo> getVirusInfo(List<Integer> virusIds) throws WlcException {
		Map<Integer, VirusInfo> virusInfos = new HashMap<Integer, VirusInfo>();
		// Each id gets its own GET, in list order. A duplicate id is queried again and its entry
		// is overwritten. A failing query aborts the loop, so no partial map is returned.
		for (Integer vid : virusIds) {
			virusInfos.put(vid, queryVirusInfo(vid));
		}

		return virusInfos;
	}

	@Override
	protected Map<String, ScanReport> analyze(List<ScanTarget> scanParams, boolean deepScan, boolean fuzzy) throws WlcException {
		if (scanParams == null || scanParams.size() == 0) {
			throw new WlcException("ScanParameters is null or empty");
		}

		ScanRequest criterion = new ScanRequest();
		criterion.setMode(deepScan ? ScanConstants.ScanMode.DEEP_SCAN : ScanConstants.ScanMode.NORMAL_SCAN);
		// fuzzy maps to a timeout of 2, otherwise to 0.
		criterion.setTimeout(fuzzy ? 2 : 0);
		criterion.setTargets(scanParams);

		// The request goes as a POST body with no data parameter, so the signed string ends with
		// that JSON body.
		String rsp = this.request("POST", "scan", null, criterion);
		Map<String, ScanReport> result_map = null;
		try {
			result_map = JSON.parseObject(rsp, new ScanResultType(this));
		} catch (Exception jsonEx) {
			throw new WlcException("cloud scan error: " + jsonEx.getMessage());
		}

		return result_map;
	}
}
