package cn.dradaria.wear.model;

import java.io.Serializable;

/**
 * A resource that opens a page by its link (a deep link or a web address).
 */
public class DeepLinkBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final String title;
    private final String iconUrl;
    private final String url;

    public DeepLinkBean(int id, String title, String iconUrl, String url) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    /** The link to open. */
    public String getDeepLink() {
        return url;
    }
}
