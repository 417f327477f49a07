/*
 * Holds one day of sleep: a date string, the day's sleep start and end in ms, four long totals
 * (sleep, awake, deep and light) and a list of SleepSegment spans. It is the element type of
 * SleepMonthData's detail list, and its toString both builds a bracketed summary and logs it.
 */
package cn.dradaria.fitapp.cloud.model;

import cn.dradaria.fitapp.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

public class SleepDayDetail implements Serializable {
	private static final long serialVersionUID = 8520973269936359272L;
	private static final String TAG = "SleepDayDetail";
	/**
	 * st and et start at this value, so -1 reads as not set unless a setter stores it; the four
	 * totals have no such marker and default to 0.
	 */
	private static final long NO_VALUE  = -1;
	private String date; // 日期

	private long st = NO_VALUE; // 该天睡眠起始时间，单位为ms
	private long et = NO_VALUE; // 该天睡眠结束时间，单位为ms

	private long sleep;
	private long awake;
	private long deep;
	private long light;

	private List<SleepSegment> detail;

	public long getAwake() {
		return awake;
	}

	public String getDate() {
		return date;
	}

	public long getDeep() {
		return deep;
	}

	public List<SleepSegment> getDetail() {
		return detail;
	}

	public long getEt() {
		return et;
	}

	public long getLight() {
		return light;
	}

	public long getSleep() {
		return sleep;
	}

	public long getSt() {
		return st;
	}

	public void setAwake(long awake) {
		this.awake = awake;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDeep(long deep) {
		this.deep = deep;
	}

	public void setDetail(List<SleepSegment> detail) {
		this.detail = detail;
	}

	public void setEt(long et) {
		this.et = et;
	}

	public void setLight(long light) {
		this.light = light;
	}

	public void setSleep(long sleep) {
		this.sleep = sleep;
	}

	public void setSt(long st) {
		this.st = st;
	}

	@Override
	public String toString() {
		// With detail null or empty, detailStr stays empty, so a fresh object prints
		// [null,-1,-1,0,0,0,0,].
		String detailStr = "";
		if (detail != null && detail.size() != 0) {
			for (int i = 0; i < detail.size(); i++) {

			}

			StringBuilder builder = new StringBuilder();
			builder.append("#");
			for (SleepSegment sleepDetail : detail) {
				builder.append(sleepDetail);
				builder.append("&");
				builder.deleteCharAt(builder.length() - 1);
			}
			detailStr = builder.toString();
		}
		String result = "[" + date + "," + st + "," + et + "," + sleep + ","
				+ awake + "," + deep + "," + light + "," + detailStr + "]";
		// Every toString call writes a debug log line, including when a SleepMonthData or a list
		// prints its days.
		LogUtils.debug(TAG, "toStr " + result);
		return result;
	}

}
