package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;
import java.util.List;

/**
 * Sleep summary: total, awake, deep and light values, start and end times, and a list of
 * SleepSegment details.
 */
public class SleepCloudData implements Serializable {
    /**
     * A marker meaning no time was set, used as the starting value of both st and et.
     */
    private final static long NO_VALUE = -1;
    private static final long serialVersionUID = 1460614771781262924L;
    private int sleep;
    /**
     * Starts at -1 and not 0. The no-arg constructor runs this initializer, so st and et keep -1
     * unless something sets them.
     */
    private long st = NO_VALUE;
    private long et = NO_VALUE;
    private int awake;
    private int deep;
    private int light;
    private List<SleepSegment> detail;
    public int getAwake() {
        return awake;
    }
    public int getDeep() {
        return deep;
    }
    public List<SleepSegment> getDetail() {
        return detail;
    }
    public long getEt() {
        return et;
    }
    public int getLight() {
        return light;
    }
    public int getSleep() {
        return sleep;
    }
    public long getSt() {
        return st;
    }
    public void setAwake(int awake) {
        this.awake = awake;
    }
    public void setDeep(int deep) {
        this.deep = deep;
    }
    public void setDetail(List<SleepSegment> detail) {
        this.detail = detail;
    }
    public void setEt(long et) {
        this.et = et;
    }
    public void setLight(int light) {
        this.light = light;
    }
    public void setSleep(int sleep) {
        this.sleep = sleep;
    }
    public void setSt(long st) {
        this.st = st;
    }
    @Override
    public String toString() {
        // The string lists the counts before st and et, which differs from the field order.
        return "SleepCloudData{" +
                "sleep=" + sleep +
                ", awake=" + awake +
                ", deep=" + deep +
                ", light=" + light +
                ", st=" + st +
                ", et=" + et +
                ", detail=" + detail +
                '}';
    }
}
