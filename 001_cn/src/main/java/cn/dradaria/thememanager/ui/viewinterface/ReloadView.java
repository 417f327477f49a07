package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.Comment;

import java.util.List;

/**
 * Comment list with a reload state on top of load callbacks.
 */
public interface ReloadView extends ContentView {

    void showComments(List<Comment> commentList);

    void showReload();
}
