/*
 * Fetches the resources of one ad slot from the server and turns the JSON reply into a list model.
 * The static request methods give ServerRequest a callback. That callback posts either the parsed
 * AdItemCollectionModel or a ResultCode to EventBus under the caller's tag, so the result reaches
 * whoever subscribed with that tag. parse hands the JSON root, plus the stored slot and item type,
 * to ParseUtil.parseAdResponse and loads the returned items with setDataCollection.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.BannerSlot;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class AdItemCollectionModel extends ListDataModel<ResourceBean, ResourceBean> implements JsonParsable {
    /**
     * Slot and item type are fixed at construction and passed to ParseUtil.parseAdResponse on
     * every parse.
     */
    private final BannerSlot spaceInfo;
    private final ResourceType itemType;
    public AdItemCollectionModel(BannerSlot spaceInfo, ResourceType itemType) {
        this.spaceInfo = spaceInfo;
        this.itemType = itemType;
    }

    /**
     * 请求一个广告位的资源
     */
    public static void getAdItemListBySpaceIdCache(final String tag, BannerSlot spaceInfo,
                                            int adsId, ResourceType type, int current,
                                            int pageSize, final int cacheType, String url) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String msg) {
                // A null code is replaced first, so neither the log line nor the EventBus event
                // carries null.
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel", "getAdItemListBySpaceIdCache fail cacheType "+cacheType+"code = " + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "getAdItemListBySpaceId success cacheType:"+cacheType);
                // The cast requires the success data to be an AdItemCollectionModel; any other
                // type throws ClassCastException here.
                EventBus.getDefault().post((AdItemCollectionModel) data, tag);
            }
        };
        ServerRequest.getInstance().getAdResourceLayout(spaceInfo, adsId,
                type, current, pageSize, callback, cacheType,url);
    }

    /**
     * 请求一个广告位的资源
     */
    public static void getAdItemListBySpaceId(final String tag, BannerSlot spaceInfo,
                                     int adsId, ResourceType type, int current, int pageSize,String url) {
        // Delegates with cacheType fixed at 0; all other arguments pass through unchanged.
        getAdItemListBySpaceIdCache(tag,spaceInfo,adsId,type,current,pageSize,0,url);
    }
    
    @Override
    public void parse(String json) throws ThemeException {
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse AdItem collection json error: " + "null data");
        }
        try {
            JSONObject jRoot = new JSONObject(json);
            setDataCollection(ParseUtil.parseAdResponse(jRoot, spaceInfo, itemType));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse AdItem collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse AdItem collection json error: " + e.getMessage());
        }
    }

    @Override
    public void setDataCollection(List<ResourceBean> list) {
        // A null list leaves the current contents as they were; otherwise init() runs first and
        // the items are appended in list order.
        if (list != null) {
            init();
            for (ResourceBean item: list) {
                mList.add(item);
            }
        }
    }
}
