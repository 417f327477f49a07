/*
 * Sends tracking pixels for ad lifecycle events, plus an encrypted charge report when a download
 * completes. A lazily created singleton picks test or release hosts from Config's environment when
 * it is first built, and setIsDebug can switch them later. Each public on* method logs the event
 * and forwards to reportAd. reportAd checks the identifiers, builds the event URL and hands it to
 * ReportAdUrlProcessor, ignoring the response.
 */
package com.zendalia.ssp.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.report.track.ReportAdUrlProcessor;
import com.zendalia.ssp.base.core.request.ad.listener.IHttpListener;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 上报管理类
 *
 */
public class ReportAdManager {

    /**
     * 普通竞价类型
     */
    public static final int TYPE_KM = 1;

    /**
     * 二价竞价类型
     */
    public static final int TYPE_SD = 2;

    /**
     * Base URLs for the pixel events. The chosen one is prefixed to paths such as imp/1.gif.
     */
    private static final String DSP_HOST_TEST = "http://report-log-test.example/dsprtd/report/";

    private static final String DSP_HOST_RELEASE = "http://report-log.example/dsprtd/report/";

    /**
     * Starts at the release host. The constructor and setIsDebug overwrite it.
     */
    private String mHostUrl = DSP_HOST_RELEASE;

    /**
     * Base URLs for the download-charge report, whose query carries encrypted JSON instead of the
     * pixel template.
     */
    private static final String CHARGE_HOST_TEST = "http://charge-report-test.example/nfreport/v1.0/";

    private static final String CHARGE_HOST_RELEASE = "http://charge-report.example/nfreport/v1.0/";

    private String mChargeHostUrl = CHARGE_HOST_RELEASE;

    /**
     * These event codes choose the URL template in reportAd. They are local to this class and do
     * not all match AdManager's trackerGroup keys; exposure, for example, is 5 here but key 7
     * there.
     */
    private static final int REPORT_TYPE_IMP = 0; //广告展示

    private static final int REPORT_TYPE_CLICK = 1; //广告点击

    private static final int REPORT_TYPE_DWNLST = 2; //开始下载

    private static final int REPORT_TYPE_DWNL = 3;//下载完成
    private static final int REPORT_TYPE_INTL = 4;//安装完毕
    private static final int REPORT_TYPE_EXPOSURE = 5;//详情页
    private static final int REPORT_TYPE_ACTV = 6;//激活
    /**
     * Charge has no pixel template of its own. onAppDownloadComplete sends it in place of
     * REPORT_TYPE_DWNL.
     */
    private static final int REPORT_TYPE_CHARGE = 7;//计费


    private static ReportAdManager mReportAdManager;
    private static Context mContext;

    /**
     * The environment is read once, when the singleton is created. DEBUG selects both test hosts,
     * and any other value selects both release hosts. A later change in Config reaches an existing
     * instance only through setIsDebug.
     */
    private ReportAdManager() {
        // 根据网络环境设置上报地址
        switch (Config.getNetEnvironment()) {
            case DEBUG:
                mHostUrl = DSP_HOST_TEST;
                mChargeHostUrl =CHARGE_HOST_TEST;
                break;
            default:
                mHostUrl = DSP_HOST_RELEASE;
                mChargeHostUrl =CHARGE_HOST_RELEASE;
                break;
        }
    }

    /**
     * The instance is created under the class lock, and the second null check keeps a racing
     * caller from replacing it.
     */
    public static ReportAdManager getInstance() {
        if (mReportAdManager == null) {
            synchronized (ReportAdManager.class) {
                if (mReportAdManager == null) {
                    mReportAdManager = new ReportAdManager();
                }
            }
        }
        return mReportAdManager;
    }

