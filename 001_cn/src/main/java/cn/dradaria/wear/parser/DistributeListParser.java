/*
 * Reads a JSON array of distribution records into InstallTask objects that carry an app id and a
 * distribute type. The list is returned by both getResult and getDistributes.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.InstallTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributeListParser extends ListParser<List<InstallTask>> {

    @Override
    public Object getResult() {
        return getDistributes();
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        // items is created inside the check, so a null array leaves the inherited items as it was.
        if(data != null) {
            items = new ArrayList<InstallTask>();
            InstallTask model;
            JSONObject item;

            int count = data.length();
            for (int i = 0; i < count; i++) {
                item = data.optJSONObject(i);
                // Elements that are not objects are skipped rather than added as null.
                if(item != null) {
                    model = new InstallTask();

                    // optInt returns 0 for missing or non-numeric fields. For example,
                    // {"SoftId":12} gives app id 12 and distribute type 0.
                    int softId = item.optInt("SoftId");
                    int distributeType = item.optInt("DistributeType");
                    model.setAppId(softId);
                    model.setDistributeType(distributeType);

                    items.add(model);
                }
            }
        }
    }


    public List<InstallTask> getDistributes() {
        return items;
    }
}
