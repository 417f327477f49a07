/*
 * Resolves the settings store by returning AppConfig.getInstance() on each call.
 */
package cn.dradaria.wear.model;

public class ModelProvider {

	public static SettingsStore getInstance() {
		return AppConfig.getInstance();
	}

}
