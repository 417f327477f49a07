package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * Step total of one day (or month) of a report: key is the date, value the steps.
 */
public class StepDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private int value;

	public String getKey() {
		return key;
	}
	public int getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(int value) {
		this.value = value;
	}
    /**
     * Prints as [key,value], the token SportDetailConverter reads back.
     */
    public String toString() {
        return "[" + key + ',' + value + ']';
    }
}
