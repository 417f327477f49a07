package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Comment;

import java.util.List;

/**
 * Comment list with its empty, no-more and load-more-error states on top of loading.
 */
public interface ReloadView extends BaseView {

    void showComments(List<Comment> commentList);

    /** The first page is empty: no comment yet. */
    void showNoComments();

    /** A later page came back, before its comments are appended. */
    void showContent();

    /** A later page is empty: no more comments. */
    void showNoMoreComments();

    void showLoadMoreError();
}
