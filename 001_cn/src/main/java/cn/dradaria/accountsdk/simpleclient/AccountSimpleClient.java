/*
 * Entry point that lazily builds one process-wide client. The client holds the application
 * context, a ServiceRequestHandler for the account service, and three version flags taken from
 * SDKConfiguration when it is constructed. getInstance uses double-checked locking on a volatile
 * field, so concurrent first calls create only one instance.
 */
package cn.dradaria.accountsdk.simpleclient;

import android.content.Context;

import cn.dradaria.accountsdk.common.SDKConfiguration;
import cn.dradaria.accountsdk.service.ServiceRequestHandler;

/**
 *
 * 账户服务sdk入口
 * 推荐使用AccountSimpleClient.getInstance(mContext)获取实例，这里mContext不需要传入activity的context，
 * 传入application的即可，否则可能造成context内存泄漏
 *
 */
public class AccountSimpleClient {
    private static volatile AccountSimpleClient instance = null;
    private static final Object lock = new Object();
    // sdk application context

    private final Context context;

    private final ServiceRequestHandler requestHandler;

    private final boolean versionSupported;

    private final boolean version509OrLater;

    private final boolean version506OrLater;

    /**
     * The three flags are final, so they are read once and stay fixed for the life of the
     * instance.
     */
    private AccountSimpleClient(Context context) {
        this.context = context;
        requestHandler = new ServiceRequestHandler(this.context);
        versionSupported = SDKConfiguration.isVersionSupported(this.context);
        version509OrLater = SDKConfiguration.isVersion509OrLater(this.context);
        version506OrLater = SDKConfiguration.isVersion506OrLater(this.context);
    }

    /**
     * 推荐使用的形式，这里mContext不需要传入activity的context，
     * 传入application的即可，否则可能造成context内存泄漏
     *
     * @param mContext 这里mContext不需要传入activity的context，
     *                 传入application的即可，否则可能造成context内存泄漏
     */
    public static AccountSimpleClient getInstance(Context mContext) {
        // A null context fails fast, even when an instance already exists.
        if (mContext == null) {
            throw new NullPointerException("Error:Context can not be null!");
        }

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Stores the application context so an Activity is not retained; once the
                    // instance exists, later context arguments are ignored.
                    instance = new AccountSimpleClient(mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }


}
