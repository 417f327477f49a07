package cn.dradaria.wear.data;

import java.io.Serializable;

public class GiftStatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int endHour;
    private int latelyCashDay;
    private int restCount;
    private int restTime;
    private int startHour;
    private int status;

    /** The GiftCouponStatus ordinal (Status of the reply). */
    public int getCode() {
        return status;
    }

    public void setCode(int code) {
        this.status = code;
    }

    public int getStatus() {
        return status;
    }

    /** Codes left (RestCount). */
    public int getRestNumber() {
        return restCount;
    }

    /** Seconds until more codes come (RestTime). */
    public int getWaitTime() {
        return restTime;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setLatelyCashDay(int latelyCashDay) {
        this.latelyCashDay = latelyCashDay;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
