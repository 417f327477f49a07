package cn.dradaria.wear.viewinterface;

/**
 * BaseView plus a comment notice with id, commenter, stars and text, and its visibility.
 */
public interface NoticeView extends BaseView {
    void showNotice(int id, int commentUserId, int stars, String comment);

    void setNoticeVisible(boolean visible);
}
