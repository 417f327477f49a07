/*
 * Builds Intents that send taps on topics, banners, apps, versions, exhibition positions and
 * appointments to the matching detail screen, and starts them. The open* methods ignore double
 * taps and null input, build a Hook that records where the tap came from, call a create*Intent
 * method and start the result through CommonUtils.startActivitySafely. Exhibition positions hand
 * off to the topic or banner builders. Banners of type TOPIC or APP_INFO hand off again to the
 * topic or app detail builders. Several builders report statistics as a side effect, so building
 * an intent counts as a click even if it is never started.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.NeoSubjectDetailCategory;
import cn.dradaria.wear.R;
import cn.dradaria.wear.ActivitySubjectDetailCategory;
import cn.dradaria.wear.SubjectDetailActivityImage;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.ProgramBean;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.DeepLinkBean;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.ResourceType;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.ui.appdetail.AppDetailForOtherActivity;
import cn.dradaria.wear.ui.appoint.AppointDetailWebviewActivity;
import cn.dradaria.wear.ui.directaccess.DirectAccessActivity;
import cn.dradaria.wear.ui.everyday.EverydayBestBeautyDetailActivity;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.tencent.TencentAppTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state and every member is static; a Hook passed to createTopicIntent is changed in
 * place, so a caller that reuses one Hook object sees its path grow on each call.
 */
