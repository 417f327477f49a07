/*
 * Plain holder for one history row: title, subtitle, message, content, url, timestamp, id, and an
 * icon that is either a loaded Drawable or an icon URL. Every field is set and read through
 * accessors that do no checking or conversion. The id and time start at 0 and every object field
 * starts null, so a record shows only what its builder has set.
 */
package cn.dradaria.wear.model;

import android.graphics.drawable.Drawable;

public class HistoryRecord {
	
	 private Drawable icon;
	 private String title;
	 private String subtitle;
	 private long time;
	 private String content;
	 private String url;
	 private int id;
	 private String message;
	 private String iconUrl;
	 
	 public void setId(int id) {
		this.id = id;
	}
	 public void setTime(long time) {
		this.time = time;
	}
	 public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	 public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	 public String getSubtitle() {
		return subtitle;
	}
	 public String getTitle() {
		return title;
	}
	 public void setTitle(String title) {
		this.title = title;
	}
	 public int getId(){
		 return id;
	 }
	 public void setMessage(String message) {
		this.message = message;
	}
	 public String getMessage() {
		return message;
	}
	 
	 public void setContent(String content) {
		this.content = content;
	}
	 public String getContent() {
		return content;
	}
	 public void setUrl(String url) {
		this.url = url;
	}
	 public String getUrl() {
		return url;
	}
	 /** Icon address of a record that has no drawable yet (a store app). */
	 public String getIconUrl() {
		 return iconUrl;
	 }
	 public void setIconUrl(String iconUrl) {
		 this.iconUrl = iconUrl;
	 }
	 public Drawable getIcon() {
		return icon;
	}
	 public long getTime(){
		 return time;
	 }
	
}
