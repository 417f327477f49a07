package cn.dradaria.wear.parser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A page of a version's comments: the comments as ModelListParser reads them, with the reply's
 * Total as the count of all pages.
 */
public class CommentListParser extends ModelListParser {

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        super.parseArray(data);
        if (comments != null && total >= 0) {
            comments.setTotalCount(total);
        }
    }
}
