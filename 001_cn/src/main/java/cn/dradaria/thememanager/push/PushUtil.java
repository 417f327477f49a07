package cn.dradaria.thememanager.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodDetailIntentData;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ProductInfo;
import cn.dradaria.thememanager.model.data.ResDetailInfoBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeVersion;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.activity.AodDetailActivity;
import cn.dradaria.thememanager.ui.activity.FontDetailActivity;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.activity.MyCouponsActivity;
import cn.dradaria.thememanager.ui.activity.RingMainActivity;
import cn.dradaria.thememanager.ui.activity.PayThemeDetailActivity;
import cn.dradaria.thememanager.ui.activity.RingSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.SubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.ThemeCampaignActivity;
import cn.dradaria.thememanager.ui.activity.ThemeDetailActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperDetailActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NotificationHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.thememanager.widget.LauncherBannerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields, so there is no per-instance state. The
 * only shared state is held outside it: the stored push message in ThemePreferences, the
 * notifications posted through NotificationHelper and the banner managed by LauncherBannerHelper.
 */
public class PushUtil {

    //推送ID类型	对应ID字段名
    //4	主题详情
    //5	字体详情页
    //6	在线铃声页
    //7	字体专题页
    //8	壁纸详情页
    //9	壁纸专题页
    //11	铃声专题页
    //10	活动	lottery_id
    //13    付费主题详情	theme_id
    //14	主题专题页	subject_id
    //12    通知推送主题	theme_id

