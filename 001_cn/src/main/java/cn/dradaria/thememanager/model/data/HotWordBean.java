/*
 * Plain holder for a hot search word entry: title, subtitle, summary, description, sort order and
 * resource type, all filled through setters. Only title and description can be read back; the
 * other fields have setters alone.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class HotWordBean {
	private int sortOrder;
	private String subtitle;
	private String title;
	private String summary;
	private String description;
	private ResourceType resType;

    public String getTitle() {
        return title;
    }

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setResType(ResourceType resType) {
		this.resType = resType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public String getDescription() {
        return description;
    }

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
