/*
 * Turns a user's star rating and text into a comment on one resource and posts it to the server,
 * showing a loading state on the view meanwhile. publishComment copies the resource's identifying
 * fields into a Comment and starts the request. The outcome comes back on the event bus under the
 * "publishComment" tag, so register must run before publishing for either handler to fire. A
 * success hides the loading indicator, while a ResultCode error switches the view to its empty
 * state. unregister detaches from the bus and cancels any request still in flight.
 */
package cn.dradaria.thememanager.presenter;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.CommentResult;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.ui.viewinterface.PlainView;
import cn.dradaria.thememanager.util.Preconditions;
import cn.dradaria.thememanager.util.ThemeLog;

public class AddCommentPresenter implements Presenter {

    private PlainView view;
    private CommentableResource resource;
    
    public AddCommentPresenter(PlainView view, CommentableResource resource) {
        super();
        this.view = view;
        // The resource is checked here because publishComment reads it with no null check; the
        // view is stored as given.
        this.resource = Preconditions.requireNonNull(resource);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void publishComment(int stars, String content){
        view.showLoading();
        // The comment is attributed to the user name the account reports at publish time, not when
        // the presenter was built.
        String userId = AccountManager.getInstance().getUserName();
        Comment comment = new Comment();
        comment.setResId(resource.getResId())
        .setResName(resource.getResName())
        .setResItemId(resource.getResItemId())
        .setVarietyType(resource.getVarietyType())
        .setVersionCode(resource.getVersionCode())
        .setVersionName(resource.getVersionName())
        .setStars(stars)
        .setContent(content);
        // The tag "publishComment" routes the outcome to the subscribers below and to any other
        // registered listener on that tag. The last argument is the cancel key, which unregister
        // rebuilds, so the two strings must stay identical.
        CommentResult.postComment(userId, comment, "publishComment", "AddCommentPresenter" + toString());
    }
    
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest("AddCommentPresenter" + toString());
    }
    
    @Subscriber(tag = "publishComment", mode = ThreadMode.MAIN)
    public void onPublishCommentComplete(CommentResult result){
        ThemeLog.debug("AddCommentPresenter", "onPublishCommentComplete");
        view.hideLoading();
    }

    @Subscriber(tag = "publishComment", mode = ThreadMode.MAIN)
    public void onPublishCommentError(ResultCode errorCode){
        ThemeLog.infoAlways("AddCommentPresenter", "onPublishCommentError ErrorCode: " + errorCode.getValue());
        view.showEmpty();
    }
}
