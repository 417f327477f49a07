/*
 * Interprets the cloud's reply to a file upload. The body is decoded as a FileUploadResult. Code 0
 * passes its data to onSuccess, and other codes report the code with getErrorMessage's text, with
 * 1003 also sent to sendTokenInvalidBroadcast. An empty body reports -1, and exceptions pass the
 * raw body to converCloudRespBase.
 */
package cn.dradaria.fitapp.cloud.convert;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model2.FileUploadResult;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;

/**
 * 文件上传JSON转换.
 */
public class UploadFileConverter extends CloudConverBase {
    private ResultCallback callback;
    private String responseJson;
    private Gson gson14 = new Gson();
    /**
     * Takes the raw response body first and the callback second, the same argument order as the
     * other converters.
     */
    public UploadFileConverter(String string, ResultCallback callback) {
        this.responseJson = string;
        this.callback = callback;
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
            FileUploadResult uploadFileResp
                = gson14.fromJson(responseJson, FileUploadResult.class);
            LogUtils.debug("UploadFileConver",
                "conver() uploadFileResp code : " + uploadFileResp.getCode());
            if (uploadFileResp.getCode() == 0) {
                if (callback != null) {
                    // The callback gets the decoded data object directly, or null when the reply
                    // has no data field.
                    callback.onSuccess(uploadFileResp.getData());
                }
            } else {
                if (uploadFileResp.getCode() == 1003) {
                    sendTokenInvalidBroadcast(uploadFileResp.getCode());
                }
                if (callback != null) {
                    callback.onError(uploadFileResp.getCode(),
                        getErrorMessage(uploadFileResp.getCode()));

                }
            }
        } catch (Exception e) {
            LogUtils.error("UploadFileConver",
                "conver() Exception : " + e.getMessage());
            converCloudRespBase(callback, responseJson);
        }
    }
}
