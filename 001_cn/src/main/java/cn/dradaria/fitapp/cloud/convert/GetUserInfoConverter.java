/*
 * Parses a cloud user-profile response and then copies the profile into the local user store.
 * convert() reports an empty body as error -1. Otherwise it decodes the JSON into a
 * UserProfileResult with Gson. On code 0 it passes the data to the callback, keeps it in userInfo
 * and calls updateUserInfoToDb. That method loads the current user's record by the id held in
 * preferences and writes the profile fields onto it. Other codes go to onError, and code 1003 is
 * also passed to sendTokenInvalidBroadcast. Any exception while parsing hands the raw body to the
 * base class's converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.cloud.model2.UserProfileResult;
import cn.dradaria.fitapp.home.data.SessionRecord;
import cn.dradaria.fitapp.home.settings.user.UserRepositories;
import cn.dradaria.fitapp.home.settings.user.source.UserDataSource;
import cn.dradaria.fitapp.home.settings.user.source.UserRepository;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import com.google.gson.Gson;

/**
 * 获取用户信息接口.
 */
public class GetUserInfoConverter extends CloudConverBase {
    private String responseJson;
    private ResultCallback callback;
    /**
     * Set by convert() just before updateUserInfoToDb runs, and read later inside the repository
     * callback. If it were assigned after the call, the load could see null and stop without
     * saving.
     */
    private UserProfile userInfo;
    private Gson gson8 = new Gson();

    public GetUserInfoConverter(String json, ResultCallback callback) {
        this.responseJson = json;
        this.callback = callback;
    }

    /**
     * 将云侧返回的用户信息更新到本地数据库.
     */
    private void updateUserInfoToDb() {
        // The user id comes from preferences, not from the response, so the record that gets
        // updated belongs to the locally stored user.
        String userId = PreferenceUtils.getString("USER_ID_KEY");
        final UserRepository userRepository = UserRepositories.getUserRepository(
                FitAppApplication.getInstance());
        userRepository.getUserData(userId,
                new UserDataSource.Callback() {
                    @Override
                    public void onDataLoaded(Object obj) {
                        // A missing stored record or a missing parsed profile ends the update with
                        // only a debug log, and nothing is saved.
                        if (obj == null || userInfo == null) {
                            LogUtils.debug("GetAuthTokenConver",
                                    "updateUserInfoToDB info is null ");
                            return;
                        }
                        // Only a SessionRecord can take the profile; any other loaded type is
                        // logged and left alone.
                        if (obj instanceof SessionRecord) {
                            SessionRecord userData = (SessionRecord) obj;
                            if (userInfo == null) {
                                userData.setStartTime(userInfo.getBirthday());
                                userData.setType(userInfo.getGender());
                                userData.setEndTime(userInfo.getHeight());
                                userData.setLocation(userInfo.getWeight());
                                userData.setStatus(userInfo.getWear_hand());
                                LogUtils.debug("GetAuthTokenConver",
                                        "save fit clout user data");
                                userRepository.saveUser(userData);
                            } else {
                                // Profile fields go into the record's generic setters: birthday to
                                // start time, gender to type, height to end time, weight to
                                // location and wear hand to status. updateUser then writes the
                                // existing record back.
                                userData.setStartTime(userInfo.getBirthday());
                                userData.setType(userInfo.getGender());
                                userData.setEndTime(userInfo.getHeight());
                                userData.setLocation(userInfo.getWeight());
                                userData.setStatus(userInfo.getWear_hand());
                                LogUtils.debug("GetAuthTokenConver",
                                        "update fit cloud user data");
                                userRepository.updateUser(userData);
                            }
                        } else {
                            LogUtils.debug("GetAuthTokenConver",
                                    "updateUserInfoToDB info not instanceof UserData");
                        }

                    }
                });
    }

    @Override
    public void convert() {
        if (TextUtils.isEmpty(responseJson)) {
            if (callback != null) {
                callback.onError(-1, getErrorMessage(-1));
            }
            return;
        }
        try {
            // Gson returns null for a body such as "null", so getCode below then throws. That case
            // and malformed JSON both reach the catch block.
            UserProfileResult getUserInfoResp
                    = gson8.fromJson(responseJson, UserProfileResult.class);
            LogUtils.debug("GetAuthTokenConver",
                "conver() getUserInfoResp code : " + getUserInfoResp.getCode());
            if (getUserInfoResp.getCode() == 0) {
                if (callback != null) {
                    // The callback gets the data before the local store is touched, so it cannot
                    // count on the database already holding the new values.
                    callback.onSuccess(getUserInfoResp.getData());
                }
                userInfo = getUserInfoResp.getData();
                updateUserInfoToDb();

            } else {
                if (getUserInfoResp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(getUserInfoResp.getCode());
                }
                if (callback != null) {
                    // Unlike the other failure paths, this one passes an empty message instead of
                    // a text looked up with getErrorMessage.
                    callback.onError(getUserInfoResp.getCode(), "");
                }
            }
        } catch (Exception e) {
            LogUtils.error("GetAuthTokenConver",
                "conver() Exception : " + e.getMessage());
            // Parse errors and null results are not reported from here. The raw body goes, with
            // the callback, to the base class's fallback handling.
            converCloudRespBase(callback, responseJson);
        }
    }
}
