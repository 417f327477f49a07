/*
 * Converts the "Data" array into a paged list of CampaignNode banners via
 * ResponseParser.parseCampaign. The count is taken from the envelope's "Total".
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BannerListParser extends ListParser {
    private PagedModel<CampaignNode> banners;

    @Override
    public Object getResult() {
        return banners;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {
        // Created on each call. If Data was absent or an object, this method is not reached and
        // banners stays null.
        banners = new PagedModel<>();
        if (dataArray != null) {
            List<CampaignNode> items = new ArrayList<>();

            for (int i = 0, len = dataArray.length(); i < len; i++) {
                CampaignNode item = ResponseParser.parseCampaign(dataArray.optJSONObject(i));
                items.add(item);
            }

            banners.setTotalCount(total);
            banners.setList(items);
        }

    }
}
