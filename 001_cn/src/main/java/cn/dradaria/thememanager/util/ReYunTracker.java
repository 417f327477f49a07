/*
 * Thin singleton wrapper that forwards session, profile and custom-event tracking to the analytics
 * SDK's own singleton and keeps no state of its own. startSession and endSession pass the account
 * id that opens and closes a tracked session.
 */
package cn.dradaria.thememanager.util;

import cn.dradaria.thememanager.model.data.UserBean;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 热云数据跟踪工具类
 */

public class ReYunTracker {
    public static final String TAG = "am";
    private static ReYunTracker instance;

    private ReYunTracker() {
    }

    public static ReYunTracker getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ReYunTracker.class) {
            if (instance == null) {
                instance = new ReYunTracker();
            }
        }
        return instance;
    }

    /**
     * 设置account_id，玩家会话开始
     */
    public void startSession(String accountId) {
        ReYunSDK.getInstance().trackSessionStart(accountId);
    }

    /**
     * 追踪玩家账号
     */
    public void trackUserProfile(String accountId, UserBean userBean) {
        // With a null userBean, an empty property map is still sent, so the profile call is made
        // either way.
        Map<String, Object> map = new HashMap<>();
        //可以在这里添加一些上传的属性
        if (userBean != null) {
            map.put("uid", userBean.getUserId());
            map.put("nickname", userBean.getNickname());
            map.put("avatar", userBean.getAvatar());
        }
        ReYunSDK.getInstance().trackProfile(accountId, map);
    }

    /**
     * 自定义事件追踪
     */
    public void trackCustomEvent(String eventName, String account_type, String account_name
            , Map<String, Object> properties) {
        // All arguments go to the SDK unchanged; properties is neither copied nor checked here.
        ReYunSDK.getInstance().trackCustomEvent(eventName, account_type, account_name, properties);
    }


    /**
     * 清理account_id，玩家会话结束
     */
    public void endSession(String accountId) {
        ReYunSDK.getInstance().trackSessionEnd(accountId);
    }


}
