/*
 * Parses the server's update-check reply into a list of UpdateInfo objects and puts each one into
 * the UpdateInfoCollection singleton as it is read. The reply must carry code 0; any other code
 * becomes a ThemeException with that code and the server message. Malformed JSON becomes
 * JSON_FORMAT_ERROR, other failures become UNKNOWN_JSON_ERROR, and ThemeExceptions raised inside
 * pass through unchanged.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.util.ThemeException;

public class UpdateInfoResult implements JsonParsable {
    
    /**
     * Used only to return early when it is 0; the number of entries read comes from the length of
     * the data array.
     */
    private int mTotal;
    private ArrayList<UpdateInfo> mUpdateList;
    private int mCode;
 
    
    /**
     * Null until parse has passed the root-object step; after that it is at least an empty list.
     */
    public ArrayList<UpdateInfo> getUpdateList() {
        return mUpdateList;
    }
    
  
    @Override
    public void parse(String jsonString) throws ThemeException {
        // Error prefix; replaced by the server message once a non-zero code is returned
        String errorText = "Parse UpdateInfoResult Result Json Error: ";
        // An empty or null string is rejected with NULL_OBJECT before any JSON is read.
        if (TextUtils.isEmpty(jsonString)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse UpdateInfoResult Result Json Error: " + "null data");
        }
        JSONObject rootJson;
        try {
            rootJson = new JSONObject(jsonString);
            
            // The list is reset before the code check, so an error reply leaves an empty list
            // rather than the previous one.
            mUpdateList = new ArrayList<UpdateInfo>();
            
            mCode = rootJson.getInt("code");
            if (mCode != 0) {
            	errorText = rootJson.optString("message");
            	String msg = errorText;
                if(TextUtils.isEmpty(msg)){
                	msg = "unknown error";
                }
                throw ThemeException.exception(mCode, msg);
            }
            // optInt gives 0 when total is missing, so a missing total also ends parsing with an
            // empty list.
            mTotal = rootJson.optInt("total");
            
            if (mTotal == 0) {
                return;
            }
            
            JSONArray resourceArray = rootJson.optJSONArray("data");
            if(resourceArray == null){
                return;
            }
    		
            int length = resourceArray.length();
            for (int i = 0; i < length; i++) {
            	
            	UpdateInfo updateInfo = new UpdateInfo();
            	
            	JSONObject resource = resourceArray.getJSONObject(i);
            	
            	// getString, getLong and getInt throw when a key is missing. Entries read before
            	// the failing one stay in both mUpdateList and the cache.
            	updateInfo.setFileMD5(resource.getString("file_md5"));
            	updateInfo.setFileSize(resource.getLong("file_size"));
            	updateInfo.setFileUrl(resource.getString("file_url"));
            	updateInfo.setVersion(resource.getString("version"));
            	updateInfo.setToVersion(resource.getString("to_version_code"));
            	
            	if(resource.has("from_version_code")){
            		updateInfo.setFromVersion(resource.getString("from_version_code"));
            	} 
            	if(resource.has("icon")) {
            		updateInfo.setIconUrl(resource.getString("icon"));
            	}
            	
            	updateInfo.setID(resource.getInt("res_id"));
            	updateInfo.setItemID(resource.getInt("res_item_id"));
            	
            	updateInfo.setResType(resource.getInt("res_type"));
            	updateInfo.setResName(resource.getString("res_name"));
            	
            	// pay_price is read as a string; a value such as "abc" makes parseFloat throw
            	// NumberFormatException, which the last catch reports as UNKNOWN_JSON_ERROR.
            	updateInfo.setPrice(Float.parseFloat(resource.getString("pay_price")));
            	updateInfo.setPayType(resource.getInt("pay_type"));

            	// Puts the entry into the shared cache under its own type and id, replacing any
            	// earlier entry with the same key.
            	UpdateInfoCollection.getInstance().putUpdate(updateInfo.getID(), updateInfo.getResType(), updateInfo);
            	
            	mUpdateList.add(updateInfo);
                
            }
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    errorText + e.getMessage());
        }catch (ThemeException e) {
            // Rethrown here so that the code and message from a non-zero reply are not rewrapped
            // by the generic catch below.
            throw e;
        }catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    errorText + e.getMessage());
        }
    }

}
