package cn.dradaria.upgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import cn.dradaria.upgrade.http.DownloadRequest;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the upgrade SDK. Requests and answers are sealed with AES-CBC: the key is the MD5 of
 * the app secret, the IV the MD5 of the app key; the text travels as Base64.
 */
public class CommonUtils {
    private static final CommonUtils instance = new CommonUtils();

    public static CommonUtils getInstance() {
        return instance;
    }

    /**
     * True when the package of the request is on disk and its MD5 is the expected one.
     */
    public boolean isNewVersionApkExist(DownloadRequest request) {
        if (request == null || request.getSaveFileName() == null) {
            return false;
        }
        File file = new File(request.getDownloadPath() + request.getSaveFileName());
        if (!file.exists()) {
            return false;
        }
        String md5 = MD5Util.getFileMD5(file.getPath());
        return md5 != null && md5.equalsIgnoreCase(request.getCheckSumNew());
    }

    private static Cipher cipher(int mode, String appkey, String secret) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(secret.getBytes("UTF-8"));
        byte[] iv = md5.digest(appkey.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * The request body: appkey, the sealed JSON of the data, and its signature
     * md5(appkey + data + secret).
     */
    public String encodeParam(Map<String, Object> data, String appkey, String secret) throws Exception {
        String json = new JSONObject(data).toString();
        String sealed = Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, appkey, secret)
                .doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
        String sign = MD5Util.getMD5((appkey + sealed + secret).getBytes("UTF-8"));
        return "appkey=" + URLEncoder.encode(appkey, "UTF-8") + "&data="
                + URLEncoder.encode(sealed, "UTF-8") + "&sign=" + sign;
    }

    /**
     * Opens a sealed answer; null when it can't be opened.
     */
    public String decodeResult(String result, String appkey, String secret) {
        try {
            byte[] sealed = Base64.decode(result.trim(), Base64.DEFAULT);
            return new String(cipher(Cipher.DECRYPT_MODE, appkey, secret).doFinal(sealed), "UTF-8");
        } catch (Exception e) {
            NuLog.e("CommonUtils", "decode result failed: " + e.getMessage());
            return null;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the data partition has more free bytes than the limit.
     */
    public boolean isStorageEnough(long limit) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() > limit;
    }

    /**
     * Runs a command and returns its output, or null when it can't run.
     */
    public static String doExec(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
