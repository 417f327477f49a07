/*
 * Handles the "filetransferbinary" command. Only a "data" object with type "fileinforeply" and
 * function "mediathumbnail" is acted on: its "filedigest" string is parsed as a JSON array, each
 * element is mapped to a FileInfo with Gson, and EventCenter event 15 is sent with filecount and
 * the list. Other types are ignored but still return true, and any parse failure returns false.
 */
package cn.dradaria.fitapp.filetransfer;

import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileTransferBinaryHandler extends CommandListener {
    @Override
    public boolean handle(String body) {
        try {
            LogUtils.error("FiletransfermMgr", "parse jsonStr=" + body);
            JSONObject json = new JSONObject(body).getJSONObject("data");
            String type = json.optString("type");
            String function = json.optString("function");
            // optInt gives 0 when "filecount" is missing.
            int filecount = json.optInt("filecount");
            String filedigest = json.optString("filedigest");
            if ("fileinforeply".equals(type) && "mediathumbnail".equals(function)) {
                List<FileInfo> fileDigest = new ArrayList<>();
                // An empty or missing digest string still sends event 15, with an empty list.
                if (filedigest != null && !"".equals(filedigest)) {
                    JSONArray jsonArray = new JSONArray(filedigest);
                    LogUtils.error("FiletransfermMgr", "parse jsonArray=" + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject digestItem = jsonArray.getJSONObject(i);
                        // Each element is turned back into a string and mapped by Gson using the
                        // "a" and "b" names.
                        fileDigest.add(new Gson().fromJson(digestItem.toString(), FileInfo.class));
                    }
                }
                EventCenter.dispatchEvent(15, filecount, fileDigest);
            }
        } catch (Exception e) {
            LogUtils.error("FiletransfermMgr", "parse Exception e=" + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public String getCommand() {
        return "filetransferbinary";
    }
}
