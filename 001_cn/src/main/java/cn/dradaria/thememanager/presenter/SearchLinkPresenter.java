/*
 * Looks up link words for a typed search keyword and shows them in a ThumbView. loadLinkData shows
 * loading, checks the network, and only then fires the request. onGetLinkData shows the returned
 * words; when there are none it shows error state 4, as onGetLinkDataError does on failure.
 * register and unregister pair the bus registration, and unregister also cancels this instance's
 * pending requests.
 */
package cn.dradaria.thememanager.presenter;

import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.SearchHotWords;
import cn.dradaria.thememanager.ui.viewinterface.ThumbView;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SearchLinkPresenter implements Presenter {

    private ThumbView view;

    public SearchLinkPresenter(ThumbView view) {
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void loadLinkData(String keyword) {

        ThemeLog.info("SearchLinkPresenter", "getLinkData: keyWord = " + keyword);

        // Loading is shown before the network check, so when offline the view goes from loading
        // straight to error state 2 and no request is made.
        view.showLoading();

        if (!NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
            view.showErrorState(2);
            return;
        }

        SearchHotWords.fetchLinkWords(
                "SearchLinkPresenter_GET_LINK_DATA" + this.toString(),
                "SearchLinkPresenter" + this.toString(), keyword);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest("SearchLinkPresenter" + this.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchLinkPresenter_GET_LINK_DATA")
    public void onGetLinkData(SearchHotWords jsonElement) {

        ThemeLog.infoAlways("SearchLinkPresenter", "onGetLinkData");

        // An absent or empty list is shown the same way as a failed request.
        List<KeyWordBean> links = jsonElement.getDefaultWords();
        if (links == null || links.isEmpty()) {
            view.showErrorState(4);
            return;
        }
        
        ThemeLog.infoAlways("SearchLinkPresenter", "onGetLinkData: success");
        view.showLinkWords(links);
    }

    /**
     * Shares its tag with onGetLinkData; this one receives the posted ResultCode.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchLinkPresenter_GET_LINK_DATA")
    public void onGetLinkDataError(ResultCode errorCode) {
        ThemeLog.infoAlways("SearchLinkPresenter", "onGetLinkDataError: errorCode = " + errorCode);
        view.showErrorState(4);
    }

}
