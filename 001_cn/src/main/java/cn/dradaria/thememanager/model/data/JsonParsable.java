/*
 * Contract for models that fill themselves from a JSON string, signalling failure with
 * ThemeException.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.util.ThemeException;

public interface JsonParsable {

	void parse(String jsonData) throws ThemeException;

}
