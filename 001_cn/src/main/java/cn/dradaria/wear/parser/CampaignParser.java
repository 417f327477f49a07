/*
 * Maps the "Data" object to a single CampaignNode using ResponseParser.parseCampaign. The result
 * is null unless Data was an object.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.CampaignNode;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignParser extends BaseParser {
    private CampaignNode banner;

    @Override
    public Object getResult() {
        return banner;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            banner = ResponseParser.parseCampaign(dataObject);
        }
    }

}
