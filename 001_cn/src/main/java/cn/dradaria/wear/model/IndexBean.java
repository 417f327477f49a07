/*
 * Holds one int value with a plain getter and setter.
 */
package cn.dradaria.wear.model;

public class IndexBean {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
