/*
 * Loads pages of ringtones and holds one parsed page. Three static queries, by subject, by
 * category and by rank type, each wrap a ResultCallback around a ServerRequest call. Each posts
 * either the received RingCollection or a ResultCode to the default EventBus under eventTag. The
 * Default variants fix priceGroup, and for subjects also order, to 0. An instance is built with
 * the source tag, subject id and set info that parse forwards to ParseUtil together with the JSON.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.ArrayList;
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

public class RingCollection implements JsonParsable {
    /**
     * Read from the total key on its own, independently of how many items end up in ringList.
     */
    private int total;
    private List<ResourceItem> ringList;
    private ResSetInfoBean resSetInfo;
    private String sourceTag;
    private int subjectId = -1;

    public RingCollection(String sourceTag, int subjectId, ResSetInfoBean resSetInfo) {
        this.sourceTag = sourceTag;
        this.subjectId = subjectId;
        this.resSetInfo = resSetInfo;
    }

    /**
     * start and count select the page; priceGroup and order are forwarded as given, and pageId and
     * resSetInfo travel with the request.
     */
    public static void getRingListBySubjectId(final String eventTag, int start, int count, int subjectId, int priceGroup, int order, String token, String runningTag,int pageId,ResSetInfoBean resSetInfo) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("RingCollection", "getRingListBySubjectId  fail, code = " + resultCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(resultCode, eventTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("RingCollection", "getRingListBySubjectId  success");
                // The cast requires the request layer to deliver a RingCollection; any other type
                // throws ClassCastException inside the callback.
                EventBus.getDefault().post((RingCollection) result, eventTag);
            }
        };
        // Argument order differs from the other two requests: priceGroup comes right after
        // subjectId, and order after the callback.
        ServerRequest.getInstance().getSectionDetail(subjectId, priceGroup, start, count, resultCallback, order, token,runningTag,pageId,resSetInfo);
    }

    public static void getRingListByCategoryId(final String eventTag, int start, int count, int categoryId, int priceGroup, String token, String runningTag,int pageId,ResSetInfoBean resSetInfo) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("RingCollection", "getRingListByCategoryId fail, code = " + resultCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(resultCode, eventTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("RingCollection", "getRingListByCategoryId  success");
                EventBus.getDefault().post((RingCollection) result, eventTag);
            }
        };
        // Here priceGroup follows the callback rather than the id, as it also does for
        // getRingRankList.
        ServerRequest.getInstance().getCategoryPageListWithSection(categoryId, start, count, resultCallback, priceGroup, token,runningTag,pageId,resSetInfo);
    }

    public static void getRingListBySubjectIdDefault(String eventTag, int start, int count, int subjectId, String token, String runningTag,int pageId,ResSetInfoBean resSetInfo) {
        // Fixes priceGroup and order to 0; every other argument passes through unchanged.
        getRingListBySubjectId(eventTag, start, count, subjectId, 0, 0, token, runningTag,pageId,resSetInfo);
    }

    public static void queryRingListByRankType(final String eventTag, int start, int count, int rtId, int priceGroup, String token, String runningTag,int pageId,ResSetInfoBean resSetInfo) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String msg) {
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("RingCollection", "queryRingListByRankType fail, code = " + resultCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(resultCode, eventTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("RingCollection", "queryRingListByRankType  success");
                EventBus.getDefault().post((RingCollection) result, eventTag);
            }
        };
        ServerRequest.getInstance().getRingRankList(rtId, start, count, resultCallback, priceGroup, token,runningTag,pageId,resSetInfo);
    }

    public static void getRingListByCategoryIdDefault(String eventTag, int start, int count, int categoryId, String token, String runningTag,int pageId,ResSetInfoBean resSetInfo) {
        // Like the subject default, but only priceGroup is fixed to 0, because category queries
        // take no order.
        getRingListByCategoryId(eventTag, start, count, categoryId, 0, token, runningTag,pageId,resSetInfo);
    }

    public static void queryRingListByRankTypeDefault(String eventTag, int start, int count, int rtId, String token, String runningTag ,int pageId,ResSetInfoBean resSetInfo) {
        // Fixes priceGroup to 0 for the rank query.
        queryRingListByRankType(eventTag, start, count, rtId, 0, token, runningTag,pageId,resSetInfo);
    }

    public int getTotal() {
        return this.total;
    }

    public List<ResourceItem> getRingList() {
        // The list is null before a successful parse; a new empty list is returned then, so items
        // added to it are not kept here.
        if (this.ringList != null) {
            return this.ringList;
        }
        return new ArrayList<>();
    }

    @Override
    public void parse(String data) throws ThemeException {
        // Null or empty input fails with NULL_OBJECT before total or ringList change.
        if (TextUtils.isEmpty(data)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web Ring collection json error: " + "null data");
        }
        try {
            JSONObject json = new JSONObject(data);
            // optInt leaves total at 0 when the key is missing or not a number, e.g. {} gives 0.
            this.total = json.optInt("total");
            ThemeLog.verbose("RingCollection", "parse() total: " + this.total);
            // If ParseUtil throws, total has already been updated while ringList keeps its
            // previous value.
            this.ringList = ParseUtil.parseRingtoneResponse(json, this.sourceTag, this.subjectId,resSetInfo);
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse web Ring collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            // Rethrown unchanged so ParseUtil's own result code is not replaced by
            // UNKNOWN_JSON_ERROR.
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web Ring collection json error: " + e.getMessage());
        }
    }
}
