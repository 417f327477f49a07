/*
 * Abstract base for records keyed by a timestamp that carry device and user ids plus an upload
 * flag; subclasses may override the user-id accessors, and isCurrentUser compares through them
 * against UserCenterMgr's signed-in id.
 */
package cn.dradaria.fitapp.home.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

import java.util.Comparator;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;

public abstract class Record {

    /**
     * Sorts ascending by timestamp with null records first: two nulls compare equal and a null
     * left returns -1; for timestamps 5 and 9 the result is negative.
     */
    public static final Comparator<Record> TIME_ORDER = (left, right) -> {
        if (left == null && right == null) return 0;
        if (right == null) return 1;
        if (left == null) return -1;

        return Long.compare(left.timestamp, right.timestamp);
    };

    protected static final String dataKey = ColumnDef.forId(6).getName();
    protected static final String dataKeyAlt = ColumnDef.forId(7).getName();

    @ColumnInfo
    @PrimaryKey
    protected long timestamp;

    @ColumnInfo
    protected String deviceId;

    @ColumnInfo
    protected String userId;

    protected boolean uploaded;

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getUserId() {
        return userId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    /**
     * False when either id is null; the overridable getUserId() decides which stored id is
     * compared.
     */
    public boolean isCurrentUser() {
        return UserCenterMgr.getUserId() != null && getUserId() != null && UserCenterMgr.getUserId().equals(getUserId());
    }
}
