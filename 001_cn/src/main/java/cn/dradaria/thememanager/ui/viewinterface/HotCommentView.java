package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Comment;

import java.util.List;

/**
 * Shows or clears a list of comments on top of BaseView.
 */
public interface HotCommentView extends BaseView {

    void setItems(List<Comment> comments);

    void showNoData();
}
