package cn.dradaria.promotion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

/**
 * Methods exposed to JavaScript, mostly forwarded to an {@link IPromotionInterface}.
 */
public class PromotionImpl {

    private IPromotionInterface mProxy = null;

    private Context mContext = null;

    public static final String JS_NAME = "neoJSBridge";


    private PromotionImpl(IPromotionInterface ipi, Context context) {
        mContext = context;
        mProxy = ipi;
    }

    /**
     * Create a instance
     * 
     * @param ipv Software implementation interface.
     */
    public static PromotionImpl obtainFunctionImpl(IPromotionInterface ipv, Context context) {
        return new PromotionImpl(ipv, context);
    }

    /**
     * @return App's version code.
     */
    @JavascriptInterface
    public String getAppVersionCode() {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return String.valueOf(info.versionCode);
    }

    /**
     * @return App's version name.
     */
    @JavascriptInterface
    public String getAppVersionName() {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return info.versionName;
    }


    /**
     * call the app in the device directly
     * 
     * @param functionType module type
     * @param extras the extras to pass to the app
     * @return success or not
     */
    @JavascriptInterface
    public boolean startNativeOperation(String functionType, String extras) {
        return mProxy.startNativeOperation(functionType, extras);
    }


    /* 
     * update the app
     * 
     * @return success or not
     */
    @JavascriptInterface
    public boolean updateApp() {
        return mProxy.updateApp();
    }

    /* 
     * start qq chat with the specify account
     * 
     * @param account which the user need to chat
     * @return success or not
     */
    @JavascriptInterface
    public boolean pullQQChat(String account) {
        return mProxy.pullQQChat(account);
    }

    /* 
     * vibrate for the user interaction
     *
     * @param milliseconds for use vibrate
     */
    @JavascriptInterface
    public void vibrate(int milliseconds) {
        mProxy.vibrate(milliseconds);
    }

    /* 
     * platform login for the user
     */
    @JavascriptInterface
    public void login() {
        mProxy.login();
    }

    /*
     * get count down time
     */
    @JavascriptInterface
    public int getCountDown() {
        return mProxy.getCountDown();
    }

    /* 
     * copy some text for user interaction
     *
     * @param text need to copy
     */
    @JavascriptInterface
    public void nativeCopy(String text) {
        mProxy.nativeCopy(text);
    }

    /* 
     * check the resource exists or not
     *
     * @param name return the status of the resource
     */
    @JavascriptInterface
    public int getResourceStatus(String name) {
        return mProxy.getResourceStatus(name);
    }

    /**
     * @return Device id.
     */
    @JavascriptInterface
    public String getDeviceId() {
        return mProxy.getDeviceId_2();

    }
    
    /**
     * @return Device type, always Android
     */
    @JavascriptInterface
    public String getDeviceType() {
        return "Android";

    }
    
    /**
     * @return SDK version.
     */
    @JavascriptInterface
    public String getSdkVersion() {
        return "1.0.0";
    }
    /*
     * get nubia model type
     * @return the nubia model type
     */
    @JavascriptInterface
    public String getModelType() {
        return mProxy.getModelType();
    }
    /*
     * get nubia brand
     * @return nubia brand
     */
    @JavascriptInterface
    public String getNubiaBrand() {
        return mProxy.getNubiaBrand();
    }
    /*
     * get nubia token information
     * @return nubia token 
     */
    @JavascriptInterface
    public String getToken() {
        return mProxy.getToken();
    }
    /*
     * get nubia user information
     * @return nubia user 
     */
    @JavascriptInterface
    public String getUserInfo() {
        return mProxy.getUserInfo();
    }
}
