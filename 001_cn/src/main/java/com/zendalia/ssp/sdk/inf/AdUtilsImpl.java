/*
 * Implements AdUtils by passing each call, with its arguments unchanged, to a static method of
 * Config, Utils, SystemUtils, NetworkUtils or KeyUtil. Code that holds only the AdUtils interface
 * can therefore reach device and network details, hashing and encryption, screen metrics, shared
 * preferences and main-thread posting. The class keeps no state of its own: results come from the
 * helpers or, for the three getConst_ methods, from fixed strings. Its only conversion is between
 * the NetEnvironment type that callers see and Config.NetEnvironment, done by constant name in
 * both directions.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONStringer;

/**
 * There are no fields, so every instance gives the same results, and any state lives in the static
 * helpers behind it.
 */
public class AdUtilsImpl implements AdUtils {
    @Keep
    public AdUtilsImpl() {
        Log.d("AdModule", "AdUtilsImpl " + this + " @ " + getClass().getClassLoader());
    }

    @Override
    public String bytesToHexString(final byte[] bytes) {
        return KeyUtil.bytesToHexString(bytes);
    }

    /**
     * Arguments reach Utils.checkIntervalTime in the same order, key then max then min, so bounds
     * swapped at a call site are not corrected here.
     */
    @Override
    public boolean checkIntervalTime(final String key, final long max, final long min) {
        return Utils.checkIntervalTime(key, max, min);
    }

    /**
     * Any IOException from Utils.decodeInputStream reaches the caller unchanged.
     */
    @Override
    public BufferedInputStream decodeInputStream(final InputStream inputStream, final String name) throws IOException {
        return Utils.decodeInputStream(inputStream, name);
    }

    /**
     * decrypt, decryptAES, encrypt and encryptAES declare throws Exception and catch nothing, so
     * every failure inside KeyUtil reaches the caller. encrypt and decrypt take byte arrays with a
     * separate key and iv, while the AES variants take a seed and a String.
     */
    @Override
    public byte[] decrypt(final String key, final String iv, final byte[] data) throws Exception {
        return KeyUtil.decrypt(key, iv, data);
    }

    @Override
    public String decryptAES(final String seed, final String encrypted) throws Exception {
        return KeyUtil.decryptAES(seed, encrypted);
    }

    @Override
    public int dp2px(final float dp) {
        return Utils.dp2px(dp);
    }

    @Override
    public byte[] encrypt(final String key, final String iv, final byte[] data) throws Exception {
        return KeyUtil.encrypt(key, iv, data);
    }

    @Override
    public String encryptAES(final String seed, final String content) throws Exception {
        return KeyUtil.encryptAES(seed, content);
    }

    @Override
    public byte[] gZip(final byte[] data) {
        return SystemUtils.gZip(data);
    }

    @Override
    public String getAndroidID() {
        return Config.getAndroidID();
    }

    @Override
    public String getAppPackageName() {
        return Config.getAppPackageName();
    }

    /**
     * getAppVer reads SystemUtils while getAppVersion, below, reads Config; they are separate
     * sources, and changing one does not touch the other.
     */
    @Override
    public String getAppVer() {
        return SystemUtils.getAppVer();
    }

    @Override
    public String getAppVersion() {
        return Config.getAppVersion();
    }

    @Override
    public String getBluetoothMac() {
        return Config.getBluetoothMac();
    }

    @Override
    public String getBssId() {
        return SystemUtils.getBssId();
    }

    @Override
    public String getCPUSerial() {
        return Config.getCPUSerial();
    }

    @Override
    public String getCellularId() {
        return SystemUtils.getCellularId();
    }

    @Override
    public String getCid() {
        return Config.getCid();
    }

    @Override
    public String getClientID() {
        return Config.getClientID();
    }

    /**
     * The getConst_ methods return literal key strings instead of calling a helper, so code that
     * writes and reads the same key should get it from the same getter to keep the spelling
     * identical.
     */
    @Override
    public String getConst_AD_CONTENT() {
        return "adContent";
    }

