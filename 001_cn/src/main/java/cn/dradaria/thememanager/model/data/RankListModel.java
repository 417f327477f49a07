/*
 * Fetches a short ranked list for one resource type from ServerRequest and reports the outcome on
 * the default EventBus under a caller-chosen tag. loadList picks the loader for the type fixed at
 * construction. Each loader's callback unpacks a successful response into data with initData and
 * then posts this model; on error it posts a ResultCode instead. Subscribers therefore tell
 * success from failure by the posted object's type on the same tag. data stays null until the
 * first success and is replaced, not appended, on each later one.
 */
package cn.dradaria.thememanager.model.data;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceFilter;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.SortOrder;
import cn.dradaria.thememanager.util.ThemeLog;

public class RankListModel {
    
    /**
     * Fixed per instance; it decides both which request loadList sends and which response class
     * initData accepts.
     */
    private ResourceType type;
    
    /**
     * Holds theme, font, wallpaper or ring entries as plain Objects; callers cast them according
     * to type.
     */
    private List<Object> data;
    
    public RankListModel(ResourceType type) {
        this.type = type;
    }
    
    /**
     * Copies entries out of the response only when the model type and the response class both
     * match, e.g. type FONT with a WebFontCollection. A null response, a mismatched class or a
     * null inner list all leave data as an empty list rather than null.
     */
    private void initData(Object obj) {
        // A null response is only logged; execution goes on and falls through every branch,
        // because instanceof is false for null.
        if (obj == null) {
            ThemeLog.infoAlways("SearchRankListModel", "initData: obj is null");
        }
        ArrayList<Object> results = new ArrayList<>();
        List<?> temps;
        if (ResourceType.THEME == type && obj instanceof WebThemeCollection) {
            ThemeLog.infoAlways("SearchRankListModel", "initData: theme");
            temps = ((WebThemeCollection) obj).getDataCollection();
            results = new ArrayList<>();
            if (temps != null) {
                results.addAll(temps);
            }
        } else if (ResourceType.FONT == type && obj instanceof WebFontCollection) {
            ThemeLog.infoAlways("SearchRankListModel", "initData: font");
            temps = ((WebFontCollection) obj).getDataCollection();
            if (temps != null) {
                results.addAll(temps);
            }
            
        } else if (ResourceType.WALLPAPER == type && obj instanceof WallpaperCollection) {
            ThemeLog.infoAlways("SearchRankListModel", "initData: wallpaper");
            temps = ((WallpaperCollection) obj).getDataCollection();
            if (temps != null) {
                results.addAll(temps);
            }
            
        } else if (ResourceType.RINGTONE == type && obj instanceof RingCollection) {
            ThemeLog.infoAlways("SearchRankListModel", "initData: ringtone");
            // Ring responses expose their entries through getRingList rather than
            // getDataCollection.
            temps = ((RingCollection) obj).getRingList();
            if (temps != null) {
                results.addAll(temps);
            }
            
        }
        
        setData(results);
    }

    public List<Object> getData() {
        return data;
    }

    /**
     * Types other than the four handled here send no request and post no event, so a subscriber
     * waiting on eventTag hears nothing.
     */
    public void loadList(String eventTag, String downloadTag, ResSetInfoBean resSetInfoBean) {
        if (ResourceType.THEME == type) {
            loadThemeRankList(eventTag, downloadTag, resSetInfoBean);
        } else if (ResourceType.WALLPAPER == type) {
            loadWallpaperRankList(eventTag, downloadTag, resSetInfoBean);
        } else if (ResourceType.FONT == type) {
            loadFontRankList(eventTag, downloadTag, resSetInfoBean);
        } else if (ResourceType.RINGTONE == type) {
            loadRingRankList(eventTag, downloadTag, resSetInfoBean);
        }
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public void loadThemeRankList(final String eventTag, final String downloadTag,
            final ResSetInfoBean resSetInfoBean) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String message) {
                // A null code is replaced, so subscribers always receive a non-null ResultCode.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchRankListModel", "getRankList fail, code = " + code);
                EventBus.getDefault().post(code, eventTag);
            }

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchRankListModel", "getThemeRankList success");
                initData(obj);
                // Posted after initData, so a subscriber reading getData sees the new list.
                // RankListModel.this is needed because plain this would be the callback.
                EventBus.getDefault().post(RankListModel.this, eventTag);
            }
        };
        // Themes use the group ranking request with ResourceFilter.NEW and fixed numeric
        // arguments; the set info bean is passed on without being read here.
        ServerRequest.getInstance().getRankListByGroup(-1,
                ResourceFilter.NEW, 1, 6, callback, 0, downloadTag,
                resSetInfoBean);
    }

    /**
     * Wallpapers go through the category request rather than a rank request. resSetInfoBean must
     * not be null, because its source is read for the call.
     */
    private void loadWallpaperRankList(final String eventTag, final String downloadTag,
            final ResSetInfoBean resSetInfoBean) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String message) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchRankListModel", "getWallpaperRankList fail, code = " + code);
                EventBus.getDefault().post(code, eventTag);
            }

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchRankListModel", "getWallpaperRankList success");
                initData(obj);
                EventBus.getDefault().post(RankListModel.this, eventTag);
            }
        };
        ServerRequest.getInstance().getCategoryListByGroup(
                -1, 
                ResourceFilter.NEW, 
                1, 
                6, 
                callback, 
                0, 
                downloadTag,
                resSetInfoBean.getResWhere(), 
                resSetInfoBean);
    }

    /**
     * Fonts use the filter request with SortOrder.NEW instead of a ResourceFilter. Like the
     * wallpaper loader it reads the source from resSetInfoBean, so that bean must not be null.
     */
    public void loadFontRankList(final String eventTag, final String downloadTag,
            final ResSetInfoBean resSetInfoBean) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String message) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchRankListModel", "getFontRankList fail, code = " + code);
                EventBus.getDefault().post(code, eventTag);
            }

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchRankListModel", "getFontRankList success");
                initData(obj);
                EventBus.getDefault().post(RankListModel.this, eventTag);
            }
        };
        ServerRequest.getInstance().getRankListByFilter(
                -1, 
                SortOrder.NEW, 
                1, 
                6, 
                callback, 
                0, 
                downloadTag,
                resSetInfoBean.getResWhere(), 
                resSetInfoBean);
    }

    /**
     * Rings pass the filter as its raw type value and are the only loader that also forwards the
     * set bean's position.
     */
    private void loadRingRankList(final String eventTag, final String downloadTag,
            final ResSetInfoBean resSetInfoBean) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String message) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchRankListModel", "getRingRankList fail, code = " + code);
                EventBus.getDefault().post(code, eventTag);
            }

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchRankListModel", "getRingRankList success");
                initData(obj);
                EventBus.getDefault().post(RankListModel.this, eventTag);
            }
        };
        ServerRequest.getInstance().getRingRankList(
                ResourceFilter.NEW.getType(), 
                1, 
                6, 
                callback, 
                0, 
                downloadTag, 
                resSetInfoBean.getResWhere(),
                resSetInfoBean.getPosition(),
                resSetInfoBean);
    }
    
}
