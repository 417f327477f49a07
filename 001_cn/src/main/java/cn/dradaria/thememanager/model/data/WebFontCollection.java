/*
 * Builds a paged list of FontModel items from a server JSON response, and offers static queries
 * that fetch such lists. Each query gives ServerRequest a ResultCallback. On success the callback
 * casts the result to WebFontCollection and posts it on the EventBus under the caller's tag; on
 * failure it posts a ResultCode under the same tag. parse reads the total and turns the response
 * into FontInfo items through ParseUtil.parseFontResponse, using the resWhere, position and
 * resSetInfo captured by the constructor, so those are fixed before parse runs. setDataCollection
 * then wraps each item in a FontModel.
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
 * Font collection contains all font items
 */
public class WebFontCollection extends ListDataModel<FontModel, FontInfo>
        implements JsonParsable {

    /**
     * Handed to ParseUtil.parseFontResponse on every parse. The no-argument constructor leaves it
     * null.
     */
    private ResSetInfoBean resSetInfo;
    /**
     * Stays -1 unless a constructor finds a source for it, so -1 is what parse forwards when no
     * position was supplied.
     */
    private int position = -1;
    private String resWhere;

    public WebFontCollection() {}

    /**
     * position comes from resSetInfo only when resSetInfo is non-null; with a null resSetInfo it
     * stays -1, while resWhere is still kept as given.
     */
    public WebFontCollection(String resWhere, ResSetInfoBean resSetInfo) {
        this.resWhere = resWhere;
        this.resSetInfo = resSetInfo;
        if (this.resSetInfo != null) {
            position = this.resSetInfo.getPosition();
        }
    }

    /**
     * Both resWhere and position come from the ResWhereBean, not from resSetInfo. A null bean
     * leaves resWhere null and position -1.
     */
    public WebFontCollection(ResSetInfoBean resSetInfo, ResWhereBean resWhere) {
        if (resWhere != null) {
            this.resWhere = resWhere.getResWhere();
        }
        if (resWhere != null) {
            this.position = resWhere.getPosition();
        }
        this.resSetInfo = resSetInfo;
    }

    public WebFontCollection(String resWhere, int position,
                              ResSetInfoBean resSetInfo) {
        this.resWhere = resWhere;
        this.position = position;
        this.resSetInfo = resSetInfo;
    }

    @Override
    public void setDataCollection(List<FontInfo> collection) {
        if (collection != null) {
            init();
            for (FontInfo item : collection) {
                FontModel model = new FontModel(item);
                mList.add(model);
            }
        }
    }

    /**
     * @param typeId    type of res category it blongs to
     * @param count     how to font return per page
     * @param page      current page of result you wanted
     * @param tag       event bus tag the result is posted with
     * @param contentId font relate identifier which you wanted to filer out
     *                          the result list
     */

    public static void querySameDesignerFontList(final int typeId, int count,
                                                 final int page, final int order, final String tag,
                                                 final String contentId, final ResSetInfoBean resSetInfo,
                                                 ResWhereBean resWhere) {
        // The event tag is used only by this callback and is not sent with the request. Success
        // and failure share that tag, so subscribers tell them apart by the posted type:
        // WebFontCollection or ResultCode.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("WebFontCollection", "querySameDesignerFontList success");
                EventBus.getDefault().post((WebFontCollection) result, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                // A null code is replaced by UNKNOWN_ERROR, so the failure post to the tag is
                // never null.
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("WebFontCollection",
                        "querySameDesignerFontList fail, code = " + errorCode
                                + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };

        // count, contentId, resSetInfo and resWhere go straight to getFontExcludeList; nothing is
        // filtered locally.
        ServerRequest.getInstance().getFontExcludeList(typeId, count, page, order,
                callback, contentId, resSetInfo, resWhere);
    }

    /**
     * Same posting pattern as querySameDesignerFontList, but the request goes through
     * getRankListWithTag. position and ts are forwarded, and null fills the argument between ts
     * and resSetInfoBean.
     */
    public static void getFontRankList(final String tag, final int orderBy,
                                       final int mask, final int page, final int pageCount,
                                       final int position, final String ts,
                                       final ResSetInfoBean resSetInfoBean) {
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    ThemeLog.debug("WebFontCollection", "getFontRankList  success");
                    EventBus.getDefault().post((WebFontCollection) result, tag);
                }

                @Override
                public void onError(ResultCode resultCode, String msg) {
                    ResultCode errorCode = resultCode;
                    if (errorCode == null) {
                        errorCode = ResultCode.UNKNOWN_ERROR;
                    }
                    ThemeLog.error("WebFontCollection",
                            "getFontRankList fail, code = " + errorCode.toString()
                                    + "; msg = " + msg);
                    EventBus.getDefault().post(errorCode, tag);
                }
            };
            ServerRequest.getInstance().getRankListWithTag(page, pageCount, orderBy,
                    mask, callback, position, ts, null, resSetInfoBean);
    }

    /**
     * Success is logged under the IWebDataModel log tag, while failure is logged under
     * WebFontCollection, so both tags need searching when tracing this call. needRecommend and
     * sectionId are forwarded unchanged to getSubjectSectionList.
     */
    public static void getFontListBySubjectId(final String tag, final int subpageId,
                                              final int orderBy, final int page, final int pageCount,
                                              final int mask, final String ts,
                                              final String needRecommend, final int sectionId,
                                              final ResSetInfoBean resSetInfoBean) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel",
                        "getFontListBySubjectId success");
                EventBus.getDefault().post((WebFontCollection) result, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("WebFontCollection",
                        "getFontListBySubjectId fail, code = " + errorCode.toString()
                                + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };
        ServerRequest.getInstance()
                .getSubjectSectionList(page, pageCount, subpageId, orderBy,
                        callback, mask, ts, needRecommend, sectionId,
                        resSetInfoBean);
    }

    /**
     * Like getFontListBySubjectId, this logs success under IWebDataModel. posterId is only
     * forwarded to getCategoryPageListEx; it is not captured by the callback, so it need not be
     * final.
     */
    public static void getFontCategoryDetail(final String tag,
                                             final int page, final int pageCount, final int subPageId,
                                             final int mask, final String ts,
                                             String posterId, final ResSetInfoBean resSetInfoBean) {

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel",
                        "getFontCategoryDetail  success");
                EventBus.getDefault().post((WebFontCollection) result, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("WebFontCollection",
                        "getFontCategoryDetail fail, code = "
                                + errorCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };
        ServerRequest.getInstance().getCategoryPageListEx(subPageId,
                page, pageCount, callback, mask, ts, posterId, resSetInfoBean);
    }

    /**
     * @param typeId type of res category it blongs to
     * @param count how to font return per page
     * @param page current page of result you wanted
     * @param tag event bus tag the result is posted with
     * @param contentId font relate identifier which you wanted to filer out
     */

    public static void queryRelatedRecommendFontList(final int typeId, int count,
                                                     final int page, final int order, final String tag,
                                                     final String contentId, final ResSetInfoBean resSetInfo,
                                                     ResWhereBean resWhere) {
        // Same shape as querySameDesignerFontList; only the request differs, going to
        // getRelatedFontList with the same arguments.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("WebFontCollection", "queryRelatedRecommendFontList success");
                EventBus.getDefault().post((WebFontCollection) result, tag);
            }

            @Override
            public void onError(ResultCode resultCode, String msg) {
                ResultCode errorCode = resultCode;
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("WebFontCollection",
                        "queryRelatedRecommendFontList fail, code = " + errorCode
                                + "; msg = " + msg);
                EventBus.getDefault().post(errorCode, tag);
            }
        };

        ServerRequest.getInstance().getRelatedFontList(typeId, count, page, order,
                callback, contentId, resSetInfo, resWhere);
    }

    @Override
    public void parse(String data) throws ThemeException {
        // Null or empty input fails at once with NULL_OBJECT, before any JSON work.
        if (TextUtils.isEmpty(data)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse web font collection json error: " +
                            ("null data"));
        }
        try {
            ThemeLog.verbose("WebFontCollection",
                    "parse()   data: " + data);
            JSONObject json = new JSONObject(data);
            // optInt yields 0 when "total" is missing or not a number. setTotal runs before the
            // list is parsed, so a later failure still leaves the new total in place. For
            // {"total":37,...} the total becomes 37, however many items this page holds.
            int total = json.optInt("total");
            setTotal(total);
            ThemeLog.verbose("WebFontCollection",
                    "parse()--> total: " + total);
            setDataCollection(ParseUtil.parseFontResponse(json, resWhere,
                    position, resSetInfo));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse web font collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse web font collection json error: " +
                            e.getMessage());
        }
    }

}
