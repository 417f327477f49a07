/*
 * Describes the GET for one page of an article list. The constructor URL-encodes the keyword,
 * source id and tag once. getUrl then fills one of two ApiUrls templates, chosen by whether a tag
 * was given, with the source type, channel, page and sort values.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;
import android.text.TextUtils;

import com.zendalia.net.HttpTask;
import com.zendalia.device.ApiUrls;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

class InfoListTask extends HttpTask {
	private String encodedKeyword = "";
	private int pageNum = 1;
	private int pageSize = 10;
	private String encodedSource = "";
	private int channelId = 0;
	private String encodedTag = null;
	
	private int sourceType = 0;
	private int sortType = 0;
	public InfoListTask(int channelId, Context context, int sourceType,String keyword,String sourceId,String tag,int pageSize ,int pageNum,int sortType) {
		super(context, HttpMethod.Get);
		this.sourceType = sourceType;
		// keyword and sourceId are encoded without a check, so both must be non-null or URLEncoder
		// throws NullPointerException.
		this.encodedKeyword = URLEncoder.encode(keyword);
		// A null or empty tag leaves encodedTag null, e.g. tag "" selects the template without a
		// tag.
		if(!TextUtils.isEmpty(tag)){
			this.encodedTag = URLEncoder.encode(tag);
		}
		this.encodedSource = URLEncoder.encode(sourceId);
		this.pageSize = pageSize;
		this.pageNum = pageNum;
		this.channelId = channelId;
		this.sortType = sortType;
	}

	@Override
	protected void setRequestHeaders(HttpUriRequest request) {
	}

	@Override
	protected String getUrl() {
		 if(null == encodedTag){
			 return String.format(ApiUrls.articlesByPackageUrl, sourceType,channelId,encodedKeyword,encodedSource,pageNum,pageSize,sortType);
		 }
		 return String.format(ApiUrls.articlesByPackageTagUrl, sourceType,channelId,encodedKeyword,encodedTag,encodedSource,pageNum,pageSize,sortType);
	}

	@Override
	protected RequestType getUpdateType() {
		return RequestType.addnew;
	}
	@Override
	protected HttpEntity createEntity() {
		return null;
	}
	@Override
	public String getTaskName() {
		return "HjRequestInfoListTask";
	}
	
}
