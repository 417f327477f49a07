/*
 * Wraps a single Wallpaper and parses detail JSON into it through ParseUtil. The static loader
 * asks ServerRequest for one wallpaper by id. The result is posted through EventBus under the
 * caller's tag: a WallpaperData on success, or a ResultCode on failure.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class WallpaperData implements JsonParsable {
    private Wallpaper wallpaper;

    public WallpaperData() {

    }

    public WallpaperData(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
    }

    // *************** Static methods of WallpaperData ***************
    /**
     * @param tag
     *            A custom tag, used for result handler to check return value for
     *            specific request;
     */
    public static void loadWallpaperInfo(String wallpaperId, final String tag, int requestExtra,
            String requestTag) {
        // On success the object must be a WallpaperData; it is cast and posted under tag for
        // subscribers listening on it.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                ThemeLog.debug("WallPaper", "getWallPaperInfo  success");
                WallpaperData data = (WallpaperData) object;
                EventBus.getDefault().post(data, tag);
            }

            @Override
            public void onError(ResultCode code, String errorMessage) {
                // A null code becomes UNKNOWN_ERROR so logging and the posted event always carry a
                // value.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("WallPaper",
                        "getWallPaperInfo fail, code = " + code.toString() + "; msg = "
                                + errorMessage);
                EventBus.getDefault().post(code, tag);
            }
        };

        // The request goes through getWallpaperInfo, and results come back only through the
        // callback above.
        ServerRequest.getInstance().getWallpaperInfo(wallpaperId, requestExtra, callback,
                requestTag);
    }

    // *************** Methods of WallpaperData ***************
    public Wallpaper getWallpaper() {
        // Never returns null: when nothing is set, it returns a fresh empty Wallpaper that is not
        // stored, so changes to it are lost and each call builds another.
        if (wallpaper!=null) {
            return wallpaper;
        }
        return new Wallpaper();
    }


    public void setWallpaper(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void parse(String json) throws ThemeException {
        // The input is logged before the empty check, so null and empty inputs are logged too.
        ThemeLog.debug("WallPaper", "WallPaper data = " + json);
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web WallPaper json error: "
                    + "null data");
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            // The wallpaper is replaced only after a successful parse; on failure the earlier
            // value remains.
            setWallpaper(ParseUtil.parseWallpaperDetail(jsonObj));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web WallPaper json error: " + e.getMessage());
        } catch (ThemeException e) {
            // Kept ahead of the general catch so ParseUtil's own result code reaches the caller
            // unchanged.
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web WallPaper json error: " + e.getMessage());
        }
    }

}
