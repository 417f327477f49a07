/*
 * Handles the "picture" sync command: parses a JSON message whose data object carries a type and a
 * picturelist array, then asks the peer through SyncManager for only the last listed file by name.
 * Returns false when parsing fails and true otherwise, including for an empty list, which sends
 * nothing.
 */
package cn.dradaria.fitapp.picture;

import android.text.TextUtils;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureSyncHandler extends CommandListener{
	public PictureSyncHandler() {
		init();
	}
	public void init() {
		
	}

	@Override
	public boolean handle(String text) {
		try {
			JSONObject json = new JSONObject(text);
			JSONObject data = json.getJSONObject("data");
			// The value is unused, but getString throws when "type" is missing, so such a message
			// returns false.
			data.getString("type");
			JSONArray recv_array = data.getJSONArray("picturelist");
			
			LogUtils.debug("picture", "recv picture list count:" + recv_array.length());
			// Only the last entry of the list is requested
			String last_file = "";
			for (int i = 0; i < recv_array.length(); i++) {
				// For ["a.jpg", "b.jpg"] the loop ends with "b.jpg", sent as the "filename" query.
				last_file = recv_array.get(i).toString();
			}
			if(!TextUtils.isEmpty(last_file)) {
				SyncManager.getInstance().sendQuery("filename", last_file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public String getCommand() {
		// Command key this handler answers to.
		return "picture";
	}
}
