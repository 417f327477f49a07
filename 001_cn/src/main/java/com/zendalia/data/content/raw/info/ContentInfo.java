package com.zendalia.data.content.raw.info;

/** The summary of an article list (its category), as the list answer gives it. */
public class ContentInfo {
	public String title;
	public String description;
}
