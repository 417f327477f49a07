/*
 * View contract for opening a topic in a given context, on top of the base view calls.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;

import cn.dradaria.wear.data.TopicBean;

/**
 * 定义与话题相关的回调View
 */
public interface TopicView extends BaseView {

    void openTopic(Context ctx, TopicBean topic);
}
