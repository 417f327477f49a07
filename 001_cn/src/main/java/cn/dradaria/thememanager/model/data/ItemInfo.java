/*
 * Holds one listed item's id, title, count, thumbnail address, author and summary as a plain
 * mutable bean. Every field starts at Java's default of zero or null, and each getter returns
 * whatever its matching setter last stored, with no validation.
 */
package cn.dradaria.thememanager.model.data;

public class ItemInfo {
    private int mItemId;
    private String mTitle;
    /**
     * A plain int that callers set and read; nothing in this class ties it to the size of any
     * list.
     */
    private int mItemCount;
    private String mThumbUrl;
    private String mAuthor;
    private String mSummary;

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        this.mItemId = itemId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setThumbUrl(String thumbUrl) {
        this.mThumbUrl = thumbUrl;
    }

    public void setItemCount(int mItemCount) {
        this.mItemCount = mItemCount;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getSummary() {
        return mSummary;
    }
}
