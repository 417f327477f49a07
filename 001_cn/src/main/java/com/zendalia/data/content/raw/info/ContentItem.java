package com.zendalia.data.content.raw.info;

import java.util.List;

/** One article (HTML content, source, counts, recommendations) or a game's video. */
public class ContentItem {
	public String id;
	public String title;
	public String content;
	public String source;
	public String sourceUrl;
	public String typeTag;
	public String[] keywords;
	/** Creation time, in ms. */
	public long createTime;
	public int viewCount;
	public int approvalCount;
	/** The app version the article belongs to. */
	public int versionId;
	/** The video's address (app video). */
	public String videoUrl;
	public List<HjInfoListItem> recommends;
	public List<HjInfoListItem> videoRecommends;
}
