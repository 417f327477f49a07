/*
 * Holds one contact row read from a cursor: a numeric id, display name, sort key and thumbnail
 * photo URI, all kept as plain values with no validation. Each setter returns the same instance so
 * a loader can chain them, and toString prints all four fields for debug logging.
 */
package cn.dradaria.thememanager.model.business.contact;

import java.io.Serializable;

public class ContactBean implements Serializable {
    private int id;
    private String displayName;
    private String photoThumbUri;
    private String sortKey;

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public String getPhotoThumbUri() {
        return photoThumbUri;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Returns this so the setters can be chained in one expression, as
     * ContactCollection.loadFromCursor does.
     */
    public ContactBean setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ContactBean setId(int id) {
        this.id = id;
        return this;
    }

    public ContactBean setPhotoThumbUri(String photoThumbUri) {
        this.photoThumbUri = photoThumbUri;
        return this;
    }

    public ContactBean setSortKey(String sortKey) {
        this.sortKey = sortKey;
        return this;
    }

    @Override
    public String toString() {
        return "ContactBean{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", photoThumbUri='" + photoThumbUri + '\'' +
                ", sortKey='" + sortKey + '\'' +
                '}';
    }
}
