/*
 * Loads and orders the comment list for one app version. A PageListModel fetches normal comments
 * page by page and reports back through update(), while event-bus subscribers supply hot comments,
 * the app's module info and notices of new comments. Each page is converted to CommentData and
 * appended, hot comments are put at the front once, and the user's own pending comment from the
 * page info is placed by version and time. resetState clears everything and starts again from the
 * first page, and updateState prevents overlapping loads and blocks loading while the no-network
 * flag is set.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CommentData;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.Comment;
import cn.dradaria.wear.model.ModuleInfo;
import cn.dradaria.wear.model.PageListModel;
import cn.dradaria.wear.model.PageResult;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.HomeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import org.simple.eventbus.Subscriber;

public class CommentListPresenter extends BasePresenter implements
        StatusRefreshView {
    private static final String TAG = "CommentListPresenter";

    private HomeView view;
    private ArrayList<CommentData> commentList;
    /**
     * Stays null after a reset until the first successful page. updateState reads null as meaning
     * the next load is the first page.
     */
    private List<CommentData> remoteComments;
    /**
     * The page info's item, taken on the first page. When set, it is inserted into the list once
     * and shifts the page figures passed to the view.
     */
    private Comment pendingComment;
    private PageListModel commentModel; // 评论相关model
    /**
     * True while a model load is outstanding; update() clears it on both success and error.
     */
    private boolean loading;
    private boolean firstPage;
    /**
     * Set by a type 1 error on the module-info tag. While it is true updateState starts no load,
     * and the next module info result clears it.
     */
    private boolean noNetwork = false;
    /**
     * Stops addRubbishComment from placing the pending comment twice between resets.
     */
    private boolean hasRubbishInserted = false;
    /**
     * Set when new hot comments arrive, so the next notifyView puts them at the front exactly
     * once.
     */
    private boolean hotCommentsPending = false;
    private boolean dataUpdated = false;
    private ArrayList<CommentData> hotComments;
    private int appId;
    private String packageName;

    /**
     * Reads the extras keys in this order, and each later key overrides appId and builds a new
     * model. A version id of 0 under app_detail returns at once, so the later keys, including the
     * package name, are skipped. extras must not be null.
     */
    public CommentListPresenter(HomeView view, Bundle extras) {
        noNetwork = false;
        this.view = view;
        if (extras.containsKey("app_detail")) {
            AppInfoBean detail = extras.getParcelable("app_detail");
            if (null != detail) {
                appId = detail.getVersion().getId();
                if (appId == 0) {
                    return;
                }
                initModel(appId);
            }
        }
        if (extras.containsKey("app_detail_version")) {
            VersionBean version = extras
                    .getParcelable("app_detail_version");
            if (null != version) {
                appId = version.getId();
                initModel(appId);
            }
        }
        if (extras.containsKey("app_detail_version_id")) {
            appId = extras.getInt("app_detail_version_id");
            initModel(appId);
        }
        if (extras.containsKey("app_detail_pacakge_name")) {
            packageName = extras.getString("app_detail_pacakge_name");
        }
    }

    /**
     * The model reports each finished load back to this presenter through update().
     */
    private void initModel(int appId) {
        // 设置对应版本的app评论列表
        commentModel = new PageListModel(appId);
        if (commentModel == null) {
            throw new RuntimeException("model can not be null");
        }
        commentModel.addObserver(this);
    }

    @Subscriber(tag = "comment_result")
    private void addComment(Comment comment) {
        if (comment != null) {
            NeoStoreLog.debugWithTag(TAG, "addComment, now refresh..."
                    + comment.getContent());
        }
        refresh("");
    }

    /**
     * Gives later pages a fresh empty list to append to, then asks the store model for the app's
     * banner list.
     */
    private void reloadList() {
        commentList = new ArrayList<CommentData>();
        AppStoreModel.getInstance().requestBannerList(appId);
    }

    /**
     * True only when the model has no data, nothing has been loaded locally and there is no
     * pending comment with a positive id.
     */
    private boolean isNoData() {
        return commentModel.noData() && !hasComments() && !hasMyComment();
    }

    private boolean hasComments() {
        return commentList != null && commentList.size() > 0;
    }

    private boolean hasMyComment() {
        return (pendingComment != null && pendingComment.getCommentId() > 0);
    }

    private void notifyView() {
        // Hot comments are added at the front once per arrival so they lead the list. The flag is
        // cleared even when there are none.
        if (hotCommentsPending) {
            if (hotComments != null) {
                commentList.addAll(0, hotComments);
                NeoStoreLog
                        .debugWithTag(TAG,
                                "setData(), update hot comment list into mCommentBeanList");
            }
            hotCommentsPending = false;
        }
        PageResult pageInfo = commentModel.getPageInfo();
        int pageIndex = 0;
        int pageCount = 0;

        if (pageInfo != null) {
            pageIndex = pageInfo.getPageIndex();
            pageCount = pageInfo.getPageCount();
        }

        // Counts the pending comment in the page figures: a current-version comment adds one to
        // the index, any other adds one to the count. For example, index 3 and count 5 become 4
        // and 5 for a current-version comment.
        if (this.pendingComment != null) {
            if (pendingComment.isCurrentVersion()) {
                ++pageIndex;
            } else {
                ++pageCount;
            }
        }
        // The hot count tells the view how many leading items are hot comments.
        view.showHomeItems((List) commentList,
                (hotComments != null) ? hotComments.size() : 0, pageIndex,
                pageCount);
    }

    @Subscriber(tag = "request_post_application_comment")
    private void onGetApplicationComment(ModuleInfo info) {
        noNetwork = false;
        String pacakgeNameOfResult = info.getInfo().getAppInfo().getPackageName();
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(pacakgeNameOfResult)) {
            return;
        }
        if (appId == 0) {
            appId = info.getInfo().getAppInfo().getVersion().getId();
            commentModel = new PageListModel(appId);
            if (commentModel == null) {
                throw new RuntimeException("model can not be null");
            }
            commentModel.addObserver(this);
        }
        resetState();
    }

    @Subscriber(tag = "request_post_application_comment")
    private void onGetApplicationComment(AppException exception) {
        // Only a type 1 error sets the no-network flag and shows the loading state; other types
        // change nothing.
        if (exception.getType() == 1) {
            NeoStoreLog
                    .debugWithTag("packageinstaller",
                            "onGetApplicationComment TYPE_VOLLEY firstPageLoadingNoNet");
            noNetwork = true;
            view.showHomeLoading();
        }
    }

    @Subscriber(tag = "request_hot_comment")
    private void onResponseWonderfulComments(PagedModel<Comment> result) {
        NeoStoreLog.debugWithTag(TAG,
                "hotComments: onResponseWonderfulComments");
        if (result == null || result.noData()) {
            return;
        }
        List<Comment> commentList = result.getList();
        if (commentList != null) {
            ArrayList<CommentData> comslist = new ArrayList<CommentData>();
            int i = 0;
            int count = commentList.size();
            while (i < count) {
                Comment item = commentList.get(i);
                CommentData commentItem = toCommentItem(item, 0);
                comslist.add(commentItem);
                i = i + 1;
            }
            hotComments = comslist;
            hotCommentsPending = true;

            NeoStoreLog.debugWithTag(TAG,
                    "hotComments: setData() hot");

            notifyView();

            NeoStoreLog.debugWithTag(TAG,
                    "hotComments: onResponseWonderfulComments noMoreData() %s ",
                    commentModel.noMoreData());

            // Also shows the end marker if the normal comments are already used up.
            if (commentModel.noMoreData()) {
                view.showHomeEnd();
            }
        } else {
            NeoStoreLog.debugWithTag(TAG,
                    "hotComments: hot comments back is null");
        }
    }

    @Override
    public void resetState() {
        if (commentModel != null) {
            commentModel.setList(null);
        }
        if (remoteComments != null) {
            remoteComments.clear();
            remoteComments = null;
        }
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
        if (pendingComment != null) {
            pendingComment = null;
        }
        if (hotComments != null) {
            hotComments = null;
        }
        hasRubbishInserted = false;
        hotCommentsPending = false;
        dataUpdated = false;
        reloadList();
        updateState(true);
    }

    /**
     * Places the pending comment into the list once. pageIndex and normalSize come from the page
     * info, and totalSize is their sum. Type 0 hot items are skipped. If no rule matches, nothing
     * is inserted and the flag stays false, so a later page tries again. commentList must not be
     * null.
     */
    public void addRubbishComment(int pageIndex, int normalSize, int totalSize) {
        if (pendingComment == null) {
            NeoStoreLog.debugWithTag(TAG, "addRubblish 没有垃圾评论，返回");
            return;
        }
        CommentData commentData = toCommentItem(pendingComment, 1);
        int count = commentList.size();
        // With no items yet, the pending comment becomes the only entry.
        if (count == 0) {
            hasRubbishInserted = true;
            commentList.add(commentData);
            NeoStoreLog.debugWithTag(TAG, "addRubblish 有垃圾评论，没有普通评论，也需要添加");
            return;
        }
        if (hasRubbishInserted) {
            NeoStoreLog.debugWithTag(TAG, "addRubblish mHasRubblishInsert so return");
            return;
        }
        // A current-version comment on page index 0 goes to the front.
        if (pageIndex == 0 && pendingComment.isCurrentVersion()) {
            hasRubbishInserted = true;
            commentList.add(0, commentData);
            NeoStoreLog.debugWithTag(TAG, "addRubblish 无当前版本区且垃圾评论是当前评论，添加到第一个 so return");
            return;
        }
        // When normalSize is 0 and totalSize equals the list size, a historical comment goes last.
        // A current-version comment also goes last when the last item is newer than it.
        if (normalSize == 0 && totalSize == count) {
            if (!pendingComment.isCurrentVersion()){
                hasRubbishInserted = true;
                commentList.add(commentData);
                NeoStoreLog.debugWithTag(TAG, "addRubblish 垃圾评论是历史版本,所有评论都加载到本地了，则添加到尾部 so return");
                return;
            }else if (pendingComment.isCurrentVersion() && commentList.get(count - 1).getCreateTime() > pendingComment.getCreateTime()) {
                hasRubbishInserted = true;
                commentList.add(commentData);
                NeoStoreLog.debugWithTag(TAG, "addRubblish 垃圾评论是当前版本，且时间最晚，则添加到尾部 so return");
                return;
            }
        }
        int i = 0;
        while (i < count) {
            CommentData commentItem = commentList.get(i);
            if (commentItem.getType() == 0) {
                NeoStoreLog.debugWithTag(TAG, "addRubblish 精彩评论区不添加垃圾评论、如果已经添加了垃圾评论，也不重复提交 so return");
                i++;
            } else {
                // A current-version comment goes before the first current-version item older than
                // it, or right after item i when the next item is historical, which is the end of
                // the current-version section. Example: [current 500, current 300, historical 900]
                // with a pending current comment at 400 passes index 0 and is inserted at 1,
                // giving 500, 400, 300, 900.
                if (pendingComment.isCurrentVersion()) {
                    if (commentItem.isCurrentVersion() && pendingComment.getCreateTime() > commentItem.getCreateTime()) {
                        commentList.add(i, commentData);
                        NeoStoreLog.debugWithTag(TAG, "addRubblish 插入到比垃圾评论晚的位置 at:" + i);
                        hasRubbishInserted = true;
                        return;
                    } else if (i + 1 < count && !commentList.get(i + 1).isCurrentVersion()) {
                        commentList.add(i + 1, commentData);
                        NeoStoreLog.debugWithTag(TAG, "addRubblish 插入到比垃圾评论晚的位置 at:" + (i + 1));
                        hasRubbishInserted = true;
                        return;
                    }
                }
                // A historical comment goes before the first historical item older than it, or at
                // the end once the last item is reached and totalSize equals the list size.
                if (!pendingComment.isCurrentVersion()) {
                    if (!commentItem.isCurrentVersion() && pendingComment.getCreateTime() > commentItem.getCreateTime()) {
                        commentList.add(i, commentData);
                        hasRubbishInserted = true;
                        NeoStoreLog.debugWithTag(TAG, "addRubblish 如果垃圾评论是历史版本评论，需要插入到历史版本评论区 at:" + i);
                        return;
                    } else if (i == count - 1 && totalSize == commentList.size()) {
                        commentList.add(commentData);
                        hasRubbishInserted = true;
                        NeoStoreLog.debugWithTag(TAG, "addRubblish 插入到历史版本区的尾部");
                        return;
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
        return;
    }

    /**
     * Callers pass 0 for hot comments and 1 for page and pending comments. The version label is
     * the localized current-version string only when the version code is non-zero and the comment
     * is current. The current-version flag is stored as 1 or 0.
     */
    private CommentData toCommentItem(Comment comment, int commentType) {
        CommentData targetItem = new CommentData();
        targetItem.setCommentId(comment.getCommentId());
        targetItem.setType(commentType);
        targetItem.setContent(comment.getContent());
        targetItem.setUserIcon(comment.getUserIcon());
        targetItem.setNickName(comment.getNickName());
        targetItem.setUid(comment.getUid());
        targetItem.setStar(comment.getStar());
        targetItem.setCreateTime(comment.getCreateTime());
        String versionName = (comment.getVersionCode() == 0 || !comment.isCurrentVersion())?
                comment.getVersionName() : AppContext.getResources().getString(R.string.current_version_str);
        targetItem.setVersionName(versionName);
        targetItem.setTimeText(formatTime(comment.getCreateTime()));
        targetItem.setOfficial(comment.getOfficial());
        targetItem.setCurrentVersion(comment.isCurrentVersion() ? 1 : 0);
        return targetItem;
    }

    /**
     * opertime is in seconds and is turned into milliseconds. Calendar field 1 is YEAR, and months
     * 0 and 11 set 1 January 00:00:00 and 31 December 23:59:59 of this year.
     */
    private String formatTime(long opertime) {
        long time = opertime * 1000;
        String formatTime = null;
        //获取年底和年初的时间戳，判断相差X天的时间的年份时使用
        Calendar instance = Calendar.getInstance();
        int currentYear = instance.get(1);
        instance.set(currentYear, 0, 1, 0, 0, 0);
        long yearBegin = instance.getTimeInMillis();
        instance.set(currentYear, 11, 31, 23, 59, 59);
        long yearEnd = instance.getTimeInMillis();

        long curTimeMillis = System.currentTimeMillis() - time;

        // A time at or after now prints the now string.
        if (curTimeMillis < 0 || curTimeMillis == 0) {
            formatTime = AppContext.getResources().getString(R.string.now_str);
            return formatTime;
        }

        // Up to 59 minutes shows minutes, and 30 seconds rounds to 0, which shows now. Up to 23
        // hours shows hours, so 2.5 hours (9,000,000 ms) gives 2. Up to 10 days shows days. The
        // floor of 1 covers the gaps from 59 to 60 minutes and from 23 to 24 hours.
        if (0 < curTimeMillis && curTimeMillis <= 3540000) {//一小时以内
            long resultTime = curTimeMillis / (1000 * 60);
            if (resultTime != 0) {
                formatTime = resultTime + AppContext.getResources().getString(R.string.minte_ago);
            } else {
                formatTime = AppContext.getResources().getString(R.string.now_str);
            }
        } else if (3540000 < curTimeMillis && curTimeMillis <= 82800000) {//1小时到23小时以内
            long resultTime = curTimeMillis / (1000 * 60 * 60);
            if (resultTime == 0) {
                resultTime = 1;
            }
            formatTime = resultTime + AppContext.getResources().getString(R.string.hour_ago);
        } else if (82800000 < curTimeMillis && curTimeMillis <= 864000000) {//1天到10天以内
            long resultTime = curTimeMillis / (1000 * 60 * 60 * 24);
            if (resultTime == 0) {
                resultTime = 1;
            }
            formatTime = resultTime + AppContext.getResources().getString(R.string.day_ago);
        } else {//10天以上
            String formatTimeStr = null;
            if (yearBegin < time && time < yearEnd) {
                formatTimeStr = AppContext.getResources().getString(R.string.month_day);
            } else {
                formatTimeStr = AppContext.getResources().getString(R.string.year_month_day);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(formatTimeStr);
            formatTime = sdf.format(time);
        }
        return formatTime;
    }

    @Override
    public void updateState(boolean enabled) {
        if (!enabled) {
            if (loading) {
                return;
            }
        }

        if (noNetwork) {
            return;
        }
        loading = true;
        boolean messageVisible;
        if (remoteComments == null) {
            messageVisible = true;
            firstPage = messageVisible;
            view.showHomeEmpty();
        } else {
            firstPage = false;
        }

        // 请求评论列表数据
        if (commentModel != null) {
            commentModel.loadData(30);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (commentModel != null) {
            commentModel.deleteObserver(this);
        }
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
        resetState();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        NeoStoreLog.debugWithTag(TAG, "update: start");
        dataUpdated = true;
        view.showHomeError();
        loading = false;
        if (data != null) {
            AppException exception = (AppException) data;
            if (exception.getType() == 1) {
                // A Volley NoConnectionError shows loading on the first page and retry on later
                // pages. Other errors show their description as a message on the first page and as
                // a title after that.
                if (exception.getCause() instanceof com.android.volley.NoConnectionError) {
                    if (firstPage) {
                        view.showHomeLoading();
                    } else {
                        view.showHomeRetry();
                    }
                    return;
                }
            }
            if (firstPage) {
                view.showHomeMessage(exception.getDescription());
            } else {
                view.showHomeTitle(exception.getDescription());
            }
        } else {
            // A non-null list marks that a page has arrived, so the next updateState does not
            // treat its load as the first page.
            remoteComments = new ArrayList<CommentData>();
            List<Comment> currentPageComments = commentModel.getBaseList().getList();
            PageResult pagerinfo = commentModel.getPageInfo();
            if (firstPage) {
                // The pending comment is read only on the first page.
                pendingComment = pagerinfo.getItem();
            }
            if (currentPageComments != null && currentPageComments.size() > 0) {
                int position = 0;
                int size = currentPageComments.size();
                while (position < size) {
                    Comment cmt = currentPageComments.get(position);
                    CommentData loadComment = toCommentItem(cmt, 1);
                    // 获取到的信息加到列表中
                    if (!commentList.contains(loadComment)) {
                        commentList.add(loadComment);
                    }
                    position = position + 1;
                }
                position = pagerinfo.getPageIndex();
                size = pagerinfo.getPageCount();

                // 检查是否需要插入垃圾评论
                addRubbishComment(position, size, position+size);
                NeoStoreLog.debugWithTag(TAG, "update: setData() 1");
                notifyView();
            } else {
                // An empty page with nothing loaded and no pending comment only hides loading.
                // Otherwise the pending comment is placed with all sizes set to 0.
                if (isNoData()) {
                    NeoStoreLog.debugWithTag(TAG, "update: firstPageLoadingNoData");
                    view.hideHomeLoading();
                } else {
                    NeoStoreLog.debugWithTag(TAG,
                            "update: hasRubblishComment");
                    addRubbishComment(0, 0, 0);
                    NeoStoreLog.debugWithTag(TAG, "update: setData() 2");
                    notifyView();
                }
            }
            NeoStoreLog
                    .debugWithTag(TAG,
                            "update: mNormalComment.noMoreData() %s ",
                            commentModel.noMoreData());
            // The end marker shows when no more pages remain or the model has no data at all.
            if (commentModel.noMoreData() || commentModel.noData()) {
                view.showHomeEnd();
            }
        }
    }
}
