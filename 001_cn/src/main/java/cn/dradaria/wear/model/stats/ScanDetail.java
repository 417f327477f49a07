/*
 * Holds five strings for a scan detail: title, summary, body, footer and tag. Only body can be
 * read back from this class.
 */
package cn.dradaria.wear.model.stats;

public class ScanDetail {
    private String title;
    private String summary;
    private String body;
    private String footer;
    private String tag;

    public String getBody() {
        return body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
