/*
 * Requests one page of articles and routes the parsed InfoListResult to a ResultCallback. All
 * query values from the constructor go to an InfoListTask, and the response is parsed by
 * InfoListRequest. onDataReceived picks a callback from the item count and the total count.
 * Nothing is reported unless setListener was called.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.data.content.raw.transaction.AsyncRequest;
import com.zendalia.data.content.raw.transaction.ErrorInfo;
import com.zendalia.data.content.raw.transaction.ResponseParser;
import com.zendalia.data.content.raw.d.ResultCallback;
import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.zendalia.device.AppLog;
import com.zendalia.device.TagLogger;

import org.apache.http.HttpResponse;

public class InfoListProcessor extends AsyncRequest<InfoListResult> {
	private final static TagLogger logger = TagLogger.forTag("HjRequestInfoListProcessor");
	private Context context = null;
	private String keyword = "";
	private String sourceId = "";
	private int pageSize = 10;
	private int pageNum = 1;
	private int channelId = 0;
	private int sourceType = 1;
	private int sortType = 0;
	private String tag = null;
	private ResultCallback<HjInfoListItem> listener = null;

	public InfoListProcessor(Context context,int sourceType,int channelId, String keyword, String sourceId, String tag,int pageSize ,int pageNum,int sortType) {
		this.context = context.getApplicationContext();
		this.channelId = channelId;
		this.keyword = keyword;
		this.tag = tag;
		this.sourceId = sourceId;
		this.pageSize = pageSize;
		this.pageNum = pageNum;
		this.sourceType = sourceType;
		this.sortType = sortType;
		logger.debug("HjRequestInfoListProcessor");
	}

	@Override
	protected HttpTask createTask() {
		// InfoListTask takes channelId before context, unlike this constructor.
		return new InfoListTask(channelId,context, sourceType, keyword, sourceId,tag, pageSize ,pageNum,sortType);
	}

	public void setListener(ResultCallback<HjInfoListItem> listener) {
		this.listener = listener;
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		if (null != listener) {
			InfoListResult result = parser.parse(response);
			if (null != result) {
				// Empty items with a zero total go to onStart.
				if(0 == result.items.size() && 0L == result.totalCount){
					listener.onStart();
				} else if (0 != result.items.size() && result.totalCount == 0) {
					listener.onSuccess(result.totalCount, result.keywords, result.items);
				} else if (0 != result.items.size() && 0 != result.totalCount) {
					listener.onDetailLoaded(result.totalCount,result.hasMore, result.keywords, result.summary, result.items);
				} 
			} else {
				// A null result means the body could not be parsed, and it is reported with the
				// HTTP status.
				listener.onError(response.getStatusLine().getStatusCode(), AppLog.ERROR_CODE_PARSE, AppLog.ERROR_MSG_PARSE);
			}
		}
	}

	@Override
	protected ResponseParser<InfoListResult> createParser() {
		return new InfoListRequest(context);
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		if (null != listener) {
			// Server error details are used when the parser can read them; otherwise the generic
			// request code is sent.
			ErrorInfo errorInfo = parser.parseError(response);
			if (null != errorInfo) {
				listener.onError(response.getStatusLine().getStatusCode(), errorInfo.code, errorInfo.message);
			} else {
				listener.onError(response.getStatusLine().getStatusCode(), AppLog.ERROR_CODE_REQUEST, AppLog.ERROR_MSG_REQUEST);
			}
		}
	}

	@Override
	public void onNetworkError() {
		if (null != listener) {
			// No response exists here, so status 0 is passed.
			listener.onError(0, AppLog.ERROR_CODE_REQUEST, AppLog.ERROR_MSG_REQUEST);
		}
	}
}
