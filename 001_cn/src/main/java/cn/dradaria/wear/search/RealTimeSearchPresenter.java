/*
 * Runs an as-you-type search and turns each reply into keyword suggestions and app results on a
 * SearchView. search checks the network, shows progress, builds a new SearchListModel for the
 * keyword, registers this presenter with the Volley client and sends the request with
 * searchCallback. The callback reads the AssociationWordList reply and decides which view methods
 * to call. onDetach drops the callback reference after the base class has detached.
 */
package cn.dradaria.wear.search;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.VolleyClient;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AssociationWordList;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.SearchView;

import java.util.ArrayList;

public class RealTimeSearchPresenter extends BasePresenter {
    private SearchView view;
    private SearchListModel searchRequest;

    public RealTimeSearchPresenter(SearchView view) {
        this.view = view;
    }

    /**
     * Picks the view outcome from the reply. Words and items both present: apps, then keywords.
     * Words only: keywords. Items only: apps. Neither, or a null result: retry. For example, 2
     * words and 0 items shows a 2-entry keyword list and no apps.
     */
    private ApiCallback searchCallback = new ApiCallback() {
        @Override
        public void onSuccess(final Object result, final String tag) {
            if(null != result){
                final AssociationWordList data = (AssociationWordList) result;
                view.hideProgress();
                ArrayList<SearchListModel> tempList = data.getWords();
                // tempList is the same list that getWords returns, so the null check guards the
                // size calls and the loop below.
                if(tempList != null && data.getWords().size() != 0){
                    final ArrayList<String> keywords = new ArrayList<>();
                    for (int i = 0; i < data.getWords().size(); i++) {
                        keywords.add(data.getWords().get(i).getKeyword());
                        NeoStoreLog.verbose("RealTimeSearchPresenter:" + data.getWords().get(i).getKeyword());
                    }
                    if(data.getItems() != null && data.getItems().size() != 0){
                        final ArrayList<AppInfoBean> apps = new ArrayList<>();
                        for (int j = 0; j < data.getItems().size(); j++) {
                            apps.add(data.getItems().get(j).getAppInfo());
                        }
                        // The flag is true here because keywords came back too; the items-only
                        // branch below passes false.
                        view.showSearchApps(apps, true);
                        view.showKeywords(keywords);
                    }else{
                        view.showKeywords(keywords);
                    }
                }else{
                    if(data.getItems() != null && data.getItems().size() != 0){
                        final ArrayList<AppInfoBean> apps = new ArrayList<>();
                        for (int j = 0; j < data.getItems().size(); j++) {
                            apps.add(data.getItems().get(j).getAppInfo());
                        }
                        view.showSearchApps(apps, false);
                        NeoStoreLog.verbose("showNoString:");
                    }else{
                        view.showRetry();
                        NeoStoreLog.verbose("no data:");
                    }
                }

            }else{
                // A null reply gets the retry state without a call to hideProgress.
                view.showRetry();
            }

        }

        @Override
        public void onError(final AppException exception, final String tag) {
            // Failures only surface the exception's description as a message.
            view.showMessage(exception.getDescription());
        }
    };

    /**
     * Without a network the view shows its empty state and no request is built; otherwise
     * searchRequest is replaced on every call.
     */
    public void search(final String keyword) {
        if (CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            view.showProgress();
            searchRequest = new SearchListModel(keyword);
            // The presenter is handed to the Volley client before the model sends its request.
            VolleyClient.getInstance().addRequest(this);
            searchRequest.searchWithCallback(searchCallback);
        }else{
            view.showSearchEmpty();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        searchCallback = null;
    }

}
