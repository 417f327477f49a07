package cn.dradaria.wear.api2;

import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.model.AccountManager;

/**
 * The store API's addresses: one base URL per build type (config.AppConfig.buildType) and a path
 * per call. The DEV build reaches the server named by the system property
 * "cn.dradaria.wear.dev_server" (a development server on this machine).
 */
public class ApiEndpoints {

    public static String getBaseUrl() {
        switch (AppConfig.buildType) {
            case DEV:
                return System.getProperty("cn.dradaria.wear.dev_server", "http://localhost:8090");
            case TEST:
                return "https://test-api.appstore.example";
            case PREFORMAL:
                return "https://pre-api.appstore.example";
            default:
                return "https://api.appstore.example";
        }
    }

    /** The push service's app id and key of this build. */
    public static String getAnalyticsAppId() {
        return System.getProperty("cn.dradaria.wear.push_app_id", "");
    }

    public static String getAnalyticsAppKey() {
        return System.getProperty("cn.dradaria.wear.push_app_key", "");
    }

    /** The session id that the store's web pages ask for: the signed-in user's token. */
    public static String getSid() {
        return AccountManager.getInstance().getToken();
    }

    public static String getAboutUrl() {
        return getBaseUrl() + "/about";
    }

    public static String getActivityDetailUrl() {
        return getBaseUrl() + "/activity_detail";
    }

    public static String getActivityListUrl() {
        return getBaseUrl() + "/activity_list";
    }

    public static String getActivitySoftListUrl() {
        return getBaseUrl() + "/activity_soft_list";
    }

    public static String getAdItemListUrl() {
        return getBaseUrl() + "/ad_item_list";
    }

    public static String getAdItemListV2Url() {
        return getBaseUrl() + "/ad_item_list_v2";
    }

    public static String getAppListByUidUrl() {
        return getBaseUrl() + "/app_list_by_uid";
    }

    public static String getAppointListByKeyWordUrl() {
        return getBaseUrl() + "/appoint_list_by_key_word";
    }

    public static String getAppointmentListUrl() {
        return getBaseUrl() + "/appointment_list";
    }

    public static String getBonusUserInfoUrl() {
        return getBaseUrl() + "/bonus_user_info";
    }

    public static String getCanUpdateSoftListUrl() {
        return getBaseUrl() + "/can_update_soft_list";
    }

    public static String getCancelAppointmentUrl() {
        return getBaseUrl() + "/cancel_appointment";
    }

    public static String getCategorySoftListUrl() {
        return getBaseUrl() + "/category_soft_list";
    }

    public static String getCategoryTopicSoftListUrl() {
        return getBaseUrl() + "/category_topic_soft_list";
    }

    public static String getCategoryUrl() {
        return getBaseUrl() + "/category";
    }

    public static String getCommentSoftUrl() {
        return getBaseUrl() + "/comment_soft";
    }

    public static String getDefaultKeywordListUrl() {
        return getBaseUrl() + "/default_keyword_list";
    }

    public static String getDownloadUrl() {
        return getBaseUrl() + "/download";
    }

    public static String getEvaluatingListUrl() {
        return getBaseUrl() + "/evaluating_list";
    }

    public static String getEvaluatingUrl() {
        return getBaseUrl() + "/evaluating";
    }

    public static String getFavoriteListUrl() {
        return getBaseUrl() + "/favorite_list";
    }

    public static String getGiftCodeUrl() {
        return getBaseUrl() + "/gift_code";
    }

    public static String getGiftDetailByCodeUrl() {
        return getBaseUrl() + "/gift_detail_by_code";
    }

    public static String getGiftDetailUrl() {
        return getBaseUrl() + "/gift_detail";
    }

    public static String getGiftListUrl() {
        return getBaseUrl() + "/gift_list";
    }

    public static String getGuessYouLikeSoftsUrl() {
        return getBaseUrl() + "/guess_you_like_softs";
    }

    public static String getHijackBlackListUrl() {
        return getBaseUrl() + "/hijack_black_list";
    }

    public static String getHotSoftListUrl() {
        return getBaseUrl() + "/hot_soft_list";
    }

    public static String getIdentityInfoUrl() {
        return getBaseUrl() + "/identity_info";
    }

    public static String getInstallDrainageUrl() {
        return getBaseUrl() + "/install_drainage";
    }

    public static String getInstallListUrl() {
        return getBaseUrl() + "/install_list";
    }

    public static String getInstallPackageGiftUrl() {
        return getBaseUrl() + "/install_package_gift";
    }

    public static String getLatestCommentUrl() {
        return getBaseUrl() + "/latest_comment";
    }

    public static String getLatestSoftDetailUrl() {
        return getBaseUrl() + "/latest_soft_detail";
    }

    public static String getLogoutUrl() {
        return getBaseUrl() + "/logout";
    }

    public static String getMallUrl() {
        return getBaseUrl() + "/mall";
    }

    public static String getMessageResourceUrl() {
        return getBaseUrl() + "/message_resource";
    }

    public static String getMoreInfoUrl() {
        return getBaseUrl() + "/more_info";
    }

    public static String getMyAppointmentListUrl() {
        return getBaseUrl() + "/my_appointment_list";
    }

    public static String getMyCouponUrl() {
        return getBaseUrl() + "/my_coupon";
    }

    public static String getPermissionMapUrl() {
        return getBaseUrl() + "/permission_map";
    }

    public static String getPoliceStatusUrl() {
        return getBaseUrl() + "/police_status";
    }

    public static String getPutIntoFavoriteUrl() {
        return getBaseUrl() + "/put_into_favorite";
    }

