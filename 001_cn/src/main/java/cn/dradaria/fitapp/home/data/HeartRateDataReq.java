/*
 * Plain holder for a heart-rate request: a start time, an end time and a heartRateSize count. The
 * setters store values unchecked, so nothing here ensures endTime is not before startTime.
 */
package cn.dradaria.fitapp.home.data;

public class HeartRateDataReq {
    private long startTime;
    private long endTime;
    private int heartRateSize;

    public long getStartTime() {
        return startTime;
    }

    public void setHeartRateSize(int heartRateSize) {
        this.heartRateSize = heartRateSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getHeartRateSize() {
        return heartRateSize;
    }

    @Override
    public String toString() {
        // Labels use lowercase names such as heart_rate_size instead of the field names.
        return "HeartRateDataReq{" +
                "starttime=" + startTime +
                ", endtime=" + endTime +
                ", heart_rate_size=" + heartRateSize +
                '}';
    }

}