    @Override
    public String getConst_AD_SLOT_ID() {
        return "adSlotId";
    }

    @Override
    public String getConst_IS_FROM_NUBIA_AD() {
        return "isFromNubiaAd";
    }

    @Override
    public Context getContext() {
        return Utils.getContext();
    }

    @Override
    public String getCpuModel() {
        return Config.getCpuModel();
    }

    @Override
    public String getCuid() {
        return Config.getCuid();
    }

    /**
     * getDPI returns a float from SystemUtils, while getDpi further down returns a float from
     * Config.
     */
    @Override
    public float getDPI() {
        return SystemUtils.getDPI();
    }

    @Override
    public String getDevice() {
        return Config.getDevice();
    }

    /**
     * getDeviceDPI and getDeviceDpi differ only in letter case, but they read SystemUtils and
     * Config respectively; keep each mapped to its own helper when editing.
     */
    @Override
    public double getDeviceDPI() {
        return SystemUtils.getDeviceDPI();
    }

    @Override
    public double getDeviceDpi() {
        return Config.getDeviceDpi();
    }

    @Override
    public String getDeviceID() {
        return Config.getDeviceID();
    }

    @Override
    public String getDeviceModel() {
        return Config.getDeviceModel();
    }

    @Override
    public int getDeviceType() {
        return Config.getDeviceType();
    }

    @Override
    public float getDpi() {
        return Config.getDpi();
    }

    @Override
    public String getIMEI() {
        return Config.getIMEI();
    }

    /**
     * Unlike the no-argument getIMEI, which reads Config, this overload asks NetworkUtils for the
     * identifier of the given slot.
     */
    @Override
    public String getIMEI(final int slot) {
        return NetworkUtils.getIMEI(slot);
    }

    @Override
    public String getIMSI() {
        return Config.getIMSI();
    }

    @Override
    public String getImeiMD5() {
        return Config.getImeiMD5();
    }

    @Override
    public String getIpAddress(final boolean ipv4) {
        return NetworkUtils.getIpAddress(ipv4);
    }

    @Override
    public String getLac() {
        return Config.getLac();
    }

    @Override
    public String getLanguage() {
        return Config.getLanguage();
    }

    @Override
    public int getLksd() {
        return NetworkUtils.getLksd();
    }

    @Override
    public double[] getLocation() {
        return SystemUtils.getLocation();
    }

    @Override
    public String getMD5(final String text) {
        return KeyUtil.getMD5(text);
    }

    @Override
    public String getMacAddress() {
        return Config.getMacAddress();
    }

    @Override
    public String getMcc() {
        return Config.getMcc();
    }

    @Override
    public String getMno() {
        return Config.getMno();
    }

    @Override
    public JSONStringer getNeighboringCellInfo(final JSONStringer jsonStringer) {
        return NetworkUtils.getNeighboringCellInfo(jsonStringer);
    }

    /**
     * Converts by constant name: the name from Config must also exist in NetEnvironment, or
     * valueOf throws IllegalArgumentException. A null from Config.getNetEnvironment throws
     * NullPointerException at name().
     */
    @Override
    public NetEnvironment getNetEnvironment() {
        return NetEnvironment.valueOf(Config.getNetEnvironment().name());
    }

    /**
     * getNetType and getNetworkType both read NetworkUtils, but through two different methods.
     */
    @Override
    public int getNetType() {
        return NetworkUtils.getNetType();
    }

    @Override
    public String getNetWorkID() {
        return NetworkUtils.getNetWorkID();
    }

    @Override
    public int getNetworkType() {
        return NetworkUtils.getNetworkType();
    }

    @Override
    public String getOSVersion() {
        return Config.getOSVersion();
    }

    @Override
    public int getOperatorsName() {
        return SystemUtils.getOperatorsName();
    }

    @Override
    public String getOsVersionInt() {
        return Config.getOsVersionInt();
    }

    /**
     * getPkgName comes from Utils, whereas getAppPackageName above comes from Config.
     */
    @Override
    public String getPkgName() {
        return Utils.getPkgName();
    }

    @Override
    public String getResolution() {
        return Config.getResolution();
    }

