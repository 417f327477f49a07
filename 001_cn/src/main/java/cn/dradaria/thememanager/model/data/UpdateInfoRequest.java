/*
 * Checks for theme and font updates. For each kind it reads local items through
 * LocalDatabaseManager, sends the id, version code and MD5 of those whose type is 3 to the server
 * as a JSON array, and on reply replaces that resource type's stored update rows with the returned
 * list. A failure at either step removes that type's entries from the UpdateInfoCollection cache.
 * The theme and font checks use separate callbacks and share no state in this class.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoRequest {
    private static String TAG = "UpdateInfoRequestModel";

    
    /**
     * 检查更新
     */
    public static void requestUpdateInfo() {
       
        // The theme check is started before the font check; each finishes through its own
        // callback.
        requestThemeUpdateInfo();
        requestFontUpdateInfo();
    }

    public static void requestThemeUpdateInfo() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode code, String message) {
                // A failed local query removes only theme entries from the cache; font entries
                // stay.
                UpdateInfoCollection.getInstance().removeUpdatesByType(ResourceType.THEME.getType());
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.verbose(TAG, "requestThemeUpdateInfo   onSuccess, " + (result == null ? "null" : result.getClass().getName()));
                if (result != null) {
                    LocalThemeCollection collection = (LocalThemeCollection)result;
                    if (collection.getDataCollection() != null){
                        // An empty or null local list returns without contacting the server and
                        // leaves the cache as it is.
                        if (collection.getDataCollection().size() == 0) {
                            return;
                        }
                        try {
                            JSONArray array = new JSONArray();
                            List<LocalTheme> list = ((LocalThemeCollection) result).getDataCollection();
                            for(LocalTheme theme : list) {
                                // Only themes whose getThemeType() returns 3 are sent. If none
                                // match, "[]" is still submitted.
                                if (theme.getThemeType() == 3) {
                                    JSONObject json = new JSONObject();
                                    json.put("res_id", theme.getThemeId());
                                    json.put("res_item_id", theme.getThemeItemId());
                                    json.put("res_gn", Integer.valueOf(theme.getDescriptionXML().getThemeGeneration()));
                                    // Every theme entry is sent with res_type 1; the font request
                                    // sends no res_type field.
                                    json.put("res_type", 1);
                                    json.put("version_code", CommonUtil.versionStringToCode(theme.getDescriptionXML().getVersionName()));
                                    json.put("md5", theme.getFileMD5());
                                    array.put(json);
                                } 
                            }

                            ThemeLog.verbose(TAG, "request theme update list:  " + array.toString());
                            // The reply passed to onSuccess is cast to UpdateInfoResult, so the
                            // server request must deliver that type.
                            ServerRequest.getInstance().submitComment(array.toString(), new ResultCallback() {
                                @Override
                                public void onError(ResultCode code, String message) {
                                    UpdateInfoCollection.getInstance().removeUpdatesByType(ResourceType.THEME.getType());
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    // Stored theme rows are deleted before the reply is checked,
                                    // so a reply with no updates still clears every saved theme
                                    // update.
                                    LocalDatabaseManager.getInstance().deleteByResType(ResourceType.THEME.getType());
                                    ArrayList<UpdateInfo> list = ((UpdateInfoResult)result).getUpdateList();
                                    if(list == null || list.size() ==0){
                                        ThemeLog.verbose(TAG, "getTheme do not have update data");
                                        list = new ArrayList<UpdateInfo>();
                                    }
                                    for(UpdateInfo update : list) {
                                        ThemeLog.verbose(TAG, "getTheme Update info:" + update.toString());
                                    }
                                    // Theme entries are dropped from the cache and the new list
                                    // goes only to the database; a null callback means no notice
                                    // when the insert ends.
                                    UpdateInfoCollection.getInstance().removeUpdatesByType(ResourceType.THEME.getType());
                                    LocalDatabaseManager.getInstance().insertUpdateInfos(list, null);
                                }
                            });
                        } catch (JSONException e) {
                            // A JSONException while building the array means nothing is sent, and
                            // the cache and database stay unchanged.
                            ThemeLog.warnAlways(TAG, "requestUpdateInfo JSONException: " + e.getMessage());
                        }
                    }
                }
            }
            
        };
        // The callback casts the result to LocalThemeCollection, so this query must deliver that
        // type.
        LocalDatabaseManager.getInstance().queryWebThemes(callback);
    }

    public static void requestFontUpdateInfo() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode code, String message) {
                UpdateInfoCollection.getInstance().removeUpdatesByType(ResourceType.FONT.getType());
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.verbose(TAG, "requestFontUpdateInfo onSuccess, " + (result == null ? "null" : result.getClass().getName()));
                if (result != null) {
                    LocalFontCollection collection = (LocalFontCollection)result;
                    if (collection.getDataCollection() != null){
                        if (collection.getDataCollection().size() == 0) {
                            return;
                        }
                        try {
                            JSONArray array = new JSONArray();
                            List<LocalFont> list = ((LocalFontCollection) result).getDataCollection();
                            for(LocalFont font : list) {
                                ThemeLog.verbose(TAG, "LocalFont  " + font.toString());
                                // Uses the same type-3 filter as the theme request; each font is
                                // logged before it is checked.
                                if(font.getFontType() == 3){
                                    JSONObject json = new JSONObject();
                                    // Font entries carry no res_gn or res_type field; the type is
                                    // passed to submitContentWithVariety as ResourceType.FONT
                                    // instead.
                                    json.put("res_id", font.getFontId());
                                    json.put("res_item_id", font.getFontItemId());
                                    json.put("version_code", CommonUtil.versionStringToCode(font.getDescriptionXML().getVersionName()));
                                    json.put("md5", font.getFileMD5());
                                    array.put(json);
                                }
                            }
                            ThemeLog.verbose(TAG, "request font update list:  " + array.toString());
                            ServerRequest.getInstance().submitContentWithVariety(array.toString(),ResourceType.FONT, new ResultCallback() {
                                @Override
                                public void onError(ResultCode code, String message) {
                                    ThemeLog.verbose(TAG, "getFont onError:" + message);
                                    UpdateInfoCollection.getInstance().removeUpdatesByType(ResourceType.FONT.getType());
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    // Same order as the theme reply: delete the stored font rows,
                                    // treat a null list as empty, drop font entries from the
                                    // cache, then insert the new rows.
                                    LocalDatabaseManager.getInstance().deleteByResType(ResourceType.FONT.getType());
                                    ArrayList<UpdateInfo> list = ((UpdateInfoResult)result).getUpdateList();
                                    if(list == null || list.size() ==0){
                                        ThemeLog.verbose(TAG, "getFont do not have update data");
                                        list = new ArrayList<UpdateInfo>();
                                    }
                                    for(UpdateInfo update : list) {
                                        ThemeLog.verbose(TAG, "getFont Update info:" + update.toString());
                                    }
                                    UpdateInfoCollection.getInstance().removeUpdatesByType(ResourceType.FONT.getType());
                                    LocalDatabaseManager.getInstance().insertUpdateInfos(list, null);
                                }
                            });
                        } catch (JSONException e) {
                            ThemeLog.warnAlways(TAG, "requestUpdateInfo JSONException: " + e.getMessage());
                        }
                    }
                }
            }
        };
        // The callback casts the result to LocalFontCollection, so this query must deliver that
        // type.
        LocalDatabaseManager.getInstance().queryAllFonts(callback);
    }

}
