/*
 * Base for parsers whose Data is an array. It makes parseArray abstract and adds a generic items
 * field that some subclasses keep their result in.
 */
package cn.dradaria.wear.parser;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ListParser<T> extends BaseParser {
    protected T items;

    @Override
    protected abstract void parseArray(final JSONArray pArray) throws JSONException;
}