    @Override
    public Resources getResources() {
        return Utils.getResources();
    }

    @Override
    public int getRssi() {
        return NetworkUtils.getRssi();
    }

    /**
     * getSDKVer reads Utils; getSdkVersion, further down, reads the Config.SDK_VERSION field
     * directly rather than through a method.
     */
    @Override
    public String getSDKVer() {
        return Utils.getSDKVer();
    }

    @Override
    public int getSDK_INT() {
        return SystemUtils.getSDK_INT();
    }

    @Override
    public String getSSID() {
        return NetworkUtils.getSSID();
    }

    /**
     * Both getScreenSize overloads pass filterStatusBar through; the second passes no context to
     * Utils.
     */
    @Override
    public int[] getScreenSize(final Context context, final boolean filterStatusBar) {
        return Utils.getScreenSize(context, filterStatusBar);
    }

    @Override
    public int[] getScreenSize(final boolean filterStatusBar) {
        return Utils.getScreenSize(filterStatusBar);
    }

    @Override
    public String getSdkVersion() {
        return Config.SDK_VERSION;
    }

    @Override
    public String getSerial() {
        return Config.getSerial();
    }

    @Override
    public SharedPreferences getSp() {
        return Utils.getSp();
    }

    @Override
    public Handler getUiHandler() {
        return Utils.getUiHandler();
    }

    @Override
    public String getVendor() {
        return Config.getVendor();
    }

    @Override
    public String getWifiMacAddress() {
        return NetworkUtils.getWifiMacAddress();
    }

    @Override
    public boolean hasSimCard(final TelephonyManager telephonyManager) {
        return SystemUtils.hasSimCard(telephonyManager);
    }

    /**
     * The two init overloads reach different helpers, Utils with a context and a test flag and
     * Config with an app id; calling one does not call the other.
     */
    @Override
    public void init(final Context context, final boolean isTest) {
        Utils.init(context, isTest);
    }

    @Override
    public void init(final String appId) {
        Config.init(appId);
    }

    @Override
    public void initUserAgent() {
        SystemUtils.initUserAgent();
    }

    @Override
    public boolean isFastDoubleClick() {
        return Utils.isFastDoubleClick();
    }

    @Override
    public boolean isNetworkConnected(final Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    @Override
    public boolean isPortrait() {
        return Utils.isPortrait();
    }

    @Override
    public int isRoaming() {
        return NetworkUtils.isRoaming();
    }

    @Override
    public int isRoot() {
        return Config.isRoot();
    }

    @Override
    public boolean isRunInMainThread() {
        return Utils.isRunInMainThread();
    }

    @Override
    public boolean loopWeb(final String url) {
        return SystemUtils.loopWeb(url);
    }

    @Override
    public String parseInputString(final BufferedInputStream bufferedInputStream) throws Exception {
        return Utils.parseInputString(bufferedInputStream);
    }

    @Override
    public void post(final Runnable runnable) {
        Utils.post(runnable);
    }

    @Override
    public void postDelayed(final Runnable runnable, final long delay) {
        Utils.postDelayed(runnable, delay);
    }

    @Override
    public void removeCallbacks(final Runnable runnable) {
        Utils.removeCallbacks(runnable);
    }

    @Override
    public void removeSelf(final View view) {
        Utils.removeSelf(view);
    }

    @Override
    public void runInMainThread(final Runnable runnable) {
        Utils.runInMainThread(runnable);
    }

    /**
     * The reverse conversion also goes by name: a null argument throws NullPointerException, and a
     * name absent from Config.NetEnvironment makes valueOf throw IllegalArgumentException.
     */
    @Override
    public void setNetEnvironment(final NetEnvironment netEnvironment) {
        Config.setNetEnvironment(Config.NetEnvironment.valueOf(netEnvironment.name()));
    }

    @Override
    public void setSdkVersion(final String sdkVersion) {
        Config.setSdkVersion(sdkVersion);
    }

    @Override
    public void showToastSafe(final String text) {
        Utils.showToastSafe(text);
    }
}
