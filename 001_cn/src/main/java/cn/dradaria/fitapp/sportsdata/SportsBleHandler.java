package cn.dradaria.fitapp.sportsdata;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsBleHandler extends CommandListener {
  public SportsBleHandler() {
    initialize();
  }

  private void sendHeartRateData(JSONObject dataJson) {
    if (dataJson == null) {
      return;
    }

    try {
      String sessionId = dataJson.getString("sessionid");

      LogUtils.debug("sportsble", "parseTypeData sessionId : " + sessionId);
      EventCenter.dispatchEvent(12,
              new Object[]{"heart_rate_ble", sessionId, dataJson.toString()});
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void initialize() {
  }

  @Override
  public boolean handle(String jsonStr) {
    try {
      JSONObject json = new JSONObject(jsonStr);
      JSONObject dataJson = json.getJSONObject("data");
      LogUtils.debug("sportsble", "sports type : " + dataJson.optString("type"));
      sendHeartRateData(dataJson);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public String getCommand() {
    return "sportsble";
  }
}
