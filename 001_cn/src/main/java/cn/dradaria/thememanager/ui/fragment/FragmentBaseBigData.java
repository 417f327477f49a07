/*
 * Base fragment that, in onCreate, reads where it was opened from (source name, position and
 * resource set) out of its arguments. It also creates a Forwarder for the subclass's data, whose
 * cache is cleared in onDestroy. Arguments must be set before onCreate, because they are read
 * without a null check.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.util.Forwarder;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;

public class FragmentBaseBigData<U extends Presenter, Z> extends BaseFragment<U> {


    public String from;
    /**
     * Stays -1 when no position was passed.
     */
    public int fromPosition = -1;
    public ResSetInfoBean resSetBean;
    public Forwarder<Z> dataLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getArguments().getString("intent_from");
        fromPosition = getArguments().getInt("intent_from_position", -1);
        resSetBean = (ResSetInfoBean) getArguments().getSerializable("intent_res_set_bean");
        dataLoader = new Forwarder<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            dataLoader.clearCache();
        }
    }
}
