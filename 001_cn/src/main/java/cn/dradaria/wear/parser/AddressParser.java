/*
 * Converts the "Data" object into a Comment through ResponseParser.parseComment. parse only calls
 * this hook with a non-null JSONObject.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.Comment;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser extends BaseParser {
    private Comment address;

    @Override
    public Object getResult() {
        return address;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        address = ResponseParser.parseComment(dataObject);
    }

}
