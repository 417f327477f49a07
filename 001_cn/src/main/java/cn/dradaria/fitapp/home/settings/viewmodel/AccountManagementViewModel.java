/*
 * Backs the account settings screen. It loads the user's profile from the cloud, falls back to the
 * local database, and then falls back to fixed defaults. It also pushes single-field edits back to
 * the cloud. Results reach observers through SingleLiveEvent fields; resultData carries a
 * one-entry SparseArray whose key is a state code and whose value is a message or payload. After a
 * cloud load or a successful edit, syncAccountData sends the profile to the device through
 * SyncManager, and edits are also written to the local database. accountInfo is shared state that
 * every edit method and the sync step read, so a profile must be loaded before any edit is made.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.guide.PreferenceStore;
import cn.dradaria.fitapp.home.data.SessionRecord;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SyncMessageBuilder;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;

public class AccountManagementViewModel extends AndroidViewModel {
    private static final String TAG = "AccountManagementViewModel";

    /**
     * The profile shown on screen. Each load path replaces it whole, and a successful cloud edit
     * changes one field in place.
     */
    public ObservableField<UserProfile> accountInfo = new ObservableField<>();
    /**
     * One-shot outcome for the UI. Key 3 carries an error message, key 4 means the profile is
     * ready or saved, key 1 means logout finished, and key 2 carries the password that was
     * checked.
     */
    public SingleLiveEvent<SparseArray<Object>> resultData = new SingleLiveEvent<>();
    /**
     * Posted 1 when a cloud load starts, 2 when an edit starts and 3 when a password check starts.
     */
    public SingleLiveEvent<Integer> stateData = new SingleLiveEvent<>();
    /**
     * Posted 1 when an edit fails with error code -2, in place of an error message.
     */
    public SingleLiveEvent<Integer> retryData = new SingleLiveEvent<>();
    /**
     * Only ever posted with null, so observers react to the event itself rather than its value.
     */
    public SingleLiveEvent loadingData = new SingleLiveEvent<>();
    public ObservableField<Boolean> dataChanged = new ObservableField<>();
    /**
     * Written from the checkEmptyPassword callbacks, so it reads false until one of them has run.
     */
    public boolean  emptyPasswordAccount = false;

    public AccountManagementViewModel(Application application) {
        super(application);
        // syncAccountData unboxes this field, so it must never be null. Starting false means
        // nothing is sent to the device until a cloud load or an edit sets it.
        dataChanged.set(false);
    }

    /**
     * Packs one state code and its payload so a single event stream can carry different outcomes.
     * For example, wrapResult(3, "timeout") gives a SparseArray holding key 3 mapped to "timeout".
     */
    private SparseArray<Object> wrapResult(int stateCode, Object result) {
        SparseArray<Object> arrayResult = new SparseArray<>();
        arrayResult.put(stateCode, result);
        return arrayResult;
    }

    /**
     * Shared failure path: it logs the error, ends loading and reports the message under key 3.
     * postValue is used because it works from any thread.
     */
    private void resolveErrorCode(int error_code, String error_message) {
        LogUtils.error(TAG, "resolveErrorCode errorCode : " + error_code + " ; errorMessage : " +
                error_message);
        loadingData.postValue(null);
        resultData.postValue(wrapResult(3, error_message));
    }

    //update account information to DB
    private void updateUserToDB() {
        LogUtils.debug(TAG, "updateUserToDB()");
        // Stores the current accountInfo under the user id saved in preferences, so it assumes a
        // profile is loaded.
        UserCenterMgr.updateUserDataInDB(PreferenceUtils.
                getString("USER_ID_KEY"), accountInfo.get());
    }

    //将用户信息同步到设备
    private void syncAccountData() {
        LogUtils.debug(TAG, "syncAccountData()");
        // Unboxes dataChanged. The device is contacted only when a load or an edit has set it to
        // true.
        if (dataChanged.get()) {
            SyncManager instance = SyncManager.getInstance();
            // The setting message is sent between the settingdone and synccomplete commands, and
            // that order holds on every path through this block.
            instance.sendCommand("settingdone");
            PreferenceStore mPref = new PreferenceStore(FitAppApplication.getInstance()
                    .getApplicationContext(), "userdata.xml");
            StringBuilder sb = new StringBuilder();
            // Each field prefers the profile value and falls back to the value cached in
            // userdata.xml. A value of -1 or an empty string counts as unset, and when both are
            // unset the field is left out.
            int hd = (Integer) mPref.get("WRIST", -1);
            // Only the WRIST segment has no leading colon; every later segment starts with ':' so
            // the pieces join as KEY:VALUE:KEY:VALUE.
            if (accountInfo.get().getWear_hand() != -1) {
                // Wear hand and gender are sent as 2 minus the stored value: a stored 1 is sent as
                // 1, and a stored 0 is sent as 2.
                String handStr = "WRIST:" + (2 - accountInfo.get().getWear_hand());
                sb.append(handStr);
            } else if (hd != -1) {
                String handStr = "WRIST:" + (2 - hd);
                sb.append(handStr);
            }
            int gender = (Integer) mPref.get("GENDER", -1);
            if (accountInfo.get().getGender() != -1) {
                String genderStr = ":GENDER:" + (2 - accountInfo.get().getGender());
                sb.append(genderStr);
            } else if (gender != -1) {
                String genderStr = ":GENDER:" + (2 - gender);
                sb.append(genderStr);
            }
            String bd = (String) mPref.get("BIRTHDAY", "");
            if (!TextUtils.isEmpty(accountInfo.get().getBirthday())) {
                String brithdayStr = ":BIRTHDAY:" + accountInfo.get().getBirthday();
                sb.append(brithdayStr);
            } else if (!TextUtils.isEmpty(bd)) {
                String brithdayStr = ":BIRTHDAY:" + bd;
                sb.append(brithdayStr);
            }
            int height = (Integer) mPref.get("HEIGHT", -1);
            if (!TextUtils.isEmpty(accountInfo.get().getHeight())) {
                // Height and weight are strings in the profile and are parsed with
                // Integer.valueOf, which throws NumberFormatException on text such as "70.5".
                String heightStr = ":HEIGHT:" + Integer.valueOf(accountInfo.get().getHeight());
                sb.append(heightStr);
            } else if (height != -1) {
                String heightStr = ":HEIGHT:" + height;
                sb.append(heightStr);
            }
            int weight = (Integer) mPref.get("WEIGHT", -1);
            if (!TextUtils.isEmpty(accountInfo.get().getWeight())) {
                String weightStr = ":WEIGHT:" + Integer.valueOf(accountInfo.get().getWeight());
                sb.append(weightStr);
            } else if (weight != -1) {
                String weightStr = ":WEIGHT:" + weight;
                sb.append(weightStr);
            }
            String uid = UserCenterMgr.getUserId();
            // The UID segment is appended every time, after the profile fields.
            sb.append(":UID:" + uid);

            // PWD is taken only from the cached preferences, never from the profile.
            int pwd = (Integer) mPref.get("PWD", -1);
            if (pwd != -1) {
                sb.append(":PWD:" + pwd);
            }
            if (sb.length() > 0) {
                // With wear hand 1, gender 1, birthday 1990-01-01, height "175" and weight "70",
                // the text passed here is
                // "WRIST:1:GENDER:1:BIRTHDAY:1990-01-01:HEIGHT:175:WEIGHT:70:UID:" followed by the
                // user id.
                String msg = SyncMessageBuilder.buildSettingMessage(sb.toString());
                instance.send(msg);
            }
            instance.sendCommand("synccomplete");
        } else {
            LogUtils.debug(TAG, "syncAccountData data don't have change");
        }
    }

    /**
     * 设置身高
     */
    public void setHeightToCloud(int value) {
        // Copies every other field from accountInfo so the update carries a full profile.
        // accountInfo must already be loaded, or get() returns null. Type 5 tells setUserInfo to
        // copy height back.
        LogUtils.debug(TAG, "enter setHeightToCloud()");
        UserProfile userProfile = new UserProfile();
        userProfile.setHeight(String.valueOf(value));
        userProfile.setWeight(accountInfo.get().getWeight());
        userProfile.setGender(accountInfo.get().getGender());
        userProfile.setBirthday(accountInfo.get().getBirthday());
        userProfile.setWear_hand(accountInfo.get().getWear_hand());
        setUserInfo(userProfile, 5);
    }

    /**
     * 设置体重
     */
    public void setWeightToCloud(int value) {
        // Follows the same copy pattern as the height setter; type 6 makes setUserInfo copy the
        // weight back into accountInfo once the cloud accepts it.
        LogUtils.debug(TAG, "enter setWeightToCloud()");
        UserProfile userProfile = new UserProfile();
        userProfile.setWeight(String.valueOf(value));
        userProfile.setHeight(accountInfo.get().getHeight());
        userProfile.setGender(accountInfo.get().getGender());
        userProfile.setBirthday(accountInfo.get().getBirthday());
        userProfile.setWear_hand(accountInfo.get().getWear_hand());
        setUserInfo(userProfile, 6);
    }

    /**
     * 设置佩戴手
     */
    public void setWearHandToCloud(int val) {
        // Copies the other four fields from accountInfo, which must be loaded. Type 2 makes
        // setUserInfo copy the wear hand back.
        LogUtils.debug(TAG, "enter setWearHandToCloud()");
        UserProfile userProfile = new UserProfile();
        userProfile.setBirthday(accountInfo.get().getBirthday());
        userProfile.setWeight(accountInfo.get().getWeight());
        userProfile.setHeight(accountInfo.get().getHeight());
        userProfile.setGender(accountInfo.get().getGender());
        userProfile.setWear_hand(val);
        setUserInfo(userProfile, 2);
    }

    /**
     * 设置性别
     */
    public void setGenderToCloud(int val) {
        // Copies the other four fields from accountInfo, which must be loaded. Type 3 makes
        // setUserInfo copy the gender back.
        LogUtils.debug(TAG, "enter setGenderToCloud()");
        UserProfile userProfile = new UserProfile();
        userProfile.setBirthday(accountInfo.get().getBirthday());
        userProfile.setWeight(accountInfo.get().getWeight());
        userProfile.setHeight(accountInfo.get().getHeight());
        userProfile.setGender(val);
        userProfile.setWear_hand(accountInfo.get().getWear_hand());
        setUserInfo(userProfile, 3);
    }

    /**
     * 设置生日
     */
    public void setBirthdayToCloud(String val) {
        // Copies the other four fields from accountInfo, which must be loaded. Type 4 makes
        // setUserInfo copy the birthday back.
        LogUtils.debug(TAG, "enter setBirthdayToCloud()");
        UserProfile userProfile = new UserProfile();
        userProfile.setBirthday(val);
        userProfile.setWeight(accountInfo.get().getWeight());
        userProfile.setHeight(accountInfo.get().getHeight());
        userProfile.setGender(accountInfo.get().getGender());
        userProfile.setWear_hand(accountInfo.get().getWear_hand());
        setUserInfo(userProfile, 4);
    }

    /**
     * Sends the full profile to the cloud. Only on success does it write the one changed field,
     * chosen by type, into accountInfo: 2 is wear hand, 3 gender, 4 birthday, 5 height and 6
     * weight. Any other type changes nothing locally.
     */
    public void setUserInfo(final UserProfile userProfile, final int type) {
        LogUtils.debug(TAG, "enter setUserInfo()");
        // setValue must run on the main thread, so this method has to be called from the UI
        // thread.
        stateData.setValue(2);
        // The flag is set before the request so that the sync after success sends data. It stays
        // true even if the update fails.
        dataChanged.set(true);

        UserCenterMgr.updateAccountInfoToCloud(userProfile, new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                // Code -2 takes the retry path: loading ends and retryData fires instead of an
                // error message under key 3.
                if (error_code == -2) {
                    loadingData.postValue(null);
                    retryData.postValue(1);
                } else {
                    resolveErrorCode(error_code, error_message);
                }
            }

            @Override
            public void onSuccess(Object result) {
                loadingData.postValue(null);
                if (type == 4) {
                    accountInfo.get().setBirthday(userProfile.getBirthday());
                } else if (type == 2) {
                    accountInfo.get().setWear_hand(userProfile.getWear_hand());
                } else if (type == 3) {
                    accountInfo.get().setGender(userProfile.getGender());
                } else if (type == 5) {
                    accountInfo.get().setHeight(userProfile.getHeight());
                } else if (type == 6) {
                    accountInfo.get().setWeight(userProfile.getWeight());
                }
                // After success the order is device sync, then the local database write, then key
                // 4 so the UI redraws with the saved values.
                syncAccountData();
                updateUserToDB();
                resultData.postValue(wrapResult(4, ""));
            }
        });
    }

    /**
     * Checks the password with the cloud first. On success, action 1 logs out and posts key 1,
     * action 2 posts key 2 with the password as payload, and any other action posts nothing.
     */
    public void handleAccountAction(final String password, final int action) {
        stateData.postValue(3);
        UserCenterMgr.userPasswordCheck(password, new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                resolveErrorCode(error_code, error_message);
            }

            @Override
            public void onSuccess(Object result) {
                if (action == 1) {
                    UserCenterMgr.logout();
                    resultData.postValue(wrapResult(1, ""));
                } else if (action == 2) {
                    resultData.postValue(wrapResult(2, password));
                }
            }
        });
    }

    public SingleLiveEvent<SparseArray<Object>> getResultData() {
        return resultData;
    }

    public SingleLiveEvent<Integer> getStateData() {
        return stateData;
    }

    public SingleLiveEvent<Integer> getRetryData() {
        return retryData;
    }

    public SingleLiveEvent getLoadingData() {
        return loadingData;
    }

    /**
     * On error it reports the message and then loads the local copy, so the UI can receive key 3
     * followed by key 4.
     */
    public void getAccountFromCloud() {
        LogUtils.debug(TAG, "enter getAccountFromCloud()");
        stateData.setValue(1);

        UserCenterMgr.getAccountInfoFromCloud(new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                resolveErrorCode(error_code, error_message);
                //拉取云端数据失败后显示本地数据库数据
                getAccountFromLocal();
            }

            @Override
            public void onSuccess(Object result) {
                // A result of any other type falls back to local data without posting an error.
                if (result instanceof UserProfile) {
                    UserProfile userProfile = (UserProfile) result;
                    accountInfo.set(userProfile);
                    loadingData.postValue(null);
                    resultData.postValue(wrapResult(4, ""));
                    // Forcing the flag makes the sync below push the cloud profile to the device.
                    dataChanged.set(true);
                    syncAccountData();
                } else {
                    //返回数据无效时显示本地数据库数据
                    getAccountFromLocal();
                }
            }
        });
    }

    /**
     * Ends loading first, then builds a profile from the stored record. A failed database read
     * falls back to setDefaultAccount, so both callback outcomes end by posting key 4.
     */
    public void getAccountFromLocal() {
        loadingData.postValue(null);
        UserCenterMgr.getUserDataFromDB(new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                setDefaultAccount();
            }

            @Override
            public void onSuccess(Object result) {
                SessionRecord sessionData = (SessionRecord) result;
                UserProfile userProfile = new UserProfile();
                userProfile.setHeight(sessionData.getEndTime());
                userProfile.setGender(sessionData.getType());
                userProfile.setBirthday(sessionData.getStartTime());
                userProfile.setWeight(sessionData.getLocation());
                userProfile.setWear_hand(sessionData.getStatus());
                accountInfo.set(userProfile);
                resultData.postValue(wrapResult(4, ""));
            }
        });
    }

    /**
     * Last fallback: fills accountInfo with fixed values so the screen has a profile to show and
     * the edit methods have one to copy from.
     */
    public void setDefaultAccount() {
        UserProfile userProfile = new UserProfile();
        userProfile.setHeight("175");
        userProfile.setGender(1);
        userProfile.setBirthday("1990-01-01");
        userProfile.setWeight("70");
        userProfile.setWear_hand(1);
        accountInfo.set(userProfile);
        resultData.postValue(wrapResult(4, ""));
    }

    /**
     * 判断该用户是否为未设置密码的账户
     */
    public void checkEmptyPassword() {
        LogUtils.debug(TAG, "enter checkEmptyPassword()");

        // The result is only stored in emptyPasswordAccount; nothing is posted to the UI on
        // success.
        UserCenterMgr.userPasswordEmptyCheck(new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                resolveErrorCode(error_code, error_message);

                // On cloud failure the error is still reported, then the cached flag is read from
                // the key made of the user id followed by a fixed suffix, defaulting to false.
                String userId = PreferenceUtils.getString("USER_ID_KEY");
                emptyPasswordAccount = PreferenceUtils.
                        getBoolean(userId + "USER_ACCOUNT_CHECK_EMPTY_PASSWORD", false);
                LogUtils.debug(TAG, "userPasswordEmptyCheck isEmptyPwdAccount onError ："
                        + emptyPasswordAccount);
            }

            @Override
            public void onSuccess(Object result) {
                // Unboxes the result as a Boolean, so a null or non-Boolean result throws here.
                emptyPasswordAccount = (boolean) result;
                LogUtils.debug(TAG, "userPasswordEmptyCheck isEmptyPwdAccount onSuccess ："
                        + emptyPasswordAccount);
            }
        });

    }

}
