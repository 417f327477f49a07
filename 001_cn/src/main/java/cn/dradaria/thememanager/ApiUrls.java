/*
 * Builds the store API's endpoint URLs by appending a fixed path to a host chosen from
 * AppConfig.buildType. Every getter calls getBaseUrl again, so the host is not cached: each call
 * sees the current build type and, for DEV, the current system property. The account pages for
 * mobile binding, real-name checks and their permission call, and the sid value, use a separate
 * two-way split from isFormal. Under that split FORMAL gets one value and every other build type
 * gets the other. The getters keep no state and can be called in any order.
 */
package cn.dradaria.thememanager;

import cn.dradaria.wear.config.AppConfig;

public class ApiUrls {
    private static final String baseUrl = BuildType.getType();

    public static String getApiCheckVersionListUrl() {
        // Each path starts with a slash because the hosts written in getBaseUrl have no trailing
        // one, so the result is the host followed directly by /api/check_version_list.
        return getBaseUrl() + "/api/check_version_list";
    }

    public static String getSplashListUrl() {
        return getBaseUrl() + "/splash/list";
    }


    /**
     * 查询支付收银台地址接口
     */
    public static String getPayInfoUrl() {
        // The payment calls use the same host as the catalogue calls, so the DEV property override
        // also redirects payment traffic.
        return getBaseUrl() + "/pay/get_pay_info";
    }

    /**
     * 支付认证接口
     */
    public static String getPayAuthenticateUrl() {
        return getBaseUrl() + "/pay/authenticate";
    }


    //字体动态接口
    public static String getFontLastUrl() {
        return getBaseUrl() + "/font/last";
    }

    //字体页面轮播接口
    public static String getFontTopListUrl() {
        return getBaseUrl() + "/font/top_list";
    }

    //按类别查询字体列表接口
    public static String getFontListByCategoryUrl() {
        return getBaseUrl() + "/font/list_by_category";
    }

    //按专题查询字体列表接口
    public static String getFontListBySubjectUrl() {
        return getBaseUrl() + "/font/list_by_subject";
    }


    //查询历史购买列表接口
    public static String getPurchaseHistoryListUrl() {
        // The list, add and cancel calls for purchase history share the /user/purchase_history
        // prefix and differ only in the last segment.
        return getBaseUrl() + "/user/purchase_history/list";
    }

    //添加购买记录接口
    public static String getPurchaseHistoryAddUrl() {
        return getBaseUrl() + "/user/purchase_history/add";
    }

    //取消购买记录接口
    public static String getPurchaseHistoryCancelUrl() {
        return getBaseUrl() + "/user/purchase_history/cancel";
    }

    //壁纸动态接口
    public static String getWallpaperLastUrl() {
        return getBaseUrl() + "/wallpaper/last";
    }

    //壁纸页面轮播接口
    public static String getWallpaperTopListUrl() {
        return getBaseUrl() + "/wallpaper/top_list";
    }

    //按类别查询壁纸列表接口
    public static String getWallpaperListByCategoryUrl() {
        return getBaseUrl() + "/wallpaper/list_by_category";
    }

    //按专题查询壁纸列表接口
    public static String getWallpaperListBySubjectUrl() {
        return getBaseUrl() + "/wallpaper/list_by_subject";
    }

    //按专题查询铃声列表接口
    public static String getRingListBySubjectUrl() {
        return getBaseUrl() + "/ring/list_by_subject";
    }

    //按类别查询铃声列表接口
    public static String getRingListByCategoryUrl() {
        return getBaseUrl() + "/ring/list_by_category";
    }

    //获取排行分类接口
    public static String getRankTypeListUrl() {
        return getBaseUrl() + "/rank/rank_type_list";
    }

    //铃声页面轮播接口
    public static String getRingTopListUrl() {
        return getBaseUrl() + "/ring/top_list";
    }

    //查询新卡和新卡简介列表
    public static String getNewCardListUrl() {
        return getBaseUrl() + "/card/new_card_list";
    }

    //查询热门关键字列表
    public static String getHotKeywordListUrl() {
        return getBaseUrl() + "/search/hot_keyword_list";
    }

