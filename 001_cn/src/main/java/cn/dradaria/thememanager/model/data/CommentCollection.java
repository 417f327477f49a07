/*
 * Fetches and holds one page of comments. Two static helpers send different comment queries
 * through the server singleton. Each posts either the resulting CommentCollection or a ResultCode
 * on the default EventBus under the caller's tag. parse reads the JSON reply into a total count
 * and a list of Comment objects, and the list getter never returns null, so callers can iterate
 * without checking.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CommentCollection implements JsonParsable, Serializable {

	/**
	 * Read from the "total" key, separately from how many comments the list holds; it is 0 when
	 * the key is absent, as optInt returns.
	 */
	private int mTotal;
	private List<Comment> mCommentBeans;

	public List<Comment> getCommentBeans() {
		// Falls back to a fresh empty list when none is set, so anything added to that fallback is
		// not kept.
		return mCommentBeans != null ? mCommentBeans : new ArrayList<Comment>();
	}

	public int getTotal() {
		return mTotal;
	}

	/**
	 * Passes every query parameter, together with the callback, to
	 * ServerRequest.getPurchaseStatus. Results arrive only through EventBus under tag.
	 */
	public static void queryCommentList(String resItemId, int sort, int page, int pageSize, int resType, int userRate,
			final String tag, String eventInvoker) {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				ThemeLog.debug("IWebDataModel", "queryCommentList success tag: " + tag);
				EventBus.getDefault().post((CommentCollection) data, tag);
			}

			@Override
			public void onError(ResultCode code, String msg) {
				code = code != null ? code : ResultCode.UNKNOWN_ERROR;
				ThemeLog.warnAlways("IWebDataModel", "queryCommentList fail, code = " + code.toString() + "; msg = " + msg);
				EventBus.getDefault().post(code, tag);
			}
		};
		ServerRequest.getInstance().getPurchaseStatus(resItemId, sort, page, pageSize, resType, userRate, callback, eventInvoker);
	}

	/**
	 * Same posting contract as queryCommentList, but sends purchaseId, page and type through
	 * getCommentInfo.
	 */
	public static void queryHotCommentList(int purchaseId, int page, int type, final String tag, String eventInvoker) {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				ThemeLog.debug("IWebDataModel", "queryHotCommentList success tag: " + tag);
				EventBus.getDefault().post((CommentCollection) data, tag);
			}

			@Override
			public void onError(ResultCode code, String msg) {
				code = code != null ? code : ResultCode.UNKNOWN_ERROR;
				ThemeLog.warnAlways("IWebDataModel", "queryHotCommentList fail, code = " + code.toString() + "; msg = " + msg);
				EventBus.getDefault().post(code, tag);
			}
		};

		ServerRequest.getInstance().getCommentInfo(purchaseId, page, type, callback, eventInvoker);
	}

	@Override
	public void parse(String json) throws ThemeException {
		if (TextUtils.isEmpty(json)) {
			throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse comment collection json error: null data");
		}
		try {
			JSONObject premium = new JSONObject(json);
			// The total is set before the list is parsed. If parseCommentList then throws, the
			// total has already changed while the old list remains.
			setTotal(premium.optInt("total"));
			List<Comment> commentBeans = ParseUtil.parseCommentList(premium);
			setCommentBeans(commentBeans);
		} catch (JSONException e) {
			throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse comment collection json error: " + e.getMessage());
		} catch (ThemeException e) {
			throw e;
		} catch (Exception e) {
			throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse comment collection json error: " + e.getMessage());
		}
	}

	public void setCommentBeans(List<Comment> commentBeans) {
		mCommentBeans = commentBeans;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

}
