/*
 * Month-level sleep summary with int totals for sleep, awake, deep and light and one
 * SleepDayDetail for each day in detail; SleepReportData carries it as its sleep payload.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;
import java.util.List;

public class SleepMonthData implements Serializable {
	private static final long serialVersionUID = 1460614771781262924L;

	private int sleep;
	private int awake;
	private int deep;
	private int light;

	private List<SleepDayDetail> detail;

	public int getAwake() {
		return awake;
	}

	public int getDeep() {
		return deep;
	}

	public List<SleepDayDetail> getDetail() {
		return detail;
	}

	public int getLight() {
		return light;
	}

	public int getSleep() {
		return sleep;
	}

	public void setAwake(int awake) {
		this.awake = awake;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public void setDetail(List<SleepDayDetail> detail) {
		this.detail = detail;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	@Override
	public String toString() {
		// Printing detail uses the list's toString, which calls SleepDayDetail.toString for each
		// day, so one month printout also writes one debug log line per day; the label reads
		// SleepCloudMonthData.
		return "SleepCloudMonthData{" + "sleep=" + sleep + ", awake=" + awake
				+ ", deep=" + deep + ", light=" + light + ", detail=" + detail
				+ '}';
	}

}
