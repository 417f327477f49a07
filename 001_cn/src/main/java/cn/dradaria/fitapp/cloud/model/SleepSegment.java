/*
 * One typed sleep span with start and end times in ms. toString gives [type,st,et]: type 2, st
 * 1000 and et 5000 print as [2,1000,5000], and SleepDayDetail.toString appends these forms after
 * its # marker.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class SleepSegment implements Serializable{
	
	private static final long serialVersionUID = -3712035798247586305L;
	
	private int type;
	private long st; //起始时间,单位为ms
	private long et; //结束时间，单位为ms
	
	public long getEt() {
		return et;
	}
	public long getSt() {
		return st;
	}
	public int getType() {
		return type;
	}
	public void setEt(long et) {
		this.et = et;
	}
	public void setSt(long st) {
		this.st = st;
	}
	public void setType(int type) {
		this.type = type;
	}
    public String toString() {
        return "[" + type + ',' + st + ',' + et + ']';
    }
}