    private void reportAd(String bundle,String keyword,String seatId,String appId,int type,int reportType) {
        // bundle, seatId and appId are required. If any of them is null or empty, nothing is sent.
        if(TextUtils.isEmpty(bundle)||TextUtils.isEmpty(seatId)||TextUtils.isEmpty(appId)){
            Log.e("ReportAdManager", "onAppStartDownload bundle/seatId/appId must be not empty");
            return;
        }
        // A null keyword is treated as empty. The pixel then carries keyword= and the charge JSON
        // carries an empty string.
        if(keyword==null){
            keyword = "";
        }
        String url = "";
        // The pixel events share one query template and differ only in path. An unmatched
        // reportType leaves url empty.
        switch (reportType){
            case REPORT_TYPE_IMP:
                url = mHostUrl + "imp/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_CLICK:
                url = mHostUrl + "click/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_DWNLST:
                url = mHostUrl + "dwnlst/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_DWNL:
                url = mHostUrl + "dwnl/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_INTL:
                url = mHostUrl + "intl/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_EXPOSURE:
                url = mHostUrl + "exposure/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_ACTV:
                url = mHostUrl + "actv/1.gif?imei=${IMEI}" +
                        "&package_name=${BUNDLE}" +
                        "&keyword=${KEYWORD}" +
                        "&bid_type=${TYPE}" +
                        "&seat_id=${SEATID}" +
                        "&app_id=${APPID}" +
                        "&version=${VERSION}";
                break;
            case REPORT_TYPE_CHARGE:
                // %s is filled later with the URL-encoded encrypted JSON.
                url = mChargeHostUrl + "dwnl?reqjson=%s";
                break;
        }
        try {
            if(reportType != REPORT_TYPE_CHARGE){
                // Only keyword is URL-encoded; the other values are inserted as they are. For
                // example, keyword "a b" with type 2 yields keyword=a+b&bid_type=2.
                url = url.replace("${BUNDLE}", bundle)
                        .replace("${TYPE}", type+"")
                        .replace("${SEATID}", seatId)
                        .replace("${APPID}", appId)
                        .replace("${VERSION}", Config.getAppVersion())
                        .replace("${IMEI}", Config.getImeiMD5())
                        .replace("${KEYWORD}", URLEncoder.encode(keyword, "UTF-8"));
            }else{
                // The charge report packs the same fields into JSON. That JSON text goes to
                // KeyUtil.encryptAES together with CuidUtils.getCuid(), and the cuid and SDK
                // version are appended as separate encoded parameters.
                JSONObject reqJson = new JSONObject();
                reqJson.put("imei", Config.getImeiMD5());
                reqJson.put("bundle", bundle);
                reqJson.put("keyword", keyword);
                reqJson.put("type", type);
                reqJson.put("seatId", seatId);
                reqJson.put("appId", appId);
                reqJson.put("version", Config.getAppVersion());
                String encryptData = KeyUtil.encryptAES(CuidUtils.getCuid(), reqJson.toString());
                url = String.format(url, URLEncoder.encode(encryptData, "UTF-8"))
                        + "&cuid=" + URLEncoder.encode(Config.getCuid(), "utf-8")
                        + "&svr=" + URLEncoder.encode(Config.SDK_VERSION, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during substitution or encryption clears url to empty before it is
            // handed on. A null version or IMEI hash passed to replace is one such failure.
            url = "";
        }

        // The reply goes to an empty listener, so callers never learn whether the report
        // succeeded.
        ReportAdUrlProcessor urlProcessor = new ReportAdUrlProcessor(url,
                new IHttpListener() {
                    @Override
                    public void onReceive(String response) {

                    }
                });
        urlProcessor.process();
    }

    /**
     * 广告展示
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onAdShow(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onAdShow");
        // The show event is sent as the imp pixel, with type carried as bid_type.
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_IMP);
    }

    /**
     * 广告点击
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onAdClick(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onAdClick");
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_CLICK);
    }

    /**
     * 广告详情页展示
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onAdDetailShow(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onAdDetailShow");
        // Detail-page display is sent through the exposure pixel path.
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_EXPOSURE);
    }

    /**
     * 下载开始
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onAppStartDownload(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onAppStartDownload");
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_DWNLST);
    }

    /**
     * 下载完成
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onAppDownloadComplete(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onAppDownloadComplete");
        // Download completion goes out as the encrypted charge report, not as a dwnl pixel.
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_CHARGE);
    }

    /**
     * 安装完毕
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onAppInstallComplete(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onAppInstallComplete");
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_INTL);
    }

    /**
     * 激活
     * @param bundle
     * @param keyword
     * @param seatId
     * @param appId
     * @param type 竞价类型 1:普通竞价 2:二次竞价
     */
    public void onActivate(String bundle,String keyword,String seatId,String appId,int type){
        LogUtils.i("onActivate");
        reportAd(bundle, keyword, seatId, appId, type, REPORT_TYPE_ACTV);
    }

    /**
     * Overrides the hosts chosen at construction for this singleton: true selects both test hosts
     * and false both release hosts.
     */
    public void setIsDebug(boolean b) {
        if (b) {
            mHostUrl = DSP_HOST_TEST;
            mChargeHostUrl =CHARGE_HOST_TEST;
        } else {
            mHostUrl = DSP_HOST_RELEASE;
            mChargeHostUrl =CHARGE_HOST_RELEASE;
        }
    }

}