public class CommonRouteActivityUtils {
    /**
     * Returns null only for a null topic. The screen is chosen in priority order: direct access
     * first, then layout type 9, then the category screen whenever the topic has at least one
     * program, then the image screen for an image with no programs, and the category screen when
     * the topic has neither.
     */
    public static Intent createTopicIntent(Context context, TopicBean topicBean, Hook hook) {
        if (topicBean != null) {
            Intent intent = new Intent();
            List<ProgramBean> programBeans = topicBean.getPrograms();
            boolean hasTopicImage = !TextUtils.isEmpty(topicBean.getTopicImage());
            boolean hasTopicTab = programBeans != null && programBeans.size() > 0;
            if (topicBean.isDirectAccess()) {
                intent.setClass(context, DirectAccessActivity.class);
            } else if (topicBean.getLayoutType() == 9) {
                intent.setClass(context, NeoSubjectDetailCategory.class);
            } else if (!hasTopicImage && hasTopicTab || hasTopicImage && hasTopicTab) {
                intent.setClass(context, ActivitySubjectDetailCategory.class);
            } else if (hasTopicImage && !hasTopicTab) {
                intent.setClass(context, SubjectDetailActivityImage.class);
            } else {
                intent.setClass(context, ActivitySubjectDetailCategory.class);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic_bean", topicBean);
            bundle.putString("resource", topicBean.getName());
            intent.putExtras(bundle);
            // A given hook is mutated: its path gets the topic description and "topic_detail"
            // appended, e.g. path "home" and topic name "Games" become "home|topicName
            // Gamestopic_detail".
            if (hook != null) {
                String source = hook.getPath();
                source = TextUtils.concat(source, describeTopic(topicBean), "topic_detail").toString();
                hook.setPath(source);
                intent.putExtra("hook", hook);
            } else {
                // With no hook, a fresh one is built from the TOPIC exhibition type name and the
                // topic description followed by "topic_detail".
                Hook anotherHook = new Hook(ExhibitionType.TOPIC.name()
                        , describeTopic(topicBean) + "topic_detail");

                intent.putExtra("hook", anotherHook);
            }
            // A click is reported every time an intent is built, carrying the topic id, the hook's
            // origin when it is non-empty, and the topic's stat extras merged in.
            Map map = new HashMap();
            map.put("where", "进入专题详情");
            map.put("topicId", topicBean.getId());
            if (hook != null && !TextUtils.isEmpty(hook.getFrom())) {
                map.put("source", hook.getFrom());
            }
            BigDataReporter.mergeJsonString(map, topicBean.getStatExtras());
            BigDataReporter.reportPositionClick(map);
            return intent;
        }
        return null;
    }

    /**
     * Returns null for a null banner or a null banner type. Otherwise it dispatches on the type
     * and casts getProduct() to the class that type carries, so a product of another class throws
     * ClassCastException. A type not handled below, a LINK with an empty URL, an APP_INFO with no
     * product, or a DEEPLINK with no link leaves the intent null.
     */
    public static Intent createBannerIntent(Context context, Banner banner, Hook hook) {
        Intent intent = null;
        if (banner != null) {
            ResourceType resourceType = banner.getBannerType();
            if (resourceType == null) {
                return null;
            }
            switch (resourceType) {
                case TOPIC:
                    // createTopicIntent also appends to the hook's path and reports its own topic
                    // click.
                    TopicBean topicBean = ((TopicModel)banner.getProduct()).getTopic();
                    intent = createTopicIntent(context, topicBean, hook);
                    break;
                case LINK:
                    String url = (String) banner.getProduct();
                    if (!TextUtils.isEmpty(url)) {
                        intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("webview_load_url", url);
                    }
                    break;
                // createAppDetailIntent also records an ad click and app statistics.
                case APP_INFO:
                    AppItem appItem = (AppItem)banner.getProduct();
                    if (appItem != null) {
                        intent = createAppDetailIntent(context, appItem.getAppInfo(), hook);
                    }
                    break;
                case SOFT_EVALUATE:
                    BeautyNode beautyNode = (BeautyNode)banner.getProduct();
                    // The hook is passed through unchanged, so the detail screen may receive a
                    // null hook.
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("beauty_bean", beautyNode.getBeauty());
                    intent.putExtras(bundle);
                    intent.putExtra("hook", hook);
                    intent.setClass(context, EverydayBestBeautyDetailActivity.class);
                    break;
                case DEEPLINK:
                    DeepLinkBean btnBean = (DeepLinkBean)banner.getProduct();
                    NeoStoreLog.debugFormat("CommonRoute",btnBean);
                    if (btnBean != null && !TextUtils.isEmpty(btnBean.getDeepLink())) {
                        Uri uri = Uri.parse(btnBean.getDeepLink());
                        // An implicit VIEW intent with no class set; the URI decides which
                        // activity handles it.
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    break;
                case ACTIVITY:
                    CampaignNode campaignNode = (CampaignNode)banner.getProduct();
                    // The hook origin is stored on the campaign node before its campaign is read
                    // for the URL and bean extras.
                    if (hook != null) {
                        campaignNode.appendProperty("HOOK_FROM", hook.getFrom());
                        campaignNode.requestLayout();
                    }
                    intent = new Intent(context, CampaignDetailActivity.class);
                    intent.putExtra("hook", hook);
                    intent.putExtra("webview_load_url",
                        campaignNode.getCampaign().getWebUrl());
                    intent.putExtra("bean", campaignNode.getCampaign());
                    break;
                case APPOINT:
                    AppointItem appointItem = (AppointItem)banner.getProduct();
                    intent = new Intent(context, AppointDetailWebviewActivity.class);
                    intent.putExtra("webview_title", AppContext.getApplication().getString(R.string.appoint_detail));
                    intent.putExtra("webview_load_url", appointItem.getAppoint().getWebUrl());
                    // The bottom bar flag is true only when the appoint status equals 2.
                    intent.putExtra("is_show_bottom", appointItem.getAppoint().getStatus() == 2);
                    if (appointItem.getChild() != null) {
                        intent.putExtra("appinfo_bean", appointItem.getChild().getAppInfo());
                    }
                    break;
            }
            // Runs for every non-null banner type, even when the chosen branch left the intent
            // null.
            reportBannerExposure(banner);
        }
        return intent;
    }

    /**
     * Builds a hook whose middle constructor argument is value and whose other two arguments are
     * empty strings.
     */
    public static Hook createHook(String value) {
        return new Hook("", value, "");
    }

    /**
     * With an empty or null value the hook comes back bare, with neither origin nor path set.
     * Otherwise the origin is value and the path is value plus the topic description, e.g. "home"
     * and topic "Games" give "home|topicName Games". createTopicIntent then appends to it again,
     * giving "home|topicName Games|topicName Gamestopic_detail".
     */
    private static Hook createTopicHook(String value, TopicBean topicBean) {
        Hook hook = new Hook();
        if (!TextUtils.isEmpty(value)) {
            hook.setFrom(value);
            String from = TextUtils.concat(value, describeTopic(topicBean)).toString();
            hook.setPath(from);
        }
        return hook;
    }

    /**
     * Works like createTopicHook for banners and also stores the banner id as text. For example,
     * "home" and banner id 42 give path "home|bannerId 42" and bannerId "42".
     */
    private static Hook createBannerHook(String value, Banner banner) {
        Hook hook = new Hook();
        if (!TextUtils.isEmpty(value)) {
            hook.setFrom(value);
            String from = TextUtils.concat(value, describeBanner(banner)).toString();
            hook.setPath(from);
            hook.setBannerId(String.valueOf(banner.getBannerId()));
        }
        return hook;
    }

    /**
     * Returns the empty string for null, so callers can concatenate the result without checks.
     */
    public static String describeTopic(TopicBean topicBean) {
        if (topicBean != null) {
            return TextUtils.concat("|topicName ", topicBean.getName()).toString();
        }
        return "";
    }

    /**
     * Empty for null, otherwise "|bannerId " followed by the id in decimal.
     */
    public static String describeBanner(Banner banner) {
        if (banner != null) {
            return TextUtils.concat("|bannerId ", banner.getBannerId() + "").toString();
        }
        return "";
    }

    /**
     * Ignores repeated taps and null apps, passes the version's track id, 200 and its track info
     * to the tracker, then starts the app detail screen.
     */
    public static void openAppDetail(Context context, AppInfoBean appInfoBean, Hook hook) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        if (appInfoBean == null) {
            return;
        }
        TencentAppTracker.trackClick(appInfoBean.getVersion().getTrackId()
            , 200, appInfoBean.getVersion().getTrackInfo());
        Intent intent = createAppDetailIntent(context, appInfoBean, hook);
        CommonUtils.startActivitySafely(context, intent);
    }

    /**
     * Uses an empty origin, so the hook carries no from or path, and marks the launch as coming
     * from the topic list. A null topic builds no intent and nothing starts.
     */
    public static void openTopic(Context context, TopicBean bean) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        Hook hook = CommonRouteActivityUtils.createTopicHook("", bean);
        Intent intent = createTopicIntent(context, bean, hook);
        if (intent != null) {
            intent.putExtra("isFromTopicList", true);
            CommonUtils.startActivitySafely(context, intent);
        }
    }