    //出厂默认关键字推荐
    public static String getDefaultKeywordListUrl() {
        return getBaseUrl() + "/search/default_keyword_list";
    }

    //搜索提示
    public static String getSearchSuggestUrl() {
        return getBaseUrl() + "/search/suggest";
    }

    //搜索内容
    public static String getSearchUrl() {
        // All four search calls (hot keywords, default keywords, suggestions and full search) sit
        // under /search on the same host.
        return getBaseUrl() + "/search/search";
    }

    //获取有味评论列表
    public static String getHotCommentListUrl() {
        return getBaseUrl() + "/comment/hot_comment_list";
    }

    //获取精选评论列表
    public static String getCommentListUrl() {
        return getBaseUrl() + "/comment/comment_list";
    }

    //提交评论
    public static String getCommentUrl() {
        return getBaseUrl() + "/comment/comment";
    }

    //抽奖奖励资源列表
    public static String getLotteryResourcesUrl() {
        return getBaseUrl() + "/lottery/list_resources";
    }

    //提交抽奖任务数据
    public static String getLotteryReportTaskUrl() {
        return getBaseUrl() + "/lottery/report_task";
    }

    //购买后抽券上报接口
    public static String getCouponReportAfterPurchaseUrl() {
        return getBaseUrl() + "/coupon/report_after_purchase";
    }

    //我的优惠券列表
    public static String getMyCouponListUrl() {
        return getBaseUrl() + "/coupon/list_my_coupon";
    }

    //查询可换的主题专题列表
    public static String getCardRelatedSubjectUrl() {
        return getBaseUrl() + "/card/query_related_subject";
    }

    //查询Mashup图片列表
    public static String getMashupQueryListUrl() {
        // Like every getBaseUrl-based getter, this returns a new string on each call, so holding
        // on to a result keeps the host that was in force when it was built.
        return getBaseUrl() + "/mashup/query_list";
    }

    //铃声可唯一性查询接口
    public static String getAuthRingUrl() {
        return getBaseUrl() + "/user/auth_ring";
    }


    //按专题查询aod
    public static String getAodListBySubjectUrl() {
        return getBaseUrl() + "/aod/list_by_subject";
    }

    //查询最新一期aod详情
    public static String getAodLastDetailUrl() {
        return getBaseUrl() + "/aod/last_detail";
    }

    //查询反馈热点问题列表
    public static String getFeedbackHotIssuesUrl() {
        return getBaseUrl() + "/feedback/hot_issues";
    }

    //反馈上传信息数据
    public static String getAddFeedbackUrl() {
        return getBaseUrl() + "/feedback/add_feedback";
    }

    //反馈上传文件
    public static String getAddFeedbackFileUrl() {
        return getBaseUrl() + "/feedback/add_feedback_file";
    }



    //按专题查询dial列表
    public static String getDialListBySubjectUrl() {
        return getBaseUrl() + "/dial/list_by_subject";
    }

    //查询最新一期dial详情
    public static String getDialLastUrl() {
        return getBaseUrl() + "/dial/last";
    }

    //手机绑定
    public static String getBindMobileUrl() {
        // This page ignores getBaseUrl and the DEV property. A FORMAL build gets the first account
        // host, while DEV, TEST and any other build type all get the test account host.
        return isFormal() ? "https://asdk.server.example/profile/bind_mobile_wap"
                : "https://passport-test.server.example/profile/bind_mobile_wap";
    }

    //实名认证
    public static String getChangeRealIdentityUrl() {
        return isFormal() ? "https://asdk.server.example/profile/change_real_identity_wap"
                : "https://passport-test.server.example/profile/change_real_identity_wap";
    }

    //获取权限
    public static String getBindMobilePermissionUrl() {
        // Uses the same host choice as the two pages above, with /permission.do added after the
        // mobile-binding path.
        return isFormal() ? "https://asdk.server.example/profile/bind_mobile_wap/permission.do"
                : "https://passport-test.server.example/profile/bind_mobile_wap/permission.do";
    }

