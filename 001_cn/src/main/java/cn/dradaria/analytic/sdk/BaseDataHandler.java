/*
 * Default IDataHandler whose operations do no work. insert returns -1 for any input, the two send
 * methods return at once, and setRequestParams only stores the given data handler and Handler.
 */
package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;

public class BaseDataHandler implements IDataHandler {
    /**
     * Protected so subclasses can reach the values stored by setRequestParams.
     */
    protected IDataHandler mDataHandler = null;
    protected Handler mRequestCacheHandler = null;

    @Override
    public long insert(final Context context,final List<String> dataList) {
        // The empty synchronized block only takes and releases the lock; nothing is inserted.
        synchronized (this) {

        }
        return -1;
    }
    @Override
    public void setRequestParams(IDataHandler dataSender, Handler cacheHandler) {
        this.mDataHandler = dataSender;
        this.mRequestCacheHandler = cacheHandler;

    }
    @Override
    public void sendtoTraffic(final Context context, final List<String> dataList){
        return ;
    }
    @Override
    public void sendWhiteToTraffic(final Context context, final RemoteDataCallback callbak){
        return ;
    }
}