    /**
     * Unlike openTopic, puts the caller's origin into the hook and sets no isFromTopicList extra.
     */
    public static void openTopicFrom(Context context, TopicBean bean, String from) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        Hook hook = CommonRouteActivityUtils.createTopicHook(from, bean);
        Intent intent = createTopicIntent(context, bean, hook);
        CommonUtils.startActivitySafely(context, intent);
    }

    /**
     * Like openAppDetail but for a version bean: after the tracker click it opens
     * AppDetailActivity with no ad or app statistics reporting.
     */
    public static void openVersionDetail(Context context, VersionBean versionBean, Hook hook) {
        if (CommonUtils.isDoubleClick()){
            return;
        }
        if (versionBean == null) {
            return;
        }
        TencentAppTracker.trackClick(versionBean.getTrackId(), 200, versionBean.getTrackInfo());
        Intent intent = createVersionDetailIntent(context, versionBean, hook);
        CommonUtils.startActivitySafely(context, intent);
    }

    /**
     * Opens with no origin, so the hook built later has no from or path.
     */
    public static void openExhibition(Context context, ExhibitionPosition exhibitionPosition) {
        openExhibitionFrom(context, exhibitionPosition, null);
    }

    public static void openExhibitionFrom(Context context, ExhibitionPosition exhibitionPosition,
        String from) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        if (exhibitionPosition == null) {
            return;
        }
        // The exhibition is reported by name before the intent is built, so a position whose type
        // yields no intent is still counted.
        ExhibitionStatUtils.reportExhibitionByName(context, from);
        Intent intent = createExhibitionIntent(context, exhibitionPosition, from);
        CommonUtils.startActivitySafely(context, intent);
    }

    public static void openAppointDetail(Context context, AppointItem appointItem) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        if (appointItem == null) {
            return;
        }

        // The detail site URL is used when it is non-empty; otherwise the web URL is the fallback.
        String webUrl = null;
        if (!TextUtils.isEmpty(appointItem.getAppoint().getDetailSite())) {
            webUrl = appointItem.getAppoint().getDetailSite();
            NeoStoreLog.debugWithTag("CommonRouteActivityUtils_toAppointDetailActivity", "webUrl is getDetailSite", new Object[0]);
        } else {
            webUrl = appointItem.getAppoint().getWebUrl();
            NeoStoreLog.debugWithTag("CommonRouteActivityUtils_toAppointDetailActivity", "webUrl is getWebUrl", new Object[0]);
        }
        Intent i = new Intent();
        i.putExtra("webview_title", context.getString(R.string.appoint_detail));
        i.putExtra("webview_load_url", webUrl);
        NeoStoreLog.debugWithTag("CommonRouteActivityUtils_toAppointDetailActivity",
            "start webview_load_url:" + webUrl, new Object[0]);
        i.putExtra("is_show_bottom", appointItem.getAppoint().getStatus() == 2);
        if (appointItem.getChild() != null) {
            i.putExtra("appinfo_bean", appointItem.getChild().getAppInfo());
        }
        i.setClass(context, AppointDetailWebviewActivity.class);
        CommonUtils.startActivitySafely(context, i);

        // The exposure is reported after the start call returns.
        Map map = new HashMap();
        map.put("where", "预约详情页面");
        map.put("appointId", appointItem.getAppoint().getId());
        BigDataReporter.reportPositionExposure(map);
    }

    /**
     * Reports the banner exhibition and then builds the intent, which reports a click again
     * through reportBannerExposure, so one tap sends two reports.
     */
    public static void openBanner(Context context, Banner banner, String from) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        ExhibitionStatUtils.reportBannerExhibition(context, from, banner);
        Hook hook = CommonRouteActivityUtils.createBannerHook(from, banner);
        Intent intent = createBannerIntent(context, banner, hook);
        CommonUtils.startActivitySafely(context, intent);
    }

    /**
     * Reports only when the version carries non-empty stat extras; the extras string feeds both
     * the merged fields and the page info.
     */
    private static void reportAppInfo(AppInfoBean appInfoBean) {
        if (appInfoBean == null) {
            return;
        }
        Map map = new HashMap();
        String extrasString = appInfoBean.getVersion().getStatExtras();
        if (TextUtils.isEmpty(extrasString)) {
            return;
        }
        BigDataReporter.mergeJsonString(map, extrasString);
        BigDataReporter.putPageInfo(extrasString, map);
        BigDataReporter.reportPositionClick(map);
    }

    /**
     * Picks the store detail screen when CommonUtils.isFromStoreSource accepts the app, and the
     * other-source detail screen otherwise. Building the intent also records an ad click and app
     * statistics, so a caller that builds without starting still counts a click.
     */
    public static Intent createAppDetailIntent(Context context, AppInfoBean appInfoBean, Hook hook) {
        Intent intent;
        if (CommonUtils.isFromStoreSource(appInfoBean)) {
            intent = new Intent(context, AppDetailActivity.class);
        } else {
            intent = new Intent(context, AppDetailForOtherActivity.class);
        }
        intent.putExtra("app_detail", appInfoBean);

        if (hook == null) {
            hook = new Hook(ExhibitionType.APP_DETAIL.name());
        }

        intent.putExtra("hook", hook);
        AdManagerProxy.onCommonAdClick(appInfoBean);
        reportAppInfo(appInfoBean);
        return intent;
    }

    /**
     * Always targets AppDetailActivity and reports nothing. A null hook is replaced with one built
     * from the APP_DETAIL type name.
     */
    public static Intent createVersionDetailIntent(Context context, VersionBean versionBean, Hook hook) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("app_detail_version", versionBean);

        if (hook != null) {
            intent.putExtra("hook", hook);
        } else {
            Hook secondHook = new Hook(ExhibitionType.APP_DETAIL.name());
            intent.putExtra("hook", secondHook);
        }
        return intent;
    }

    /**
     * Handles only TOPIC and BANNER positions; any other type, or a null position, returns null.
     * The origin goes into the hook, so an empty origin gives a bare hook.
     */
    public static Intent createExhibitionIntent(Context context, ExhibitionPosition exhibitionPosition,
        String from) {
        Intent intent = null;
        if (exhibitionPosition != null) {
            ExhibitionPositionType exhibitionType = exhibitionPosition.getPositionType();
            if (exhibitionType == ExhibitionPositionType.TOPIC) {
                TopicModel topicModel = (TopicModel)exhibitionPosition.getContent();
                TopicBean topicBean = topicModel.getTopic();
                Hook hook = CommonRouteActivityUtils.createTopicHook(from, topicBean);
                intent = createTopicIntent(context, topicBean, hook);
            } else if (exhibitionType == ExhibitionPositionType.BANNER) {
                Banner banner = (Banner)exhibitionPosition.getContent();
                Hook hook = CommonRouteActivityUtils.createBannerHook(from, banner);
                intent = createBannerIntent(context, banner, hook);
            }
        }
        return intent;
    }

    /**
     * Looks up a label from the banner's exhibitionHallType property and reports a position click.
     * optInt yields 0 when the key is missing or not numeric, so such a banner matches no case
     * unless some hall type has the value 0. An unmatched type still reports, with the property
     * merged in but no where key.
     */
    private static void reportBannerExposure(Banner banner) {
        if (banner == null) {
            return;
        }
        Map map = new HashMap();
        JSONObject jsonObject = banner.generateProperty();
        int bannerType = jsonObject.optInt("exhibitionHallType");

        String bannerName = "";
        if (bannerType == ExhibitionHallType.APP__BANNER.getType()) {
            bannerName = "应用页轮播banner";
            map.put("where", bannerName);
        } else if (bannerType == ExhibitionHallType.FIND_RECOMMEND_BANNER.getType()) {
            bannerName = "推荐页轮播banner";
            map.put("where", bannerName);
        } else if (bannerType == ExhibitionHallType.GAME_BANNER.getType()) {
            bannerName = "游戏页轮播banner";
            map.put("where", bannerName);
        } else if (bannerType == ExhibitionHallType.FIND_RECOMMEND_LIST.getType()) {
            bannerName = "推荐页普通banner";
            map.put("where", bannerName);
        } else if (bannerType == ExhibitionHallType.APP_RECOMMEND_LIST.getType()) {
            bannerName = "应用页普通banner";
            map.put("where", bannerName);
        } else if (bannerType == ExhibitionHallType.GAME_RECOMMEND_LIST.getType()) {
            bannerName = "游戏页普通banner";
            map.put("where", bannerName);
        } else if (bannerType == ExhibitionHallType.SPLASH.getType()) {
            // Only the splash case also sets dataType.
            bannerName = "闪屏页";
            map.put("where", bannerName);
            map.put("dataType", "普通banner");
        } else if (ExhibitionHallType.RECOMMEND_FLOAT_POINT.getType() == bannerType) {
            bannerName = "推荐页小浮标";
            map.put("where", bannerName);
        } else if (ExhibitionHallType.APP_FLOAT_POINT.getType() == bannerType) {
            bannerName = "应用页小浮标";
            map.put("where", bannerName);
        } else if (ExhibitionHallType.GAME_FLOAT_POINT.getType() == bannerType) {
            bannerName = "游戏页小浮标";
            map.put("where", bannerName);
        } else {
            BigDataReporter.mergeJsonExtras(map, jsonObject);
            BigDataReporter.reportPositionClick(map);
            return;
        }
        BigDataReporter.mergeJsonExtras(map, jsonObject);
        BigDataReporter.reportPositionClick(map);
    }

    /**
     * Rebuilds a minimal topic from the string extras "type", "id" and "name", with no double-tap
     * guard. A missing or non-numeric type or id throws NumberFormatException, which is caught and
     * printed, and nothing starts. isFromTopicList is set to false here, unlike in openTopic.
     */
    public static void startTopicActivity(final Context context, Bundle bundle) {
        NeoStoreLog.debugWithTag("CommonRouteActivityUtils","startTopicActivity:" + bundle,new Object[0]);
        if (bundle ==  null) {
            return;
        }
        if (context ==  null) {
            return;
        }

        try{
            int type = Integer.parseInt(bundle.getString("type"));
            TopicBean bean = new TopicBean();
            bean.setId(Integer.parseInt(bundle.getString("id")));
            bean.setName(bundle.getString("name"));
            bean.setType(type);

            Hook hook = CommonRouteActivityUtils.createTopicHook("", bean);
            Intent intent = createTopicIntent(context, bean, hook);
            if (intent != null) {
                intent.putExtra("isFromTopicList", false);
                CommonUtils.startActivitySafely(context, intent);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
