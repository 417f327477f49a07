/*
 * Requests card or subject lists from the server and posts either a CardCollectionModel or a
 * ResultCode to the default EventBus under the caller's tag. An instance carries a banner slot and
 * a resource type, which parse passes to ParseUtil when building each SubjectModel. The parsed
 * models are then appended to the inherited mList through setDataCollection. Parse failures
 * surface as ThemeException with a ResultCode that reflects the cause.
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
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class CardCollectionModel extends ListDataModel<SubjectModel, SubjectModel> implements JsonParsable {

    /**
     * Fixed at construction and read only by parse, so an instance always parses for the slot and
     * type it was created with.
     */
    private final ThemeDataTypes.BannerSlot source;
    private final ThemeDataTypes.ResourceType resourceType;

    public CardCollectionModel(ThemeDataTypes.BannerSlot src, ThemeDataTypes.ResourceType type) {
        source = src;
        resourceType = type;
    }

    /**
     * Asks getSubjectInfo for subjects related to the given wallpaper with cache type 0, posting
     * the outcome under eventTag.
     */
    public static void queryRelatedSubject(int wallpaperId, String withTag, final String eventTag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "queryRelatedSubject success");
                CardCollectionModel result = (CardCollectionModel) data;
                EventBus.getDefault().post(result, eventTag);
            }

            @Override
            public void onError(ResultCode errorCode, String msg) {
                // A null code is replaced so subscribers always receive a ResultCode rather than
                // null.
                if (errorCode == null) errorCode = ResultCode.UNKNOWN_ERROR;
                ThemeLog.infoAlways("IWebDataModel", "queryRelatedSubject failed, code = " + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, eventTag);
            }
        };
        ServerRequest.getInstance().getSubjectInfo(wallpaperId, callback, 0, withTag);
    }

    /**
     * Convenience overload that forwards every argument with cacheType 0.
     */
    public static void loadCardListBySpaceId(String operationTag, ThemeDataTypes.BannerSlot slot, int cardId, ThemeDataTypes.ResourceType filterType, int pageStart, int pageLength, String withTag) {
        loadCardListBySpaceId(operationTag, slot, cardId, filterType, pageStart, pageLength, 0, withTag);
    }

    /**
     * Paging values go to getAdResourceList unchanged; cacheType is forwarded and also logged in
     * both outcomes to tell cached responses from fresh ones.
     */
    public static void loadCardListBySpaceId(final String operationTag, ThemeDataTypes.BannerSlot slot, int cardId, ThemeDataTypes.ResourceType filterType, int pageStart, int pageLength, final int cacheType, String withTag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "getCardListBySpaceId success cacheType:" + cacheType);
                CardCollectionModel result = (CardCollectionModel) data;
                EventBus.getDefault().post(result, operationTag);
            }

            @Override
            public void onError(ResultCode errorCode, String msg) {
                if (errorCode == null) errorCode = ResultCode.UNKNOWN_ERROR;
                ThemeLog.infoAlways("IWebDataModel", "getCardListBySpaceId fail cacheType " + cacheType + ", code = " + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, operationTag);
            }
        };
        ServerRequest.getInstance().getAdResourceList(slot, cardId, filterType, pageStart, pageLength, callback, cacheType, withTag);
    }

    /**
     * Same flow as loadCardListBySpaceId, but the request goes through getAdResourceListByType.
     */
    public static void loadMixCardListBySpaceId(final String operationTag, ThemeDataTypes.BannerSlot slot, int cardId, ThemeDataTypes.ResourceType filterType, int pageStart, int pageLength, final int cacheType, String withTag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "getMixCardListBySpaceId success cacheType:" + cacheType);
                CardCollectionModel result = (CardCollectionModel) data;
                EventBus.getDefault().post(result, operationTag);
            }

            @Override
            public void onError(ResultCode errorCode, String msg) {
                if (errorCode == null) errorCode = ResultCode.UNKNOWN_ERROR;
                ThemeLog.infoAlways("IWebDataModel", "getMixCardListBySpaceId fail, code = " + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, operationTag);
            }
        };
        ServerRequest.getInstance().getAdResourceListByType(slot, cardId, filterType, pageStart, pageLength, callback, cacheType, withTag);
    }

    /**
     * Convenience overload that forwards every argument with cacheType 0.
     */
    public static void loadMixCardListBySpaceId(String operationTag, ThemeDataTypes.BannerSlot slot, int cardId, ThemeDataTypes.ResourceType filterType, int pageStart, int pageLength, String withTag) {
        loadMixCardListBySpaceId(operationTag, slot, cardId, filterType, pageStart, pageLength, 0, withTag);
    }

    @Override
    public void parse(String wholeJsonString) throws ThemeException {
        if (TextUtils.isEmpty(wholeJsonString)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse Card collection json error: " + "null data");
        }
        try {
            JSONObject dataJson = new JSONObject(wholeJsonString);
            List<SubjectModel> models = ParseUtil.parseCardListResponse(dataJson, this.source, this.resourceType);
            this.setDataCollection(models);
        } catch (JSONException e) {
            e.printStackTrace();
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse Card collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse Card collection json error: " + e.getMessage());
        }
    }

    @Override
    public void setDataCollection(List<SubjectModel> collection) {
        if (collection != null) {
            init();
            for (SubjectModel model : collection) {
                mList.add(model);
            }
        }
    }

}
