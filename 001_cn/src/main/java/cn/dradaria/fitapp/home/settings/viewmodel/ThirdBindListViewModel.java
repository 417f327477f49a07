/*
 * Loads the user's linked social accounts through UserCenterMgr into the observable accountBinds
 * list and pushes that list to an AccountSocialBindAdapter. setAdapter must be called before
 * loadAccountBindList, since both callback paths end in refreshBindAdapter, which writes to the
 * adapter. An empty result is replaced by a single placeholder entry, while real entries are all
 * marked with bind status 1. Errors go to resultLiveData as code 1 with the server message, and
 * loadingLiveData brackets the request.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableField;
import android.databinding.ObservableList;
import android.util.SparseArray;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.home.settings.register.AccountSocialBindAdapter;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class ThirdBindListViewModel extends AndroidViewModel {

    private static final String TAG = "ThirdBindListViewModel";
    private AccountSocialBindAdapter accountSocialBindAdapter;
    private IWXAPI wxApi;
    public ObservableList<AccountSocialData> accountBinds = new ObservableArrayList<>();
    public ObservableField<AccountSocialData> placeholderBind = new ObservableField<>();
    public SingleLiveEvent<SparseArray<Object>> resultLiveData = new SingleLiveEvent<>();
    public SingleLiveEvent<Boolean> loadingLiveData = new SingleLiveEvent<>();

    public ThirdBindListViewModel(Application application) {
        super(application);
        // Created once per view model so isWeChatInstalled can query it without rebuilding the API
        // object.
        wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID", false);
    }

    private SparseArray<Object> buildResult(int event, Object obj) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(event, obj);
        return array;
    }


    /**
     * Logs the failure and posts code 1 with the server message as payload; postValue allows the
     * call from the request's callback.
     */
    private void resolveErrorCode(int errorCode, String errorMessage) {
        LogUtils.error(TAG, "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
        resultLiveData.postValue(buildResult(1, errorMessage));
    }

    public void setAdapter(AccountSocialBindAdapter adapter) {
        this.accountSocialBindAdapter = adapter;
    }

    public SingleLiveEvent<SparseArray<Object>> getResultLiveData() {
        return resultLiveData;
    }

    public SingleLiveEvent<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public void loadAccountBindList() {
        LogUtils.debug(TAG, "enter getAccountBindList()");

        // Cleared first so a reload, including one after an earlier placeholder, does not stack
        // new entries on old ones.
        accountBinds.clear();
        loadingLiveData.setValue(true);
        UserCenterMgr.getSocialBindList(new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // Refreshing on error too leaves the adapter showing the placeholder, because the
                // list was cleared above.
                refreshBindAdapter();
                loadingLiveData.postValue(false);
                ThirdBindListViewModel.this.resolveErrorCode(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    LogUtils.debug(TAG, " getAccountBindList() o " + data);
                    ArrayList<AccountSocialData> result = (ArrayList<AccountSocialData>) data;
                    // A null data or an empty list adds nothing, so refreshBindAdapter below
                    // inserts the placeholder.
                    if (result != null && result.size() != 0) {
                        accountBinds.addAll(result);
                        LogUtils.debug(TAG, " getAccountBindList() HANDLER_REFRESH_DATA ");

                    }
                }
                refreshBindAdapter();
                loadingLiveData.postValue(false);
            }
        });
    }

    public boolean isWeChatInstalled() {
        return wxApi.isWXAppInstalled();
    }


    public void refreshBindAdapter() {
        // For example, zero entries yields one entry with bind status 2 and account type 2; three
        // entries stay three, each set to bind status 1. The placeholder is also kept in
        // placeholderBind, and the same object is what goes into the list.
        if (accountBinds.size() == 0) {
            // Placeholder entry shown when nothing is bound
            AccountSocialData accountSocialData = new AccountSocialData();
            accountSocialData.setBind_status(2);
            accountSocialData.setAccount_type(2);

            placeholderBind.set(accountSocialData);
            accountBinds.add(placeholderBind.get());
        } else {
            for (int i = 0; i < accountBinds.size(); i++) {
                accountBinds.get(i).setBind_status(1);
            }
        }
        accountSocialBindAdapter.setItems(accountBinds);
    }
}
