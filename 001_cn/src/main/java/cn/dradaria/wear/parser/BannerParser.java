/*
 * Parses a paged comment response into a PageListModel that holds both the page info and a
 * PagedModel of the comments.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.Comment;
import cn.dradaria.wear.model.PageListModel;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.PageResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser extends BaseParser {

    private PageListModel banner;

    @Override
    public Object getResult() {
        return banner;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        if(data != null) {
            banner = new PageListModel();
            // The one PageResult is used twice: as the page info on banner and as the source of
            // the comment list.
            PageResult appItem = ResponseParser.parseComments(data);
            PagedModel<Comment> model = new PagedModel<Comment>();

            //设置分页
            banner.setPageInfo(appItem);

            // The same list is set as both the cache list and the current list.
            model.setCacheList(appItem.getList());
            model.setList(appItem.getList());
            // total is not declared in this class; it comes from the parent class, not from this
            // object.
            model.setTotalCount(total);
            banner.setData(model);
        }
    }
}
