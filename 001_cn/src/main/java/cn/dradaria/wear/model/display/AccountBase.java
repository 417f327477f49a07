/*
 * Plain holder of an account's public name and description.
 */
package cn.dradaria.wear.model.display;

public class AccountBase {
	public String name;
	public String description;
}
