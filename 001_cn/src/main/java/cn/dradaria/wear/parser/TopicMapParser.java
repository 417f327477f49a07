/*
 * Parses a "Data" object whose keys each hold an array of apps into a LinkedHashMap under the same
 * keys. Each app is tagged with topicKey and with topicIsDetail set to 1. When no key yields any
 * app, the result is null. parseHeader runs first and caches the ad response.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicMapParser extends BaseParser {
    private LinkedHashMap<String, List<AppItem>> topicMap;
    private String topicKey;

    public TopicMapParser() {

    }

    public TopicMapParser(String topicKey) {
        this.topicKey = topicKey;
    }

    @Override
    public Object getResult() {
        return topicMap;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {

        if (dataObject != null) {
            topicMap = new LinkedHashMap<>();
            boolean notEmpty = false;
            for (final Iterator iterator = dataObject.keys(); iterator.hasNext();) {
                String key = (String) iterator.next();
                // The value is read as text and parsed again. A value that is not array text
                // throws JSONException, which fails the whole parse.
                String value = dataObject.optString(key);

                JSONArray appArray = new JSONArray(value);

                // A key with an empty array is still put in the map, mapped to null rather than to
                // an empty list.
                List<AppItem> apps = null;
                if (appArray.length() > 0) {
                    apps = new ArrayList<>();
                    for (int i = 0, len = appArray.length(); i < len; i++) {

                        AppItem item = ResponseParser.parseSoft(appArray.optJSONObject(i));
                        item.appendProperty(topicKey);
                        item.appendProperty("topicIsDetail", 1);
                        item.requestLayout();
                        apps.add(item);
                    }
                    // Example: {"a":[],"b":[x]} gives the map a→null, b→[x]. {"a":[]} leaves
                    // notEmpty false, so topicMap becomes null.
                    if (!notEmpty) {
                        notEmpty = apps.size() > 0;
                    }
                }

                topicMap.put(key, apps);

            }

            if (!notEmpty) {
                topicMap = null;
            }

        }

    }

    @Override
    protected void parseHeader(final JSONObject pObject) throws JSONException {
        super.parseHeader(pObject);
        ResponseParser.cacheAdResponse(pObject);
    }
}
