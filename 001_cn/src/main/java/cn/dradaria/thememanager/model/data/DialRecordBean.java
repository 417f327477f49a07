/*
 * Plain holder for one record's kind, name, timestamp and path. DialRecordListBean gets its list
 * of these from ParseUtil.parseEventCursor, and no field is checked or derived here.
 */
package cn.dradaria.thememanager.model.data;

public class DialRecordBean {
    private int kind;
    private String name;
    private long timestamp;
    private String path;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
