/*
 * Gives the real-time search screen a hook typed SEARCH_ASSOCIATION_APP that carries the typed
 * keyword, plus a factory for a plain instance.
 */
package cn.dradaria.wear.ui.search;

import android.support.v4.app.Fragment;

import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.stat.SearchType;

public class RealTimeSearchFragment extends NeoRealTimeSearchFragment {


    @Override
    protected Hook createHook(String keyWord) {
        Hook hook = new Hook(SearchType.SEARCH_ASSOCIATION_APP.name());
        hook.setKeyword(keyWord);
        return hook;
    }

    public static Fragment newInstance(){
        return new RealTimeSearchFragment();
    }
}
