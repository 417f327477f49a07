/*
 * Room entity for a session record that adds descriptive text, type, status and time-string
 * columns to the fields inherited from Record. Its user id lives in its own userId2 column:
 * getUserId and setUserId are overridden to use it, so Record.isCurrentUser compares userId2 with
 * the signed-in user. Start and end times are kept as plain strings and are not parsed or checked
 * here.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;

/**
 * The primary key is the timestamp inherited from Record, so two sessions with equal timestamps
 * map to the same row key.
 */
@Entity
public class SessionRecord extends Record {

    @ColumnInfo
    private String title;
    @ColumnInfo
    private String description;

    @ColumnInfo
    private String address;

    /**
     * Type and status are stored as bare ints with no range checks in this class.
     */
    @ColumnInfo
    private int type;

    @ColumnInfo
    private String startTime;

    @ColumnInfo
    private String endTime;
    @ColumnInfo
    private String location;
    @ColumnInfo
    private int status;
    @ColumnInfo
    private String remark;
    @ColumnInfo
    private String label;

    @ColumnInfo
    private String category;

    @ColumnInfo
    private String note;

    @ColumnInfo
    private String source;

    @ColumnInfo
    private String extra;

    // Own user id column, used instead of the inherited one
    @ColumnInfo
    private String userId2;

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;

    }

    /**
     * Reads userId2 rather than the inherited userId field, so any value placed directly in that
     * protected field is not seen through this getter.
     */
    @Override
    public String getUserId() {
        return userId2;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRemark() {
        return remark;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Writes only userId2 and leaves the inherited userId field as it was; keep this paired with
     * getUserId so a value that is set reads back.
     */
    @Override
    public void setUserId(String userId) {
        this.userId2 = userId;
    }


    public String getCategory() {
        return category;
    }


    public void setNote(String note) {
        this.note = note;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNote() {
        return note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSource() {
        return source;
    }

    public String getExtra() {
        return extra;
    }
}
