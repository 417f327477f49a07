/*
 * Home-presenter variant for the store page. It fixes the tab count at two, and instead of showing
 * the default search words it reports them as a position-exposure event with "where" set to the
 * search carousel and the word list under "search_word".
 */
package cn.dradaria.wear.ui.main;

import android.app.Activity;

import cn.dradaria.wear.BigDataReporter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchBannerPresenter extends HomePresenter {
    public SearchBannerPresenter(Activity context, StoreView listView){
        super(context, listView);
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected void showDefaultWords(ArrayList<String> words) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("where", "搜索轮播");
        params.put("search_word", words);
        BigDataReporter.reportPositionExposure(params);
    }

}
