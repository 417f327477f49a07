/*
 * Loads a single comment for display and submits a new comment for an installed app. Both paths
 * share one local Comment that is created when first needed. Submission checks the network, fills
 * the comment from the installed package's version, checks stars and text, and then submits. A
 * successful submission posts the returned Comment under comment_result, the tag that
 * CommentListPresenter.addComment listens on to reload its list.
 */
package cn.dradaria.wear.presenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.model.Comment;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.NoticeView;

import org.simple.eventbus.EventBus;

public class CommentPresenter extends BasePresenter {
    private NoticeView view;
    private Comment comment;
    /**
     * On error the description is shown and false is posted under comment_result. On success
     * progress is hidden and a non-null result is posted as a Comment; a result of any other type
     * throws ClassCastException.
     */
    private ApiCallback callback = new ApiCallback() {
        @Override
        public void onError(AppException e, String s) {
            view.showMessage(e.getDescription());
            EventBus.getDefault().post(false, "comment_result");
        }

        @Override
        public void onSuccess(Object obj, String s) {
            view.hideProgress();
            if (obj != null) {
                Comment c = (Comment) obj;
                EventBus.getDefault().post(c, "comment_result");
            }
        }
    };

    public CommentPresenter(NoticeView view) {
        this.view = view;
    }

    /**
     * Rejects zero stars and empty or whitespace-only text, such as "  ", with a toast before the
     * notice is hidden and the comment submitted. An app that is not installed only gets the
     * install-first toast.
     */
    private void checkAndSubmit(boolean installed) {
        if (installed) {
            if (comment.getStar() == 0) {
                ToastUtils.showToast(R.string.no_stars_select, Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(comment.getContent()) || TextUtils.isEmpty(comment.getContent().trim())) {
                ToastUtils.showToast(R.string.no_input, Toast.LENGTH_SHORT);
                return;
            }
            view.setNoticeVisible(false);
            comment.submit(callback);
        } else {
            ToastUtils.showToast(R.string.comment_after_install, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fetches the comment by id and shows its uid, stars and text in the notice; errors are only
     * logged.
     */
    public void loadComment(final int commentId) {
        if (comment == null) {
            comment = Comment.createLocal();
        }
        comment.requestById(commentId, new ApiCallback<Comment>() {
            @Override
            public void onSuccess(Comment comment, String s) {
                NeoStoreLog.debugWithTag("CommentPresenter", "onSuccess, data:");
                if (comment != null && comment instanceof Comment){
                    view.showNotice(commentId, comment.getUid(), comment.getStar(), comment.getContent());
                }
            }

            @Override
            public void onError(AppException e, String s) {
                NeoStoreLog.debugWithTag("CommentPresenter", "onError, exception:" + e);
            }
        });
    }

    /**
     * With no network, a toast shows and nothing on the comment changes. The package must be
     * installed: its version code and name are copied onto the comment, and a
     * NameNotFoundException leads to the not-installed toast.
     */
    public void submitComment(int softItemId, String packageName, String atmosphrere, int stars) {
        if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_SHORT);
            return;
        }

        if (comment == null) {
            comment = Comment.createLocal();
        }
        comment.setSoftItemId(softItemId);
        comment.setStar(stars);
        comment.setContent(atmosphrere);
        try {
            PackageInfo packageInfo = AppContext.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                comment.setVersionCode(packageInfo.versionCode);
                comment.setVersionName(packageInfo.versionName);
                checkAndSubmit(true);
            } else {
                checkAndSubmit(false);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            checkAndSubmit(false);
        }
    }
}
