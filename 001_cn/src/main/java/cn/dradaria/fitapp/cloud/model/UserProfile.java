/*
 * User body and wear settings: birthday, height and weight as strings, with gender and wear_hand
 * as int codes.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
	private static final long serialVersionUID = -2867442272583778322L;
	private String birthday;
	/**
	 * gender and wear_hand start at -1, so an unset value differs from 0; the string fields start
	 * as null instead.
	 */
	private int gender = -1;
	private String height;
	private int wear_hand = -1;
	private String weight;

	public String getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}

	public String getHeight() {
		return height;
	}

	public int getWear_hand() {
		return wear_hand;
	}

	public String getWeight() {
		return weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWear_hand(int wear_hand) {
		this.wear_hand = wear_hand;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
