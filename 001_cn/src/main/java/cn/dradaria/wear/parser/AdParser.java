/*
 * Maps the response's "Data" object to one GiftItem via ResponseParser.parseGift. The result stays
 * null unless Data was an object.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.GiftItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AdParser extends BaseParser {
    private GiftItem ad;

    @Override
    public Object getResult() {
        return ad;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            ad = ResponseParser.parseGift(dataObject);
        }
    }

}
