/*
 * Holds one parsed page of article results for InfoListProcessor. Every list and the summary start
 * non-null and empty, so a result that nothing fills can still be iterated without null checks.
 */
package com.zendalia.data.content.raw.request;

import com.zendalia.data.content.raw.info.ContentInfo;
import com.zendalia.data.content.raw.info.HjInfoListItem;

import java.util.ArrayList;
import java.util.List;

public class InfoListResult {
	public boolean hasMore = false;
	public long totalCount = 0l;
	public List<HjInfoListItem> items = new ArrayList<HjInfoListItem>();
	public ContentInfo summary = new ContentInfo();
	public List<String> keywords = new ArrayList<String>();
	public List<HjInfoListItem> otherItems = new ArrayList<HjInfoListItem>();
	
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("totalCount="+totalCount+";hasMore="+hasMore);
		for(HjInfoListItem item:items){
			buffer.append(item.toString());
		}
		for(String string:keywords){
			buffer.append(string);
		}
		for(HjInfoListItem item:otherItems){
			buffer.append(item);
		}
		return new String(buffer);
	}
}
