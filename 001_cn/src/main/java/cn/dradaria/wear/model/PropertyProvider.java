/*
 * Contract for nodes that supply the JSON properties their children inherit.
 */
package cn.dradaria.wear.model;

import org.json.JSONObject;

public interface PropertyProvider {
	public JSONObject generateHeritedProperty();
}
