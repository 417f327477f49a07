package cn.dradaria.wear.viewinterface;

/**
 * BaseView plus a notice with id, total, icon and text, and its visibility.
 */
public interface NoticeView extends BaseView {
    void showNotice(int id, int all, int icon, String notice);

    void setNoticeVisible(boolean visible);
}
