/*
 * Describes the single GET request that asks the hot-fix endpoint whether a newer dex exists. The
 * URL is filled in from the SDK version, channel and app id, the request has no body and adds no
 * extra headers. The task reports REPLACE_OLD as its launch mode to the scheduling framework.
 */
package com.zendalia.ssp.base.hotfix.updata;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.net.HttpURLConnection;

class DexUpdateTask extends AbsNetTask {

    DexUpdateTask() {
        super(ReqType.Get);
    }

    @Override
    protected String getUrl() throws Exception {
        // Fills the format string from HttpUrlSetting in this order: SDK version, then channel,
        // then app id.
        return String.format(HttpUrlSetting.getHotFixUrl(), Config.SDK_VERSION,
                Config.SDK_CHANNEL, Config.mAppId);
    }

    @Override
    protected byte[] getEntity() {
        // A GET carries no body, so an empty array is returned rather than null.
        return new byte[0];
    }

    @Override
    protected void onAddHeaders(HttpURLConnection mHttpURLConnection) {

    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

}
