/*
 * Holds one marquee entry, persisted by MarqueeDaoImpl and exchanged as JSON through readJson and
 * toJson. Only id, content and color cross the JSON boundary. userId, uploaded and status are set
 * through setters, and checkStatus stays in memory only.
 */
package cn.dradaria.fitapp.home.settings.marquee.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class MarqueeData implements Cloneable {
    @PrimaryKey
    @ColumnInfo
    private long marqueeId;
    @ColumnInfo
    private String userId;
    private boolean uploaded;
    private String content;
    private int color;

    public String getContent() {
        return content;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMarqueeId(long marqueeId) {
        this.marqueeId = marqueeId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A null argument leaves the object unchanged. Missing keys fall back to the org.json
     * defaults, so {"id":5} yields marqueeId 5, content "" and color 0. userId, uploaded and
     * status are not touched.
     */
    public void readJson(JSONObject json) {
        if (json == null) {
            return;
        }

        this.marqueeId = json.optInt("id");
        this.content = json.optString("content");
        this.color = json.optInt("color");
    }

    // UI selection state only, not stored in the database
    @Ignore
    private boolean checkStatus = false;

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getColor() {
        return this.color;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Defaults to 0 for new objects; the DAO queries treat status 2 apart from every other value.
     */
    private int status = 0;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so clone and copy return the same result.
        return this.copy();
    }

    public boolean isCheckStatus() {
        return this.checkStatus;
    }

    public long getMarqueeId() {
        return this.marqueeId;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isUploaded() {
        return this.uploaded;
    }

    /**
     * Copies field by field via Object.clone. Every field is a primitive or an immutable String,
     * so changing the copy never alters the original.
     */
    public MarqueeData copy() throws CloneNotSupportedException {
        return (MarqueeData) super.clone();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Uses the same keys that readJson reads; userId, uploaded, status and checkStatus are
        // left out.
        json.put("id", this.marqueeId);
        json.put("content", this.content);
        json.put("color", this.color);
        return json;
    }

    @Override
    public String toString() {
        return "MarqueeData{" +
                "marqueeId=" + this.marqueeId +
                ", userId='" + this.userId + '\'' +
                ", uploaded=" + this.uploaded +
                ", content='" + this.content + '\'' +
                ", color=" + this.color +
                ", status=" + this.status +
                ", checkStatus=" + this.checkStatus +
                '}';
    }
}
