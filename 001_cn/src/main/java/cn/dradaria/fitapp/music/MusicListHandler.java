/*
 * Handles the "music" command: it parses the command text as JSON, reads data.type and the
 * data.musiclist array, and logs the count and each entry.
 */
package cn.dradaria.fitapp.music;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicListHandler extends CommandListener {

    public MusicListHandler() {
        init();
    }

    public void init() {
     
    }

    @Override
    public boolean handle(String command) {
        try {
            // A missing key or non-JSON input throws and makes handle return false; any list that
            // parses, even an empty one, returns true.
            JSONObject data = new JSONObject(command).getJSONObject("data");
            data.getString("type");
            JSONArray musicList = data.getJSONArray("musiclist");
            LogUtils.debug("music", "recv music list count:" + musicList.length());
            for (int i = 0; i < musicList.length(); i++) {
                LogUtils.debug("music", "recv music filename:" + musicList.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getCommand() {
        return "music";
    }

}
