/*
 * Wraps each account-server endpoint in a static method that builds a parameter map, sends one
 * request and parses the reply into a response model. There are two request families. The first
 * family builds a ClientHttpRequestor with the configured client id, secret and requestor params,
 * sends to ".zte" paths, and starts from buildDeviceParams. The second family builds a bare
 * HttpRequestor and starts from buildBaseParams, using query for reads, submit for writes and
 * upload for files. All configuration lives in static fields that configure fills, so configure
 * (or at least a non-null deviceInfo) must come before any first-family call. Network and signing
 * failures are printed and swallowed, and the parser then receives null.
 */
package cn.dradaria.accountsdk.http.util;

import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.http.HttpApiConstants;
import cn.dradaria.accountsdk.http.model.ArrayResponse;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.model.ImageCodeResponse;
import cn.dradaria.accountsdk.http.model.ValueResponse;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state, and every public method is static. Implementing HttpApiConstants only
 * brings that interface's constants into scope, and none of them are referenced by name in the
 * code here.
 */
public class HttpApis implements HttpApiConstants {

    /**
     * Set by configure. The first family passes it to ClientHttpRequestor twice, as the second and
     * fourth arguments. buildBaseParams sends it as client_id for the second family.
     */
    private static String clientId;

    /**
     * Set by configure and used only as the third ClientHttpRequestor argument. The second family
     * never reads it.
     */
    private static String clientSecret;

    /**
     * Never null after configure, because configure substitutes a fresh HttpRequestorParams for a
     * null argument. Before configure runs it is null, and it is handed to each
     * ClientHttpRequestor as it stands.
     */
    private static HttpRequestorParams requestorParams;

    /**
     * Public and assigned by reference in configure, so later changes to the caller's map show up
     * in later requests. buildDeviceParams reads the keys unique_id, mobile_mac, apk_version and
     * lang, and computeUnionKey reads unique_id and mobile_mac. While this field is null, any
     * first-family call fails with a NullPointerException.
     */
    public static Map<String, String> deviceInfo;

    /**
     * Written by setServerEnv and configure, and read back only through getServerEnv. No request
     * built in this class sends it.
     */
    private static int serverEnv = 2;

    public static int getServerEnv() {
        return serverEnv;
    }

    /**
     * Sent as custom_made by every first-family request. configure overwrites it with whatever it
     * is given, null included.
     */
    private static String customMade = "nubia";

    /*
     * 设置服务器的环境
     */
    public static void setServerEnv(int env) {
        // Has the same effect as the env argument of configure; whichever of the two runs last
        // wins.
        HttpApis.serverEnv = env;
    }

    /**
     * 配置HttpApis。
     *
     * @param clientId
     *            客户端ID
     * @param clientSecret
     *            客户端密钥
     * @param params
     *            请求配置参数。如果传了null，则使用默认的参数。
     * @param devInfo
     *            设备相关的信息
     * @param env
     *            服务器环境
     * @param custom
     *            定制标签
     */
    public static void configure(String clientId, String clientSecret, HttpRequestorParams params,
            Map<String, String> devInfo, int env, String custom) {
        // Each field is overwritten unconditionally, so a second configure call replaces every
        // earlier setting rather than merging with it.
        HttpApis.clientId = clientId;
        HttpApis.clientSecret = clientSecret;
        HttpApis.requestorParams = params;

        // The null check comes after the assignment, so a null argument briefly stores null and
        // then becomes a default HttpRequestorParams. After this, ClientHttpRequestor never
        // receives a null params object from a configured class.
        if (params == null) {
            HttpApis.requestorParams = new HttpRequestorParams();

        }

        deviceInfo = devInfo;
        serverEnv = env;

        customMade = custom;
    }

