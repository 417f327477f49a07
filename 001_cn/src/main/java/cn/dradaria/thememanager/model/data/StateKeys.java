package cn.dradaria.thememanager.model.data;

/**
 * 主题详情页面状态请求Key：
 * <ul>
 * <li>1 download_state 下载状态</li>
 * <li>2 update_state 更新状态</li>
 * <li>3 use_state 使用状态</li>
 * <li>4 click_state 状态点击事件</li>
 * <li>5 view_count 浏览数量</li>
 * </ul>
 */

public class StateKeys {

    // 未知状态返回 null
    public static String getStateKey(int state) {
        // Maps state codes 1 to 5 to request keys, for example 3 to "use_state". Zero, negative
        // values or anything above 5 return null, so callers must check the result.
        switch (state) {
            case 1:
                return "download_state";
            case 2:
                return "update_state";
            case 3:
                return "use_state";
            case 4:
                return "click_state";
            case 5:
                return "view_count";
            default:
                break;
        }
        return null;
    }

}
