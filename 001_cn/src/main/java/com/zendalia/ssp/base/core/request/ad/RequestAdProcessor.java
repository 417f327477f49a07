/*
 * Requests ads for a slot and turns the server's JSON into Ad objects for an AdStateChangListener.
 * process() fires onStart, checks network and slot id, then starts the RequestAdTask from
 * createNetTask and records timing and slot data in the shared ErrorInfo. onDataReceived parses
 * the body through getBeanFromJson, which also applies server switches via parserSwitch and builds
 * each Ad with parserAd. It then checks the request timeout and the ad type before delivering the
 * ads. Failures from parsing, the network or these checks go through onAdLoadFailed, which posts
 * the listener's onAdError through Utils.post instead of calling it directly.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.Ad.Mix;
import com.zendalia.ssp.base.core.request.ad.bean.Ad.Native;
import com.zendalia.ssp.base.core.request.ad.bean.Ad.Search;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 请求广告
 */
public class RequestAdProcessor extends AbsNetProcessor {

    /**
     * Shared with the caller and written by both process() and the response callbacks; requestTime
     * set in process() is the start point for the timeout check in onDataReceived.
     */
    private ErrorInfo mErrorInfo;
    //广告状态监听
    private AdStateChangListener mListener;
    private AdParameter mAdParameter;

    RequestAdProcessor(AdParameter adParameter,
                       ErrorInfo errorInfo, AdStateChangListener listener) {
        this.mListener = listener;
        this.mAdParameter = adParameter;
        this.mErrorInfo = errorInfo;
    }

