/*
 * Turns the "Data" object into a single BeautyNode via ResponseParser.parseEvaluate. This is the
 * same converter SectionListParser applies to each array element.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.BeautyNode;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionParser extends BaseParser {
    private BeautyNode section;

    @Override
    public Object getResult() {
        return section;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            section = ResponseParser.parseEvaluate(dataObject);
        }
    }

}
