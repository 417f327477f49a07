/*
 * Turns org.json objects from server responses into the app's model and data beans, using static
 * methods that keep no state of their own. Most methods create an empty bean, copy each key that
 * is present, and return that bean even when a JSONException cuts the copy short; several return
 * null for a null argument or for rejected data. parseSoft(JSONObject, String) sits at the centre:
 * apps nested in appointments, topics, banners, campaigns, gifts, evaluations, score records and
 * detail pages all pass through it, and it calls parseSoftVersion, parseRpk and the fastjson-based
 * ad parsers in turn. parseAdItem and parseBanner pick a parser from a numeric resource type, and
 * fillTopicList fills a topic's content after the topic model exists. Some paths reach outside the
 * returned objects: they hand ad data to ad and tracker caches, and they check installed packages
 * to set visibility.
 */
package cn.dradaria.wear.parser;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.wear.data.ActivityBean;
import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.data.DownloadUrl;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.GiftCouponBean;
import cn.dradaria.wear.data.GiftStatusBean;
import cn.dradaria.wear.data.Luck;
import cn.dradaria.wear.data.ProgramBean;
import cn.dradaria.wear.data.ScoreSoftBean;
import cn.dradaria.wear.data.SoftAdItem;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStatInfo;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.CategoryNode;
import cn.dradaria.wear.model.Comment;
import cn.dradaria.wear.model.Coupon;
import cn.dradaria.wear.model.DeepLinkBean;
import cn.dradaria.wear.model.DownloadInfo;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.Icon;
import cn.dradaria.wear.model.IndexBean;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ModuleInfo;
import cn.dradaria.wear.model.PageInfo;
import cn.dradaria.wear.model.PageResult;
import cn.dradaria.wear.model.RatedItem;
import cn.dradaria.wear.model.ResourceType;
import cn.dradaria.wear.model.ScoreZone;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.model.TagListModel;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.stats.ScanCounter;
import cn.dradaria.wear.model.stats.ScanDetail;
import cn.dradaria.wear.model.stats.ScanRank;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.model.detail.Record;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.HybridAppChecker;
import cn.dradaria.wear.utils.PackageUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.ad.AdPosition;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON responses into model objects.
 */
public class ResponseParser {

