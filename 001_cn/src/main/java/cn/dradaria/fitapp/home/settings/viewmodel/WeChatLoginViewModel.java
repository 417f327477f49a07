/*
 * Holds the WeChat login form's account and password and forwards requests to a StateRepository
 * supplied at construction, passing it the LiveData objects the activity observes. submit
 * validates the form before asking the repository to transfer the account. Two further methods
 * hand the connectState and errorMessage events to the repository's delete and get calls.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;

public class WeChatLoginViewModel extends AndroidViewModel {


    private SingleLiveEvent<SparseArray<Object>> resultLiveData = new SingleLiveEvent<>();

    public String password;
    public String account;
    public ObservableField loginErrorText = new ObservableField<>();

    public ObservableBoolean loginEnabled = new ObservableBoolean(true);

    private StateRepository repository;
    /**
     * Passed to transferWeChatAccount; the activity treats 1 as success and any other non-null
     * value as a broken connection.
     */
    public MusicLiveData<Integer> loginEvent=new MusicLiveData<>();
    public SingleLiveEvent<Integer> connectState = new SingleLiveEvent<>();
    public SingleLiveEvent<String> errorMessage = new SingleLiveEvent<>();

    public WeChatLoginViewModel(Application application, StateRepository repository) {
        super(application);
        this.repository=repository;
    }

    private SparseArray<Object> buildResult(int event, Object obj) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(event, obj);
        return array;
    }
    private void requestLogin(String strAccount, String strPw) {
        repository.transferWeChatAccount(strAccount, strPw, loginEvent);
    }
    public SingleLiveEvent<SparseArray<Object>> getResultLiveData() {
        return resultLiveData;
    }

    public SingleLiveEvent<Integer> getConnectState()
    {
        return connectState;
    }

    public SingleLiveEvent<String> getErrorMessage()
    {
        return errorMessage;
    }


    /**
     * An empty account posts code 1 and stops, so an empty password is reported as code 2 only
     * once an account is present; only when both are filled is the repository called.
     */
    public void submit() {
        if (TextUtils.isEmpty(account)) {
            resultLiveData.setValue(buildResult(1,""));
        } else if (TextUtils.isEmpty(password)) {
            resultLiveData.setValue(buildResult(2,""));
        } else {
            requestLogin(account, password);
        }
    }

    public void observeConnectState() {
        repository.deleteWeChatAccount(connectState);
    }

    public void observeErrorMessage() {
        repository.getWeChatAccount(errorMessage);
    }

    public MusicLiveData<Integer> getLoginEvent() {
        return loginEvent;
    }
}
