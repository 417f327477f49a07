package cn.dradaria.thememanager.ui.viewinterface;

/**
 * Image list plus a rank info header.
 */
public interface RankView extends ImageListView {

    void showRankInfo(String title, String content, String path);

    void clearRank();
}
