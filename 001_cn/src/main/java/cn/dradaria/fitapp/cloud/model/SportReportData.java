/*
 * Sport counterpart of SleepReportData: an int date and type around one SportCloudData, with the
 * same four type constants numbered 1 to 4.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class SportReportData implements Serializable {
	public static final int DAILY_TYPE = 1;
	public static final int WEEK_TYPE = 2;
	public static final int MONTH_TYPE = 3;
	public static final int YEART_TYPE = 4;
	private static final long serialVersionUID = -8896997161689847339L;

	private int date;
	private int type;
	/**
	 * sport stays null until setSport is called, and toString then prints sport=null.
	 */
	private SportCloudData sport;

	public int getDate() {
		return date;
	}

	public SportCloudData getSport() {
		return sport;
	}

	public int getType() {
		return type;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setSport(SportCloudData sport) {
		this.sport = sport;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// SportCloudData does not override toString, so sport prints in the default Object form.
		return "SportReportData{" + "date='" + date + '\'' + ", type=" + type
				+ ", sport=" + sport + '}';
	}

}
