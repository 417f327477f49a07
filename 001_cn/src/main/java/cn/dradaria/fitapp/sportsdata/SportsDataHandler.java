package cn.dradaria.fitapp.sportsdata;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONObject;

public class SportsDataHandler extends CommandListener {
    public SportsDataHandler() {
        initialize();
    }

    public void initialize() {
    }

    private void forwardDataIfPresent(
            String key, String jsonStr, JSONObject dataJson) {
        if (jsonStr.contains(key)) {
            String data = dataJson.optString(key);
            EventCenter.dispatchEvent(12,
                    new Object[]{key, dataJson.optString("sessionid"), data});
        }
    }

    @Override
    public boolean handle(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject dataJson = json.getJSONObject("data");
            String curType = dataJson.optString("type");
            LogUtils.debug("sports", "sports type : " + curType);
            // goal reply or goal notify: forward the goal type and goal value
            if ("sportgoalreply".equals(curType) || "sportgoalnotify".equals(curType)) {
                String goalType = dataJson.optString("goaltype");
                int goal = dataJson.optInt("goal");
                EventCenter.dispatchEvent(12, new Object[]{curType, goalType, goal});
            } else {
                forwardDataIfPresent("heart_ratedata", jsonStr, dataJson);
                forwardDataIfPresent("sleepdata", jsonStr, dataJson);
                forwardDataIfPresent("sportdata", jsonStr, dataJson);
                forwardDataIfPresent("healthdata", jsonStr, dataJson);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getCommand() {
        return "sports";
    }
}
