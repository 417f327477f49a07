/*
 * Reads SoftVOList into a PagedModel of ScoreZone, keeping the records that report themselves
 * visible. The whole object is then passed to ResponseParser.cacheAdResponse.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.ScoreZone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftListParser extends BaseParser {

    private PagedModel<ScoreZone> softList;

    @Override
    public Object getResult() {
        return softList;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        // Created before the null check, so the result is not null after parsing, though its list
        // stays unset when SoftVOList is missing.
        softList = new PagedModel<ScoreZone>();
        if (data != null) {
            JSONArray list = data.optJSONArray("SoftVOList");
            if (list != null) {
                JSONObject item;
                ScoreZone model;
                List<ScoreZone> array = new ArrayList<ScoreZone>();

                for (int i = 0; i < list.length(); i++) {
                    item = list.optJSONObject(i);
                    model = ResponseParser.parseSoftRecord(item);
                    // Records where isVisible is false are dropped; three records with one hidden
                    // give a list of two.
                    if(model.isVisible()) {
                        array.add(model);
                    }
                }
                softList.setList(array);
            }
            // Ad caching runs even when SoftVOList is absent.
            ResponseParser.cacheAdResponse(data);
        }
    }
}
