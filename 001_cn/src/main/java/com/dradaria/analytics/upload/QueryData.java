package com.dradaria.analytics.upload;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored events read for one upload: their row ids and the events as a JSON array.
 */
public class QueryData {
    public List<String> ids = new ArrayList<String>();
    public JSONArray jsonData = new JSONArray();

    public void removeId(String id) {
        int index = ids.indexOf(id);
        if (index >= 0) {
            ids.remove(index);
            jsonData.remove(index);
        }
    }
}