    public static String getRankSoftListUrl() {
        return getBaseUrl() + "/rank_soft_list";
    }

    public static String getReceiveAppFeedbackFileUrl() {
        return getBaseUrl() + "/receive_app_feedback_file";
    }

    public static String getReceiveAppFeedbackUrl() {
        return getBaseUrl() + "/receive_app_feedback";
    }

    public static String getRecommendDeveloperSoftListUrl() {
        return getBaseUrl() + "/recommend_developer_soft_list";
    }

    public static String getRecommendGiftListUrl() {
        return getBaseUrl() + "/recommend_gift_list";
    }

    public static String getRecommendSoftsUrl() {
        return getBaseUrl() + "/recommend_softs";
    }

    public static String getRecommendedSoftListUrl() {
        return getBaseUrl() + "/recommended_soft_list";
    }

    public static String getRecordUserScoreUrl() {
        return getBaseUrl() + "/record_user_score";
    }

    public static String getRelatedWordListUrl() {
        return getBaseUrl() + "/related_word_list";
    }

    public static String getRemoveFavoriteUrl() {
        return getBaseUrl() + "/remove_favorite";
    }

    public static String getReportAppointmentUrl() {
        return getBaseUrl() + "/report_appointment";
    }

    public static String getReportComplaintUrl() {
        return getBaseUrl() + "/report_complaint";
    }

    public static String getReportDownloadActionUrl() {
        return getBaseUrl() + "/report_download_action";
    }

    public static String getReportDownloadStateUrl() {
        return getBaseUrl() + "/report_download_state";
    }

    public static String getReportDownloadSuccessUrl() {
        return getBaseUrl() + "/report_download_success";
    }

    public static String getReportDrawChanceUrl() {
        return getBaseUrl() + "/report_draw_chance";
    }

    public static String getReportHijackInfoUrl() {
        return getBaseUrl() + "/report_hijack_info";
    }

    public static String getReportInstallUrl() {
        return getBaseUrl() + "/report_install";
    }

    public static String getReportSoftUrl() {
        return getBaseUrl() + "/report_soft";
    }

    public static String getSignTaskUrl() {
        return getBaseUrl() + "/sign_task";
    }

    public static String getSigninUrl() {
        return getBaseUrl() + "/signin";
    }

    public static String getSilenceSoftListsUrl() {
        return getBaseUrl() + "/silence_soft_lists";
    }

    public static String getSimilarKeywordListUrl() {
        return getBaseUrl() + "/similar_keyword_list";
    }

    public static String getSoftActivityListUrl() {
        return getBaseUrl() + "/soft_activity_list";
    }

    public static String getSoftByPackageNameForInstallUrl() {
        return getBaseUrl() + "/soft_by_package_name_for_install";
    }

    public static String getSoftByPackageNameUrl() {
        return getBaseUrl() + "/soft_by_package_name";
    }

    public static String getSoftHotCommentListUrl() {
        return getBaseUrl() + "/soft_hot_comment_list";
    }

    public static String getSoftItemFullDetailsUrl() {
        return getBaseUrl() + "/soft_item_full_details";
    }

    public static String getSoftListByPackageNamesUrl() {
        return getBaseUrl() + "/soft_list_by_package_names";
    }

    public static String getSoftNormalCommentListUrl() {
        return getBaseUrl() + "/soft_normal_comment_list";
    }

    public static String getSoftRecSoftListsUrl() {
        return getBaseUrl() + "/soft_rec_soft_lists";
    }

    public static String getSoftSearchListUrl() {
        return getBaseUrl() + "/soft_search_list";
    }

    public static String getSoftSearchMoreUrl() {
        return getBaseUrl() + "/soft_search_more";
    }

    public static String getSyncCloudUrl() {
        return getBaseUrl() + "/sync_cloud";
    }

    public static String getSystemPreferenceUrl() {
        return getBaseUrl() + "/system_preference";
    }

    public static String getTagListForWanjiUrl() {
        return getBaseUrl() + "/tag_list_for_wanji";
    }

    public static String getTagSoftListUrl() {
        return getBaseUrl() + "/tag_soft_list";
    }

    public static String getTaoGiftCodeUrl() {
        return getBaseUrl() + "/tao_gift_code";
    }

    public static String getTopKeywordListUrl() {
        return getBaseUrl() + "/top_keyword_list";
    }

    public static String getTopicAppointmentListUrl() {
        return getBaseUrl() + "/topic_appointment_list";
    }

    public static String getTopicByTypeUrl() {
        return getBaseUrl() + "/topic_by_type";
    }

    public static String getTopicContentListUrl() {
        return getBaseUrl() + "/topic_content_list";
    }

    public static String getTopicListV2Url() {
        return getBaseUrl() + "/topic_list_v2";
    }

    public static String getTopicSectionsSoftListUrl() {
        return getBaseUrl() + "/topic_sections_soft_list";
    }

    public static String getTopicSoftListUrl() {
        return getBaseUrl() + "/topic_soft_list";
    }

    public static String getUpdateUserInfoUrl() {
        return getBaseUrl() + "/update_user_info";
    }

    public static String getUserGiftListUrl() {
        return getBaseUrl() + "/user_gift_list";
    }

    public static String getUserPortraitsUrl() {
        return getBaseUrl() + "/user_portraits";
    }

    public static String getUserSignUrl() {
        return getBaseUrl() + "/user_sign";
    }

    public static String getUserUpdateUrl() {
        return getBaseUrl() + "/user_update";
    }

    public static String getWjTagSoftListUrl() {
        return getBaseUrl() + "/wj_tag_soft_list";
    }
}
