/*
 * Extends the fragment activity base with big-data reporting context read from the launching
 * intent, plus an ExposureCache that lives until onDestroy clears it.
 */
package cn.dradaria.thememanager.base;

import android.os.Bundle;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.util.ExposureCache;

public class BaseFragmentActivityBigData<U extends Presenter> extends BaseFragmentActivity<U> {

    //大数据上报
    public String fromSource ; //大数据来源
    /**
     * Stays -1 when the intent has no intent_from_position extra; fromSource and resSetBean are
     * null when their extras are missing.
     */
    public int fromPosition = -1; //大数据来源对应的position
    public ResSetInfoBean resSetBean;

    //大数据添加
    public ExposureCache dataTracker; //大数据监听器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建大数据监听器
        dataTracker = new ExposureCache();

        //获取大数据来源
        fromSource = getIntent().getStringExtra("intent_from");
        //获取大数据来源position
        fromPosition = getIntent().getIntExtra("intent_from_position", -1);
        // The cast throws ClassCastException if the extra holds a different Serializable type.
        resSetBean = (ResSetInfoBean) getIntent().getSerializableExtra("intent_res_set_bean");
    }

    @Override
    protected void onDestroy() {

        // The cache is cleared after super.onDestroy, so presenter, reloader and stack teardown
        // run first.
        super.onDestroy();

        //清除大数据缓存
        if (dataTracker != null) {
            dataTracker.clearCache();
        }
    }
}
