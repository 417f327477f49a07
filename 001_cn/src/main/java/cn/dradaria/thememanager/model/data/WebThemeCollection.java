/*
 * Builds a paged list of WebThemeModel items from a server theme JSON response, and offers static
 * queries that fetch such lists from ServerRequest. Each query's callback casts a success result
 * to WebThemeCollection and posts it on the EventBus under the caller's tag, or posts a non-null
 * ResultCode under the same tag on failure. parse stores the total and has
 * ParseUtil.parseThemeResponse build ThemeBean items from resSetInfo and a ResWhereBean made from
 * the stored resWhere and position. It then stamps resSetInfo onto each bean and wraps every bean
 * in a WebThemeModel.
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

/**
 * Collection for a list of web theme models.
 */
public class WebThemeCollection extends ListDataModel<WebThemeModel, ThemeBean>
        implements JsonParsable {

    /**
     * Passed to parseThemeResponse, and copied onto every parsed ThemeBean when non-null. The
     * (String, int) and no-argument constructors leave it null.
     */
    private ResSetInfoBean resSetInfo;
    /**
     * -1 until a constructor supplies a value; parse still passes it to the ResWhereBean when it
     * is -1.
     */
    private int position = -1;
    private String resWhere;

    public WebThemeCollection() {}

    /**
     * Both position and resWhere come from the ResSetInfoBean; with a null bean they stay -1 and
     * null.
     */
    public WebThemeCollection(ResSetInfoBean resSetInfo) {
        this.resSetInfo = resSetInfo;
        if (this.resSetInfo != null) {
            position = this.resSetInfo.getPosition();
            resWhere = this.resSetInfo.getResWhere();
        }
    }

    /**
     * Here position and resWhere come from the ResWhereBean instead, while resSetInfo serves only
     * for parsing and stamping. A null ResWhereBean leaves them -1 and null.
     */
    public WebThemeCollection(ResSetInfoBean resSetInfo, ResWhereBean resWhere) {
        this.resSetInfo = resSetInfo;
        if (resWhere != null) {
            position = resWhere.getPosition();
        }
        if (resWhere != null) {
            this.resWhere = resWhere.getResWhere();
        }
    }

    /**
     * No ResSetInfoBean is kept, so parse passes null to parseThemeResponse and skips the stamping
     * loop.
     */
    public WebThemeCollection(String resWhere, int position) {
        this.position = position;
        this.resWhere = resWhere;
    }

    @Override
    public void parse(String data) throws ThemeException {
        // Null or empty data throws NULL_OBJECT before any JSON parsing.
        if (TextUtils.isEmpty(data)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse web theme collection json error: " +
                            ("null data"));
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing or non-numeric "total" reads as 0 through optInt. The total is set before
            // the item list, so it stays even if the list step throws.
            int total = json.optInt("total");
            setTotal(total);
            // A fresh ResWhereBean is built on every call from the current fields, e.g. resWhere
            // null and position -1 when the no-argument constructor was used.
            List<ThemeBean> detailInfos = ParseUtil.parseThemeResponse(json,
                    resSetInfo, new ResWhereBean(resWhere, position));
            // The loop replaces whatever ResSetInfoBean each bean got from parseThemeResponse, so
            // all items share the collection's one instance. A null list skips the loop, and
            // setDataCollection then keeps the previous items.
            if (resSetInfo != null && detailInfos != null) {
                for (ThemeBean detailInfo : detailInfos) {
                    detailInfo.setResSetInfoBean(resSetInfo);
                }
            }
            setDataCollection(detailInfos);
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web theme collection json error: " +
                            e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web theme collection json error: " +
                            e.getMessage());
        }
    }

    /**
     * A non-null list, even an empty one, resets through init() and then wraps each
     * ThemeBean in a WebThemeModel. A null list changes nothing.
     */
    @Override
    public void setDataCollection(List<ThemeBean> collection) {
        if (collection != null) {
            init();
            for (ThemeBean themeInfo : collection) {
                WebThemeModel model = new WebThemeModel(themeInfo);
                mList.add(model);
            }
        }
    }

    /**
     * Query same designer theme list.
     *
     * @param typeId    type of res category it blongs to
     * @param count     how to theme return per page
     * @param page      current page of result you wanted
     * @param tag       event bus tag the result is posted with
     * @param contentId theme relate identifier which you wanted to filer out
     *                  the result list
     */

    public static void querySameDesignerThemeList(final int typeId, int count,
                                                  final int page, final int order,final String tag,
                                                  final String contentId, final ResSetInfoBean resSetInfo,
                                                  ResWhereBean resWhere) {
        // The tag only routes the EventBus post and is not sent to the server. Success and failure
        // go out on the same tag, told apart by the posted type: WebThemeCollection or ResultCode.
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel",
                        "querySameDesignerThemeList success");
                WebThemeCollection webThemeCollection = (WebThemeCollection) result;
                EventBus.getDefault().post(webThemeCollection, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                // A null code becomes UNKNOWN_ERROR, so subscribers never receive a null failure
                // event.
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel",
                        "querySameDesignerThemeList fail, code = " + errorCode
                                + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };

        // count, contentId, resSetInfo and resWhere are forwarded to getThemeExcludeList
        // unchanged.
        ServerRequest.getInstance().getThemeExcludeList(typeId, count, page, order,
                callback,  contentId, resSetInfo, resWhere);
    }

    /**
     * Same pattern, requesting through ServerRequest.getRankList with position and ts forwarded.
     * Its success log line reads getRankListBySubjectID, which is the text to search for in logs.
     */
    public static void getRankList(final String tag, final int orderBy,
                                   final int mask, final int page, final int pageCount,
                                   final int position, final String ts,
                                   final ResSetInfoBean resSetInfoBean) {
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    ThemeLog.debug("IWebDataModel",
                            "getRankListBySubjectID success");
                    WebThemeCollection webThemeCollection = (WebThemeCollection) result;
                    EventBus.getDefault().post(webThemeCollection, tag);
                }

                @Override
                public void onError(ResultCode resultCode, String msg) {
                    ResultCode errorCode = resultCode;
                    if (errorCode == null) {
                        errorCode = ResultCode.UNKNOWN_ERROR;
                    }
                    ThemeLog.error("IWebDataModel",
                            "getRankList fail, code = " + errorCode.toString()
                                    + "; msg = " + msg);
                    EventBus.getDefault().post(errorCode, tag);
                }
            };
            ServerRequest.getInstance().getRankList(page, pageCount, orderBy, mask,
                    callback, position, ts, resSetInfoBean);
    }

    /**
     * Failure here is logged through warnAlways rather than error, unlike the other queries in
     * this class. The request goes to getCategoryPageList.
     */
    public static void getCategoryDetailList(final String tag,
                                             final int page, final int pageCount, final int subPageId,
                                             final int mask, final String ts,
                                             final ResSetInfoBean resSetInfoBean) {

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "getCategoryDetailList success");
                WebThemeCollection webThemeCollection = (WebThemeCollection) result;
                EventBus.getDefault().post(webThemeCollection, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.warnAlways("IWebDataModel",
                        "getCategoryDetailList fail, code = "
                                + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };

        ServerRequest.getInstance().getCategoryPageList(subPageId, page,
                pageCount, callback, mask, ts, resSetInfoBean);
    }

    /**
     * Takes no ResSetInfoBean, so none reaches getSubjectSectionDetail. subjectId is not used by
     * the callback and is forwarded as a plain parameter, along with needRecommend and sectionId.
     */
    public static void getThemeListBySubjectID(final String tag,
                                               final int page, final int pageCount,
                                               final int subpageId, String subjectId, final int mask,
                                               final String ts, final String needRecommend,
                                               final int sectionId) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel",
                        "getThemeListBySubjectID success");
                WebThemeCollection webThemeCollection = (WebThemeCollection) result;
                EventBus.getDefault().post(webThemeCollection, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel",
                        "getThemeListBySubjectID fail, code = "
                                + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };
        ServerRequest.getInstance().getSubjectSectionDetail(subpageId,
                subjectId, page, pageCount, callback, mask, ts, needRecommend,
                sectionId);
    }

    /**
     * @param typeId type of res category it belongs to
     * @param count how to theme return per page
     * @param page current page of result you wanted
     * @param tag event bus tag the result is posted with
     * @param contentId theme relate identifier which you wanted to filer out
     *                    the result list
     */

    public static void queryRelatedRecommendThemeList(final int typeId, int count,
                                                      final int page, final int order, final String tag,
                                                      final String contentId, final ResSetInfoBean resSetInfo,
                                                      ResWhereBean resWhere) {
        // Same callback shape as querySameDesignerThemeList; the request goes to
        // getThemeFilterList with the same argument order.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "queryRelatedRecommendThemeList success");
                WebThemeCollection webThemeCollection = (WebThemeCollection) result;
                EventBus.getDefault().post(webThemeCollection, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel",
                        "queryRelatedRecommendThemeList fail, code = " + errorCode + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };

        ServerRequest.getInstance().getThemeFilterList(typeId, count, page, order,
                callback, contentId, resSetInfo, resWhere);
    }

}
