/*
 * Builds key/value maps that describe a resource, a resource set, a search or a list position, and
 * sends them as named count events through reportEventCount. Builder methods take an existing map
 * or null, add only the fields that carry a value, and return the map so calls can be chained. A
 * negative position, type or version ID means absent and leaves the key out. Click, try and buy
 * events whose resWhere marks the A/B-tested entry are also counted by AbTestManager.
 */
package cn.dradaria.thememanager.util;

import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.abtest.AbTestManager;
import cn.dradaria.thememanager.model.data.ResInfoBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceRequest;
import cn.dradaria.thememanager.model.data.SearchInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends BigDataManagerBase to reach its package-private reportEventCount; every method here is
 * static.
 */
public class BigDataReporter extends BigDataManagerBase {

    public static Map<String, Object> buildWhereMap(String resWhere) {
        // A position of -1 means only resWhere is added, to a fresh map.
        return putWhereAndPosition(new HashMap<String, Object>(), resWhere, -1);
    }

    /**
     * Follows the same rules as putWhereAndPosition: an empty resWhere and a negative position are
     * left out. A null bean returns the map untouched.
     */
    public static Map<String, Object> buildPositionMap(Map<String, Object> dataMap, ResWhereBean resWhereBean) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        if (resWhereBean == null) {
            return dataMap;
        }
        if (!TextUtils.isEmpty(resWhereBean.getResWhere())) {
            dataMap.put("resWhere", resWhereBean.getResWhere());
        }
        if (resWhereBean.getPosition() < 0) {
            return dataMap;
        }
        dataMap.put("position", resWhereBean.getPosition());
        return dataMap;
    }

    public static Map<String, Object> buildResMap(Map<String, Object> dataMap, ResInfoBean resInfoBean) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        if (resInfoBean == null) {
            return dataMap;
        }

        // resId and resType are always written, even when resId is null; resVersionId is written
        // only when it is zero or more.
        dataMap = putResMap(dataMap, resInfoBean.getResId(), resInfoBean.getResType(), resInfoBean.getResVersionId());
        if (!TextUtils.isEmpty(resInfoBean.getResName())) {
            dataMap.put("resName", resInfoBean.getResName());
        }
        if (!TextUtils.isEmpty(resInfoBean.getResSrc())) {
            dataMap.put("resSrc", resInfoBean.getResSrc());
        }
        if (resInfoBean.getSearchInfoBean() != null) {
            SearchInfo searchInfoBean = resInfoBean.getSearchInfoBean();
            if (!TextUtils.isEmpty(searchInfoBean.getSearchKey())) {
                dataMap.put("searchWord", searchInfoBean.getSearchKey());
            }
            if (!TextUtils.isEmpty(searchInfoBean.getSearchSrc())) {
                dataMap.put("searchWordSrc", searchInfoBean.getSearchSrc());
            }
            // searchId is written whenever a search bean exists, even if the search key and source
            // are empty.
            dataMap.put("searchId", searchInfoBean.getSearchId());
        }
        return dataMap;
    }

    public static Map<String, Object> buildResSetMap(Map<String, Object> dataMap, ResSetInfoBean resSetInfoBean) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        if (resSetInfoBean == null) {
            return dataMap;
        }

        if (!TextUtils.isEmpty(resSetInfoBean.getResSetId())) {
            dataMap.put("resSetId", resSetInfoBean.getResSetId());
        }
        // Zero is a valid set type and a valid position; only negative values are skipped.
        if (resSetInfoBean.getResSetType() >= 0) {
            dataMap.put("resSetType", resSetInfoBean.getResSetType());
        }
        if (!TextUtils.isEmpty(resSetInfoBean.getResSetName())) {
            dataMap.put("resSetName", resSetInfoBean.getResSetName());
        }
        if (!TextUtils.isEmpty(resSetInfoBean.getResSetCategory())) {
            dataMap.put("resSetCategory", resSetInfoBean.getResSetCategory());
        }
        if (!TextUtils.isEmpty(resSetInfoBean.getResSetWhere())) {
            dataMap.put("resSetWhere", resSetInfoBean.getResSetWhere());
        }
        if (!TextUtils.isEmpty(resSetInfoBean.getResWhere())) {
            dataMap.put("resWhere", resSetInfoBean.getResWhere());
        }
        if (resSetInfoBean.getPosition() >= 0) {
            dataMap.put("position", resSetInfoBean.getPosition());
        }
        return dataMap;
    }

    public static Map<String, Object> buildResSetSearchMap(Map<String, Object> dataMap, ResSetInfoBean resSetInfoBean, SearchInfo searchInfo) {
        // buildResSetMap never returns null, so dataMap is non-null for the puts below even when
        // null was passed in.
        dataMap = buildResSetMap(dataMap, resSetInfoBean);
        if (searchInfo != null) {
            if (!TextUtils.isEmpty(searchInfo.getSearchKey())) {
                dataMap.put("searchWord", searchInfo.getSearchKey());
            }
            if (!TextUtils.isEmpty(searchInfo.getSearchSrc())) {
                dataMap.put("searchWordSrc", searchInfo.getSearchSrc());
            }
            dataMap.put("searchId", searchInfo.getSearchId());
        }
        return dataMap;
    }

    public static Map<String, Object> buildSearchMap(Map<String, Object> dataMap, SearchInfo searchInfo) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        if (searchInfo == null) {
            return dataMap;
        }
        // Unlike the search branch of buildResMap, putSearchMap writes searchWord and
        // searchWordSrc even when they are null or empty.
        return putSearchMap(dataMap, searchInfo.getSearchKey(), searchInfo.getSearchSrc(), searchInfo.getSearchId());
    }

    public static Map<String, Object> putWhereMap(Map<String, Object> dataMap, String resWhere) {
        return putWhereAndPosition(dataMap, resWhere, -1);
    }

    /**
     * Example: (null, "7", 3) gives {resWhere=7, position=3}, while (null, "", -1) gives an empty
     * map.
     */
    public static Map<String, Object> putWhereAndPosition(Map<String, Object> dataMap, String resWhere, int position) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }

        if (!TextUtils.isEmpty(resWhere)) {
            dataMap.put("resWhere", resWhere);
        }
        if (position < 0) {
            return dataMap;
        }
        dataMap.put("position", position);

        return dataMap;
    }

    public static Map<String, Object> putResMap(Map<String, Object> dataMap, String resId, int resType, int resVersionId) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }

        dataMap.put("resId", resId);
        dataMap.put("resType", resType);
        if (resVersionId >= 0) {
            dataMap.put("resVersionId", resVersionId);
        }

        return dataMap;
    }

    public static Map<String, Object> putSearchMap(Map<String, Object> dataMap, String searchKey, String searchSrc, int searchId) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }

        dataMap.put("searchWord", searchKey);
        dataMap.put("searchWordSrc", searchSrc);
        dataMap.put("searchId", searchId);

        return dataMap;
    }

    public static void reportLoginSuccess() {
        // Login events start from a new empty map so that reportEventCount can add the common
        // fields to it.
        reportEventCount("e_LoginSuccess", null, new HashMap<String, Object>());
    }

    public static void reportLoginFailed(int failureCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("failureCode", failureCode);
        reportEventCount("e_LoginFailed", null, params);
    }

    /**
     * intent and request must be non-null. Nothing is sent unless the
     * is_from_splash_or_banner_push extra is true.
     */
    public static void checkAndReportDetailExposure(Intent intent, ResourceRequest request) {
        boolean isFromSplashOrBannerOrPush = intent.getBooleanExtra("is_from_splash_or_banner_push", false);
        ThemeLog.debug("BigDataManager", "checkAndDetailResExposure isFromSplashOrBannerOrPush: " + isFromSplashOrBannerOrPush);
        if (!isFromSplashOrBannerOrPush) {
            return;
        }

        ResSetInfoBean resSetInfo = request.getResSetInfo();
        String from = intent.getStringExtra("intent_from");
        ThemeLog.debug("BigDataManager", "checkAndDetailResExposure from: " + from);
        boolean isInterBanner = false;
        if (resSetInfo != null) {
            ThemeLog.debug("BigDataManager", "checkAndDetailResExposure resSetCategory: " + resSetInfo.getResSetCategory());
            // This counts as an inter-banner entry only when the set's category is "banner" and
            // intent_from is one of the listed codes; when there is no set it stays false.
            isInterBanner = TextUtils.equals(resSetInfo.getResSetCategory(), "banner") && (TextUtils.equals(from, "2")
                    || TextUtils.equals(from, "6")
                    || TextUtils.equals(from, "10")
                    || TextUtils.equals(from, "14")
                    || TextUtils.equals(from, "30")
                    || TextUtils.equals(from, "31")
                    || TextUtils.equals(from, "32")
                    || TextUtils.equals(from, "33"));
            ThemeLog.debug("BigDataManager", "checkAndDetailResExposure isInterBanner: " + isInterBanner);
        }

        // Example: intent_from "19" with is_normal_push true sends e_ResSetExposure,
        // e_ResExposure, e_ResSetClick and e_ResClick in that order, all on the one worker thread.
        // "19" without is_normal_push skips only the set exposure, and "5" sends just
        // e_ResExposure.
        if (TextUtils.equals(from, "17")
                || TextUtils.equals(from, "1")
                || TextUtils.equals(from, "5")
                || TextUtils.equals(from, "9")
                || TextUtils.equals(from, "13")
                || isInterBanner
                || TextUtils.equals(from, "19")) {
            ThemeLog.debugFormat("BigDataManager", "checkAndDetailResExposure-from:%s  mIntentData.getDataMap():%s", new Object[]{from, request.getDataMap()});
            if (TextUtils.equals(from, "19") && intent.getBooleanExtra("is_normal_push", false)) {
                reportResSetExposure(buildResSetMap(null, request.getResSetInfo()));
            }
            reportResExposure(request.getDataMap());
        }
        // Code "19" also counts as a click, so these events follow the exposure block for the same
        // intent.
        if (TextUtils.equals(from, "19")) {
            reportResSetClick(buildResSetMap(null, request.getResSetInfo()));
            reportResClick(request.getDataMap());
        }
    }

    public static void reportLogin(String loginType, String fromTag) {
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", loginType);
        params.put("loginFrom", fromTag);
        reportEventCount("e_Login", null, params);
    }

    public static void reportPositionExposure(Map<String, Object> data) {
        // data must be non-null, since reportEventCount reads it at once.
        reportEventCount("e_PositionExposure", null, data);
    }

    public static void reportResApplyFailed(Map<String, Object> data, FailureCodes.ApplyFailureCode failureCode) {
        Map<String, Object> params;
        // The caller's map is copied, so adding failureCode leaves it unchanged. failureCode must
        // be non-null because its value is read.
        if (data != null) {
            params = new HashMap<String, Object>(data);
        } else {
            params = new HashMap<String, Object>();
        }
        params.put("failureCode", failureCode.getValue());
        reportEventCount("e_ResApplyFailed", null, params);
    }

    public static void reportResDownloadFailed(Map<String, Object> data, FailureCodes.DownloadFailureCode failureCode) {
        Map<String, Object> params;
        // Same copy-then-add steps as reportResApplyFailed, with a download failure code.
        if (data != null) {
            params = new HashMap<String, Object>(data);
        } else {
            params = new HashMap<String, Object>();
        }
        params.put("failureCode", failureCode.getValue());
        reportEventCount("e_ResDownloadFailed", null, params);
    }

    public static void reportResBuyFailed(Map<String, Object> data, FailureCodes.BuyFailureCode failureCode) {
        Map<String, Object> params;
        // Same copy-then-add steps as reportResApplyFailed, with a buy failure code.
        if (data != null) {
            params = new HashMap<String, Object>(data);
        } else {
            params = new HashMap<String, Object>();
        }
        params.put("failureCode", failureCode.getValue());
        reportEventCount("e_ResBuyFailed", null, params);
    }

    public static void reportSystemAodEntranceClick() {
        reportEventCount("e_SystemAODEntranceClick", null, new HashMap<String, Object>());
    }

    public static void reportAodEntranceClick(int entranceType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("aodEntranceType", entranceType);
        reportEventCount("e_AODEntranceClick", null, params);
    }

    public static void reportResSetExposure(Map<String, Object> dataMap) {
        reportEventCount("e_ResSetExposure", null, dataMap);
    }

    public static boolean isTargetRes(String resWhere){
        // True only when resWhere is exactly "42" and both the saved A/B switch and
        // AbTestManager's related-recommendation flag are on; a null resWhere gives false.
        return "42".equals(resWhere)
                && SystemConfigPrefs.getInstance().isAbTestSwitchOn() // 开关打开
                && AbTestManager.getInstance().hasRelatedRecommendation();
    }

    public static void reportGalleryEntranceClick() {
        reportEventCount("e_GalleryEntranceClick", null, new HashMap<String, Object>());
    }

    public static void reportResExposure(Map<String, Object> dataMap) {
        reportEventCount("e_ResExposure", null, dataMap);
    }

    public static void reportResSetClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResSetClick", null, dataMap);
    }

    public static void reportResClick(Map<String, Object> dataMap) {
        // The event is only queued here, while the A/B count below runs at once on the calling
        // thread.
        reportEventCount("e_ResClick", null, dataMap);

        if(isSpecialRes(dataMap)) {
            AbTestManager.getInstance().trackResClick();
        }
    }

    public static void reportResColorRingClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResColorRingClick", null, dataMap);
    }

    public static void reportSearch(Map<String, Object> dataMap) {
        reportEventCount("e_search", null, dataMap);
    }

    public static void reportResDownloadClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResDownloadClick", null, dataMap);

        if(isSpecialRes(dataMap)) {
            AbTestManager.getInstance().trackResDownloadClick();
        }
    }

    public static void reportResDownloadStart(Map<String, Object> dataMap) {
        reportEventCount("e_ResDownloadStart", null, dataMap);
    }

    public static void reportResDownloadPause(Map<String, Object> dataMap) {
        reportEventCount("e_ResDownloadPause", null, dataMap);
    }

    public static void reportResDownloadResume(Map<String, Object> dataMap) {
        reportEventCount("e_ResDownloadResume", null, dataMap);
    }

    public static void reportResDownloadCancel(Map<String, Object> dataMap) {
        reportEventCount("e_ResDownloadCancel", null, dataMap);
    }

    public static void reportResDownloadSuccess(Map<String, Object> dataMap) {
        reportEventCount("e_ResDownloadSuccess", null, dataMap);
    }

    public static void reportResUpdateClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResUpdateClick", null, dataMap);
    }

    public static void reportResUpdateSuccess(Map<String, Object> dataMap) {
        reportEventCount("e_ResUpdateSuccess", null, dataMap);
    }

    public static void reportResTryClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResTryClick", null, dataMap);

        if(isSpecialRes(dataMap)) {
            AbTestManager.getInstance().trackResTryClick();
        }
    }

    public static void reportResBuyClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResBuyClick", null, dataMap);

        if(isSpecialRes(dataMap)) {
            AbTestManager.getInstance().trackResBuyClick();
        }
    }

    public static void reportResNoTryBuy(Map<String, Object> dataMap) {
        reportEventCount("e_ResNoTryBuy", null, dataMap);

        // Buys with and without a prior try both count as one buy success for the A/B test.
        if(isSpecialRes(dataMap)) {
            AbTestManager.getInstance().trackResBuySuccess();
        }
    }

    public static void reportResTryBuy(Map<String, Object> dataMap) {
        reportEventCount("e_ResTryBuy", null, dataMap);

        if(isSpecialRes(dataMap)) {
            AbTestManager.getInstance().trackResBuySuccess();
        }
    }

    public static void reportResApplyClick(Map<String, Object> dataMap) {
        reportEventCount("e_ResApplyClick", null, dataMap);
    }

    public static void reportResApplySuccess(Map<String, Object> dataMap) {
        reportEventCount("e_ResApplySuccess", null, dataMap);
    }

    public static boolean isSpecialRes(Map<String, Object> dataMap){
        if(dataMap != null) {
            // The resWhere value must be a String or absent; any other type makes this cast throw
            // ClassCastException.
            String resWhere = (String)dataMap.get("resWhere");
            return isTargetRes(resWhere);
        }

        return false;
    }
    /** Reports the where-fields of a page that is entered, as the list pages do on creation. */
    public static void putCommonFields(Map<String, Object> dataMap) {
        // Sends the map unchanged as an e_PositionExposure event. No common fields are added here,
        // and the base class's private method of the same name is a separate method that is not
        // called.
        reportPositionExposure(dataMap);
    }
}
