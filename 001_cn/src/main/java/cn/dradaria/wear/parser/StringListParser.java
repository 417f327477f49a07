/*
 * Reads a JSON array of strings into a list; a null array gives an empty list instead of null.
 */
package cn.dradaria.wear.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StringListParser extends ListParser {

    private List<String> strings;

    @Override
    public Object getResult() {
        return strings;
    }

    @Override
    protected void parseArray(JSONArray array) throws JSONException {
        strings = new ArrayList<String>();
        if(array != null) {
            String item;
            for(int i = 0, count = array.length(); i < count; ++i) {
                // getString converts values that are not strings into text; for example, the
                // number 5 becomes "5".
                item = array.getString(i);
                strings.add(item);
            }
        }
    }
}
