/*
 * Runs a module update request through the same network-processor flow as the dex updater, but
 * without any throttle. needUpdate() always returns true, so process() always continues to
 * super.process(). createNetTask() supplies a ModuleUpdateTask. Received data is ignored, and
 * errors are only logged.
 */
package com.zendalia.ssp.base.hotfix.updata;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;

public class ModuleUpdateProcessor extends AbsNetProcessor {

    public ModuleUpdateProcessor() {
        super();
    }


    /**
     * Constant true, so the check in process() never stops the request.
     */
    private boolean needUpdate() {
        return true;

    }

    @Override
    protected AbsNetTask createNetTask() {
        return new ModuleUpdateTask();
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {


    }

    @Override
    public void onErrorReceived(String errMsg, int eroCode) {
        LogUtils.e("----- onErrorReceived -----");
        LogUtils.e("----- eroCode : " + eroCode);
        LogUtils.e("----- eroMsg : " + errMsg);
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("----- onNetworkError -----");
    }

    @Override
    public void process() {
        if (!needUpdate()) {
            LogUtils.d("不符合更新dex接口条件，中断请求");
            return;
        }
        super.process();
    }

}