    /**
     * 检查用户是否存在
     *
     * @param username
     *            邮箱或手机号
     * @return CommonResponse
     */
    public static CommonResponse checkAccountExists(String username) {
        // This is the shape every first-family method follows. It makes a new requestor per call,
        // so nothing is shared between requests except the static configuration. It then takes a
        // fresh device map and adds the endpoint's own keys. If request throws IOException or
        // SecureClientException, jsonResult stays null and CommonResponse.parse receives null.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("username", username);
        String jsonResult = null;
        try {
            // request returns the raw reply body as a String, and parsing happens only after the
            // try block.
            jsonResult = requestor.request("/profile/is_exist.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        // This line is reached on both success and failure, so the caller must tell the two apart
        // from the parsed response, not from an exception.
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 校验用户密码
     *
     * @param username
     *            邮箱或手机号
     * @param password
     *            登录密码
     * @return CommonResponse
     */
    public static CommonResponse checkPassword(String username, String password) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("username", username);
        params.put("password", password);
        // login_tag is fixed at 1 here, and also in setMobileInfo and checkEmailActive; callers
        // cannot change it.
        params.put("login_tag", 1);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/profile/check_password.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 发送短信验证码（type=1）
     *
     * @param mobile
     *            手机号
     * @return CommonResponse
     */
    public static CommonResponse fetchSmsCodeTypeOne(String mobile) {
        // Each fetchSmsCodeType method only fixes the type number: TypeNone sends 0, TypeOne 1,
        // TypeTwo 2, TypeTen 10 and TypeEighteen 18.
        return fetchSmsCode(mobile, 1);
    }

    /**
     * Shared body of the five fetchSmsCodeType wrappers. It is private, so the only type values
     * that can reach /sms/fetch_code.zte are the five that the wrappers hard-code.
     */
    private static CommonResponse fetchSmsCode(String mobile, int type) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("mobile", mobile);
        // type is stored as an Integer in the map, not as text. How it is serialized is up to the
        // requestor.
        params.put("type", type);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/sms/fetch_code.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 发送短信验证码（type=0）
     *
     * @param mobile
     *            手机号
     * @return CommonResponse
     */
    public static CommonResponse fetchSmsCodeTypeNone(String mobile) {
        return fetchSmsCode(mobile, 0);
    }

    /**
     * 发送短信验证码（type=2）
     *
     * @param mobile
     *            手机号
     * @return CommonResponse
     */
    public static CommonResponse fetchSmsCodeTypeTwo(String mobile) {
        return fetchSmsCode(mobile, 2);
    }

    /**
     * 发送短信验证码（type=10）
     *
     * @param mobile
     *            手机号
     * @return CommonResponse
     */
    public static CommonResponse fetchSmsCodeTypeTen(String mobile) {
        return fetchSmsCode(mobile, 10);
    }

    /**
     * 发送短信验证码（type=18）
     *
     * @param mobile
     *            手机号
     * @return CommonResponse
     */
    public static CommonResponse fetchSmsCodeTypeEighteen(String mobile) {
        return fetchSmsCode(mobile, 18);
    }

    /**
     * 检查获取到的短信验证码是否有效
     *
     * @param mobile
     *            手机号
     * @param activeCode
     *            短信验证码
     * @param type
     *            任务类型
     * @return CommonResponse
     */
    public static CommonResponse checkActiveCode(String mobile, String activeCode, int type) {
        // Unlike fetchSmsCode, this method is public, so callers may send any type. The three
        // wrappers below only cover 0, 1 and 2.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("mobile", mobile);
        params.put("active_code", activeCode);
        params.put("type", type);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/sms/check_code.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 校验短信验证码（type=0）
     */
    public static CommonResponse checkActiveCodeTypeZero(String mobile, String activeCode) {
        // Fixes type 0. The TypeOne and TypeTwo wrappers differ only in the number they pass.
        return checkActiveCode(mobile, activeCode, 0);
    }

    /**
     * 校验短信验证码（type=1）
     */
    public static CommonResponse checkActiveCodeTypeOne(String mobile, String activeCode) {
        return checkActiveCode(mobile, activeCode, 1);
    }

    /**
     * 校验短信验证码（type=2）
     */
    public static CommonResponse checkActiveCodeTypeTwo(String mobile, String activeCode) {
        return checkActiveCode(mobile, activeCode, 2);
    }

    /**
     * 提交包含短信验证码、登录密码在内的手机信息
     *
     * @param mobile
     *            手机号
     * @param password
     *            登录密码
     * @param activeCode
     *            短信验证码
     * @param type
     *            任务类型
     * @return CommonResponse
     */
    private static CommonResponse setMobileInfo(String mobile, String password, String activeCode,
            int type) {
        // Sends the password and the SMS code together in one request to /sms/set_info.zte. The
        // two public wrappers differ only in type, 1 or 0.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("active_code", activeCode);
        params.put("password", password);
        params.put("login_tag", 1);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/sms/set_info.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 提交手机信息（type=1）
     */
    public static CommonResponse setMobileInfoTypeOne(String mobile, String password,
            String activeCode) {
        return setMobileInfo(mobile, password, activeCode, 1);
    }

    /**
     * 提交手机信息（type=0）
     */
    public static CommonResponse setMobileInfoTypeZero(String mobile, String password,
            String activeCode) {
        return setMobileInfo(mobile, password, activeCode, 0);
    }

    /**
     * 校验图片验证码
     *
     * @param captcha
     *            验证码
     * @return CommonResponse
     */
    public static CommonResponse checkCaptcha(String captcha) {
        // Sends only the device map plus captcha. No client-side check is made on the captcha
        // text.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("captcha", captcha);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/captcha/check_code.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 获取图片验证码
     *
     * @param width
     *            验证码宽度
     * @param height
     *            验证码高度
     * @return ImageCodeResponse 验证码图片
     */
    public static ImageCodeResponse fetchImageCode(int width, int height) {
        // This is the only method here that expects binary data instead of JSON.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        // Logs just the method name. The width and height are not logged here, though the device
        // map logged inside buildDeviceParams appears first.
        SDKLogUtils.logDebug("fetchImageCode()");
        Map<String, Object> params = buildDeviceParams();
        params.put("width", width);
        params.put("height", height);
        byte[] imageBytes = null;
        try {
            // requestBytes is called with null as its third argument. If it throws, imageBytes
            // stays null and ImageCodeResponse.fromBytes receives null.
            imageBytes = requestor.requestBytes("/captcha/fetch_code.zte", params, null);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (SecureClientException e1) {
            e1.printStackTrace();
        }
        return ImageCodeResponse.fromBytes(imageBytes);
    }

    /**
     * 获取邮箱验证
     *
     * @param email
     *            邮箱地址
     * @param type
     *            任务类型
     * @param password
     *            登录密码
     * @param captcha
     *            图片验证码
     * @param again
     *            again=0表示首次查询，=1再次查询
     * @return CommonResponse
     */
    private static CommonResponse fetchEmailWithCaptcha(String email, int type, String password,
            String captcha, int again) {
        // The again flag separates the two call patterns. With again 0 (first request), the public
        // wrappers pass the caller's password and captcha. With again 1 (repeat request), they
        // pass empty strings for both.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("email", email);
        params.put("type", type);
        params.put("password", password);
        params.put("captcha", captcha);
        params.put("again", again);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/email/fetch_email.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 获取邮箱验证（type=3，首次）
     *
     * @param email
     *            邮箱地址
     * @return CommonResponse
     */
    public static CommonResponse fetchEmailTypeThree(String email, String password, String captcha) {
        // First request for type 3. The caller must supply the password and captcha that the
        // server expects on a first request.
        return fetchEmailWithCaptcha(email, 3, password, captcha, 0);
    }

    /**
     * 获取邮箱验证（type=3，再次，无验证码）
     *
     * @param email
     *            邮箱地址
     * @return CommonResponse
     */
    public static CommonResponse fetchEmailTypeThreeOnce(String email) {
        // Repeat request for type 3. Password and captcha are sent as empty strings, not null, so
        // the keys are still present in the map.
        return fetchEmailWithCaptcha(email, 3, "", "", 1);
    }

    /**
     * 获取邮箱验证（type=4，首次）
     *
     * @param email
     *            邮箱地址
     * @return CommonResponse
     */
    public static CommonResponse fetchEmailTypeFour(String email, String password, String captcha) {
        // Same as fetchEmailTypeThree, but with type 4.
        return fetchEmailWithCaptcha(email, 4, password, captcha, 0);
    }

    /**
     * 获取邮箱验证（type=4，再次，无验证码）
     *
     * @param email
     *            邮箱地址
     * @return CommonResponse
     */
    public static CommonResponse fetchEmailTypeFourOnce(String email) {
        // Same as fetchEmailTypeThreeOnce, but with type 4.
        return fetchEmailWithCaptcha(email, 4, "", "", 1);
    }

    /**
     * 获取第三方账号绑定邮箱的验证（首次）
     */
    public static CommonResponse fetchBindEmailInit(String email, String figure, String password,
            String captha, String username, String userToken, String unionKey, String appToken,
            int third_account_type) {
        // A null or empty username becomes "" before delegation. The password and captcha are
        // forwarded, and again is 0.
        return fetchBindEmailCore(email, figure, password, captha,
                TextUtils.isEmpty(username) ? "" : username, userToken, unionKey, appToken,
                third_account_type, 0);
    }

    /**
     * 获取第三方账号绑定邮箱的验证（再次）
     */
    public static CommonResponse fetchBindEmailRetry(String email, String figure, String username,
            String userToken, String unionKey, String appToken, int third_account_type) {
        // The retry sends empty password and captcha, with again 1. Every other argument,
        // including the third-party tokens, must be supplied again by the caller.
        return fetchBindEmailCore(email, figure, "", "",
                TextUtils.isEmpty(username) ? "" : username, userToken, unionKey, appToken,
                third_account_type, 1);
    }

    /**
     * Sends email and token_id without an again flag or captcha. Those belong to supplementEmail
     * below.
     */
    public static CommonResponse checkSupplementEmail(String email, String tokenId) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("email", email);
        params.put("token_id", tokenId);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/check_supplement_email.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static CommonResponse supplementEmailDefault(String tokenId, String email,
            String captcha) {
        // With again 0, the caller's captcha is sent.
        return supplementEmail(tokenId, email, captcha, 0);
    }

    public static CommonResponse supplementEmailDefaultCaptcha(String tokenId, String email) {
        // With again 1, an empty captcha is sent. The endpoint is the same as for
        // supplementEmailDefault.
        return supplementEmail(tokenId, email, "", 1);
    }

    /**
     * This is the shared body of the two supplementEmail wrappers, and it always posts to
     * /third_account/fetch_supplement_email.zte.
     */
    private static CommonResponse supplementEmail(String tokenId, String email, String captcha,
            int again) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("email", email);
        params.put("token_id", tokenId);
        params.put("captcha", captcha);
        params.put("again", again);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/fetch_supplement_email.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 获取第三方账号绑定邮箱的验证
     *
     * @param email
     *            邮箱地址
     * @param again
     *            again=0表示首次查询，=1再次查询
     * @return CommonResponse
     */
    private static CommonResponse fetchBindEmailCore(String email, String figure, String password,
            String captha, String username, String userToken, String unionKey,
            String appToken, int third_account_type, int again) {

        // The callers already normalize the username, but this check also lets the method stand on
        // its own. The result feeds both computeUnionKey and the nickname key, so null never turns
        // into the text "null" in the key.
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();

        // Seconds since the epoch, truncated to an int. For example, 1,700,000,000,123 ms divided
        // by 1000 gives 1,700,000,000, which is then sent as union_id_time.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        params.put("union_id", userToken);
        params.put("union_id_time", timeStamp);
        // The key is hashed from the same timeStamp sent as union_id_time, so the clock is read
        // once and the value is reused. Reading it again here could make the key and the time
        // disagree. For the hash input, see computeUnionKey.
        String key = computeUnionKey(userToken, username, timeStamp);
        params.put("union_id_key", key);
        params.put("third_account_type", third_account_type);
        params.put("access_token", appToken);

        // 类型2（微信）必须提供 open_id
        if (third_account_type == 2) {
            // For type 2, an empty or null unionKey throws IllegalArgumentException before any
            // network call. Unlike I/O failures, this exception reaches the caller.
            if (TextUtils.isEmpty(unionKey)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
        } else {
            // For every other type, the caller's unionKey is discarded and open_id is sent as an
            // empty string.
            unionKey = "";
        }
        params.put("open_id", unionKey);
        params.put("nickname", username);
        params.put("figure", figure);
        params.put("email", email);
        params.put("captcha", captha);
        params.put("password", password);
        params.put("again", again);

        String jsonResult = null;
        try {
            // Only IOException and SecureClientException are caught. The IllegalArgumentException
            // from the type check above is not.
            jsonResult = requestor.request("/third_account/fetch_bind_email.zte", params);
        } catch (IOException e) {

            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);

    }

    /**
     * 修改邮箱检查
     *
     * @param tokenId
     *            用户令牌
     * @return CommonResponse
     */
    public static CommonResponse checkModifyEmail(String tokenId) {
        // Sends only token_id on top of the device map. This is the check step that comes before
        // the modifyEmail requests.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/email/modify_email_check.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 获取修改邮箱的验证（首次）
     */
    public static CommonResponse modifyEmailOnce(String email, String tokenId, String verifyCode,
            String captcha) {
        // Sends the caller's captcha with again 0.
        return modifyEmail(email, tokenId, verifyCode, captcha, 0);
    }

    /**
     * 获取修改邮箱的验证（再次，无验证码）
     */
    public static CommonResponse modifyEmailDefault(String email, String tokenId, String verifyCode) {
        // Sends an empty captcha with again 1. The verifyCode is still required.
        return modifyEmail(email, tokenId, verifyCode, "", 1);
    }

    private static CommonResponse modifyEmail(String email, String tokenId, String verifyCode,
            String captcha, int again) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("email", email);
        params.put("token_id", tokenId);
        params.put("verify_code", verifyCode);
        params.put("captcha", captcha);
        params.put("again", again);
        String res = null;
        try {
            res = requestor.request("/email/fetch_modify_email.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(res);
    }

    /**
     * 邮箱激活检查（type=4）
     */
    public static CommonResponse checkEmailActiveAlt(String email, String password) {
        // This wrapper is the only route into checkEmailActive, so type is always 4 in the shown
        // code.
        return checkEmailActive(email, password, 4);
    }

    /**
     * @param email
     *            邮箱地址
     * @param password
     *            登录密码
     * @param type
     *            任务类型
     * @return CommonResponse
     */
    private static CommonResponse checkEmailActive(String email, String password, int type) {
        // Sends the password as given. No encoding step appears in the first family, unlike the
        // MD5Util calls in the second family.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("email", email);
        params.put("password", password);
        params.put("type", type);
        params.put("login_tag", 1);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/email/check_active.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 检查第三方账号绑定的邮箱
     */
    public static CommonResponse checkBindEmail(String email, String password) {
        // Carries no third-party tokens or union key, only email and password.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("email", email);
        params.put("password", password);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/check_bind_email.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 图片更换
     *
     * @param tokenId
     * @param avatarFile
     * @return CommonResponse
     */
    public static CommonResponse changeAvatar(String tokenId, File avatarFile) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);

        // Files go in a separate map whose field name is avatar. If avatarFile is null, the null
        // is stored, and what happens next depends on the requestor.
        Map<String, File> files = new HashMap<String, File>();
        files.put("avatar", avatarFile);
        String jsonResult = null;
        try {
            // This request overload takes the file map and a trailing null argument.
            jsonResult = requestor.request("/profile/change_avatar.zte", params, files, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Uses the three-argument request overload, with null as the last argument.
     */
    public static CommonResponse fetchUniqueCode(String tokenId) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        String jsonResult = null;
        try {
            // The call differs from the other token-only methods only in that trailing null
            // argument.
            jsonResult = requestor.request("/profile/fetch_unique_code.zte", params, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Follows the same union-key scheme as fetchBindEmailCore. It normalizes the name, reads the
     * clock once, hashes with computeUnionKey and requires a non-empty open id for type 2. Here
     * the open id comes from wxOpenId, and unionKey is sent as access_token.
     */
    public static CommonResponse bindExistingAccount(String useranme, String password,
            String usertoken, String unionKey, String wxOpenId, String scretcode,
            String app_token, int third_account_type) {
        if (TextUtils.isEmpty(useranme)) {
            useranme = "";
        }
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();

        // The value is reused below as both union_id_time and part of the hashed key, so it has to
        // be read only once.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        params.put("union_id", usertoken);
        params.put("union_id_time", timeStamp);
        String keyRet = computeUnionKey(usertoken, useranme, timeStamp);
        params.put("union_id_key", keyRet);

        params.put("third_account_type", third_account_type);
        params.put("access_token", unionKey);

        // Type 2 without a wxOpenId throws IllegalArgumentException before the request is built.
        // Any other type sends open_id as "".
        if (third_account_type == 2) {
            if (TextUtils.isEmpty(wxOpenId)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            params.put("open_id", wxOpenId);
        } else {
            params.put("open_id", "");
        }

        params.put("nickname", useranme);
        params.put("figure", password);
        params.put("username", scretcode);
        params.put("password", app_token);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/bind_exist_account.zte", params);
        } catch (IOException e) {

            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Unlike the bind methods, this sends no union key or timestamp, because the existing token_id
     * identifies the account.
     */
    public static CommonResponse supplementMobile(String tokenId, String mobile, String activeCode) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        params.put("mobile", mobile);
        params.put("active_code", activeCode);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/supplement_mobile.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Uses the same union-key and type 2 open-id rule as bindExistingAccount. It adds mobile,
     * active_code and password so that a new mobile account is bound in the same request.
     */
    public static CommonResponse bindNewMobile(String mobile, String password, String useranme,
            String app_token, String usertoken, String wxOpenId, String unionKey,
            int third_account_type, String activeCode) {
        if (TextUtils.isEmpty(useranme)) {
            useranme = "";
        }
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();

        // This is a single clock read, shared by union_id_time and computeUnionKey.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        params.put("union_id", usertoken);
        params.put("union_id_time", timeStamp);
        String keyRet = computeUnionKey(usertoken, useranme, timeStamp);
        params.put("union_id_key", keyRet);

        params.put("third_account_type", third_account_type);
        params.put("access_token", unionKey);

        // Any type other than 2 ignores wxOpenId completely.
        if (third_account_type == 2) {
            if (TextUtils.isEmpty(wxOpenId)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            params.put("open_id", wxOpenId);
        } else {
            params.put("open_id", "");
        }

        params.put("nickname", useranme);
        params.put("figure", app_token);
        params.put("mobile", mobile);
        params.put("active_code", activeCode);
        params.put("password", password);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/bind_new_mobile.zte", params);
        } catch (IOException e) {

            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Sends token_id, content and type, and logs the key set before sending.
     */
    public static CommonResponse updateBasicInfo(String tokenId, String editType, String editValue) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        params.put("content", editType);
        params.put("type", editValue);
        String jsonResult = null;
        // Only the key names are logged, so the token and edited values stay out of the debug log
        // at this point. buildDeviceParams has already logged the device map.
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            jsonResult = requestor.request("/profile/user/basic_update.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Sends verify_code with the new mobile. modifyMobile below repeats these keys and adds
     * active_code.
     */
    public static CommonResponse fetchModifyCode(String tokenId, String mobile, String verify_code) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("mobile", mobile);
        params.put("token_id", tokenId);
        params.put("verify_code", verify_code);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/sms/fetch_modify_code.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 修改手机号
     */
    public static CommonResponse modifyMobile(String tokenId, String mobile, String verifyCode,
            String activeCode) {
        // Combines token_id, verify_code and the SMS active_code in one request.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("mobile", mobile);
        params.put("token_id", tokenId);
        params.put("verify_code", verifyCode);
        params.put("active_code", activeCode);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/sms/modify_mobile.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 绑定第三方登陆渠道
     *
     * @return CommonResponse
     */
    public static CommonResponse bindThirdAccount(String useranme, String password,
            String usertoken, String unionKey, String wxOpenId, String scretcode,
            int third_account_type) {
        // Uses the same union-key construction as the other third-party binds. It adds token_id so
        // the third-party account is attached to an already signed-in user.
        if (TextUtils.isEmpty(useranme)) {
            useranme = "";
        }
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();

        // This single read feeds both union_id_time and the key hash.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        params.put("union_id", usertoken);
        params.put("union_id_time", timeStamp);
        String keyRet = computeUnionKey(usertoken, useranme, timeStamp);
        params.put("union_id_key", keyRet);

        params.put("third_account_type", third_account_type);
        params.put("access_token", unionKey);

        // As in the other binds, only type 2 needs a non-empty wxOpenId.
        if (third_account_type == 2) {
            if (TextUtils.isEmpty(wxOpenId)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            params.put("open_id", wxOpenId);
        } else {
            params.put("open_id", "");
        }

        params.put("nickname", useranme);
        params.put("figure", password);
        params.put("token_id", scretcode);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/bind_third_account.zte", params);
        } catch (IOException e) {

            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 解绑第三方账号
     */
    public static CommonResponse unbindThirdAccount(String tokenId, int thirdAccountType) {
        // Needs only the token and the third-party type. No union key is computed for unbinding.
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("third_account_type", thirdAccountType);
        params.put("token_id", tokenId);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/unbind_third_account.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * 第三方账号登录
     *
     * @return CommonResponse
     */
    public static CommonResponse loginThirdAccount(String useranme, String password,
            String usertoken, String unionKey, String scretcode, int third_account_type) {

        // The name is normalized before hashing, so an absent name adds nothing to the hashed
        // string instead of the text "null".
        if (TextUtils.isEmpty(useranme)) {
            useranme = "";
        }

        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();

        // Login uses the same time-stamped union key as the bind calls, and the timestamp is read
        // once for both uses.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        params.put("union_id", usertoken);
        params.put("union_id_time", timeStamp);
        String keyRet = computeUnionKey(usertoken, useranme, timeStamp);
        params.put("union_id_key", keyRet);

        params.put("third_account_type", third_account_type);
        params.put("access_token", scretcode);
        // Here unionKey supplies open_id, and scretcode supplies access_token. For type 2, an
        // empty unionKey throws before the request.
        if (third_account_type == 2) {
            if (TextUtils.isEmpty(unionKey)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            params.put("open_id", unionKey);
        } else {
            // Other types overwrite the local unionKey with "", so open_id is sent empty.
            unionKey = "";
            params.put("open_id", unionKey);
        }
        params.put("nickname", useranme);
        params.put("figure", password);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/login.zte", params);
        } catch (IOException e) {

            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * The first family sends old_password and new_password as given. updatePassword in the second
     * family encodes them first.
     */
    public static CommonResponse changePassword(String tokenId, String oldPassword,
            String newPassword) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/profile/change_password.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * certificationType is sent as an Integer under identity_type, next to the name and the
     * number.
     */
    public static CommonResponse changeRealIdentity(String tokenId, String realName,
            String identityNo, int certificationType) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        params.put("real_name", realName);
        params.put("identity_number", identityNo);
        params.put("identity_type", certificationType);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/profile/change_real_identity.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * This is the read counterpart of changeRealIdentity and sends only token_id.
     */
    public static CommonResponse getRealIdentity(String tokenId) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);

        String jsonResult = null;
        try {
            jsonResult = requestor.request("/profile/get_real_identity.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * userTicket is sent under token_id, and the target site under url. The key set is logged
     * first.
     */
    public static CommonResponse syncWebLogin(String userTicket, String webSite) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", userTicket);
        params.put("url", webSite);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            jsonResult = requestor.request("/profile/app_web_synlogin.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Sends only token_id. The reply is parsed as a CommonResponse, not as an ArrayResponse.
     */
    public static CommonResponse fetchBindRelation(String tokenId) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/third_account/fetch_bind_relation.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * This checks under /email. checkUserVerify below checks under /sms and also sends
     * active_code.
     */
    public static CommonResponse checkEmailVerify(String tokenId) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/email/user_verify_check.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * The link argument is sent under active_code.
     */
    public static CommonResponse checkUserVerify(String tokenId, String link) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        params.put("active_code", link);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/sms/user_verify_check.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * This is the shared body of the four verifyUser wrappers. It combines verify_type and the
     * again flag.
     */
    private static CommonResponse verifyUser(String tokenId, int type, int again) {
        ClientHttpRequestor requestor = new ClientHttpRequestor(requestorParams, clientId,
                clientSecret, clientId);
        Map<String, Object> params = buildDeviceParams();
        params.put("token_id", tokenId);
        params.put("verify_type", type);
        params.put("again", again);
        String jsonResult = null;
        try {
            jsonResult = requestor.request("/profile/user_verify.zte", params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Sends again 0, the same as verifyUserZero; the two methods behave identically.
     */
    public static CommonResponse verifyUserOnce(String tokenId, int type) {
        return verifyUser(tokenId, type, 0);
    }

    public static CommonResponse verifyUserZero(String tokenId, int type) {
        return verifyUser(tokenId, type, 0);
    }

    /**
     * Sends again 1, the same as verifyUserRepeat; the two methods behave identically.
     */
    public static CommonResponse verifyUserRetry(String tokenId, int type) {
        return verifyUser(tokenId, type, 1);
    }

    public static CommonResponse verifyUserRepeat(String tokenId, int type) {
        return verifyUser(tokenId, type, 1);
    }

    /**
     * From here on the second family is used. Each call makes a no-argument HttpRequestor and
     * starts from buildBaseParams (client_id and lang only), so deviceInfo is not needed. Any
     * Exception is caught, including a failure in getBody, and the parser then receives null.
     */
    public static CommonResponse getProfileMore(String token) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            // query is used for reads such as this one and listSocialBinds, while writes use
            // submit.
            jsonResult = requestor.query("/user/profile/more", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static CommonResponse unbindSocial(String token, String socialToken,
            int socialAccountType) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        params.put("auth_code", socialToken);
        params.put("social_account_type", socialAccountType);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            // socialToken is sent as auth_code, and the account type as social_account_type.
            jsonResult = requestor.submit("/social/unbind", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static ArrayResponse listSocialBinds(String token) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            jsonResult = requestor.query("/social/bind/list", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bind list is parsed by ArrayResponse instead of CommonResponse, so callers get the
        // list form of the reply.
        return ArrayResponse.parse(jsonResult);
    }

    public static CommonResponse signOut(String token, boolean clearAll) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        // String.valueOf turns the flag into the text "true" or "false" before sending.
        params.put("single_sign_out", String.valueOf(clearAll));
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/user/signout", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static CommonResponse updatePassword(String token, String oldPassword,
            String newPassword, String code) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        // Null and "" are both sent as an empty value. Any other text goes through MD5Util.encode
        // first, so the plain password is never placed in the map.
        if (TextUtils.isEmpty(oldPassword)) {
            params.put("old_password", "");
        } else {
            params.put("old_password", MD5Util.encode(oldPassword));
        }
        // The new password follows the same rule as the old one, checked on its own. Only one of
        // the two may be empty.
        if (TextUtils.isEmpty(newPassword)) {
            params.put("new_password", "");
        } else {
            params.put("new_password", MD5Util.encode(newPassword));
        }

        // A null code becomes "", so the auth_code key always has a non-null value.
        params.put("auth_code", code == null ? "" : code);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/user/password/update", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static CommonResponse setPassword(String token, String password, String sms) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        params.put("code", sms);
        // The password is encoded the same way, with empty or null mapped to "". The sms value is
        // stored without a null check.
        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/user/password/set", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * The reply is parsed as a ValueResponse, which is also used by checkEmptyPassword and the
     * sign-in calls.
     */
    public static ValueResponse checkAccessPassword(String token, String password) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/user/password/check", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * editValue is an int here, not the String used by updateBasicInfo, and it is sent under type.
     */
    public static CommonResponse updateProfile(String token, String editType, int editValue) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        params.put("content", editType);
        params.put("type", editValue);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            jsonResult = requestor.submit("/user/profile/update", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static CommonResponse updateAvatar(String token, File avatarFile) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        Map<String, File> files = new HashMap<String, File>();
        files.put("avatar", avatarFile);
        String jsonResult = null;
        try {
            // upload takes the file map and a trailing null. getBody is read from its result
            // inside the same try block.
            jsonResult = requestor.upload("/user/avatar/update", params, files, null).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Sends only the access token, and the server's reply is returned through ValueResponse.
     */
    public static ValueResponse checkEmptyPassword(String token) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/user/password/empty/check", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * Social sign-in needs no client access token. A null signToken is sent as an empty scope.
     */
    public static ValueResponse signInWithSocial(String appToken, String targetUserId,
            int targetType, String signToken) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("social_access_token", appToken);
        params.put("social_open_id", targetUserId);
        params.put("social_account_type", targetType);
        params.put("scope", signToken == null ? "" : signToken);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/social/signin", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    public static CommonResponse sendSmsCode(String mobile, int type) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("phone", mobile);
        params.put("type", type);
        String jsonResult = null;
        // Logs the whole map, values included, where the neighboring methods log only the key set.
        SDKLogUtils.logDebug(params.toString());
        try {
            jsonResult = requestor.submit("/v1/sms/code/send", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Sends the same phone and type as sendSmsCode, plus the code to check.
     */
    public static CommonResponse checkSmsCode(String mobile, int type, String code) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("phone", mobile);
        params.put("type", type);
        params.put("code", code);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            jsonResult = requestor.submit("/v1/sms/code/check", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    public static CommonResponse resetPassword(String mobile, String code, String password) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("phone", mobile);
        params.put("code", code);
        // Only null maps to an empty value here. An empty string still goes through
        // MD5Util.encode, unlike the TextUtils.isEmpty checks used elsewhere.
        if (password == null) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/password/reset", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * username is sent as given. The password is encoded unless it is empty, and null sms or scope
     * values become "".
     */
    public static ValueResponse signIn(String username, String password, String sms, String scope) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("username", username);
        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }

        params.put("code", sms == null ? "" : sms);
        params.put("scope", scope == null ? "" : scope);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/signin", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * The username argument is sent under the phone key, and it is not under username as in
     * signIn.
     */
    public static ValueResponse signUp(String username, String password, String sms, String scope) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("phone", username);
        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }
        params.put("code", sms == null ? "" : sms);
        params.put("scope", scope == null ? "" : scope);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/signup", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * Combines the social token, the open id and the account type with a phone, an encoded
     * password and an SMS code. Null sms and signToken become "".
     */
    public static ValueResponse createSocialBind(String socialToken, String targetUserId,
            int targetType, String target, String password, String sms, String signToken) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("social_access_token", socialToken);
        params.put("social_open_id", targetUserId);
        params.put("social_account_type", targetType);
        params.put("phone", target);
        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }

        params.put("code", sms == null ? "" : sms);
        params.put("scope", signToken == null ? "" : signToken);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/social/bind/create", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * Unlike createSocialBind and bindSocial, this sends target under username and sends no code
     * key at all.
     */
    public static ValueResponse updateSocialBind(String targetToken, String targetUserId,
            int targetType, String target, String password, String signToken) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("social_access_token", targetToken);
        params.put("social_open_id", targetUserId);
        params.put("social_account_type", targetType);
        params.put("username", target);

        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }

        params.put("scope", signToken == null ? "" : signToken);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/social/bind/update", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * Builds the same map as createSocialBind, but sends it to /oauth2/social/bind.
     */
    public static ValueResponse bindSocial(String targetToken, String targetUserId, int targetType,
            String target, String password, String sms, String signToken) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("social_access_token", targetToken);
        params.put("social_open_id", targetUserId);
        params.put("social_account_type", targetType);
        params.put("phone", target);

        if (TextUtils.isEmpty(password)) {
            params.put("password", "");
        } else {
            params.put("password", MD5Util.encode(password));
        }

        params.put("code", sms == null ? "" : sms);
        params.put("scope", signToken == null ? "" : signToken);
        String jsonResult = null;
        try {
            jsonResult = requestor.submit("/oauth2/social/bind", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ValueResponse.parse(jsonResult);
    }

    /**
     * Needs an existing access_token and passes socialToken as auth_code. No password or SMS code
     * is sent.
     */
    public static CommonResponse bindSocialAccount(String token, String socialToken,
            String targetToken, String targetUserId, int targetType) {
        HttpRequestor requestor = new HttpRequestor();
        Map<String, Object> params = buildBaseParams();
        params.put("access_token", token);
        params.put("auth_code", socialToken);
        params.put("social_access_token", targetToken);
        params.put("social_open_id", targetUserId);
        params.put("social_account_type", targetType);
        String jsonResult = null;
        SDKLogUtils.logDebug(params.keySet().toString());
        try {
            jsonResult = requestor.submit("/social/bind", params).getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(jsonResult);
    }

    /**
     * Concatenates the user id, the name, the device unique_id and mobile_mac, and the decimal
     * timestamp, then passes the result through Sha1.encode. For example, "u1" + "" + "d9" + "m7"
     * + 1700000000 gives "u1d9m71700000000". A null part becomes the text "null" through string
     * concatenation.
     */
    private static String computeUnionKey(String userid, String username, int timeStamp) {
        String key = userid + username + deviceInfo.get("unique_id")
                + deviceInfo.get("mobile_mac") + timeStamp;
        try {
            return Sha1.encode(key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when Sha1.encode throws NoSuchAlgorithmException. The caller then
        // puts null under union_id_key.
        return null;
    }

    /**
     * Builds a new HashMap on every call, so each endpoint can add keys without affecting other
     * requests. It depends on deviceInfo being non-null.
     */
    private static Map<String, Object> buildDeviceParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("unique_id", deviceInfo.get("unique_id"));
        params.put("mobile_mac", deviceInfo.get("mobile_mac"));
        // Both name and model are taken from Build.DEVICE, and system_model comes from
        // Build.DISPLAY.
        params.put("mobile_name", Build.DEVICE);
        params.put("mobile_model", Build.DEVICE);
        params.put("system_model", Build.DISPLAY);
        params.put("apk_version", deviceInfo.get("apk_version"));
        // This locale value is only temporary, because lang is replaced below.
        params.put("lang", Locale.getDefault().toString());
        params.put("custom_made", customMade);
        params.put("account_sdk_version", "1.1.0");
        // A new value is made for every request, so two otherwise identical calls never send
        // identical maps.
        params.put("random_token", UUidUtil.randomUuid());
        // 设备信息中的语言覆盖默认语言
        params.put("lang", deviceInfo.get("lang"));
        // Logs the override value before the whole map is logged. If deviceInfo has no lang, both
        // lines show null and the map carries null under lang.
        SDKLogUtils.logInfo(deviceInfo.get("lang"));
        SDKLogUtils.logDebug(params.toString() + "");
        return params;
    }

    /**
     * This is the second family's starting map: client_id from configure and the default locale.
     * It reads no device data, so it works before configure runs, though client_id is then null.
     */
    private static Map<String, Object> buildBaseParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("client_id", clientId);
        params.put("lang", Locale.getDefault().toString());
        return params;
    }

    /**
     * Declares no members and is not referenced by any method here.
     */
    public interface CustomType {
    }

    /**
     * Declares no members. serverEnv stays a plain int and does not use this type.
     */
    public interface ServerEnvType {
    }
}
