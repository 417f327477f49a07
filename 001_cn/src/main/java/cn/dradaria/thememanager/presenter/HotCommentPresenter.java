/*
 * Shows the first page of comments on one resource, at most three items, and keeps it current
 * after new comments are posted. loadComments empties the local list, shows loading and queries
 * page 1 for the current user, with the result returning on the event bus under
 * "queryCommentList". The first non-empty result fills the view, an empty one shows no data only
 * if nothing is listed yet, and an error shows the empty view. A publishComment event, such as the
 * one AddCommentPresenter triggers, starts a fresh load, and hot-comment results, success or
 * error, are always followed by a regular load.
 */
package cn.dradaria.thememanager.presenter;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.CommentCollection;
import cn.dradaria.thememanager.model.data.CommentResult;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.ui.viewinterface.HotCommentView;
import cn.dradaria.thememanager.util.Preconditions;
import cn.dradaria.thememanager.util.ThemeLog;

public class HotCommentPresenter implements Presenter {

    private static final String TAG = "HotCommentPresenter";
    private HotCommentView view;
    private CommentableResource resource;
    /**
     * Shared between the handlers: its emptiness decides whether a query result is accepted, and
     * loadComments resets it.
     */
    private List<Comment> comments;
    /**
     * pageIndex and pageSize never change here, so every query asks for page 1 with 3 items.
     */
    private int pageIndex = 1;
    private int pageSize = 3;

    public HotCommentPresenter(HotCommentView view,
            CommentableResource resource) {
        super();
        this.view = view;
        this.resource = Preconditions.requireNonNull(resource);
        this.comments = new ArrayList<Comment>();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Cancels requests keyed by TAG plus toString, the same key loadComments passes.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }
    
    public void loadComments(){
        view.showLoading();
        comments.clear();
        CommentCollection.queryCommentList(AccountManager.getInstance().getUserName(), 
            resource.getResId(), resource.getResItemId(), resource.getVarietyType(),
            pageIndex, pageSize,
            "queryCommentList" + toString(),
            TAG + toString());
    }

    @Subscriber(tag = "publishComment", mode = ThreadMode.MAIN)
    public void onPublishCommentComplete(CommentResult result) {
        ThemeLog.debug("IWebDataModel", "onPublishCommentComplete");
        loadComments();
    }
    
    @Subscriber(tag = "queryCommentList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryCommentListComplete(CommentCollection collection){
        ThemeLog.debug(TAG, "onQueryCommentListSuccess");
        // A null collection and an empty bean list both count as no result.
        if (collection == null || collection.getCommentBeans().isEmpty()) {
            ThemeLog.infoAlways(TAG, "onQueryCommentListComplete  Collection is invalid");
            if (comments.isEmpty()) {
                view.showNoData();
            }
            return;
        }
        
        // Only the first page of results is shown
        if (comments.isEmpty()) {
            view.hideLoading();
            comments.addAll(collection.getCommentBeans());
            view.setItems(comments);
        }
    }
    
    @Subscriber(tag = "queryCommentList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryCommentListError(ResultCode errorCode){
        ThemeLog.warnAlways(TAG, "onQueryCommentListError Error " + errorCode.getValue());
        view.showEmpty();
    }

    @Subscriber(tag = "queryHotCommentList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryHotCommentListComplete(CommentCollection collection) {
        ThemeLog.debug(TAG, "onQueryHotCommentListComplete");
        if (collection != null && !collection.getCommentBeans().isEmpty()) {
            view.hideLoading();
            // The hot comments are added and shown before loadComments runs; loadComments then
            // clears the list, so the next queryCommentList result replaces them, or an empty one
            // shows no data.
            comments.addAll(collection.getCommentBeans());
            view.setItems(comments);
        }
        loadComments();
    }
    
    @Subscriber(tag = "queryHotCommentList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryHotCommentListError(ResultCode errorCode) {
        ThemeLog.warnAlways(TAG, "onQueryHotCommentListError Error " + errorCode.getValue());
        loadComments();
    }
}
