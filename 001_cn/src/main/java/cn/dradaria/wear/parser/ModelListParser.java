/*
 * Turns a JSON array of comments into a PagedModel. Its total count is the number of parsed
 * elements, and the same list is set as both the current list and the cache list.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.Comment;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ModelListParser extends ListParser {

    /**
     * Declared protected, so subclasses in or outside this package can read it.
     */
    protected PagedModel<Comment> comments;

    @Override
    public Object getResult() {
        return comments;
    }

    @Override
    protected void parseArray(JSONArray data) throws JSONException {
        // A null array leaves comments unset, so getResult returns null.
        if(data != null) {
            comments = new PagedModel<Comment>();
            List<Comment> commentList = new ArrayList<Comment>();
            for (int i = 0, count = data.length(); i < count; ++i) {
                // Elements are not filtered; an element that is not an object reaches parseComment
                // as null.
                Comment model = ResponseParser.parseComment(data.optJSONObject(i));
                commentList.add(model);
            }
            // The count comes from this array, not from the inherited total. For example, three
            // elements give a total count of 3.
            comments.setTotalCount(commentList.size());
            comments.setList(commentList);
            comments.setCacheList(commentList);
        }
    }
}
