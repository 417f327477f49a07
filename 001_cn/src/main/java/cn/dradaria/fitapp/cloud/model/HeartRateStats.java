package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;
import java.util.List;

/**
 * Heart-rate summary figures, all ints, plus a list of DayHeartRateRange details.
 */
public class HeartRateStats implements Serializable {
    private static final long serialVersionUID = 3669549549814093646L;
    /**
     * The resting minimum and maximum are stored apart from the overall min and max.
     */
    private int min_resting;
    private int max_resting;
    private int min;
    private int max;
    /**
     * Any of these ints reads as 0 when unset, and detail stays null.
     */
    private int avg;
    private List<DayHeartRateRange> detail;
    public int getAvg() {
        return avg;
    }
    public List<DayHeartRateRange> getDetail() {
        return detail;
    }
    public int getMax() {
        return max;
    }
    public int getMax_resting() {
        return max_resting;
    }
    public int getMin() {
        return min;
    }
    public int getMin_resting() {
        return min_resting;
    }
    public void setAvg(int avg) {
        this.avg = avg;
    }
    public void setDetail(List<DayHeartRateRange> detail) {
        this.detail = detail;
    }
    public void setMax(int max) {
        this.max = max;
    }
    public void setMax_resting(int maxResting) {
        this.max_resting = maxResting;
    }
    public void setMin(int min) {
        this.min = min;
    }
    public void setMin_resting(int minResting) {
        this.min_resting = minResting;
    }
}