    /**
     * Collects a JSON array of strings into a String[]; returns null when the key is absent or is
     * not an array, so trackerGroup entries can hold null. Elements are cast to String, so a
     * non-string element throws ClassCastException instead of being skipped.
     */
    private String[] add2List(JSONObject parent, String name) {
        try {
            JSONArray trackers = parent.getJSONArray(name);
            int len = trackers.length();
            String[] tracker = new String[len];
            for (int i = 0; i < len; i++) {
                tracker[i] = (String) trackers.opt(i);
            }
            return tracker;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 解析服务器返回的数据
     *
     * @param jsonStr 字符串
     * @return 广告集合
     * @throws JSONException 异常
     */
    private synchronized ArrayList<Ad> getBeanFromJson(String jsonStr)
            throws JSONException {

        // Returning null here means no listener callback is made for an empty body, because
        // onDataReceived simply stops on null.
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.e("json 为空！");
            return null;
        }

        JSONObject root = new JSONObject(jsonStr);
        // request_id is stored before the error check, so ErrorInfo carries it even when the
        // server reports an error.
        mErrorInfo.request_id = root.getString("request_id");

        int errorCode = root.getInt("error_code");

        // Code 6 gets its own message while every other nonzero code is reported as
        // "business_error_code:N"; both return null so onDataReceived stops without a second
        // callback.
        if (errorCode == 6) {
            onAdLoadFailed("无广告", errorCode);
            return null;
        } else if (errorCode != 0) {
            onAdLoadFailed("business_error_code:" + errorCode, errorCode);
            return null;
        }

        // The switches are applied before the ads are parsed, so they take effect even if a later
        // ad entry throws JSONException.
        parserSwitch(root);
        ArrayList<Ad> ads = new ArrayList<Ad>();
        JSONArray adms = root.getJSONArray("adms");
        if (adms == null) {
            LogUtils.w("服务器返回的广告集合为null");
            return ads;
        }
        // Entries that are not JSON objects are skipped, but a throwing parserAd aborts the whole
        // list.
        for (int i = 0; i < adms.length(); i++) {
            JSONObject jadms = adms.optJSONObject(i);
            if (jadms != null) {
                ads.add(parserAd(jadms));
            }
        }
        return ads;
    }

    /**
     * 请求广告缺点的重新封装以及回调
     *
     * @param errorStr  error_msg
     * @param errorCode error_code
     */
    private void onAdLoadFailed(final String errorStr, final int errorCode) {
        // The callback is deferred through Utils.post, so the listener may receive the error after
        // this method has already returned.
        Utils.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("onAdLoadFailed errorMsg:" + errorStr);
                LogUtils.d("onAdLoadFailed errorCode:" + errorCode);
                onAdError(errorStr, errorCode);
            }
        });
    }

    /**
     * 请求广告开始回调
     */
    private void onStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    /**
     * 解析单条广告
     *
     * @param jsonAd 广告 json
     * @return Ad
     * @throws JSONException 异常
     */
    private Ad parserAd(JSONObject jsonAd) throws JSONException {
        // adslot_id, ad_type, interaction_type, w, h, creative_type and clkurl are required here;
        // any of them missing throws JSONException and fails the whole response.
        Ad ad = new Ad();
        ad.adSlotId = jsonAd.getString("adslot_id");
        ad.setAdType(jsonAd.getInt("ad_type"));
        ad.setInteractionType(jsonAd.getInt("interaction_type"));
        ad.w = jsonAd.getInt("w");
        ad.h = jsonAd.getInt("h");
        ad.trackerGroup = new SparseArray<String[]>();
        // lg and lgsrc share one try, so if lg is present but lgsrc is missing, lg is kept and
        // lgsrc is left unset.
        try {
            ad.lg = jsonAd.getInt("lg");
            ad.lgsrc = jsonAd.getString("lgsrc");
        } catch (JSONException e) {
            LogUtils.w("lg or lgsrc is null");
        }
        // The three timeouts are read in order and parsing stops at the first missing one; for
        // example a missing rdto leaves rqto set but rdto and ctop at their defaults.
        try {
            ad.setRqto(jsonAd.getInt("rqto"));
            ad.setRdto(jsonAd.getInt("rdto"));
            ad.setCtop(jsonAd.getInt("ctop"));
        } catch (JSONException e) {
            LogUtils.w("rqto or rdto or ctop is null");
        }
        // Only the block matching creative_type is read; other creative values leave nativ, mix,
        // search and imgurl unset.
        ad.creative_type = jsonAd.getInt("creative_type");
        switch (ad.creative_type) {
            case Ad.CRE_TYPE_IMAGE:
                ad.imgurl = jsonAd.getString("imgurl");
                break;
            case Ad.CRE_TYPE_DEFAULT:
                JSONObject jnativ = jsonAd.getJSONObject("nativ");
                Native nativ = new Native();
                ad.nativ = nativ;
                nativ.type = jnativ.getInt("type");
                nativ.title = jnativ.getString("title");
                nativ.sub_title = jnativ.getString("sub_title");
                String[] images = add2List(jnativ, "imgurl");
                nativ.imgurl = images;
                nativ.source = jnativ.getString("source");
                break;
            case Ad.CRE_TYPE_MIX:
                JSONObject jmixga = jsonAd.getJSONObject("mix");
                Mix mix = new Mix();
                ad.mix = mix;
                mix.title = jmixga.getString("title");
                mix.sub_title = jmixga.getString("sub_title");
                mix.imgurl = jmixga.getString("imgurl");
                mix.acimgurl = jmixga.getString("acimgurl");
                mix.bg_color = jmixga.getString("bg_color");
                mix.text_color = jmixga.getString("text_color");
                break;
            // Creative type 101 is parsed as a Search block with the same shape as the native
            // block.
            case 101:
                Search search = new Search();
                JSONObject jsarchadm = jsonAd.getJSONObject("search");
                ad.search = search;
                search.type = jsarchadm.getInt("type");
                search.title = jsarchadm.getString("title");
                search.sub_title = jsarchadm.getString("sub_title");
                String[] imagesurl = add2List(jsarchadm, "imgurl");
                search.imgurl = imagesurl;
                search.source = jsarchadm.getString("source");
                break;
            default:
                break;

        }
        ad.clkurl = jsonAd.getString("clkurl");

        // These optional fields are read only when present, so absent keys keep the Ad defaults
        // instead of throwing.
        if (jsonAd.has("dl_type")) {
            ad.dl_type = jsonAd.getInt("dl_type");
        }

        if (jsonAd.has("app_name")) {
            ad.app_name = jsonAd.getString("app_name");
        }

        if (jsonAd.has("dl_url")) {
            ad.dl_url = jsonAd.getString("dl_url");
        }

        if (jsonAd.has("campaign_id")) {
            ad.campaign_id = jsonAd.getString("campaign_id");
        }

        if (jsonAd.has("soft_src")) {
            ad.soft_src = jsonAd.getString("soft_src");
        }

        if (jsonAd.has("is_activate")) {
            ad.is_activate = jsonAd.getInt("is_activate");
        }

        if (jsonAd.has("ad_identify")) {
            ad.ad_identify = jsonAd.getInt("ad_identify");
        }

        if (jsonAd.has("is_brand_promotion")) {
            ad.is_brand_pormotion = jsonAd.getInt("is_brand_promotion");
        }

        // Key 0 of trackerGroup always holds impression trackers, and the keys that follow depend
        // on interaction_type.
        String[] imptrct = add2List(jsonAd, "imptrackers");
        ad.trackerGroup.put(0, imptrct);
        // Types 1 and 3 add click trackers under key 1 and then fall through to exposure trackers
        // under key 7.
        switch (ad.interaction_type) {
            case 1:
            case 3:
                String[] clktrct = add2List(jsonAd, "clktrackers");
                ad.trackerGroup.put(1, clktrct);
                break;
            // Type 2 also requires a bundle string and fills keys 2 to 5 with download-start,
            // download, install and activation trackers.
            case 2:
                String[] clktrct7 = add2List(jsonAd, "clktrackers");
                ad.trackerGroup.put(1, clktrct7);
                ad.bundle = jsonAd.getString("bundle");
                String[] dwnlst = add2List(jsonAd, "dwnlst");//app 下载开始 监听
                ad.trackerGroup.put(2, dwnlst);
                String[] dwnltrct = add2List(jsonAd, "dwnltrackers");
                ad.trackerGroup.put(3, dwnltrct);
                String[] intltrct = add2List(jsonAd, "intltrackers");
                ad.trackerGroup.put(4, intltrct);
                String[] actvtct = add2List(jsonAd, "actvtrackers");
                ad.trackerGroup.put(5, actvtct);
                break;
            // Type 4 is type 2 plus the dplkwkup list under key 6.
            case 4:
                String[] clktrct5 = add2List(jsonAd, "clktrackers");
                ad.trackerGroup.put(1, clktrct5);
                ad.bundle = jsonAd.getString("bundle");
                String[] dwnlst1 = add2List(jsonAd, "dwnlst");//app 下载开始 监听
                ad.trackerGroup.put(2, dwnlst1);
                String[] dwnltrct5 = add2List(jsonAd, "dwnltrackers");
                ad.trackerGroup.put(3, dwnltrct5);
                String[] intltrct5 = add2List(jsonAd, "intltrackers");
                ad.trackerGroup.put(4, intltrct5);
                String[] actvtct5 = add2List(jsonAd, "actvtrackers");
                ad.trackerGroup.put(5, actvtct5);
                String[] dplkwkupct5 = add2List(jsonAd, "dplkwkup");
                ad.trackerGroup.put(6, dplkwkupct5);
                break;
            // Types 5, 6 and any unknown type return here, so those ads carry impression trackers
            // only and no key 7.
            case 5:
            case 6:
            default:
                return ad;
        }

        String[] esposetrct = add2List(jsonAd, "exposuretrackers");
        ad.trackerGroup.put(7, esposetrct);

        return ad;
    }

    /**
     * 解析服务器返回的广告过期时间(服务器发过来的时间为秒)、同一视图请求间隔以及 sdk 开关
     *
     * @param root json
     * @throws JSONException 缺少必需字段
     */
    private void parserSwitch(JSONObject root) throws JSONException {
        // The server sends seconds and the SDK stores milliseconds: expiration_time 30 becomes
        // 30000. Zero or negative values leave the current static setting unchanged, but a missing
        // key throws JSONException.
        long expirationTime = root.getLong("expiration_time");
        if (expirationTime > 0) {
            ReportTrackerManager.EXPIRATION_TIME = (expirationTime * 1000);
        }
        // Same seconds-to-milliseconds conversion as above, for the request interval within one
        // view; for example 5 becomes 5000.
        long cacheRequestInterval = root.getLong("get_ad_in_same_view_interval");
        if (cacheRequestInterval > 0) {
            Config.BANNER_REQUEST_INTERVAL = (cacheRequestInterval * 1000);
        }
        SharedPreferences sp = Utils.getSp();
        SharedPreferences.Editor editor = sp.edit();
        // Each switch is optional and caught on its own, so a missing one keeps whatever value was
        // stored before while the others still update. Only the value 1 counts as on for the
        // boolean switches.
        try {
            int dex_update_switch = root.getInt("swich");
            editor.putBoolean("dex_update_switch", dex_update_switch == 1);
        } catch (Exception e) {
            LogUtils.w("无自更新开关字段返回");
        }
        try {
            int is_report_crash_log_switch = root.getInt("brkdwn");
            editor.putInt("is_report_crash_log_switch",
                    is_report_crash_log_switch);
        } catch (Exception e) {
            LogUtils.w("无上报异常开关字段返回");
        }
        try {
            int dwlconfirm = root.getInt("dwlconfirm");
            editor.putBoolean("dwlconfirm", dwlconfirm == 1);
        } catch (Exception e) {
            LogUtils.w("无下载二次确认开关字段返回");
        }
        try {
            int logo_switch = root.getInt("lg_swh");
            editor.putBoolean("lg_swh", logo_switch == 1);
        } catch (Exception e) {
            LogUtils.w("无logo开关字段返回");
        }

        // All switches are written together in one synchronous commit.
        editor.commit();
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new RequestAdTask(mAdParameter);
    }

    /**
     * 请求广告缺点的重新封装以及回调
     *
     * @param errorStr  error_msg
     * @param errorCode error_code
     */
    public void onAdError(String errorStr, int errorCode) {
        // Called directly here, unlike onAdLoadFailed, which posts this call.
        if (mListener != null) {
            mListener.onAdError(errorStr, errorCode);
        }
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
        // returnTime is recorded before parsing, so it marks arrival even when parsing then fails.
        mErrorInfo.returnTime = System.currentTimeMillis();
        LogUtils.d(getClass().getSimpleName()
                + "广告返回:" + LogUtils.formatDate(mErrorInfo.returnTime));
        ArrayList<Ad> ads = getBeanFromJson(httpResult.getString());
        if (ads == null) {
            return;
        }
        // An empty ads list is a failure with code -7, separate from the null case, where a
        // callback has already been scheduled or there was nothing to parse.
        if (ads.isEmpty()) {
            onAdLoadFailed("广告返回空集合", -7);
            return;
        }
        // Only the first ad is checked for timeout and type; the others are assumed to match.
        Ad adHead = ads.get(0);
        adHead.adJson = httpResult.getString();
        long currentTimeMillis = System.currentTimeMillis();
        // The timeout is measured from requestTime in process(): with requestTime 1000, now 1600
        // and rqto 500, 600 >= 500 fails with code -2.
        if (currentTimeMillis - mErrorInfo.requestTime >= adHead.rqto) {
            onAdLoadFailed(mAdParameter.adType.getName() + "请求超时   ：   "
                    + adHead.rqto, -2);
            return;
        }
        // When the returned type differs from the requested one, the failure message names the
        // returned type if getAdTypeByType knows it, and says it is unknown otherwise; both cases
        // use code -6.
        if (adHead.ad_type != mAdParameter.adType.getType()) {
            ConstantPool.AdType adsType = ConstantPool.AdType
                    .getAdTypeByType(adHead.ad_type);
            if (adsType == null) {
                onAdLoadFailed("未知 广告类型 ： "
                        + adHead.ad_type, -6);
                return;
            }
            onAdLoadFailed(adsType.getName() + "  无法转换成  "
                    + mAdParameter.adType.getName() + "  展示 ", -6);
            return;
        }
        if (mListener == null) {
            LogUtils.d("回调Listener == null");
        } else {
            // Native and search results deliver the whole list, each ad carrying the raw JSON;
            // other types deliver only the first ad.
            if (adHead.ad_type == ConstantPool.AdType.NATIVE.getType()
                    || adHead.ad_type == ConstantPool.AdType.SEARCH.getType()) {
                for (int i = 0; i < ads.size(); i++) {
                    Ad ad = ads.get(i);
                    ad.adJson = httpResult.getString();
                }
                mListener.onNativeAdReach(ads);
            } else {
                mListener.onAdReach(adHead);
            }
        }
    }

    @Override
    public void onErrorReceived(String errorMessage, int errorCode) {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdLoadFailed(errorMessage, errorCode);
    }

    @Override
    public void onNetworkError() {
        mErrorInfo.returnTime = System.currentTimeMillis();
        onAdLoadFailed("网络异常", -1280);
    }

    @Override
    public void process() {
        // onStart fires before the checks, so a listener can see onStart followed by onAdError for
        // a missing network or slot id.
        onStart();
        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
            onAdLoadFailed("无网络", -1280);
            return;
        }
        if (TextUtils.isEmpty(mAdParameter.adSlotId)) {
            onAdLoadFailed("广告 id 为空", -1281);
            return;
        }

        // ErrorInfo is filled only once the task has been started; rejected calls leave it
        // unchanged.
        super.process();
        mErrorInfo.requestTime = System.currentTimeMillis();
        mErrorInfo.ad_slot_id = mAdParameter.adSlotId;
        mErrorInfo.app_id = mAdParameter.appId;
        mErrorInfo.adType = mAdParameter.adType;
        LogUtils.i("广告开始请求:" + LogUtils.formatDate(mErrorInfo.requestTime));
    }

}
