/*
 * Declares the utility surface the host reaches through AdInfFactory.getAdUtils: device, screen
 * and network details, main-thread posting, stream decoding, gzip, AES helpers, identifiers and a
 * switch between two net environments. AdInfFactory lists this interface and its enum among the
 * host-loaded classes, so host and module share one type, while the implementation comes from the
 * module.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONStringer;

/**
 * 一些工具
 */
@Keep
public interface AdUtils {



    String getDeviceModel();

    String getResolution();

    boolean isPortrait();

    /**
     * Declared alongside getDpi, which differs only in letter case; an implementation must supply
     * both.
     */
    float getDPI();

    float getDpi();

    int dp2px(float dp);

    String getOSVersion();

    String getSerial();

    /**
     * One of two init overloads; AdInfFactory.getAdUtils calls neither, so any setup is left to
     * the caller.
     */
    void init(Context mContext, boolean mIsDebug);

    void showToastSafe(String msg);

    boolean isRunInMainThread();

    void runInMainThread(Runnable task);

    Context getContext();

    Handler getUiHandler();

    void post(Runnable task);

    void postDelayed(Runnable task, long delay);

    void removeCallbacks(Runnable task);

    String parseInputString(BufferedInputStream inputStream) throws Exception;

    BufferedInputStream decodeInputStream(InputStream ip, String encode) throws IOException;

    byte[] gZip(byte[] data);

    /**
     * String-based AES pair, taking content and a seed; both declare Exception, so callers must
     * catch or rethrow it.
     */
    String encryptAES(String content, String seed)
            throws Exception;

    /**
     * Byte-array variant, taking a seed, a string and a byte source.
     */
    byte[] encrypt(String seed, String cleartext, byte[] source) throws Exception;

    String decryptAES(String cleartext, String seed) throws Exception;

    byte[] decrypt(String seed, String cleartext, byte[] encrypted)
            throws Exception;

    String bytesToHexString(byte[] bytes);

    /**
     * Double-valued pair that differs only in letter case, separate from the float-valued getDPI
     * and getDpi.
     */
    double getDeviceDpi();

    double getDeviceDPI();

    String getCuid();

    String getClientID();

    String getAppVer();

    String getMcc();

    String getMno();

    String getAppVersion();

    String getDevice();

    JSONStringer getNeighboringCellInfo(JSONStringer jsonStringer);

    void removeSelf(View view);

    void init(String sdk_ver);

    String getIMEI();

    String getIMSI();

    boolean hasSimCard(TelephonyManager tm);

    void initUserAgent();

    String getAndroidID();

    String getMacAddress();

    String getBluetoothMac();

    int getLksd();

    String getImeiMD5();

    int getNetType();

    String getAppPackageName();

    String getPkgName();

    String getDeviceID();

    String getSSID();

    String getBssId();

    String getWifiMacAddress();

    String getCellularId();

    String getMD5(String userId);

    String getConst_IS_FROM_NUBIA_AD();

    String getConst_AD_SLOT_ID();

    String getConst_AD_CONTENT();

    void setSdkVersion(String sdkVersion);

    String getSdkVersion();

    String getSDKVer();

    Resources getResources();

    SharedPreferences getSp();

    int getOperatorsName();

    String getVendor();

    String getOsVersionInt();

    String getLanguage();

    /**
     * Two overloads: one takes an explicit Context and one does not; both take the status-bar
     * flag.
     */
    int[] getScreenSize(boolean isAddStatusBar);

    int[] getScreenSize(Context context, boolean isAddStatusBar);

    int getSDK_INT();

    boolean isNetworkConnected(Context context);

    boolean checkIntervalTime(String key, long oneHour, long nowTime);

    String getCpuModel();

    String getLac();

    String getCid();

    boolean loopWeb(String adUrl);

    int getRssi();

    int getNetworkType();

    String getCPUSerial();

    String getIpAddress(boolean v6);

    /**
     * 获取经纬度
     */
    double[] getLocation();

    int isRoot();

    int isRoaming();

    void setNetEnvironment(NetEnvironment netEnvironment);

    NetEnvironment getNetEnvironment();

    String getNetWorkID();

    /**
     * Overload of getIMEI that takes a slot index.
     */
    String getIMEI(int slot);

    int getDeviceType();

    /**
     * The two values are set and read through setNetEnvironment and getNetEnvironment. The enum is
     * host-loaded, so the constants compared on both sides are the same objects.
     */
    @Keep
    enum NetEnvironment {
        DEBUG, ONLINE;


    }

    /**
     * 短时间内防止多次重复请求
     */
    boolean isFastDoubleClick();
}
