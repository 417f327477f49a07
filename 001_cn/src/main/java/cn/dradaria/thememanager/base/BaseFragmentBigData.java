/*
 * Fragment base that owns a typed Forwarder for data requests. The Forwarder is created in
 * onCreate, recreated in onCreateView if missing, and has its cache cleared both when the view is
 * destroyed and when the fragment is destroyed. Subclasses call requestData with a URL to send a
 * ResWhereBean through it.
 */
package cn.dradaria.thememanager.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.util.Forwarder;

public class BaseFragmentBigData<U extends Presenter, T> extends BaseFragment<U> {
    public static final String TAG = "BaseFragmentBigData";
    public Forwarder<T> dataLoader; //数据加载器

    /**
     * Final, so subclasses cannot change how a URL becomes a ResWhereBean; the request is dropped
     * silently while dataLoader is null.
     */
    protected final void requestData(String url) {

        //创建请求资源bean
        ResWhereBean mResWhereBean = new ResWhereBean(url);

        if (dataLoader != null) {
            dataLoader.request(mResWhereBean);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //生成大数据提供器
        dataLoader = new Forwarder<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Covers a view created while no loader exists; normally onCreate has already set it.
        if (dataLoader == null) { // 生成大数据提供器
            dataLoader = new Forwarder<>();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        //清除缓存
        if (dataLoader != null) {
            dataLoader.clearCache();
        }
    }

    @Override
    public void onDestroyView() {

        //清除缓存
        if (dataLoader != null) {
            dataLoader.clearCache();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

}
