package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * One synced health record: id, time, status, version, content and source.
 */
public class HealthDataItem implements Serializable {
    private static final long serialVersionUID = 1085205050448049119L;
    private String data_id;
    private String attack_time;
    /**
     * Status, ver and from are ints that read as 0 when unset, so 0 cannot be told apart from
     * missing.
     */
    private int status;
    private int ver;
    /**
     * The payload is an opaque string, stored here as given and never parsed.
     */
    private String content;
    private int from;
    public String getAttack_time() {
        return attack_time;
    }
    public String getContent() {
        return content;
    }
    public String getData_id() {
        return data_id;
    }
    public int getFrom() {
        return from;
    }
    public int getStatus() {
        return status;
    }
    public int getVer() {
        return ver;
    }
    public void setAttack_time(String attackTime) {
        this.attack_time = attackTime;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setData_id(String dataId) {
        this.data_id = dataId;
    }
    public void setFrom(int from) {
        this.from = from;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setVer(int ver) {
        this.ver = ver;
    }
}
