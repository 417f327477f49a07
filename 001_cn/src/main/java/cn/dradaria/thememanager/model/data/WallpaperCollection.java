/*
 * Holds one page of wallpapers, wrapped as WallpaperData, together with a total count. It also
 * offers static request helpers that send list queries through ServerRequest. Each helper reports
 * back through EventBus under the caller's tag: a WallpaperCollection on success, or a ResultCode
 * on failure. Subscribers therefore tell the two outcomes apart by payload type. parse reads the
 * total and items from the response JSON, tagging each item with the source and position given at
 * construction.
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

public class WallpaperCollection extends ListDataModel<WallpaperData, Wallpaper> implements
        JsonParsable {

    /**
     * Source marker handed to ParseUtil for every parsed wallpaper; it stays null when no
     * constructor sets it.
     */
    private String resWhere;
    private ResSetInfoBean resSetInfo;
    /**
     * -1 remains the position when no position value or ResSetInfoBean is supplied.
     */
    private int position = -1;

    public WallpaperCollection() {

    }

    /**
     * Takes resWhere and position from resSetInfo when present; a null bean leaves resWhere null
     * and position at -1 but is still stored.
     */
    public WallpaperCollection(ResSetInfoBean resSetInfo) {
        if (resSetInfo != null) {
            this.resWhere = resSetInfo.getResWhere();
            this.position = resSetInfo.getPosition();
        }
        this.resSetInfo = resSetInfo;
    }

    /**
     * All three values are taken exactly as given, with nothing read from resSetInfo.
     */
    public WallpaperCollection(String resWhere, int position, ResSetInfoBean resSetInfo) {
        this.resWhere = resWhere;
        this.position = position;
        this.resSetInfo = resSetInfo;
    }

    /**
     * resWhere comes from the argument even when resSetInfo carries one; position falls back to -1
     * when resSetInfo is null.
     */
    public WallpaperCollection(String resWhere, ResSetInfoBean resSetInfo) {
        this.resWhere = resWhere;
        this.resSetInfo = resSetInfo;
        if (this.resSetInfo != null) {
            this.position = resSetInfo.getPosition();
        }

    }

    // *************** Static methods of WallpaperCollection ***************

    public static void getWallpaperListBySubjectId(final String tag, int pageId, int resultPerPage,
            int subjectId, int sectionId, int rankType, String requestTag, String requestExtra,
            int from, ResSetInfoBean resSetInfo) {
        ThemeLog.debug(
                "getWallpaperListBySubjectId",
                "tag:" + tag + "  pageNo:" + pageId + "  pageSize:" + resultPerPage
                        + "  subjectId:" + subjectId + "  sectionId:" + sectionId + "  requestTag:"
                        + requestTag);
        // The callback expects a WallpaperCollection on success and posts it under tag; any other
        // type would fail the cast.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                ThemeLog.debug("WallPaperCollection", "getWallpaperListBySubjectId  success");
                EventBus.getDefault().post((WallpaperCollection) object, tag);
            }

            @Override
            public void onError(ResultCode code, String errorMessage) {
                // A null code is replaced so that code.toString() below and the posted event never
                // see null.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("WallPaperCollection",
                        "getWallpaperListBySubjectId  fail, code = " + code.toString() + "; msg = "
                                + errorMessage);
                EventBus.getDefault().post(code, tag);
            }
        };

        // The request only starts here; results arrive later and only through the callback.
        ServerRequest.getInstance().getSectionThemeList(subjectId, sectionId, pageId,
                resultPerPage, callback, rankType, requestTag, requestExtra, from, resSetInfo);
    }

    public static void getWallpaperRankList(final String tag, int pageId, int resultPerPage,
            int subjectId, int resourceId, int rankType, String requestTag, String requestExtra,
            ResSetInfoBean resSetInfo) {
        // Same success and error handling as the subject list, but for a rank list request.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                ThemeLog.debug("WallPaperCollection", "getWallpaperRankList  success");
                EventBus.getDefault().post((WallpaperCollection) object, tag);
            }

            @Override
            public void onError(ResultCode code, String errorMessage) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("WallPaperCollection",
                        "getWallpaperRankList fail, code = " + code.toString() + "; msg = "
                                + errorMessage);
                EventBus.getDefault().post(code, tag);
            }
        };

        ServerRequest.getInstance().getSectionRankList(subjectId, resourceId, pageId,
                resultPerPage, callback, rankType, requestTag, requestExtra, resSetInfo);
    }

    public static void getWallpaperCategoryDetail(final String tag, int pageId, int resultPerPage,
            int cateId, int orderBy, String requestTag, ResSetInfoBean resSetInfo) {
        // Same callback pattern: a WallpaperCollection or a ResultCode is posted under the
        // caller's tag.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                ThemeLog.debug("WallPaperCollection", "getWallpaperCategoryDetail  success");
                EventBus.getDefault().post((WallpaperCollection) object, tag);
            }

            @Override
            public void onError(ResultCode code, String errorMessage) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("WallPaperCollection",
                        "getWallpaperCategoryDetail fail, code = " + code.toString() + "; msg = "
                                + errorMessage);
                EventBus.getDefault().post(code, tag);
            }
        };

        // orderBy is passed straight through as the category list's sort choice.
        ServerRequest.getInstance().getCategoryList(cateId, pageId, resultPerPage, callback,
                orderBy, requestTag, resSetInfo);
    }

    public static void getWallpaperListByType(final String tag, int pageId, int resultPerPage,
            int subjectId, ThemeDataTypes.ResourceFilter resourceFilter, int rankType, String requestTag,
            String requestExtra) {
        // The filter's int type becomes the resourceId of a rank list request, and resSetInfo is
        // sent as null.
        int resId = resourceFilter.getType();
        getWallpaperRankList(tag, pageId, resultPerPage, subjectId, resId, rankType, requestTag,
                requestExtra, null);
    }

    public static void getWallpaperListBySubject(final String tag, int pageId, int resultPerPage,
            int subjectId, String requestTag, String requestExtra, int from,
            ResSetInfoBean resSetInfo) {
        // Fixed zeros stand in for the section and rank type, so this is the subject list call
        // with those two values at 0.
        int sectionId = 0;
        int ranktype = 0;
        getWallpaperListBySubjectId(tag, pageId, resultPerPage, subjectId, sectionId, ranktype,
                requestTag, requestExtra, from, resSetInfo);
    }

    @Override
    public void parse(String json) throws ThemeException {

        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse web WallPaper collection json error: " + "null data");
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            // optInt gives 0 when "total" is missing, so a response without it reports zero total
            // rather than failing.
            int total = jsonObj.optInt("total");
            setTotal(total);
            ThemeLog.verbose("WallPaperCollection", "parse() total: " + total);
            // Each parsed wallpaper is given this collection's resWhere, position and resSetInfo.
            List<Wallpaper> dataSet = ParseUtil.parseWallpaperResponse(jsonObj, resWhere, position,
                    resSetInfo);
            setDataCollection(dataSet);
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web WallPaper collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            // ThemeException is rethrown as is, ahead of the general catch, to keep the code
            // ParseUtil chose.
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web WallPaper collection json error: " + e.getMessage());
        }
    }

    @Override
    public void setDataCollection(List<Wallpaper> dataSet) {
        // A null list leaves the current contents untouched; otherwise init() runs first and each
        // wallpaper is wrapped and appended in order.
        if (dataSet != null) {
            init();
            for (Wallpaper wallpaper : dataSet) {
                mList.add(new WallpaperData(wallpaper));
            }
        }
    }
}