    public static int getNotifyId(String pushData) {
        // pushNotifyId is only logged. notifyId is the value returned, and it stays -1 in several
        // cases: when content is missing, when parsing fails, when the type has no case, or when
        // the type is 6 or 17.
        int pushNotifyId = -1;
        int notifyId = -1;
        try {
            // Malformed text throws JSONException, which is caught below. A missing "type" reads
            // as 0 through optInt, which matches no case and keeps -1.
            JSONObject result = new JSONObject(pushData);
            int type = result.optInt("type");
            JSONObject contentJson = result.optJSONObject("content");
            if (contentJson != null) {
                switch (type) {
                    case 4:
                    case 13:
                        pushNotifyId = contentJson.optInt("theme_id");
                        // Each type adds its id to a base that is a multiple of 268435456, the
                        // same formula its notifier uses, so this can recompute the id a
                        // notification was posted under. For theme_id 1234 this gives 268435456 +
                        // 1234 = 268436690. Ids up to 268435455 stay inside their type's band;
                        // larger ones reach the next base, and int addition wraps past
                        // Integer.MAX_VALUE.
                        notifyId = 268435456 + pushNotifyId;
                        break;
                    case 5:
                        pushNotifyId = contentJson.optInt("font_id");
                        notifyId = 536870912 + pushNotifyId;
                        break;
                    case 6:
                        // Types 6 and 17 set only the logged value (17 and 273, the fixed ids
                        // onlineRingPushNotify and couponPushNotify post under), so the returned
                        // notifyId remains -1.
                        pushNotifyId = 17;
                        break;
                    case 7:
                        pushNotifyId = contentJson.optInt("subject_id");
                        notifyId = 805306368 + pushNotifyId;
                        break;
                    case 8:
                        pushNotifyId = contentJson.optInt("wallpaper_id");
                        notifyId = 1073741824 + pushNotifyId;
                        break;
                    case 9:
                        pushNotifyId = contentJson.optInt("subject_id");
                        notifyId = 1342177280 + pushNotifyId;
                        break;
                    case 10:
                        pushNotifyId = contentJson.optInt("lottery_id");
                        notifyId = 1610612736 + pushNotifyId;
                        break;
                    case 11:
                        pushNotifyId = contentJson.optInt("subject_id");
                        notifyId = 1879048192 + pushNotifyId;
                        break;
                    case 12:
                        //通知推送主题
                        pushNotifyId = contentJson.optInt("theme_id");
                        // Type 12 adds theme_id to the same base as type 11, matching the formula
                        // in themeDetailPushNotify.
                        notifyId = 1879048192 + pushNotifyId;
                        break;
                    case 14:
                        pushNotifyId = contentJson.optInt("subject_id");
                        // Integer.MIN_VALUE is the base 2147483648 wrapped into int range. Any
                        // non-negative subject id therefore gives a negative result; subject 5
                        // gives -2147483648 + 5 = -2147483643, as themeSubjectPushNotify computes.
                        notifyId = Integer.MIN_VALUE + pushNotifyId;
                        break;
                    case 16:
                        pushNotifyId = contentJson.optInt("aod_id");
                        // -1879048192 is 9 × 268435456 wrapped into int range. For aod_id 10 this
                        // gives -1879048182, the same value aodDetailPushNotify computes as aodId
                        // - 1879048192.
                        notifyId = -1879048192 + pushNotifyId;
                        break;
                    case 17:
                        pushNotifyId = 273;
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            ThemeLog.infoAlways("PushUtil", "showWidget JSONException");
        }
        ThemeLog.debug("PushUtil", "getPushNotifyId:" + pushNotifyId + ",notifyId:" + notifyId);
        return notifyId;
    }

    /**
     * Builds the theme-subject intent used by themeSubjectPushNotify and openWidgetPush. The
     * subject id and name come from parseSubject, so a payload without subject_id yields id 0
     * here. The caller's ResSetInfoBean is attached unchanged under intent_res_set_bean.
     */
    public static Intent createSubjectIntent(JSONObject json, ResSetInfoBean resSetInfoBean) {
        Subject subject = parseSubject(json);
        subject.setType(ThemeDataTypes.ResourceType.THEME);
        Intent mIntent = new Intent();
        mIntent.setClass(ThemeApplication.getApplication(), SubjectDetailActivity.class);
        // A unique action on each call makes every intent differ under Intent.filterEquals.
        // Several notifiers share request code 0, so without it their PendingIntents would resolve
        // to one, and FLAG_UPDATE_CURRENT would overwrite earlier extras with the latest push.
        mIntent.setAction(String.valueOf(System.currentTimeMillis()));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("push_subject_id", subject.getId());
        mIntent.putExtra("push_subject_name", subject.getTitle());
        mIntent.putExtra("push_type_subject", 2);
        mIntent.putExtra("start_home_page", true);
        mIntent.putExtra("intent_from", "19");
        mIntent.putExtra("intent_res_set_bean", resSetInfoBean);
        return mIntent;
    }

    /**
     * Builds the statistics bean every push path attaches. It uses category "push", sets the id to
     * the message id as a string and the type to the pushed content's resource-type code. resWhere
     * is "19", the same value the intents carry under intent_from.
     */
    private static ResSetInfoBean createPushResSet(long messageId, int resType, String title) {
        ResSetInfoBean resSetInfoBean = new ResSetInfoBean();
        resSetInfoBean.setResSetCategory("push");
        resSetInfoBean.setResSetId(String.valueOf(messageId));
        resSetInfoBean.setResSetName(title);
        resSetInfoBean.setResSetType(resType);
        resSetInfoBean.setResWhere("19");
        return resSetInfoBean;
    }

    /**
     * Missing keys do not fail here: optInt yields 0 and optString yields an empty string. The
     * subject notifiers check subject_id themselves before they get this far.
     */
    private static Subject parseSubject(JSONObject json) {
        int subjectId = json.optInt("subject_id");
        String subjectName = json.optString("subject_name");
        Subject subject = new Subject();
        subject.setResWhereBean(new ResWhereBean("19"));
        subject.setId(subjectId);
        subject.setTitle(subjectName);
        return subject;
    }

    /**
     * Closes the launcher banner only when three things hold: the stored push message is of type
     * 7, 9, 10 or 14, its type equals pushType, and its parsed id equals subject. For example, (9,
     * 42) closes the banner only if the stored message is a type-9 push for subject 42. A missing,
     * empty or unparsable stored message leaves the banner as it is.
     */
    public static void cleanPushData(int pushType, int subject) {
        ThemeLog.debug("PushUtil", "enter cleanPushData type:" + pushType + ",id:" + subject);
        String pushMessage = ThemePreferences.getInstance().getPushMessage();
        ThemeLog.debug("PushUtil", "pushMessage: " + pushMessage);
        PushData pushData = parsePushInfo(pushMessage);
        if (pushData != null) {
            int type = pushData.getType();
            // getSubType holds the per-type content id that parsePushInfo extracted, so it is
            // compared against the caller's id.
            int pushId = pushData.getSubType();
            ThemeLog.debug("PushUtil", "pushType:" + type + ", pushId: " + pushId);
            if ((10 == type || 9 == type || 7 == type || 14 == type) &&
                    pushType == type && subject == pushId) {
                LauncherBannerHelper.closeLauncherBanner();
            }
        }
    }

    /**
     * Reports a single exposure for the push res-set built from the message id, resource type and
     * title. When the caller passes a null resource type, nothing is reported.
     */
    private static void sendPushStatistics(long messageId, ThemeDataTypes.ResourceType resourceType, String title) {
        if (resourceType != null) {
            ResSetInfoBean resSetInfo = createPushResSet(messageId, resourceType.getType(), title);
            BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetMap(null, resSetInfo));
        }
    }

    /**
     * Dispatches an arriving push message and never throws JSONException: malformed text is logged
     * and dropped. Several cases return without posting anything: a blank payload, missing
     * content, type -1, type 3, a failed gate or any unlisted type. Every branch receives the
     * title and description read once below.
     */
    public static void dealPush(long messageId, String pushData) {
        ThemeLog.infoAlways("PushUtil", "dealPush");
        ThemeLog.debug("PushUtil", "dealPush:" + pushData);
        if (TextUtils.isEmpty(pushData)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(pushData);
            // optInt returns 0 when "type" is absent. Type 0 has no branch here, so such payloads
            // end in the final else.
            int type = result.optInt("type");
            JSONObject contentJson = result.optJSONObject("content");
            if (contentJson == null || type == -1) {
                ThemeLog.infoAlways("PushUtil", "onReceivePassThroughMessage content: " + contentJson + ", push type:" + type);
                return;
            }

            String title = contentJson.optString("title");
            String description = contentJson.optString("description");
            if (type == 4) {
                // Paid-theme pushes (types 4, 13 and the type-17 coupon) are dropped entirely when
                // CommonUtil.isSupportPayTheme() is false.
                if (!CommonUtil.isSupportPayTheme()) {
                    return;
                }
                // Type 4 payloads carry no generation of their own. The fixed 1 means they are
                // shown only when getThemeGeneration() returns 1, while type 13 reads "gn" from
                // the payload instead.
                int generation = 1;
                themePushNotify(messageId, contentJson, title, description, generation);
            } else if (type == 2) {
                //专题
                themeSubjectPushNotify(messageId, contentJson, title, description, pushData);
            } else if (type == 5) {
                // Font detail (5) and font subject (7) pushes are dropped until ThemeApplication
                // reports the protocol as agreed.
                if (!ThemeApplication.isAgreedProtocol()) {
                    return;
                }
                fontDetailPushNotify(messageId, contentJson, title, description);
            } else if (type == 3) {
                return;
            } else if (type == 6) {
                // The ring statistics are sent here because onlineRingPushNotify takes no message
                // id and reports nothing itself.
                sendPushStatistics(messageId, ThemeDataTypes.ResourceType.RINGTONE, title);
                onlineRingPushNotify(title, description);
            } else if (7 == type) {
                if (!ThemeApplication.isAgreedProtocol()) {
                    return;
                }
                fontSubjectPushNotify(messageId, contentJson, title, description, pushData);
            } else if (8 == type) {
                wallpaperDetailPushNotify(messageId, contentJson, title, description);
            } else if (9 == type) {
                wallpaperSubjectPushNotify(messageId, contentJson, title, description, pushData);
            } else if (10 == type || (15 == type && ThemeApplication.isAgreedProtocol())) {
                lotteryPushNotify(messageId, contentJson, pushData);
            } else if (11 == type) {
                ringSubjectPushNotify(messageId, contentJson, title, description, pushData);
            } else if (type == 12) {
                themeDetailPushNotify(messageId, contentJson, title, description);
            } else if (type == 13) {
                if (!CommonUtil.isSupportPayTheme()) {
                    return;
                }
                payThemePushNotify(messageId, contentJson, title, description);
            } else if (type == 14) {
                // Type 14 takes the same path as type 2, so both subject types post under the
                // Integer.MIN_VALUE band.
                themeSubjectPushNotify(messageId, contentJson, title, description, pushData);
            } else if (type == 16) {
                // AOD pushes are posted only while SystemUtil.isAodFeatureOn() is true.
                if (!SystemUtil.isAodFeatureOn()) {
                    return;
                }
                aodDetailPushNotify(messageId, contentJson, title, description);
            } else if (type == 17) {
                if (!CommonUtil.isSupportPayTheme()) {
                    return;
                }
                couponPushNotify(messageId, title, description);
            } else {
                return;
            }
        } catch (JSONException e) {
            ThemeLog.infoAlways("PushUtil", "onReceivePassThroughMessage JSONException: e " + e.getMessage());
        }
    }

    /**
     * Takes the same (messageId, title, pushData) triple that the subject and campaign notifiers
     * pass to LauncherBannerHelper.openLauncherBanner. It rebuilds the matching intent, starts it
     * directly from the application context and closes the banner. Nothing starts and the banner
     * is left alone for a blank payload, missing content or a JSON error.
     */
    public static void openWidgetPush(long messageId, String title, String pushData) {
        ThemeLog.debug("PushUtil", "openWidget messageId: " + messageId);
        ThemeLog.debug("PushUtil", "openWidget title: " + title);
        ThemeLog.debug("PushUtil", "openWidget pushData: " + pushData);
        if (TextUtils.isEmpty(pushData)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(pushData);
            int type = result.optInt("type");
            JSONObject contentJson = result.optJSONObject("content");
            ThemeLog.debug("PushUtil", "openWidget type:" + type);
            if (contentJson == null) {
                return;
            }

            // Only types 7, 9, 10, 11 and 14 build an intent; any other type leaves it null.
            Intent intent = null;
            switch (type) {
                case 7: {
                    intent = createFontSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.FONT.getType(), title));
                }
                break;
                case 9: {
                    intent = createWallpaperSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.WALLPAPER.getType(), title));
                }
                break;
                case 10: {
                    // Campaign res-sets take their type from the payload's variety_type rather
                    // than a fixed resource type, as lotteryPushNotify does.
                    intent = createLotteryIntent(contentJson, createPushResSet(messageId, contentJson.optInt("variety_type"), title));
                }
                break;
                case 11: {
                    intent = createRingSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.RINGTONE.getType(), title));
                }
                break;
                case 14: {
                    intent = createSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.THEME.getType(), title));
                }
                break;
            }

            if (intent != null) {
                ThemeLog.debug("PushUtil", "openWidget startActivity");
                ThemeApplication.getApplication().startActivity(intent);
                // The banner is closed only once an activity has been started, so a payload that
                // builds no intent leaves it in place.
                LauncherBannerHelper.closeLauncherBanner();
            }

        } catch (JSONException e) {
            ThemeLog.infoAlways("PushUtil", "openWidget JSONException: e " + e.getMessage());
        }
    }

    /**
     * Handles types 10 and 15. The generation check applies only when variety_type is the theme
     * resource type, so campaigns for other resource types post whatever gn says. Two exposures
     * are reported: the push res-set through sendPushStatistics, and an "activity" res-set keyed
     * by the lottery id.
     */
    public static void lotteryPushNotify(long messageId,JSONObject contentJson, String pushData) {
        int generation = contentJson.optInt("gn");
        int curGeneration = CommonUtil.getThemeGeneration();
        int lotteryId = contentJson.optInt("lottery_id");
        int varietyType = contentJson.optInt("variety_type");
        // Example: with gn 2 on a device whose getThemeGeneration() returns 1, a theme campaign is
        // dropped here, while a campaign of another variety type continues.
        if (varietyType == ThemeDataTypes.ResourceType.THEME.getType() && generation != curGeneration) {
            ThemeLog.infoAlways("PushUtil", "lottery id = " + lotteryId + " gn = " + generation + ", but rom gn = " + curGeneration);
            return;
        }
        String title = contentJson.optString("title");
        String description = contentJson.optString("description");
        String lotteryName = contentJson.optString("lottery_name");
        String lotteryUrl = contentJson.optString("lottery_url");

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.getType(varietyType), title);
        ResSetInfoBean resSetInfoBean = createActivityResSet(lotteryId, varietyType, title);
        BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetMap(null, resSetInfoBean));

        ThemeLog.debug("PushUtil", "title:" + title + ", " +
                "description:" + description + ", lotteryId:" + lotteryId + ", " +
                "lotteryName:" + lotteryName + ", lotteryUrl:" + lotteryUrl + ", varietyType = " + varietyType);
        Intent intent = createLotteryIntent(contentJson, createPushResSet(messageId, varietyType, title));
        // Request code 0 is shared with other notifiers. The timestamp action set in
        // createLotteryIntent keeps this PendingIntent separate from theirs.
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Same formula as getNotifyId for type 10, so getNotifyId returns this id for the same
        // payload. Lottery 5 gives 1610612741.
        int notificationId = lotteryId + 1610612736;
        // An empty title or description falls back to the app name.
        String titleShow = !TextUtils.isEmpty(title) ? title : ThemeApplication.getAppName();
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notificationId, titleShow, contentShow, contentIntent);
        // The raw payload goes to the banner in the form openWidgetPush accepts.
        LauncherBannerHelper.openLauncherBanner(messageId, title, pushData);
    }

    /**
     * Type 12 path. It posts a theme detail notification with payType 0 that opens
     * ThemeDetailActivity. The generation comes from the payload's gn; a missing gn reads as 0 and
     * passes only if getThemeGeneration() returns 0. A theme_id that is absent or zero is rejected
     * before any statistics are sent.
     */
    public static void themeDetailPushNotify(long messageId, JSONObject contentJson, String title, String description) {
        int generation = contentJson.optInt("gn");
        int curGeneration = CommonUtil.getThemeGeneration();
        int themeId = contentJson.optInt("theme_id");
        if (generation != curGeneration) {
            ThemeLog.infoAlways("PushUtil", "theme id = " + themeId + " gn = " + generation + ", but rom gn = " + curGeneration);
            return;
        }
        if (themeId == 0) {
            ThemeLog.infoAlways("PushUtil", "themeDetailPushGeneration themeId == 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.THEME, title);

        String themeName = contentJson.optString("theme_name");
        int versionId = contentJson.optInt("item_id");
        // Uses getNotifyId's type-12 band: theme 77 gives 1879048192 + 77 = 1879048269.
        int notifyId = 1879048192 + themeId;

        ThemeBean themeDetailInfo = new ThemeBean();
        themeDetailInfo.setThemeName(themeName);
        themeDetailInfo.setID(themeId);
        themeDetailInfo.setPayType(0);
        ThemeVersion mCurrentItem = new ThemeVersion();
        mCurrentItem.setID(versionId);
        themeDetailInfo.setVersion(mCurrentItem);
        // initResInfoBean is called once the name, id, pay type and version (from item_id) are
        // set, and before getResInfoBean is read for the intent data below.
        themeDetailInfo.initResInfoBean();

        Intent intent = new Intent();
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("start_home_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ThemeApplication.getApplication(), ThemeDetailActivity.class);
        ThemeDetailIntentData themeDetailIntentData = new ThemeDetailIntentData(1, ThemeDataTypes.ThemeSource.ONLINE, themeDetailInfo);
        themeDetailIntentData.setResWhere(new ResWhereBean("19", -1));
        themeDetailIntentData.setResInfo(themeDetailInfo.getResInfoBean());
        themeDetailIntentData.setResSetInfo(createPushResSet(messageId, ThemeDataTypes.ResourceType.THEME.getType(), title));
        intent.putExtra("data", themeDetailIntentData);
        intent.putExtra("intent_from", "19");
        intent.putExtra("is_from_splash_or_banner_push", true);
        // The request code is notifyId rather than 0, so each theme gets its own PendingIntent
        // slot in addition to the unique action.
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentTitle = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notifyId, contentTitle, contentShow, contentIntent);
    }

    /**
     * Shared step for type-4 pushes. A generation that differs from the device's drops the message
     * before anything is reported; otherwise it reports statistics and hands off to
     * payThemeDetailPush. dealPush passes a fixed generation of 1.
     */
    public static void themePushNotify(long messageId, JSONObject contentJson, String title, String description, int generation) {
        int curGeneration = CommonUtil.getThemeGeneration();
        if (generation != curGeneration) {
            ThemeLog.infoAlways("PushUtil", "theme id = " + contentJson.optInt("theme_id") + " gn = " + generation + ", but rom gn = " + curGeneration);
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.THEME, title);

        payThemeDetailPush(messageId, contentJson, title, description);
    }

    /**
     * Type 11 path. A missing or zero subject_id is rejected before statistics. Otherwise it posts
     * a ring subject notification and also opens the launcher banner with the raw payload.
     */
    public static void ringSubjectPushNotify(long messageId, JSONObject contentJson, String title, String description, String pushData) {
        int subjectId = contentJson.optInt("subject_id");
        if (subjectId == 0) {
            ThemeLog.infoAlways("PushUtil", "ringSubjectDetail Push subjectId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.RINGTONE, title);

        Intent intent = createRingSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.RINGTONE.getType(), title));
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 11 band: subject 8 gives 1879048192 + 8 = 1879048200, the value getNotifyId returns
        // for this payload.
        int notificationId = subjectId + 1879048192;
        String titleShow = !TextUtils.isEmpty(title) ? title : ThemeApplication.getAppName();
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notificationId, titleShow, contentShow, contentIntent);
        ThemeLog.infoAlways("PushUtil", "ringSubjectDetail Push notifyId:" + notificationId);
        LauncherBannerHelper.openLauncherBanner(messageId, title, pushData);
    }

    /**
     * Redirects the intent to HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing HomeActivity in the task. createPushIntent uses this for empty, unknown and
     * malformed payloads.
     */
    private static void setHomeIntent(Intent intent) {
        intent.setClass(ThemeApplication.getApplication(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Posts the ring-home notification with both request code and notification id fixed at 17,
     * independent of any payload id. Every ring push therefore uses the same notification id.
     */
    public static void onlineRingPushNotify(String title, String description) {
        Intent intent = new Intent();
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("start_home_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ThemeApplication.getApplication(), RingMainActivity.class);
        intent.putExtra("intent_from", "19");
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 17, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String titleShow = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(17, titleShow, contentShow, contentIntent);
    }

    /**
     * Builds the ThemeCampaignActivity intent, which carries the campaign URL, name and id from
     * the payload. Title, description and variety_type are read only for the debug log. Missing
     * keys give empty strings and 0 rather than failing.
     */
    private static Intent createLotteryIntent(JSONObject json, ResSetInfoBean resSetInfoBean) {
        String title = json.optString("title");
        String description = json.optString("description");
        int lotteryId = json.optInt("lottery_id");
        String lotteryName = json.optString("lottery_name");
        String lotteryUrl = json.optString("lottery_url");
        ThemeLog.debug("PushUtil", "title:" + title + ", " +
                "description:" + description + ", lotteryId:" + lotteryId + ", " +
                "lotteryName:" + lotteryName + ", lotteryUrl:" + lotteryUrl + ", varietyType = " + json.optInt("variety_type"));
        Intent mIntent = new Intent();
        mIntent.setAction(String.valueOf(System.currentTimeMillis()));
        mIntent.putExtra("start_home_page", true);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("push_web_title", lotteryName);
        mIntent.putExtra("webview_load_url", lotteryUrl);
        mIntent.putExtra("activityId", lotteryId);
        mIntent.setClass(ThemeApplication.getApplication(), ThemeCampaignActivity.class);
        mIntent.putExtra("intent_res_set_bean", resSetInfoBean);

        // Besides the res-set bean, this intent carries a ResWhereBean under
        // intent_res_where_bean. The subject intents instead pass "19" as intent_from.
        ResWhereBean resWhereBean = new ResWhereBean("19");
        mIntent.putExtra("intent_res_where_bean", resWhereBean);
        return mIntent;
    }

    /**
     * Builds the campaign statistics bean: category "activity", the id is the lottery id as a
     * string, the type is variety_type and resSetWhere is "push". lotteryPushNotify reports it
     * alongside the push res-set.
     */
    private static ResSetInfoBean createActivityResSet(long activityId, int varietyType, String title) {
        ResSetInfoBean resSetInfoBean = new ResSetInfoBean();
        resSetInfoBean.setResSetCategory("activity");
        resSetInfoBean.setResSetId(String.valueOf(activityId));
        resSetInfoBean.setResSetName(title);
        resSetInfoBean.setResSetType(varietyType);
        resSetInfoBean.setResSetWhere("push");
        resSetInfoBean.setResWhere("19");
        return resSetInfoBean;
    }

    /**
     * Rebuilds a PushData summary from a payload. It returns null for an empty string, missing
     * content or a JSON error. The id per type matches getNotifyId's choice, with 17 and 273 for
     * types 6 and 17. Types without a case here (including 2, 11, 12, 13 and 15) keep -1.
     */
    public static PushData parsePushInfo(String pushData) {
        if (TextUtils.isEmpty(pushData)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(pushData);
            int type = result.optInt("type");
            JSONObject contentJson = result.optJSONObject("content");
            if (contentJson != null) {
                String title = contentJson.optString("title");
                String description = contentJson.optString("description");
                String widgetTitle = contentJson.optString("widgetTitle");
                String url = contentJson.optString("bannerName");
                long endTime = contentJson.optLong("endTime");
                int id = -1;
                PushData pushDataEntity = new PushData();
                pushDataEntity.setType(type);

                switch (type) {
                    case 4:
                        id = contentJson.optInt("theme_id");
                        break;
                    case 5:
                        id = contentJson.optInt("font_id");
                        break;
                    case 6:
                        id = 17;
                        break;
                    case 7:
                    case 9:
                    case 14:
                        id = contentJson.optInt("subject_id");
                        break;
                    case 8:
                        id = contentJson.optInt("wallpaper_id");
                        break;
                    case 10:
                        id = contentJson.optInt("lottery_id");
                        break;
                    case 16:
                        id = contentJson.optInt("aod_id");
                        break;
                    case 17:
                        id = 273;
                        break;
                    default:
                        break;
                }
                pushDataEntity.setSubType(id);
                pushDataEntity.setTitle(title);
                pushDataEntity.setContent(description);
                // The content keys are stored as named in the payload: bannerName into targetUrl,
                // widgetTitle into iconUrl, and endTime (0 when absent) into timestamp.
                pushDataEntity.setTargetUrl(url);
                pushDataEntity.setIconUrl(widgetTitle);
                pushDataEntity.setTimestamp(endTime);
                return pushDataEntity;
            }
        } catch (JSONException e) {
            ThemeLog.infoAlways("PushUtil", "showWidget JSONException");
        }
        return null;
    }

    /**
     * Coupon pushes carry no content id. The notification id is the fixed 273, and the message id
     * and title reach MyCouponsActivity as extras, with coupon_intent_from set to 1.
     */
    public static void couponPushNotify(long messageId, String title, String description) {
        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.THEME, title);

        Intent intent = new Intent();
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start_home_page", true);
        intent.setClass(ThemeApplication.getApplication(), MyCouponsActivity.class);
        intent.putExtra("coupon_intent_from", 1);
        intent.putExtra("coupon_push_messageId", messageId);
        intent.putExtra("coupon_push_title", title);
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String titleShow = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(273, titleShow, contentShow, contentIntent);
    }

    /**
     * Type 13 path. It follows the same flow as themePushNotify, except that the generation is
     * read from the payload's gn, where an absent key reads as 0.
     */
    public static void payThemePushNotify(long messageId, JSONObject contentJson, String title, String description) {
        int generation1 = contentJson.optInt("gn");
        int curGeneration = CommonUtil.getThemeGeneration();
        int themeId = contentJson.optInt("theme_id");
        if (generation1 != curGeneration) {
            ThemeLog.infoAlways("PushUtil", "theme id = " + themeId + " gn = " + generation1 + ", but rom gn = " + curGeneration);
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.THEME, title);

        payThemeDetailPush(messageId, contentJson, title, description);
    }

    /**
     * Type 7 path. A missing or zero subject_id is rejected before statistics. Otherwise it posts
     * a font subject notification and opens the launcher banner with the raw payload.
     */
    public static void fontSubjectPushNotify(long messageId, JSONObject contentJson, String title, String description, String pushData) {
        int subjectId = contentJson.optInt("subject_id");
        if (subjectId == 0) {
            ThemeLog.infoAlways("PushUtil", "fontSubjectDetail Push subjectId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.FONT, title);

        Intent intent = createFontSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.FONT.getType(), title));
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 7 band: subject 3 gives 805306368 + 3 = 805306371, matching getNotifyId.
        int notificationId = subjectId + 805306368;
        String titleShow = !TextUtils.isEmpty(title) ? title : ThemeApplication.getAppName();
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notificationId, titleShow, contentShow, contentIntent);
        ThemeLog.infoAlways("PushUtil", "fontSubjectDetail Push notifyId:" + notificationId);
        LauncherBannerHelper.openLauncherBanner(messageId, title, pushData);
    }

    /**
     * Builds a tap intent for a normal push with payload types 0 (web page), 1 (theme detail) and
     * 2 (theme subject). Empty content, type -1, any other type or malformed JSON all land on
     * HomeActivity. Unlike the notifier intents, this one gets no timestamp action, and it is
     * returned rather than posted.
     */
    public static Intent createPushIntent(long messageId, String title, String pushData) {
        Intent mIntent = new Intent();
        mIntent.putExtra("start_home_page", true);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("intent_from", "19");
        mIntent.putExtra("is_normal_push", true);
        try {
            JSONObject result = new JSONObject(pushData);
            int type = result.optInt("type");
            JSONObject contentJson = result.optJSONObject("content");
            // When content exists but "type" is absent, optInt yields 0 and the web branch runs
            // with whatever web_url and web_title hold (empty strings if absent).
            if (contentJson == null || type == -1) {
                //内容为空，什么都不做，直接起动
                setHomeIntent(mIntent);
            } else if (type == 1) {
                //主题
                int themeId = contentJson.optInt("theme_id");
                String themeName = contentJson.optString("theme_name");
                // item_id becomes the id of the theme version, as in the detail notifiers.
                int versionId = contentJson.optInt("item_id");

                ThemeBean themeDetailInfo = new ThemeBean();
                themeDetailInfo.setThemeName(themeName);
                themeDetailInfo.setID(themeId);
                themeDetailInfo.setPayType(0);
                ThemeVersion mCurrentItem = new ThemeVersion();
                mCurrentItem.setID(versionId);
                themeDetailInfo.setVersion(mCurrentItem);

                mIntent.setClass(ThemeApplication.getApplication(), ThemeDetailActivity.class);
                ThemeDetailIntentData themeDetailIntentData = new ThemeDetailIntentData(1, ThemeDataTypes.ThemeSource.ONLINE, themeDetailInfo);
                ResWhereBean resWhereBean = new ResWhereBean("19", -1);
                themeDetailIntentData.setResWhere(resWhereBean);
                themeDetailIntentData.setResInfo(themeDetailInfo.getResInfoBean());
                themeDetailIntentData.setResSetInfo(createPushResSet(messageId, ThemeDataTypes.ResourceType.THEME.getType(), title));
                mIntent.putExtra("data", themeDetailIntentData);
                mIntent.putExtra("is_from_splash_or_banner_push", true);
            } else if (type == 2) {
                //专题
                Subject subject = parseSubject(contentJson);
                subject.setType(ThemeDataTypes.ResourceType.THEME);
                mIntent.setClass(ThemeApplication.getApplication(), SubjectDetailActivity.class);
                mIntent.putExtra("push_subject_id", subject.getId());
                mIntent.putExtra("push_subject_name", subject.getTitle());
                mIntent.putExtra("push_type_subject", 2);
                // The res-set type comes from the subject type set just above, which is the theme
                // resource type.
                mIntent.putExtra("intent_res_set_bean", createPushResSet(messageId, subject.getType().getType(), title));
            } else if (type == 0) {
                //H5链接
                String url = contentJson.optString("web_url");
                String webTitle = contentJson.optString("web_title");
                mIntent.setClass(ThemeApplication.getApplication(), WebViewActivity.class);
                mIntent.putExtra("webview_load_url", url);
                mIntent.putExtra("push_web_title", webTitle);
            } else {
                //普通推送，直接起动
                setHomeIntent(mIntent);
            }

        } catch (JSONException e) {
            // A malformed payload still yields a usable intent, because it falls back to
            // HomeActivity instead of returning null.
            e.printStackTrace();
            setHomeIntent(mIntent);
        }
        mIntent.putExtra("intent_from", "19");
        return mIntent;
    }

    /**
     * Same construction as createSubjectIntent, but it marks the subject as a ringtone subject and
     * targets RingSubjectDetailActivity. It is used by ringSubjectPushNotify and openWidgetPush.
     */
    private static Intent createRingSubjectIntent(JSONObject json, ResSetInfoBean resSetInfoBean) {
        Subject subject = parseSubject(json);
        subject.setType(ThemeDataTypes.ResourceType.RINGTONE);
        Intent mIntent = new Intent();
        mIntent.setClass(ThemeApplication.getApplication(), RingSubjectDetailActivity.class);
        mIntent.setAction(String.valueOf(System.currentTimeMillis()));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("push_subject_id", subject.getId());
        mIntent.putExtra("push_subject_name", subject.getTitle());
        mIntent.putExtra("push_type_subject", 2);
        mIntent.putExtra("start_home_page", true);
        mIntent.putExtra("intent_from", "19");
        mIntent.putExtra("intent_res_set_bean", resSetInfoBean);
        return mIntent;
    }

    /**
     * Final step for types 4 and 13, reached only after the caller's generation check and
     * statistics. It builds a paid-theme (payType 1) detail intent for PayThemeDetailActivity. A
     * theme_id that is absent or zero posts nothing, although the caller has already reported the
     * exposure.
     */
    public static void payThemeDetailPush(long messageId, JSONObject contentJson, String title, String description) {
        int themeId = contentJson.optInt("theme_id");
        if (themeId == 0) {
            ThemeLog.infoAlways("PushUtil", "payThemeDetailPush themeId == 0");
            return;
        }

        String themeName = contentJson.optString("theme_name");
        int versionId = contentJson.optInt("item_id");
        // The id getNotifyId gives for both types 4 and 13: theme 1234 gives 268436690.
        int notifyId = themeId + 268435456;

        ThemeBean themeDetailInfo = new ThemeBean();
        themeDetailInfo.setThemeName(themeName);
        themeDetailInfo.setID(themeId);
        themeDetailInfo.setPayType(1);
        ThemeVersion mCurrentItem = new ThemeVersion();
        mCurrentItem.setID(versionId);
        themeDetailInfo.setVersion(mCurrentItem);
        themeDetailInfo.initResInfoBean();

        Intent intent = new Intent();
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("start_home_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ThemeApplication.getApplication(), PayThemeDetailActivity.class);
        intent.putExtra("intent_from", "19");
        intent.putExtra("is_from_splash_or_banner_push", true);
        ThemeDetailIntentData themeDetailIntentData = new ThemeDetailIntentData(1, ThemeDataTypes.ThemeSource.ONLINE, themeDetailInfo);
        ResWhereBean resWhereBean = new ResWhereBean("19", -1);
        themeDetailIntentData.setResWhere(resWhereBean);
        themeDetailIntentData.setResInfo(themeDetailInfo.getResInfoBean());
        themeDetailIntentData.setResSetInfo(createPushResSet(messageId, ThemeDataTypes.ResourceType.THEME.getType(), title));
        intent.putExtra("data", themeDetailIntentData);
        // The request code is notifyId, so PendingIntents for different paid themes occupy
        // separate slots.
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String titleShow = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notifyId, titleShow, contentShow, contentIntent);
    }

    /**
     * Type 9 path. A missing or zero subject_id is rejected before statistics. Otherwise it posts
     * a wallpaper subject notification and opens the launcher banner with the raw payload.
     */
    public static void wallpaperSubjectPushNotify(long messageId, JSONObject contentJson, String title, String description, String pushData) {
        int subjectId = contentJson.optInt("subject_id");
        if (subjectId == 0) {
            ThemeLog.infoAlways("PushUtil", "push wallpaper subject error subjectId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.WALLPAPER, title);

        Intent intent = createWallpaperSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.WALLPAPER.getType(), title));
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 9 band: subject 42 gives 1342177280 + 42 = 1342177322, the id getNotifyId returns
        // for this payload.
        int notificationId = subjectId + 1342177280;
        String titleShow = !TextUtils.isEmpty(title) ? title : ThemeApplication.getAppName();
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notificationId, titleShow, contentShow, contentIntent);
        LauncherBannerHelper.openLauncherBanner(messageId, title, pushData);
    }

    /**
     * Same construction as createSubjectIntent, but it marks the subject as a font subject and
     * targets FontSubjectDetailActivity. It is used by fontSubjectPushNotify and openWidgetPush.
     */
    private static Intent createFontSubjectIntent(JSONObject json, ResSetInfoBean resSetInfoBean) {
        Subject subject = parseSubject(json);
        subject.setType(ThemeDataTypes.ResourceType.FONT);
        Intent mIntent = new Intent();
        mIntent.setClass(ThemeApplication.getApplication(), FontSubjectDetailActivity.class);
        mIntent.setAction(String.valueOf(System.currentTimeMillis()));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("push_subject_id", subject.getId());
        mIntent.putExtra("push_subject_name", subject.getTitle());
        mIntent.putExtra("push_type_subject", 2);
        mIntent.putExtra("start_home_page", true);
        mIntent.putExtra("intent_from", "19");
        mIntent.putExtra("intent_res_set_bean", resSetInfoBean);
        return mIntent;
    }

    /**
     * Type 5 path. font_name and item_id are read before the id check, but they are used only when
     * font_id is non-zero. item_id becomes the ProductInfo version id.
     */
    public static void fontDetailPushNotify(long messageId, JSONObject contentJson, String title, String description) {
        int fontId = contentJson.optInt("font_id");
        String fontName = contentJson.optString("font_name");
        int versionId = contentJson.optInt("item_id");
        if (fontId == 0) {
            ThemeLog.infoAlways("PushUtil", "fontDetailPush fontId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.FONT, title);

        Intent intent = new Intent();
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("start_home_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ThemeApplication.getApplication(), FontDetailActivity.class);
        FontDetailIntentData fontDetailIntentData = new FontDetailIntentData();
        fontDetailIntentData.setFontId(fontId);
        fontDetailIntentData.setFontName(fontName);
        fontDetailIntentData.setResType(ThemeDataTypes.ThemeSource.ONLINE);
        ResWhereBean resWhereBean = new ResWhereBean("19", -1);
        fontDetailIntentData.setResWhere(resWhereBean);

        FontInfo fontInfo = new FontInfo();
        fontInfo.setFontId(fontId);
        fontInfo.setFontName(fontName);
        ProductInfo mCurrentItem = new ProductInfo();
        mCurrentItem.setId(versionId);
        fontInfo.setVersion(mCurrentItem);
        fontInfo.initResInfoBean();

        fontDetailIntentData.setResInfo(fontInfo.getResInfoBean());
        fontDetailIntentData.setResSetInfo(createPushResSet(messageId, ThemeDataTypes.ResourceType.FONT.getType(), title));
        intent.putExtra("data", fontDetailIntentData);
        intent.putExtra("intent_from", "19");
        intent.putExtra("is_from_splash_or_banner_push", true);
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 5 band: font 100 gives 536870912 + 100 = 536871012.
        int notifyId = fontId + 536870912;
        String titleShow = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notifyId, titleShow, contentShow, contentIntent);
    }

    /**
     * Handles types 2 and 14. The <= 0 check also drops negative ids, which would make
     * Integer.MIN_VALUE + subjectId wrap around to a large positive value outside this band.
     */
    public static void themeSubjectPushNotify(long messageId, JSONObject contentJson, String title, String description, String pushData) {
        int subjectId = contentJson.optInt("subject_id");
        if (subjectId <= 0) {
            ThemeLog.infoAlways("PushUtil", "push theme subject error subjectId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.THEME, title);

        Intent intent = createSubjectIntent(contentJson, createPushResSet(messageId, ThemeDataTypes.ResourceType.THEME.getType(), title));
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Subject 5 gives -2147483648 + 5 = -2147483643, the id getNotifyId returns for type 14.
        int notificationId = subjectId + Integer.MIN_VALUE;
        String titleShow = !TextUtils.isEmpty(title) ? title : ThemeApplication.getAppName();
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notificationId, titleShow, contentShow, contentIntent);
        ThemeLog.infoAlways("PushUtil", "themeSubjectPush notifyId:" + notificationId);
        LauncherBannerHelper.openLauncherBanner(messageId, title, pushData);
    }

    /**
     * Same construction as createSubjectIntent, but it marks the subject as a wallpaper subject
     * and targets WallpaperSubjectDetailActivity. It is used by wallpaperSubjectPushNotify and
     * openWidgetPush.
     */
    private static Intent createWallpaperSubjectIntent(JSONObject json, ResSetInfoBean resSetInfoBean) {
        Subject subject = parseSubject(json);
        subject.setType(ThemeDataTypes.ResourceType.WALLPAPER);
        Intent mIntent = new Intent();
        mIntent.setClass(ThemeApplication.getApplication(), WallpaperSubjectDetailActivity.class);
        mIntent.setAction(String.valueOf(System.currentTimeMillis()));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("push_subject_id", subject.getId());
        mIntent.putExtra("push_subject_name", subject.getTitle());
        mIntent.putExtra("push_type_subject", 2);
        mIntent.putExtra("start_home_page", true);
        mIntent.putExtra("intent_from", "19");
        mIntent.putExtra("intent_res_set_bean", resSetInfoBean);
        return mIntent;
    }

    /**
     * Type 8 path. A missing or zero wallpaper_id is rejected before statistics. Otherwise it
     * opens WallpaperDetailActivity on a single online wallpaper.
     */
    public static void wallpaperDetailPushNotify(long messageId, JSONObject contentJson, String title, String description) {
        int wallpaperId = contentJson.optInt("wallpaper_id");
        if (wallpaperId == 0) {
            ThemeLog.infoAlways("PushUtil", "push wallpaper detail error wallpaperId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.WALLPAPER, title);

        Intent intent = new Intent();
        intent.setClass(ThemeApplication.getApplication(), WallpaperDetailActivity.class);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<Integer> idList = new ArrayList<>();
        idList.add(wallpaperId);
        // The detail data uses ONLINE_SINGLE with a one-element id list holding just this
        // wallpaper.
        WallpaperDetailEntity wallpaperDetailEntity = new WallpaperDetailEntity(WallpaperDetailManager.DataType.ONLINE_SINGLE, 0, null, idList, 0, 0);

        Wallpaper wallpaper = new Wallpaper();
        wallpaper.setId(wallpaperId);
        wallpaper.initResInfoBean();

        ResWhereBean resWhereBean = new ResWhereBean("19", -1);
        wallpaperDetailEntity.setResWhere(resWhereBean);
        wallpaperDetailEntity.setResInfo(wallpaper.getResInfoBean());
        wallpaperDetailEntity.setResSetInfo(createPushResSet(messageId, ThemeDataTypes.ResourceType.WALLPAPER.getType(), title));
        intent.putExtra("data", wallpaperDetailEntity);
        intent.putExtra("start_home_page", true);
        intent.putExtra("intent_from", "19");
        intent.putExtra("is_from_splash_or_banner_push", true);
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Type 8 band: wallpaper 7 gives 1073741824 + 7 = 1073741831.
        int notificationId = wallpaperId + 1073741824;
        String titleShow = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notificationId, titleShow, contentShow, contentIntent);
    }

    /**
     * Type 16 path, which dealPush enters only while the AOD feature is on. A missing or zero
     * aod_id posts nothing. item_id becomes the ResDetailInfoBean version id.
     */
    public static void aodDetailPushNotify(long messageId, JSONObject contentJson, String title, String description) {
        int aodId = contentJson.optInt("aod_id");
        String aodName = contentJson.optString("aod_name");
        int versionId = contentJson.optInt("item_id");
        if (aodId == 0) {
            ThemeLog.infoAlways("PushUtil", "aodDetailPush aodId = 0");
            return;
        }

        sendPushStatistics(messageId, ThemeDataTypes.ResourceType.AOD, title);

        Intent intent = new Intent();
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("start_home_page", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ThemeApplication.getApplication(), AodDetailActivity.class);
        AodDetailIntentData aodDetailIntentData = new AodDetailIntentData();
        aodDetailIntentData.setAodId(aodId);
        aodDetailIntentData.setAodName(aodName);
        aodDetailIntentData.setDetailType(ThemeDataTypes.ThemeSource.ONLINE);
        ResWhereBean resWhereBean = new ResWhereBean("19", -1);
        aodDetailIntentData.setResWhere(resWhereBean);

        AodBean aodBean = new AodBean();
        aodBean.setAodId(aodId);
        aodBean.setAodName(aodName);
        ResDetailInfoBean mCurrentItem = new ResDetailInfoBean();
        mCurrentItem.setVersionId(versionId);
        aodBean.setAodVersion(mCurrentItem);
        aodBean.initResInfoBean();

        aodDetailIntentData.setResInfo(aodBean.getResInfoBean());
        aodDetailIntentData.setResSetInfo(createPushResSet(messageId, ThemeDataTypes.ResourceType.AOD.getType(), title));

        intent.putExtra("intent_from", "19");
        intent.putExtra("is_from_splash_or_banner_push", true);
        // Unlike the other detail intents, the AOD data is stored under the key
        // "AodDetailIntentData" rather than "data".
        intent.putExtra("AodDetailIntentData", aodDetailIntentData);
        PendingIntent contentIntent = PendingIntent.getActivity(ThemeApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // aodId - 1879048192 equals getNotifyId's -1879048192 + aodId: aod 10 gives -1879048182.
        int notifyId = aodId - 1879048192;
        String titleShow = TextUtils.isEmpty(title) ? ThemeApplication.getAppName() : title;
        String contentShow = TextUtils.isEmpty(description) ? ThemeApplication.getAppName() : description;
        NotificationHelper.getInstance().showNotification(notifyId, titleShow, contentShow, contentIntent);
    }
}
