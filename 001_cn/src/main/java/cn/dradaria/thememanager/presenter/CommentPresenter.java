/*
 * Pages through the comments on one resource and keeps the shown list in memory. loadFirstPage
 * resets to page 1 and loadNextPage moves one page forward; both query with the current user name
 * and the resource's ids and variety type. Replies come back over EventBus to separate first-page
 * and more-page subscribers. The first-page handler replaces the list and the more handler appends
 * to it, and both hand the same list object to the view. An empty or failed next page steps the
 * page number back, so the same page is asked for again.
 */
package cn.dradaria.thememanager.presenter;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.CommentCollection;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.ui.viewinterface.ReloadView;
import cn.dradaria.thememanager.util.Preconditions;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 评论列表
 */
public class CommentPresenter implements Presenter {

    private static final String TAG = "CommentPresenter";

    private ReloadView view;

    private CommentableResource resource;

    /**
     * Owned by this presenter and reused across pages; the view is given this same instance each
     * time.
     */
    private List<Comment> comments;

    private int page = 1;

    private int pageSize = 10;

    public CommentPresenter(ReloadView view, CommentableResource commentableResource) {
        this.view = view;
        resource = Preconditions.requireNonNull(commentableResource);
        comments = new ArrayList<>();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(CommentPresenter.this);
        // Registering also cancels any request still tagged with TAG + toString(), the tag both
        // load methods pass, so a presenter that registers again drops the requests this same
        // instance sent earlier.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(CommentPresenter.this);
    }

    public void loadFirstPage() {
        view.showLoading();
        page = 1;
        CommentCollection.queryCommentList(AccountManager.getInstance().getUserName(), resource
                .getResId(), resource.getResItemId(), resource.getVarietyType(), page, pageSize, "queryCommentList" + toString(), TAG + toString());
    }

    public void loadNextPage() {
        String number = AccountManager.getInstance().getUserName();
        // The page number advances before the request is sent, and the more handlers roll it back
        // if that page brings nothing or fails.
        page = page + 1;
        CommentCollection.queryCommentList(number, resource
                .getResId(), resource.getResItemId(), resource.getVarietyType(), page, pageSize, "queryCommentListMore" + toString(), TAG + toString());
    }

    /*************************************************************
     * 评论
     *************************************************************/

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryCommentList")
    public void onQueryCommentListComplete(CommentCollection bean) {
        ThemeLog.debug(TAG, "onQueryCommentListSuccess");
        // An empty first page leaves the previous comments list untouched and only tells the view
        // there are no comments.
        if (null == bean || bean.getCommentBeans().isEmpty()) {
            ThemeLog.infoAlways(TAG, "onQueryCommentListComplete  Collection is invalid");
            view.showNoComments();
            return;
        }
        view.hideLoading();

        comments.clear();
        comments.addAll(bean.getCommentBeans());
        view.showComments(comments);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryCommentList")
    public void onQueryCommentListError(ResultCode code) {
        ThemeLog.warnAlways(TAG, "onQueryCommentListError Error " + code.getValue());
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryCommentListMore")
    public void onQueryCommentListMoreComplete(CommentCollection bean) {
        ThemeLog.debug(TAG, "onQueryCommentListMoreComplete");
        if (null == bean || bean.getCommentBeans().isEmpty()) {
            ThemeLog.infoAlways(TAG, "onQueryCommentListMoreComplete  Collection is invalid");
            // Undoes the advance made by loadNextPage, floored at 1: if page 3 came back empty the
            // value returns to 2, so the next call asks for page 3 again.
            page = Math.max(1, page - 1);
            view.showNoMoreComments();
            return;
        }
        view.showContent();
        comments.addAll(bean.getCommentBeans());
        view.showComments(comments);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryCommentListMore")
    public void onQueryCommentListMoreError(ResultCode code) {
        ThemeLog.warnAlways(TAG, "onQueryCommentListMoreError Error " + code.getValue());
        // Same rollback as for an empty page, so a retry repeats the page that failed.
        page = Math.max(1, page - 1);
        view.showLoadMoreError();
    }
}
