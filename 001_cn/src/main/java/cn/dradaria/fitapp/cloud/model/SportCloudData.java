/*
 * Sport totals for one report: step_count, distance as a float, calorie as an int and a list of
 * StepDetail entries.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;
import java.util.List;

public class SportCloudData implements Serializable {
	private static final long serialVersionUID = 2550771347971502664L;
	/**
	 * If these objects pass through Gson with its default naming, the snake_case field names are
	 * the JSON keys, so renaming a field changes the JSON form.
	 */
	private int step_count;
	private float distance;
	private int calorie;

	private List<StepDetail> step_count_detail;

	public int getCalorie() {
		return calorie;
	}

	public float getDistance() {
		return distance;
	}

	public int getStep_count() {
		return step_count;
	}

	public List<StepDetail> getStep_count_detail() {
		return step_count_detail;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setStep_count(int step_count) {
		this.step_count = step_count;
	}

	public void setStep_count_detail(List<StepDetail> step_count_detail) {
		this.step_count_detail = step_count_detail;
	}

}