    public static String getSid() {
        // Uses the same FORMAL-or-not split as the account pages, so a DEV build receives the test
        // sid value.
        return isFormal() ? "YOUR_SID" : "YOUR_TEST_SID";
    }

    /**
     * True only for BuildType.FORMAL, so DEV and TEST both count as not formal.
     * AdManagerProxy.init also reads this to pick its app id and debug flag.
     */
    public static boolean isFormal() {
        return AppConfig.buildType == AppConfig.BuildType.FORMAL;
    }

    //广告动态批量查询
    public static String getAdItemListUrl() {
        // Ad item lookups go to the catalogue host. The ad SDK's own app id is chosen separately,
        // in AdManagerProxy.
        return getBaseUrl() + "/ad/ad_item_list";
    }

    //专题分类-按id查询命中专题信息
    public static String getSubjectByIdUrl() {
        return getBaseUrl() + "/subject/list_by_id";
    }

    public static String getThemeListBySubjectUrl() {
        return getBaseUrl() + "/theme/list_by_subject";
    }

    public static String getAuthConfigUrl() {
        return getBaseUrl() + "/user/auth_config";
    }

    /**
     * System configuration parameters come from the same host, so DEV runs read configuration from
     * whatever host the property names.
     */
    public static String getConfigParaUrl() {
        return getBaseUrl() + "/system/get_config_para";
    }

    public static String getAuthResultUrl() {
        return getBaseUrl() + "/user/auth_result";
    }

    public static String getFavoriteAddUrl() {
        return getBaseUrl() + "/favorite/add";
    }

    public static String getFavoriteCancelUrl() {
        return getBaseUrl() + "/favorite/cancel";
    }

    public static String getFavoriteListUrl() {
        return getBaseUrl() + "/favorite/list";
    }

    //主题动态接口
    public static String getThemeLastUrl() {
        return getBaseUrl() + "/theme/last";
    }

    public static String getCategoryRootUrl() {
        return getBaseUrl() + "/category/root";
    }

    public static String getSubjectListUrl() {
        return getBaseUrl() + "/subject/list";
    }

    public static String getThemeTopListUrl() {
        return getBaseUrl() + "/theme/top_list";
    }

    //按类别查询主题列表
    public static String getThemeListByCategoryUrl() {
        return getBaseUrl() + "/theme/list_by_category";
    }

    public static String getRecommendThemeRelatedUrl() {
        return getBaseUrl() + "/recommend/theme_related";
    }

    public static String getRecommendSameDesignerUrl() {
        return getBaseUrl() + "/recommend/same_designer";
    }

    public static String getRecommendSameDesignerFontUrl() {
        return getBaseUrl() + "/recommend/same_designer_font";
    }

    public static String getRecommendFontRelatedUrl() {
        return getBaseUrl() + "/recommend/font_related";
    }

    /**
     * Makes a three-way choice on AppConfig.buildType. DEV reads a system property with a default
     * host, TEST gets a fixed test host, and every other value falls through to the third host.
     * Each URL getter therefore costs one or two comparisons, plus one property lookup on DEV.
     */
    public static String getBaseUrl() {
        if (AppConfig.buildType == AppConfig.BuildType.DEV) {
            // The setting "theme.api.dev" points the dev build at another store host.
            return System.getProperty("theme.api.dev", "http://theme-api-dev.example");
        } else if (AppConfig.buildType == AppConfig.BuildType.TEST) {
            return "http://theme-api-test.example";
        } else {
            // This branch is reached for FORMAL and for any build type other than DEV or TEST, so
            // any further enum value also gets this host.
            return "http://api.theme.example";
        }
    }

    public static String getReportUrl() {
        // The report URL is resolved per call like the others, so on DEV a changed property
        // redirects reports from the next call on.
        return getBaseUrl() + "/api/report";
    }

    public static String getThemeCheckVersionListUrl() {
        // The theme version check lives under /theme and is separate from the generic
        // /api/check_version_list returned by getApiCheckVersionListUrl.
        return getBaseUrl() + "/theme/check_version_list";
    }
}
