package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * Heart-rate range of one day (or month) of a report: key is the date.
 */
public class DayHeartRateRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private int min;
	private int max;

	public String getKey() {
		return key;
	}
	public int getMin() {
		return min;
	}
	public int getMax() {
		return max;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public void setMax(int max) {
		this.max = max;
	}
    /**
     * Prints as [key,max,min], the token HeartDetailConverter reads back.
     */
    public String toString() {
        return "[" + key + ',' + max + ',' + min + ']';
    }
}