    /**
     * Builds an AppointItem and attaches its AppointDetail before any key is read, so the caller
     * gets the wrapper with its detail even when parsing stops early. Keys are copied only when
     * present. A value that getInt or getString cannot convert throws, and the outer catch then
     * skips every later key, including the nested Soft app.
     */
    public static AppointItem parseAppointment(JSONObject response) {
        AppointItem appiont = new AppointItem();
        AppointDetail detail = new AppointDetail();
        appiont.setAppoint(detail);
        try {
            if (response.has("Id")) {
                detail.setId(response.getInt("Id"));
            }
            if (response.has("AppIcon")) {
                detail.setAppIcon(response.getString("AppIcon"));
            }
            if (response.has("ApptTitle")) {
                detail.setTitle(response.getString("ApptTitle"));
            }
            if (response.has("PredictOnlineTime")) {
                detail.setPredictOnlineTime(response.getString("PredictOnlineTime"));
            }
            if (response.has("ApptPerson")) {
                detail.setApptPerson(response.getInt("ApptPerson"));
            }
            if (response.has("AppointmentStatus")) {
                detail.setStatus(response.getInt("AppointmentStatus"));
            }
            if (response.has("WEB_URL")) {
                detail.setWebUrl(response.getString("WEB_URL"));
            }
            if (response.has("DetailSite")) {
                detail.setDetailSite(response.getString("DetailSite"));
            }
            // ImgList has its own try, so a bad image list still lets the last step run, which
            // parses the nested Soft object through parseSoft. On failure setImgList is not called
            // at all.
            if (response.has("ImgList")) {
                try {
                    JSONArray imgArray = response.getJSONArray("ImgList");
                    String[] imgList = new String[imgArray.length()];
                    for (int i = 0; i < imgArray.length(); i++) {
                        imgList[i] = imgArray.getString(i);
                    }
                    detail.setImgList(imgList);
                } catch (JSONException e) {
                    // a malformed image list is ignored
                }
            }
            // The nested app goes through parseSoft with an empty parent type, and the result
            // becomes the item's child. Appointments listed inside a topic reach this method
            // through fillTopicList.
            if (response.has("Soft")) {
                JSONObject soft = response.getJSONObject("Soft");
                appiont.setChild(parseSoft(soft));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appiont;
    }

    /**
     * Copies Message, Num and Value into name, count and limit when present. A missing key leaves
     * that field at its AppStatInfo default, and a non-numeric Num or Value ends the copy at that
     * point.
     */
    public static AppStatInfo parseMessage(JSONObject response) {
        AppStatInfo appStatInfo = new AppStatInfo();
        try {
            if (response.has("Message")) {
                appStatInfo.setName(response.getString("Message"));
            }
            if (response.has("Num")) {
                appStatInfo.setCount(response.getInt("Num"));
            }
            if (response.has("Value")) {
                appStatInfo.setLimit(response.getInt("Value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appStatInfo;
    }

    /**
     * Only AppFeedbackId is read. Without it the IndexBean is returned untouched.
     */
    public static IndexBean parseFeedback(JSONObject response) {
        IndexBean index = new IndexBean();
        try {
            if (response.has("AppFeedbackId")) {
                index.setValue(response.getInt("AppFeedbackId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Maps each present pay key onto a Coupon setter. BeginTime and EndTime are read as longs, and
     * Status, PayType and PayAppIdScope as ints. Each key is paired with a setter by position in
     * this method, not by name: for example, PayMinAmount becomes the title and PayCouponUnit the
     * image URL. One try covers all keys, so a failed conversion leaves the later ones unset.
     */
    public static Coupon parseCoupon(JSONObject response) {
        Coupon coupon = new Coupon();
        try {
            if (response.has("Status")) {
                coupon.setCouponType(response.getInt("Status"));
            }
            if (response.has("BeginTime")) {
                coupon.setStartTime(response.getLong("BeginTime"));
            }
            if (response.has("EndTime")) {
                coupon.setEndTime(response.getLong("EndTime"));
            }
            if (response.has("PayName")) {
                coupon.setCode(response.getString("PayName"));
            }
            if (response.has("PayCouponValue")) {
                coupon.setFaceValue(response.getString("PayCouponValue"));
            }
            if (response.has("PayType")) {
                coupon.setStatus(response.getInt("PayType"));
            }
            if (response.has("PayMaxDiscount")) {
                coupon.setDescription(response.getString("PayMaxDiscount"));
            }
            if (response.has("PayMinAmount")) {
                coupon.setTitle(response.getString("PayMinAmount"));
            }
            if (response.has("PayDescription")) {
                coupon.setValidity(response.getString("PayDescription"));
            }
            if (response.has("AppNames")) {
                coupon.setUseRule(response.getString("AppNames"));
            }
            if (response.has("PayAppIdScope")) {
                coupon.setQuantity(response.getInt("PayAppIdScope"));
            }
            if (response.has("PayCouponUnit")) {
                coupon.setImageUrl(response.getString("PayCouponUnit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coupon;
    }

    /**
     * Reads TagId, TagIcon and TagName with opt getters, so missing keys give 0, 0 and an empty
     * string rather than an exception. A null response yields an empty DownloadInfo. The tag
     * fields are stored in the progress, size and path slots.
     */
    public static DownloadInfo parseTag(JSONObject response) {
        DownloadInfo downloadInfo = new DownloadInfo();
        if (response != null) {
            int tagId = response.optInt("TagId");
            long tagIcon = response.optLong("TagIcon");
            String tagName = response.optString("TagName");

            downloadInfo.setProgress(tagId);
            downloadInfo.setSize(tagIcon);
            downloadInfo.setPath(tagName);
        }
        return downloadInfo;
    }

    /**
     * Both fields use opt getters, which do not throw for missing keys. The broad Exception catch
     * is what absorbs a null argument, and in that case the AdPosition comes back with no fields
     * set. parseAdItem passes its Resource object here, and that object is null when the key is
     * absent.
     */
    public static AdPosition parseAdPosition(JSONObject jsonObject) {
        AdPosition adPosition = new AdPosition();

        try {
            int adPositionId = jsonObject.optInt("AdPositionId");
            int type = jsonObject.optInt("Type");
            adPosition.setAdId(adPositionId);
            adPosition.setStatus(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adPosition;
    }

    /**
     * Copies UniqueCode, UserName, Niubi, Growth and Rank as strings into the title, summary,
     * body, footer and tag of a ScanDetail. getString turns numbers into text, so a numeric Rank
     * still lands as a string.
     */
    public static ScanDetail parseUserRank(JSONObject jsonObject) {
        ScanDetail detail = new ScanDetail();
        try {
            if (jsonObject.has("UniqueCode")) {
                detail.setTitle(jsonObject.getString("UniqueCode"));
            }
            if (jsonObject.has("UserName")) {
                detail.setSummary(jsonObject.getString("UserName"));
            }
            if (jsonObject.has("Niubi")) {
                detail.setBody(jsonObject.getString("Niubi"));
            }
            if (jsonObject.has("Growth")) {
                detail.setFooter(jsonObject.getString("Growth"));
            }
            if (jsonObject.has("Rank")) {
                detail.setTag(jsonObject.getString("Rank"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Builds a ScoreZone around a ScoreSoftBean that is attached first, then fills the bean key by
     * key. Visibility is decided only when PackageName is present. The nested Soft app is marked
     * with the Score parent type.
     */
    public static ScoreZone parseSoftRecord(JSONObject jsonObject) {
        ScoreZone scoreZone = new ScoreZone();
        ScoreSoftBean data = new ScoreSoftBean();
        scoreZone.setInfo(data);
        try {
            if (jsonObject.has("ApplyTime")) {
                data.setApplyTime(jsonObject.getInt("ApplyTime"));
            }
            if (jsonObject.has("PackageName")) {
                String packageName = jsonObject.getString("PackageName");
                data.setPackageName(packageName);
                boolean isInstalled = CommonUtils.isPackageInstalled(packageName);
                // The zone is visible when the package is not installed, or when it is installed
                // and the PackageUtils source check returns true for it; any other installed
                // package hides it. Example: an app that is not installed gives true, and an app
                // installed from another source gives false.
                if (!isInstalled || PackageUtils.isInstalledFromNubia(packageName)) {
                    scoreZone.setVisible(true);
                } else {
                    scoreZone.setVisible(false);
                }
            }
            if (jsonObject.has("SoftStatus")) {
                data.setSoftStatus(jsonObject.getInt("SoftStatus"));
            }
            if (jsonObject.has("UpdateUserId")) {
                data.setUpdateUserId(jsonObject.getInt("UpdateUserId"));
            }
            if (jsonObject.has("SoftOrder")) {
                data.setSoftOrder(jsonObject.getInt("SoftOrder"));
            }
            if (jsonObject.has("softId")) {
                data.setSoftOrder(jsonObject.getInt("softId"));
            }
            if (jsonObject.has("ExpireTIme")) {
                data.setExpireTime(jsonObject.getInt("ExpireTIme"));
            }
            if (jsonObject.has("SoftPoint")) {
                data.setSoftPoint(jsonObject.getInt("SoftPoint"));
            }
            if (jsonObject.has("SoftName")) {
                data.setSoftName(jsonObject.getString("SoftName"));
            }
            // parseSoft has already appended naturalAdFlag and called requestLayout. The Score
            // parent type is appended after that, and requestLayout is called again so that it
            // runs after the last appended property, in the same order parseSoft uses.
            if (jsonObject.has("Soft")) {
                JSONObject soft = jsonObject.getJSONObject("Soft");
                AppItem item = parseSoft(soft);
                item.appendProperty("appParentType", "Score");
                item.requestLayout();
                scoreZone.setAppItem(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scoreZone;
    }


    /**
     * Reads SignFlag into the rank field. A missing key leaves the ScanRank default.
     */
    public static ScanRank parseSignResult(JSONObject jsonObject) {
        ScanRank rank = new ScanRank();
        try {
            if (jsonObject.has("SignFlag")) {
                rank.setRank(jsonObject.getInt("SignFlag"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rank;
    }

    /**
     * Status goes to count and Message to label, each copied only when present.
     */
    public static ScanCounter parseResultMessage(JSONObject jsonObject) {
        ScanCounter counter = new ScanCounter();
        try {
            if (jsonObject.has("Status")) {
                counter.setCount(jsonObject.getInt("Status"));
            }
            if (jsonObject.has("Message")) {
                counter.setLabel(jsonObject.getString("Message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counter;
    }

    /**
     * MobileIdentity goes to page and RealIdentity to pageSize, both as ints, so the PageInfo here
     * holds two identity values rather than paging data.
     */
    public static PageInfo parseIdentity(JSONObject jsonObject) {
        PageInfo identity = new PageInfo();
        try {
            if (jsonObject.has("MobileIdentity")) {
                identity.setPage(jsonObject.getInt("MobileIdentity"));
            }
            if (jsonObject.has("RealIdentity")) {
                identity.setPageSize(jsonObject.getInt("RealIdentity"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return identity;
    }

    /**
     * Returns null only for a null argument. Otherwise it reads the RpkItemVo object and its
     * nested RpkItemRecordVo, and fills a DetailItem whose Record carries the icon as path, the
     * version code as name, the URL as kind and the short description as label.
     */
    public static DetailItem parseRpk(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DetailItem item = new DetailItem();
        String rpkName = jsonObject.optString("RpkName");
        String rpkPackage = jsonObject.optString("RpkPackage");

        Record record = new Record();
        JSONObject vo = jsonObject.optJSONObject("RpkItemVo");
        String versionCode = vo.optString("VersionCode");
        JSONObject itemRecordVo = vo.optJSONObject("RpkItemRecordVo");
        String rpkUrl = itemRecordVo.optString("RpkUrl");
        String icon = itemRecordVo.optString("Icon");
        String simpleDesc = itemRecordVo.optString("SimpleDesc");
        String apkPackageList = itemRecordVo.optString("ApkPackageList");

        // The tag list always starts with RpkPackage, followed by the comma-separated
        // ApkPackageList entries without trimming. Example: RpkPackage "x" with ApkPackageList
        // "a.b,c.d" gives tags ["x", "a.b", "c.d"], and an empty ApkPackageList gives ["x"].
        // String.split drops trailing empty pieces, so "a.b," gives ["x", "a.b"].
        List<String> packageList = new ArrayList<>();
        packageList.add(rpkPackage);
        if (!TextUtils.isEmpty(apkPackageList)) {
            String[] split = apkPackageList.split(",");
            for (String p : split) {
                packageList.add(p);
            }
        }
        // packageList.toArray fills this pre-sized array, so the array's length equals the list
        // size.
        String[] array = new String[packageList.size()];
        item.setTitle(rpkName);
        item.setSummary(rpkPackage);
        item.setRecord(record);
        record.setTags(packageList.toArray(array));
        record.setPath(icon);

        record.setName(versionCode);
        record.setKind(rpkUrl);
        record.setLabel(simpleDesc);

        return item;
    }

    /**
     * The fields start at -1 and empty strings, so missing keys still produce a DeepLinkBean. Null
     * is returned only when a present value fails getInt or getString, for example a DeeplinkId
     * that cannot be read as an int.
     */
    public static DeepLinkBean parseDeeplink(JSONObject jsonObject) {
        int id = -1;
        String title = "";
        String iconUrl = "";
        String url = "";
        try {
            if (jsonObject.has("DeeplinkId")) {
                id = jsonObject.getInt("DeeplinkId");
            }
            if (jsonObject.has("Title")) {
                title = jsonObject.getString("Title");
            }
            if (jsonObject.has("Icon")) {
                iconUrl = jsonObject.getString("Icon");
            }
            if (jsonObject.has("Url")) {
                url = jsonObject.getString("Url");
            }
            return new DeepLinkBean(id, title, iconUrl, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises the org.json object back to text and lets fastjson bind it to SoftAdItem. Which
     * JSON key fills which field is therefore decided by fastjson and the SoftAdItem class, not by
     * this method.
     */
    private static SoftAdItem parseSoftAdItem(JSONObject jsonObject) {
        String response = jsonObject.toString();
        return JSON.parseObject(response, SoftAdItem.class);
    }

    /**
     * getInt on ResourceType throws when the key is missing, and the JSONException propagates to
     * the caller. All other keys use opt getters with 0 or empty-string defaults. A type that
     * ExhibitionPositionType.valueOf does not map returns null before any field is set.
     */
    public static ExhibitionPosition parseAdItem(JSONObject itemObject) throws JSONException {
        ExhibitionPosition item = new ExhibitionPosition();
        int type = itemObject.getInt("ResourceType");
        String title = itemObject.optString("Title");
        int adId = itemObject.optInt("AdItemId");
        JSONObject data = itemObject.optJSONObject("Resource");
        ExhibitionPositionType position = ExhibitionPositionType.valueOf(type);
        if (position == null) {
            return null;
        }
        // IsAd, StartTime and ExpireTime are stored as slot, row and column respectively.
        int isAd = itemObject.optInt("IsAd");
        int startTime = itemObject.optInt("StartTime");
        int column = itemObject.optInt("ExpireTime");
        item.setTitle(title);
        item.setPositionId(adId);
        item.setPositionType(position);
        item.setSlot(isAd);
        item.setRow(startTime);
        item.setColumn(column);
        // Only the TOPIC, BANNER, SOFT and ADPOSITION types get content; any other mapped type
        // returns an item with its header fields and no content. A topic or banner that parses to
        // null makes the whole item null, so a null result has to be handled wherever this is
        // called.
        if (position == ExhibitionPositionType.TOPIC) {
            TopicBean actual = parseTopic(data);
            if (actual == null) {
                return null;
            }
            TopicModel container = new TopicModel<>(actual);
            if (container == null) {
                return null;
            }
            // setContent runs before fillTopicList, so the stored TopicModel instance is the one
            // then filled in place. fillTopicList can throw JSONException, and parseAdItem passes
            // it on.
            item.setContent(container);
            fillTopicList(container, data);
        } else if (position == ExhibitionPositionType.BANNER) {
            Banner actual = parseBanner(data);
            if (actual == null) {
                return null;
            }
            item.setContent(actual);
        } else if (position == ExhibitionPositionType.SOFT) {
            item.setContent(parseSoft(data));
        } else if (position == ExhibitionPositionType.ADPOSITION) {
            item.setContent(parseAdPosition(data));
        }
        return item;
    }

    /**
     * Fills a TopicModel from the TopicSofts or TopicAppointments block and returns the same
     * model, or null when the JSON is null. The two blocks are handled in this order. When both
     * are present, the appointments overwrite the total count and the lists, and the topic ends up
     * flagged as an appointment topic rather than an app topic.
     */
    public static TopicModel fillTopicList(TopicModel topic, JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        // cacheAdResponse runs on the TopicSofts block before its apps are parsed, so ad response
        // strings are registered even when the Softs array is missing. The total count is set
        // whether or not the array exists.
        if (jsonObject.has("TopicSofts")) {
            JSONObject jsonObject02 = jsonObject.optJSONObject("TopicSofts");
            int total = jsonObject02.optInt("Total");
            cacheAdResponse(jsonObject02);
            JSONArray appsObject = jsonObject02.optJSONArray("Softs");
            topic.setTotalCount(total);
            if (appsObject != null) {
                // Each entry comes from parseSoft, and the same list instance is handed to both
                // setList and setCurrentList.
                ArrayList list = new ArrayList();
                int length = appsObject.length();
                for (int off = 0; off < length; off++) {
                    list.add(parseSoft(appsObject.optJSONObject(off)));
                }
                topic.setList(list);
                topic.setCurrentList(list);
                topic.getTopic().setAppTopic(true);
            }
        }
        if (jsonObject.has("TopicAppointments")) {
            JSONObject jsonObject02 = jsonObject.optJSONObject("TopicAppointments");
            int total = jsonObject02.optInt("Total");
            topic.setTotalCount(total);
            // Appointments are parsed with parseAppointment. setAppTopic(false) clears any
            // app-topic flag set by the TopicSofts block above, and setAppointTopic(true) marks
            // the topic as appointment-based.
            JSONArray appsObject = jsonObject02.optJSONArray("Appointments");
            if (appsObject != null) {
                ArrayList list = new ArrayList();
                int length = appsObject.length();
                for (int off = 0; off < length; off++) {
                    list.add(parseAppointment(appsObject.optJSONObject(off)));
                }
                topic.setList(list);
                topic.setCurrentList(list);
                topic.getTopic().setAppTopic(false);
                topic.getTopic().setAppointTopic(true);
            }
        }
        return topic;
    }

    /**
     * Every top-level field uses an opt getter, so missing keys give 0, 0L or empty strings
     * instead of throwing, and the method declares no checked exception. parentType is recorded on
     * the version bean only when a SoftItem object is present. Nested blocks such as SoftItem,
     * FlagView, LuckVO and ActivityVO are each handled only when their key exists.
     */
    public static AppItem parseSoft(JSONObject jsObject, String parentType) {

        String softName = jsObject.optString("SoftName");
        int softId = jsObject.optInt("SoftId");
        String packageName = jsObject.optString("PackageName");
        String shortdesc = jsObject.optString("Summary");
        String shortContent = jsObject.optString("Description");
        long downloadCounter = jsObject.optLong("DownloadNumber");
        int resType = jsObject.optInt("ResType");
        int appFlag = jsObject.optInt("AppFlag");
        // naturalAd becomes 1 only when a SoftNature object exists and has a non-empty
        // PackageName; otherwise it stays 0. It is copied to the version bean and appended to the
        // item as naturalAdFlag. Example: SoftNature {"PackageName":"x.y"} gives 1, and SoftNature
        // {} gives 0.
        int naturalAd = 0;
        if (jsObject.has("SoftNature")) {
            JSONObject object = jsObject.optJSONObject("SoftNature");
            String packageName_ = object.optString("PackageName");
            if (!TextUtils.isEmpty(packageName_)) {
                naturalAd = 1;
            }
        }
        AppItem item = new AppItem();
        AppInfoBean appinfo = new AppInfoBean();

        int awardFlag = jsObject.optInt("AwardFlag");
        appinfo.setAwardFlag(awardFlag);
        // The display name goes through Html.fromHtml, so tags are removed and entities are
        // decoded. For example, "<b>A&amp;B</b>" becomes "A&B". A null Spanned falls back to "".
        Spanned decodedName = Html.fromHtml(softName);
        appinfo.setName(decodedName == null ? "" : decodedName.toString());
        appinfo.setAppFlag(appFlag);
        appinfo.setResType(resType);

        appinfo.setSoftId(softId);
        appinfo.setPackageName(packageName);
        Log.i("ResponseParser",packageName);
        appinfo.setSummary(shortdesc);
        appinfo.setDescription(shortContent);
        appinfo.setDownloadNumber(downloadCounter);
        String colorAdUrl = jsObject.optString("ColorAdUrl");
        appinfo.setColorAdUrl(colorAdUrl);

        String cornerColor = jsObject.optString("SoftColor");
        appinfo.setSoftColor(cornerColor);


        // The version data is parsed into an UpdateItem only to take its VersionBean. That bean
        // receives the parent type and the natural-ad flag before it is attached to the app info.
        if (jsObject.has("SoftItem")) {
            JSONObject versionObject = jsObject.optJSONObject("SoftItem");
            UpdateItem ver = parseSoftVersion(versionObject);
            ver.getVersionBean().setParentType(parentType);
            ver.getVersionBean().setNaturalAdFlag(naturalAd);
            appinfo.setVersionBean(ver.getVersionBean());
        }
        if (jsObject.has("IsOffical")) {
            int isOffical = jsObject.optInt("IsOffical");
            appinfo.setOfficial(isOffical);
        }
        if (jsObject.has("Stars")) {
            int stars = jsObject.optInt("Stars");
            appinfo.setStars(stars);
        }
        if (jsObject.has("RealStars")) {
            double realStars = jsObject.optDouble("RealStars");
            appinfo.setRealStars((float) realStars);
        }

        if (jsObject.has("GiftView")) {
            JSONObject giftObject = jsObject.optJSONObject("GiftView");
            int giftCount = giftObject.optInt("GiftCount");
            appinfo.setGiftCount(giftCount);
        }
        // FlagType defaults to -1 when absent, so a FlagView with only a URL yields a CornerType
        // of type -1. The URL is stored both as the flag URL and inside the CornerType.
        if (jsObject.has("FlagView")) {
            JSONObject flagJson = jsObject.optJSONObject("FlagView");
            int decorateFlagType = flagJson.optInt("FlagType", -1);
            String decorateFlagUrl = flagJson.optString("FlagUrl");
            appinfo.setFlagUrl(flagJson.optString("FlagUrl"));
            CornerType type = new CornerType(decorateFlagUrl, decorateFlagType);
            appinfo.setCornerType(type);
        }
        // LuckVO and ActivityVO go into the app info's extra-info object, and InstallTime goes
        // into its extras under the key install_time.
        if (jsObject.has("LuckVO")) {
            JSONObject jsonObject = jsObject.optJSONObject("LuckVO");
            appinfo.getExtraInfo().setLuck(parseLuck(jsonObject));
        }
        if (jsObject.has("InstallTime")) {
            int time_ = jsObject.optInt("InstallTime");
            appinfo.getExtras().putInt("install_time", time_);
        }
        // The ad item is bound by fastjson through parseSoftAdItem.
        if (jsObject.has("SoftAdItem")) {
            JSONObject jsonObject = jsObject.optJSONObject("SoftAdItem");
            appinfo.setSoftAdItem(parseSoftAdItem(jsonObject));
        }
        if (jsObject.has("ActivityVO")) {
            JSONObject jsonObject = jsObject.optJSONObject("ActivityVO");
            appinfo.getExtraInfo().setActivity(parseActivity(jsonObject));
        }

        // Copies the AppFlag value set near the top into the extra info, so both objects carry the
        // same flag.
        appinfo.getExtraInfo().setAppFlag(appinfo.getAppFlag());

        // to build app rpk.
        if (jsObject.has("Rpks") && HybridAppChecker.canShowHybrid()) {
            List<DetailItem> mRecommendList = new ArrayList<DetailItem>();
            JSONArray array = jsObject.optJSONArray("Rpks");
            if (array != null) {
                DetailItem dtailItem = null;
                for (int i = 0; i < array.length(); i++) {
                    dtailItem = parseRpk(array.optJSONObject(i));
                    mRecommendList.add(dtailItem);
                }
            }
            item.setCategories(mRecommendList);
        }
        if (jsObject.has("OneWord")) {
            String oneWord = jsObject.optString("OneWord");
            appinfo.setOneWord(oneWord);
        }
        if (jsObject.has("OneWordImageUrl")) {
            String oneWordImg = jsObject.optString("OneWordImageUrl");
            appinfo.setOneWordImageUrl(oneWordImg);
        }

        // parseAdApp also hands the bound ad item to a tracker cache, so parsing an app with
        // AppADItem has an effect beyond the returned object.
        if (jsObject.has("AppADItem")) {
            JSONObject jsonObject = jsObject.optJSONObject("AppADItem");
            appinfo.setAppAdItem(parseAdApp(jsonObject));
        }

        // The natural-ad flag is appended as an item property and requestLayout is called after
        // it. The app info is attached last.
        item.appendProperty("naturalAdFlag", naturalAd);
        item.requestLayout();

        item.setAppInfo(appinfo);
        return item;
    }

    /**
     * Rejects a null array with IllegalArgumentException, then turns at most the first 10 entries
     * into SearchListModel objects, each built from the entry's toString. Example: 15 entries give
     * 10 models, and 3 entries give 3. A JSONException during the loop returns null instead of a
     * partial list.
     */
    public static ArrayList<SearchListModel> parseSearchWords(JSONArray jsonArray) {
        ArrayList<SearchListModel> result = null;
        if (jsonArray == null) {
            throw new IllegalArgumentException("invalid param");
        }
        try {
            result = new ArrayList<SearchListModel>();
            int length = jsonArray.length() > 10 ? 10 : jsonArray.length();
            for (int i = 0; i < length; i++) {
                SearchListModel model = new SearchListModel(jsonArray.get(i).toString());
                result.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Returns null for a null or empty string and for text that does not parse as a JSON object;
     * otherwise it delegates to jsonToMap.
     */
    public static HashMap<String, Object> toMap(String jsonObject) {
        if (TextUtils.isEmpty(jsonObject)) {
            return null;
        }
        try {
            return jsonToMap(new JSONObject(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null argument or when a TOPIC resource yields no topic; otherwise it
     * returns a Banner unless fillTopicList throws. UiType and BannerPattern default to 1 when
     * absent, and other fields default to 0 or empty strings. The product is set only when a
     * Resource object is present and ResourceType.valueOf maps the type.
     */
    public static Banner parseBanner(JSONObject bannerObject) throws JSONException {
        if (bannerObject == null) {
            return null;
        }
        Banner banner = new Banner<>();
        int uiType = bannerObject.optInt("UiType", 1);
        String bg = bannerObject.optString("Bg");
        int type = bannerObject.optInt("ResourceType");
        ResourceType bannerType = ResourceType.valueOf(type);
        int bannerId = bannerObject.optInt("BannerId");
        int bannerPattern = bannerObject.optInt("BannerPattern", 1);
        String icon = bannerObject.optString("Icon");
        banner.setBannerType(bannerType);
        banner.setBannerId(bannerId);
        banner.setUiType(uiType);
        banner.setBg(bg);
        banner.setIcon(icon);
        banner.setDisplayMode(bannerPattern);

        JSONObject data = bannerObject.optJSONObject("Resource");
        if (data != null && bannerType != null) {
            // Each resource type selects its own parser for the product. Apps, topics,
            // evaluations, campaigns, appointments and deeplinks become model objects, LINK stores
            // the Url string, and NULL_RESOURCE and APP_CATEGORY leave the product unset. The
            // banner type therefore tells which class the product holds.
            switch (bannerType) {
                case APP_INFO:
                    banner.setProduct(parseSoft(data));
                    break;
                case TOPIC:
                    // As in parseAdItem, a topic rejected by the content-type check makes the
                    // whole banner null. The model is stored before fillTopicList fills it.
                    TopicBean actual = parseTopic(data);
                    if (actual == null) {
                        return null;
                    }
                    TopicModel container = new TopicModel<>(actual);
                    if (container == null) {
                        return null;
                    }
                    banner.setProduct(container);
                    fillTopicList(container, data);
                    break;
                case LINK:
                    banner.setProduct(data.optString("Url"));
                    break;
                case NULL_RESOURCE:
                    break;
                case APP_CATEGORY:
                    break;
                case SOFT_EVALUATE:
                    banner.setProduct(parseEvaluate(data));
                    break;
                case ACTIVITY:
                    banner.setProduct(parseCampaign(data));
                    break;
                case APPOINT:
                    banner.setProduct(parseAppointment(data));
                    break;
                // parseDeeplink can return null, and that null is stored as the product.
                case DEEPLINK:
                    DeepLinkBean deepLinkBean = parseDeeplink(data);
                    banner.setProduct(deepLinkBean);
                    break;
                default:
                    break;

            }
        }
        return banner;
    }

    /**
     * Parses a category and, recursively, its Children, giving each child the parent's CategoryId.
     * Example: {"CategoryId":5,"Children":[{"CategoryId":7}]} yields bean 5 with one child 7 whose
     * parent id is 5; grandchildren get 7 as their parent id. Without Children no child list is
     * set.
     */
    public static CategoryBean parseCategory(JSONObject jsonObject) {
        int id = jsonObject.optInt("CategoryId");
        String name = jsonObject.optString("Name");
        String iconUrl = jsonObject.optString("IconUrl");
        String iconUrlSRC = jsonObject.optString("SmallIconUrl");
        CategoryBean bean = new CategoryBean();
        bean.setId(id);
        bean.setName(name);
        bean.setIconUrl(iconUrl);
        bean.setSmallIconUrl(iconUrlSRC);
        if (jsonObject.has("Children")) {
            JSONArray arrayObject = jsonObject.optJSONArray("Children");
            ArrayList<CategoryBean> subList = new ArrayList<CategoryBean>();
            int length = arrayObject.length();
            for (int i = 0; i < length; i++) {
                CategoryBean sub = parseCategory(arrayObject.optJSONObject(i));
                sub.setParentId(id);
                subList.add(sub);
            }
            bean.setChildren(subList);
        }
        return bean;
    }

    /**
     * Returns null for a null argument, or when ContentType is 2 and
     * HybridAppChecker.canShowHybrid() is false; parseAdItem and parseBanner then return null
     * themselves. IsShowName defaults to 1 when the key is absent, while the other ints default to
     * 0.
     */
    public static TopicBean parseTopic(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        int contentType = jsonObject.optInt("ContentType");
        if (contentType == 2 && !HybridAppChecker.canShowHybrid()) {
            return null;
        }
        int topicId = jsonObject.optInt("TopicId");
        String topName = jsonObject.optString("TopicName");
        int topicType = jsonObject.optInt("TopicType");
        int topicShowType = jsonObject.optInt("TopicShowType");
        String summary = jsonObject.optString("Summary");
        String smallPicUrl = jsonObject.optString("SmallPicUrl");
        String bigPicUrl = jsonObject.optString("BigPicUrl");
        String middlePicUrl = jsonObject.optString("MiddlePicUrl");
        String bg = jsonObject.optString("Bg");
        String fontColor = jsonObject.optString("FontColor");
        String shareUrl = jsonObject.optString("ShareUrl");
        int showTitle = 1;
        if (jsonObject.has("IsShowName")) {
            showTitle = jsonObject.optInt("IsShowName");
        }
        int style = jsonObject.optInt("Style");
        int showBg = jsonObject.optInt("IsShowBgImg");
        TopicBean bean = new TopicBean();
        bean.setTopicId(topicId);
        bean.setTopicName(topName);
        bean.setSummary(summary);
        bean.setBg(bg);
        bean.setFontColor(fontColor);
        bean.setSmallPicUrl(smallPicUrl);
        bean.setBigPicUrl(bigPicUrl);
        bean.setMiddlePicUrl(middlePicUrl);
        bean.setTopicType(topicType);
        bean.setTopicShowType(topicShowType);
        bean.setShowName(showTitle);
        bean.setStyle(style);
        bean.setShowBgImg(showBg);
        bean.setShareUrl(shareUrl);
        // Each section comes from parseProgram and is stamped with this topic's id, because
        // parseProgram reads no topic id itself.
        if (jsonObject.has("TopicSections")) {
            JSONArray arrayObject = jsonObject.optJSONArray("TopicSections");
            List<ProgramBean> subList = new ArrayList<ProgramBean>();
            int length = arrayObject.length();
            for (int i = 0; i < length; i++) {
                ProgramBean sub = parseProgram(arrayObject.optJSONObject(i));
                sub.setTopicId(topicId);
                subList.add(sub);
            }
            bean.setSections(subList);
        }
        bean.setContentType(contentType);
        return bean;
    }

    /**
     * Reads TopicSectionId and SectionName. Missing keys give 0 and an empty string.
     */
    public static ProgramBean parseProgram(JSONObject jsonObject) {
        int id = jsonObject.optInt("TopicSectionId");
        String name = jsonObject.optString("SectionName");
        ProgramBean bean = new ProgramBean();
        bean.setSectionId(id);
        bean.setSectionName(name);
        return bean;
    }

    /**
     * Every call inside this class uses this overload, so the version beans of apps parsed here
     * always get an empty parent type.
     */
    public static AppItem parseSoft(JSONObject soft) {
        return parseSoft(soft, "");
    }

    /**
     * Binds the object with fastjson, as parseSoftAdItem does, then passes the bound item to the
     * tracker's cacheExternalData before returning it, so the cache receives every ad app parsed
     * here.
     */
    public static AppAdItem parseAdApp(JSONObject jsonObject) {
        AppAdItem item = JSON.parseObject(jsonObject.toString(), AppAdItem.class);
        cn.dradaria.wear.utils.tencent.TencentAppTracker.cacheExternalData(item);
        return item;
    }

    /**
     * Each AdResponseInfo entry is turned into a string with toString, whether it is an object or
     * a plain string, and passed to AdManagerProxy.generateCommonAds one at a time in array order.
     * A missing key or a non-array value does nothing.
     */
    public static void cacheAdResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("AdResponseInfo")) {
            JSONArray adResponse = jsonObject.optJSONArray("AdResponseInfo");

            if (adResponse != null) {
                int length = adResponse.length();
                for (int i = 0; i < length; i++) {
                    String msg = adResponse.get(i).toString();
                    AdManagerProxy.generateCommonAds(msg);
                }
            }
        }
    }

    /**
     * Copies the seven Px size URLs from the icon object. A missing size becomes an empty string.
     */
    public static Icon parseIcon(JSONObject jsonObject) {

        Icon icon = new Icon();
        String px24 = jsonObject.optString("Px24");
        String px36 = jsonObject.optString("Px36");
        String px48 = jsonObject.optString("Px48");
        String px68 = jsonObject.optString("Px68");
        String px78 = jsonObject.optString("Px78");
        String px100 = jsonObject.optString("Px100");
        String px256 = jsonObject.optString("Px256");
        icon.setPx24(px24);
        icon.setPx36(px36);
        icon.setPx48(px48);
        icon.setPx68(px68);
        icon.setPx78(px78);
        icon.setPx100(px100);
        icon.setPx256(px256);
        return icon;
    }

    /**
     * Builds a PageResult from the optional single RublishComment and the CommonComment array,
     * both parsed with parseComment. CurrentVersionTotal and OldVersionTotal are stored in the
     * page index and page count fields and default to 0.
     */
    public static PageResult parseComments(JSONObject jsonObject) {
        PageResult result = new PageResult();
        if (jsonObject.has("RublishComment")) {
            JSONObject selfObject = jsonObject.optJSONObject("RublishComment");
            Comment comment = parseComment(selfObject);
            result.setItem(comment);
        }
        if (jsonObject.has("CommonComment")) {
            JSONArray commentArray = jsonObject.optJSONArray("CommonComment");
            List<Comment> commentList = new ArrayList<Comment>();
            int length = commentArray.length();
            for (int i = 0; i < length; i++) {
                commentList.add(parseComment(commentArray.optJSONObject(i)));
            }
            result.setList(commentList);
        }

        int currentVersionCount = jsonObject.optInt("CurrentVersionTotal");
        int oldVersionCount = jsonObject.optInt("OldVersionTotal");
        result.setPageIndex(currentVersionCount);
        result.setPageCount(oldVersionCount);

        return result;
    }

    /**
     * Copies each present key into a Comment from Comment.create(). Top-level reads use opt
     * getters and cannot throw. The User block has its own try, so a User value that is not an
     * object only drops the user fields and keeps everything read before it.
     */
    public static Comment parseComment(JSONObject commnetObject) {
        Comment comment = Comment.create();
        if (commnetObject.has("Content")) {
            comment.setContent(commnetObject.optString("Content"));
        }
        if (commnetObject.has("CommentId")) {
            comment.setCommentId(commnetObject.optInt("CommentId"));
        }
        if (commnetObject.has("Stars")) {
            comment.setStar(commnetObject.optInt("Stars"));
        }
        if (commnetObject.has("ClientIp")) {
            comment.setClientIp(commnetObject.optString("ClientIp"));
        }
        if (commnetObject.has("SoftId")) {
            comment.setAppId(commnetObject.optInt("SoftId"));
        }
        if (commnetObject.has("SoftItemId")) {
            comment.setSoftItemId(commnetObject.optInt("SoftItemId"));
        }
        if (commnetObject.has("VersionCode")) {
            comment.setVersionCode(commnetObject.optInt("VersionCode"));
        }
        if (commnetObject.has("VersionName")) {
            comment.setVersionName(commnetObject.optString("VersionName"));
        }
        if (commnetObject.has("CreateTime")) {
            comment.setCreateTime(commnetObject.optInt("CreateTime"));
        }
        if (commnetObject.has("IsOffical")) {
            comment.setOfficial(commnetObject.optInt("IsOffical"));
        }
        if (commnetObject.has("IsCurrentVersion")) {
            comment.setCurrentVersion(commnetObject.optInt("IsCurrentVersion"));
        }
        if (commnetObject.has("User")) {
            try {
                JSONObject userObject = commnetObject.getJSONObject("User");
                if (userObject.has("TokenId")) {
                    comment.setTokenId(userObject.optString("TokenId"));
                }
                if (userObject.has("UserId")) {
                    comment.setUid(userObject.optInt("UserId"));
                }
                if (userObject.has("UserNick")) {
                    comment.setNickName(userObject.optString("UserNick"));
                }
                if (userObject.has("Avatar")) {
                    comment.setUserIcon(userObject.optString("Avatar"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return comment;
    }

    /**
     * Returns a TagListModel only when TagId is present and not -1 and TagName is non-empty;
     * otherwise it returns null. Example: {"TagId":3,"TagName":"Game"} gives a model, {"TagId":3}
     * gives null, and a TagId of -1 is treated like a missing one.
     */
    public static TagListModel parseTagItem(JSONObject tagItem) {
        int TagId = -1;
        String TagName = null;
        if (tagItem.has("TagId")) {
            TagId = tagItem.optInt("TagId");
        }
        if (tagItem.has("TagName")) {
            TagName = tagItem.optString("TagName");
        }
        if (TagId != -1 && !TextUtils.isEmpty(TagName)) {
            return new TagListModel(TagId, TagName);
        }

        return null;
    }

    /**
     * Builds a ModuleInfo around the app parsed from the same object. ShowRecommend equal to 1
     * makes it visible, and any other value or a missing key hides it. Category, Developer and
     * Tags each have their own try, so a failure in one block leaves the others filled.
     */
    public static ModuleInfo parseSoftDetail(JSONObject jsonObject) {
        ModuleInfo moduleInfo = new ModuleInfo();
        AppItem item = parseSoft(jsonObject);

        int showRecommend = jsonObject.optInt("ShowRecommend");
        moduleInfo.setVisible(showRecommend == 1 ? true : false);

        if (jsonObject.has("Category")) {
            try {
                JSONObject categoryObject = jsonObject.getJSONObject("Category");
                CategoryBean bean = parseCategory(categoryObject);
                CategoryNode node = new CategoryNode(bean);
                moduleInfo.setHeader(node);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("Developer")) {
            try {
                JSONObject developerObject = jsonObject.getJSONObject("Developer");
                if (developerObject.has("DeveloperId")) {
                    moduleInfo.setIndex(developerObject.optInt("DeveloperId"));
                }
                if (developerObject.has("DeveloperName")) {
                    moduleInfo.setTitle(developerObject.optString("DeveloperName"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each tag object goes through parseTagItem, and the result is added to the list as
        // returned, including null for a tag without a valid id and name.
        if (jsonObject.has("Tags")) {
            try {
                JSONArray tagsObject = jsonObject.getJSONArray("Tags");
                List<TagListModel> tagListModelList = new ArrayList<TagListModel>();
                for (int j = 0; j < tagsObject.length(); j++) {
                    JSONObject tagObJect = tagsObject.getJSONObject(j);
                    tagListModelList.add(parseTagItem(tagObJect));
                }
                moduleInfo.setItems(tagListModelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        moduleInfo.setInfo(item);

        return moduleInfo;
    }


    /**
     * Returns null for a null object. Otherwise it copies each key with the raw value from opt, so
     * nested objects and arrays stay as org.json objects rather than becoming maps. Keys whose opt
     * value is null are skipped.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject jsonObject) {
        HashMap<String, Object> map = null;
        if (jsonObject != null) {
            map = new HashMap<String, Object>();
            Iterator<?> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Object itemValue = jsonObject.opt(key);
                if (itemValue != null) {
                    map.put(key, itemValue);
                }
            }
        }

        return map;
    }

    /**
     * Builds a VersionBean and wraps it in an UpdateItem. Nearly all fields use opt getters with 0
     * or empty-string defaults. The scalar fields read at the top are written to the bean near the
     * end, after the optional blocks.
     */
    public static UpdateItem parseSoftVersion(JSONObject jsonObject) {
        VersionBean ver = new VersionBean();
        int softItemId = jsonObject.optInt("SoftItemId");
        String itemName = jsonObject.optString("ItemName");
        int versionCode = jsonObject.optInt("VersionCode");
        Log.i("", "CheckUpdateWorkUtil --> parseSoftVersion --> versionCode" + versionCode);
        String versionName = jsonObject.optString("VersionName");
        long fileSize = jsonObject.optLong("FileSize");
        String fileUrl = jsonObject.optString("FileUrl");
        String fileMd5 = jsonObject.optString("FileMd5");
        int firstPublish = jsonObject.optInt("FirstPublish");
        int pushTime = jsonObject.optInt("PushTime");
        String signature = jsonObject.optString("Signature");
        // A missing or non-object Icon makes getJSONObject throw. The exception is swallowed, so
        // the bean simply has no icon.
        try {
            JSONObject iconObject = jsonObject.getJSONObject("Icon");
            ver.setIcon(parseIcon(iconObject));
        } catch (JSONException e) {
            // do nothing
        }
        if (jsonObject.has("Extra")) {
            String extra = jsonObject.optString("Extra");
            ver.setExtra(extra);
        }
        if (jsonObject.has("UpdateRate")) {
            int updateRate = jsonObject.optInt("UpdateRate");
            ver.setUpdateRate(updateRate);
        }
        if (jsonObject.has("UpdateDescription")) {
            String description;
            description = jsonObject.optString("UpdateDescription");
            if (!TextUtils.isEmpty(description)) {
                // The regex collapses any run of two or more carriage returns or line feeds into
                // one CRLF; the escaped replacement yields a literal CR followed by LF. Example:
                // "a\n\n\nb" becomes "a\r\nb", while a single "\n" is left as it is. An empty
                // description is not stored.
                ver.setUpdateDescription(description.replaceAll("[\\r\\n]{2,}", "\\\r\\\n"));
            }
        }
        if (jsonObject.has("Screenshots")) {
            JSONArray arrayObject;
            try {
                arrayObject = jsonObject.getJSONArray("Screenshots");
                String[] screenshots = new String[arrayObject.length()];
                for (int i = 0; i < arrayObject.length(); i++) {
                    screenshots[i] = arrayObject.getString(i);
                }
                ver.setScreenshots(screenshots);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Screenshots and SmallScreenshots each have their own try, so a bad entry drops only that
        // list. Both arrays keep their JSON order.
        if (jsonObject.has("SmallScreenshots")) {
            JSONArray arrayObject;
            try {
                arrayObject = jsonObject.getJSONArray("SmallScreenshots");
                if (arrayObject != null) {
                    String[] screenshots = new String[arrayObject.length()];
                    for (int i = 0; i < arrayObject.length(); i++) {
                        screenshots[i] = arrayObject.getString(i);
                    }
                    ver.setSmallScreenshots(screenshots);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("DeviceTypeList")) {
            String deviceTypeList = jsonObject.optString("DeviceTypeList");
            ver.setDeviceTypeList(deviceTypeList);
        }
        if (jsonObject.has("Wap")) {
            String wap = jsonObject.optString("Wap");
            ver.setWap(wap);
        }
        if (jsonObject.has("DownloadNumber")) {
            long downloadNumber = jsonObject.optLong("DownloadNumber");
            ver.setDownloadNumber(downloadNumber);
        }
        if (jsonObject.has("IsAd")) {
            int isAd = jsonObject.optInt("IsAd");
            ver.setIsAd(isAd);
        }
        if (jsonObject.has("IsSafe")) {
            int isSafe = jsonObject.optInt("IsSafe");
            ver.setIsSafe(isSafe);
        }
        if (jsonObject.has("IsFavorite")) {
        }
        if (jsonObject.has("Language")) {
            String language = jsonObject.optString("Language");
            ver.setLanguage(language);
        }
        if (jsonObject.has("AdIconUrl")) {
            String adIconUrl = jsonObject.optString("AdIconUrl");
            ver.setAdIconUrl(adIconUrl);
        }
        if (jsonObject.has("Permission")) {
            String premission = jsonObject.optString("Permission");
            ver.setPermission(premission);
        }
        if (jsonObject.has("PayType")) {
            int payType = jsonObject.optInt("PayType");
            ver.setPayType(payType);
        }
        if (jsonObject.has("PayPrice")) {
            int payPrice = jsonObject.optInt("PayPrice");
            ver.setPayPrice(payPrice);
        }
        // The DownloadUrl block is parsed only when it is an object, because parseDownloadUrl
        // reads keys without a null check.
        if (jsonObject.has("DownloadUrl")) {
            JSONObject downloadUrlObject = jsonObject.optJSONObject("DownloadUrl");
            if (downloadUrlObject != null) {
                DownloadUrl downloadUrl = parseDownloadUrl(downloadUrlObject);
                ver.setDownloadUrl(downloadUrl);
            }
        }
        if (jsonObject.has("ItemSrc")) {
            int itemSrc = jsonObject.optInt("ItemSrc");
            ver.setItemSrc(itemSrc);
        }
        if (jsonObject.has("FileRelativeUrl")) {
            String fileRelativeUrl = jsonObject.optString("FileRelativeUrl");
            ver.setFileRelativeUrl(fileRelativeUrl);
        }

        // MarketFileUrl is only a fallback, used when FileRelativeUrl was absent or empty, so
        // FileRelativeUrl wins when both are set. This check must stay after the FileRelativeUrl
        // block, because it reads the value set there.
        if(jsonObject.has("MarketFileUrl")){
            if(TextUtils.isEmpty(ver.getFileRelativeUrl())){
                String marketFileUrl = jsonObject.optString("MarketFileUrl");
                ver.setFileRelativeUrl(marketFileUrl);
            }
        }
        ver.setTargetVersion(jsonObject.optInt("TargetVersion"));
        // The local names are crossed, but each key still reaches its like-named setter:
        // MarketName goes to setMarketName and BrandShowName to setBrandShowName. MarketId
        // defaults to 0.
        String brandShowName = jsonObject.optString("MarketName", "");
        String companyShowName = jsonObject.optString("BrandShowName", "");
        int TencentMarketId  = jsonObject.optInt("MarketId", 0);
        ver.setNeedAddInfo2DownloadUrl(jsonObject.optInt("NeedAddInfo2DownloadUrl"));
        ver.setBrandShowName(companyShowName);
        ver.setMarketId(TencentMarketId);
        ver.setMarketName(brandShowName);
        ver.setFileSize(fileSize);
        ver.setFileUrl(fileUrl);
        ver.setFileMd5(fileMd5);
        ver.setFirstPublish(firstPublish);
        ver.setPushTime((long) pushTime);
        ver.setSignature(signature);
        ver.setSoftItemId(softItemId);
        ver.setVersionName(versionName);
        ver.setVersionCode(versionCode);
        // Html.fromHtml strips markup and decodes entities in the item name. For example,
        // "<b>A&amp;B</b>" is stored as "A&B".
        Spanned decodedName = Html.fromHtml(itemName);
        ver.setItemName(decodedName == null ? "" : decodedName.toString());
        ver.setAntiyState(jsonObject.optInt("AntiyState"));      //获取安天病毒值
        ver.setJinshanState(jsonObject.optInt("JinshanState"));
        if (jsonObject.has("BaiduSafeState")) {
            ver.setBaiduSafeState(jsonObject.optInt("BaiduSafeState"));
        }

        return new UpdateItem(ver);
    }

    /**
     * Only LuckId is read. A missing key gives 0.
     */
    public static Luck parseLuck(JSONObject jsonObject) {
        Luck luck = new Luck();
        int luckId = jsonObject.optInt("LuckId");
        luck.setLuckId(luckId);
        return luck;
    }

    /**
     * Copies the activity fields with opt getters, so an absent key gives 0 or an empty string
     * instead of throwing.
     */
    public static ActivityBean parseActivity(JSONObject jsonObject) {
        ActivityBean activityBean = new ActivityBean();
        int id = jsonObject.optInt("Id");
        String name = jsonObject.optString("Name");
        String webUrl = jsonObject.optString("WebUrl");
        int type = jsonObject.optInt("Type");
        int status = jsonObject.optInt("Status");
        int isNeedReport = jsonObject.optInt("IsNeedReport");
        activityBean.setId(id);
        activityBean.setName(name);
        activityBean.setWebUrl(webUrl);
        activityBean.setType(type);
        activityBean.setStatus(status);
        activityBean.setIsNeedReport(isNeedReport);
        return activityBean;
    }
    /**
     * Sets only the keys that are present and leaves the DownloadUrl defaults for the rest.
     * parseSoftVersion calls this only when DownloadUrl is an object.
     */
    public static DownloadUrl parseDownloadUrl(JSONObject jsonObject) {
        DownloadUrl downloadUrl = new DownloadUrl();
        if (jsonObject.has("CheckSum")) {
            String checkSum = jsonObject.optString("CheckSum");
            downloadUrl.setCheckSum(checkSum);
        }
        if (jsonObject.has("FileMd5")) {
            String fileMd5 = jsonObject.optString("FileMd5");
            downloadUrl.setFileMd5(fileMd5);
        }
        if (jsonObject.has("FileSize")) {
            long fileSize = jsonObject.optLong("FileSize");
            downloadUrl.setFileSize(fileSize);
        }
        if (jsonObject.has("FileUrl")) {
            String fileUrl = jsonObject.optString("FileUrl");
            downloadUrl.setFileUrl(fileUrl);
        }
        if (jsonObject.has("FullFileUrl")) {
            String fullFileUrl = jsonObject.optString("FullFileUrl");
            downloadUrl.setFullFileUrl(fullFileUrl);
        }
        if (jsonObject.has("Signature")) {
            String signature = jsonObject.optString("Signature");
            downloadUrl.setSignature(signature);
        }
        if (jsonObject.has("IsDiff")) {
            int isDiff = jsonObject.optInt("IsDiff");
            downloadUrl.setIsDiff(isDiff);
        }
        return downloadUrl;
    }

    /**
     * DisplayWord becomes the shown title and SearchWord the keyword, so the text displayed and
     * the text searched can differ.
     */
    public static SearchListModel parseSearchWord(JSONObject jsonObject) {
        SearchListModel model = new SearchListModel();
        String displayWord = jsonObject.optString("DisplayWord");
        String keyWord = jsonObject.optString("SearchWord");
        model.setTitle(displayWord);
        model.setKeyword(keyWord);
        return model;
    }

    /**
     * Score is read with optDouble, which gives NaN when the key is missing or not a number.
     */
    public static RatedItem parseScore(JSONObject jsonObject) {
        RatedItem item = new RatedItem();

        String name = jsonObject.optString("Name");
        item.setName(name);

        double score = jsonObject.optDouble("Score");
        item.setScore(score);

        return item;
    }

    /**
     * Returns a BeautyNode only when a Soft object is present; without it, or when a conversion
     * fails, the result is null even if other fields were read. The node's apk id is the
     * SoftItemId from the parsed app's version bean, which parseSoft fills from the nested
     * SoftItem object.
     */
    public static BeautyNode parseEvaluate(JSONObject jsonObject) {

        try {
            BeautyBean beauty = new BeautyBean();
            if (jsonObject.has("SoftEvaluatingId")) {
                beauty.setId(jsonObject.getInt("SoftEvaluatingId"));
            }
            if (jsonObject.has("Content")) {
                beauty.setContent(jsonObject.getString("Content"));
            }
            if (jsonObject.has("Title")) {
                beauty.setTitle(jsonObject.getString("Title"));
            }
            if (jsonObject.has("SubTitle")) {
                beauty.setSubTitle(jsonObject.getString("SubTitle"));
            }
            if (jsonObject.has("RecommendDate")) {
                beauty.setRecommendDate(jsonObject.getInt("RecommendDate"));
            }
            if (jsonObject.has("Digest")) {
                beauty.setDigest(jsonObject.getString("Digest"));
            }
            if (jsonObject.has("PicUrl")) {
                beauty.setPicUrl(jsonObject.getString("PicUrl"));
            }
            if (jsonObject.has("Soft")) {
                BeautyNode node = new BeautyNode(beauty);
                AppItem appItem = parseSoft(jsonObject.getJSONObject("Soft"));
                node.setDetail(appItem);
                node.getBeauty().setApkId(appItem.getAppInfo().getVersionBean().getSoftItemId());
                return node;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the user as logged in whenever parsing reaches the end, even if no key is present. A
     * value that getInt cannot convert returns null instead of a partial user.
     */
    public static LoginInfo parseUser(JSONObject jsonObject) {
        try {
            LoginInfo userInfo = new LoginInfo();
            if (jsonObject.has("UserId")) {
                userInfo.setUserId(jsonObject.getInt("UserId"));
            }
            if (jsonObject.has("Avatar")) {
                userInfo.setOriginalAvatar(jsonObject.getString("Avatar"));
            }
            if (jsonObject.has("UserNick")) {
                userInfo.setNickname(jsonObject.getString("UserNick"));
            }
            if (jsonObject.has("TokenId")) {
                userInfo.setTokenId(jsonObject.getString("TokenId"));
            }
            userInfo.setLoginStatus(true);
            return userInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The GiftItem wraps the bean from the start and is returned even after a failed conversion,
     * keeping the fields read so far. The nested Soft app is attached as the item's detail.
     */
    public static GiftItem parseGift(JSONObject jsonObject) {
        GiftBean bean = new GiftBean();
        GiftItem giftItem = new GiftItem(bean);
        try {
            if (jsonObject.has("GiftId")) {
                bean.setGiftId(jsonObject.getInt("GiftId"));
            }
            if (jsonObject.has("SoftId")) {
                bean.setSoftId(jsonObject.getInt("SoftId"));
            }
            if (jsonObject.has("Soft")) {
                AppItem appItem = parseSoft(jsonObject.getJSONObject("Soft"));
                giftItem.setDetail(appItem);
            }
            if (jsonObject.has("IconUrl")) {
                bean.setIconUrl(jsonObject.getString("IconUrl"));
            }
            if (jsonObject.has("Name")) {
                bean.setName(jsonObject.getString("Name"));
            }
            if (jsonObject.has("Content")) {
                bean.setContent(jsonObject.getString("Content"));
            }
            if (jsonObject.has("NeedPhoneNo")) {
                bean.setNeedPhoneNo(jsonObject.getInt("NeedPhoneNo"));
            }
            if (jsonObject.has("NeedInstall")) {
                bean.setNeedInstall(jsonObject.getInt("NeedInstall"));
            }
            if (jsonObject.has("EndTime")) {
                bean.setEndTime(jsonObject.getInt("EndTime"));
            }
            // DayRange, TaoCodes and CashCodes are copied element by element as ints. An element
            // that is not numeric throws and stops the remaining keys.
            if (jsonObject.has("DayRange")) {
                JSONArray list = jsonObject.getJSONArray("DayRange");
                if (list != null) {
                    int[] days = new int[list.length()];
                    for (int i = 0; i < list.length(); i++)
                        days[i] = list.getInt(i);
                    bean.setDayRange(days);
                }
            }
            // Builds a display string from each StartHour and EndHour pair, then removes the last
            // separator and closes the bracket. Example:
            // [{"StartHour":9,"EndHour":12},{"StartHour":14,"EndHour":18}] gives
            // "(9:00-12:00、14:00-18:00)". An empty array sets no hour range.
            if (jsonObject.has("HourRange")) {
                JSONArray list = jsonObject.getJSONArray("HourRange");
                JSONObject timeObject;
                StringBuilder sb = new StringBuilder();
                if (list.length() > 0) {
                    sb.append("(");
                    for (int i = 0; i < list.length(); i++) {
                        timeObject = list.getJSONObject(i);
                        if (timeObject.has("StartHour")) {
                            sb.append(timeObject.getInt("StartHour")).append(":00").append("-");
                        }
                        if (timeObject.has("EndHour")) {
                            sb.append(timeObject.getInt("EndHour")).append(":00").append("、");
                        }
                    }
                    sb.deleteCharAt(sb.lastIndexOf("、"));
                    sb.append(")");
                    bean.setHourRange(sb.toString());
                }
            }

            if (jsonObject.has("Usage")) {
                bean.setUsage(jsonObject.getString("Usage"));
            }
            if (jsonObject.has("Instruction")) {
                bean.setInstruction(jsonObject.getString("Instruction"));
            }
            // The GiftStatus value is cast to JSONObject and parsed with parseGiftStatus, the same
            // helper that parseGiftCoupon uses.
            if (jsonObject.has("GiftStatus")) {
                GiftStatusBean giftStatus = parseGiftStatus((JSONObject) jsonObject.get("GiftStatus"));
                bean.setGiftStatus(giftStatus);
            }
            if (jsonObject.has("TaoCodes")) {
                JSONArray array = jsonObject.getJSONArray("TaoCodes");
                if (array != null) {
                    int[] taoCodes = new int[array.length()];
                    for (int i = 0; i < array.length(); i++)
                        taoCodes[i] = array.getInt(i);
                    bean.setTaoCodes(taoCodes);
                }
            }
            if (jsonObject.has("CashCodes")) {
                JSONArray array = jsonObject.getJSONArray("CashCodes");
                if (array != null) {
                    int[] codes = new int[array.length()];
                    for (int i = 0; i < array.length(); i++)
                        codes[i] = array.getInt(i);
                    bean.setCashCodes(codes);
                }
            }
            if (jsonObject.has("GiftCode")) {
                JSONObject codeObject = jsonObject.getJSONObject("GiftCode");
                GiftCouponBean codeBean = parseGiftCoupon(codeObject);
                bean.setGiftCode(codeBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return giftItem;
    }

    /**
     * Copies the present code fields, including a nested GiftStatus, into a GiftCouponBean. A
     * failed conversion keeps the fields read so far.
     */
    public static GiftCouponBean parseGiftCoupon(JSONObject jsonObject) {
        GiftCouponBean bean = new GiftCouponBean();

        try {
            if (jsonObject.has("GiftId")) {
                bean.setGiftId(jsonObject.getInt("GiftId"));
            }
            if (jsonObject.has("CodeId")) {
                bean.setCodeId(jsonObject.getInt("CodeId"));
            }
            if (jsonObject.has("Code")) {
                bean.setCode(jsonObject.getString("Code"));
            }
            if (jsonObject.has("Type")) {
                bean.setType(jsonObject.getInt("Type"));
            }
            if (jsonObject.has("GiftStatus")) {
                GiftStatusBean giftStatus = parseGiftStatus((JSONObject) jsonObject.get("GiftStatus"));
                bean.setGiftStatus(giftStatus);
            }
            if (jsonObject.has("RepeatFlag")) {
                bean.setRepeatFlag(jsonObject.getInt("RepeatFlag"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * LatelyHourRange is an object whose StartHour and EndHour become separate int fields, unlike
     * the bracketed string that parseGift builds from HourRange.
     */
    public static GiftStatusBean parseGiftStatus(JSONObject jsonObject) {
        GiftStatusBean bean = new GiftStatusBean();
        try {
            if (jsonObject.has("Status")) {
                bean.setStatus(jsonObject.getInt("Status"));
            }
            if (jsonObject.has("RestCount")) {
                bean.setRestCount(jsonObject.getInt("RestCount"));
            }
            if (jsonObject.has("RestTime")) {
                bean.setRestTime(jsonObject.getInt("RestTime"));
            }
            if (jsonObject.has("LatelyCashDay")) {
                bean.setLatelyCashDay(jsonObject.getInt("LatelyCashDay"));
            }
            if (jsonObject.has("LatelyHourRange")) {
                JSONObject object = jsonObject.getJSONObject("LatelyHourRange");
                if (object.has("StartHour")) {
                    bean.setStartHour(object.getInt("StartHour"));
                }
                if (object.has("EndHour")) {
                    bean.setEndHour(object.getInt("EndHour"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Never returns null. SoftTotal, JoinPersonCount and StyleType go into the node's count and style
     * type fields, and each SoftList entry must be an object.
     */
    public static CampaignNode parseCampaign(JSONObject jsonObject) {
        // The bean is attached before any key is read, so a conversion failure still yields a node
        // with its campaign and whatever fields came before the failure.
        CampaignNode node = new CampaignNode();
        CampaignBean bean = new CampaignBean();
        node.setCampaign(bean);

        try {
            if (jsonObject.has("Id")) {
                bean.setId(jsonObject.getInt("Id"));
            }
            if (jsonObject.has("Name")) {
                bean.setName(jsonObject.getString("Name"));
            }
            if (jsonObject.has("Description")) {
                bean.setDescription(jsonObject.getString("Description"));
            }
            if (jsonObject.has("BannerUrl")) {
                bean.setBannerUrl(jsonObject.getString("BannerUrl"));
            }
            if (jsonObject.has("Type")) {
                bean.setType(jsonObject.getInt("Type"));
            }
            if (jsonObject.has("Status")) {
                bean.setStatus(jsonObject.getInt("Status"));
            }
            if (jsonObject.has("BeginTime")) {
                bean.setBeginTime(jsonObject.getInt("BeginTime"));
            }
            if (jsonObject.has("EndTime")) {
                bean.setEndTime(jsonObject.getInt("EndTime"));
            }
            if (jsonObject.has("Content")) {
                bean.setContent(jsonObject.getString("Content"));
            }
            if (jsonObject.has("Link")) {
                bean.setLink(jsonObject.getString("Link"));
            }
            if (jsonObject.has("WebUrl")) {
                bean.setWebUrl(jsonObject.getString("WebUrl"));
            }
            if (jsonObject.has("SoftTotal")) {
                node.setAppCount(jsonObject.getInt("SoftTotal"));
            }
            // Each SoftList entry is parsed with parseSoft into the node's item list, in array
            // order. An entry that is not an object throws and ends the remaining keys.
            if (jsonObject.has("SoftList")) {
                JSONArray list = jsonObject.getJSONArray("SoftList");
                if (list != null) {
                    List<AppItem> apps = new ArrayList<AppItem>();
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        AppItem appItem = parseSoft(list.getJSONObject(i));
                        apps.add(appItem);
                    }
                    node.setItems(apps);
                }
            }
            if (jsonObject.has("JoinPersonCount")) {
                node.setJoinPersonCount(jsonObject.getInt("JoinPersonCount"));
            }
            if (jsonObject.has("StyleType")) {
                node.setStyleType(jsonObject.getInt("StyleType"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return node;
    }


}
