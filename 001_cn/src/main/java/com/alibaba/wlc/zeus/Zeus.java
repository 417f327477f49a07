/*
 * Wraps a native scanning engine. loadNativeLibrary must succeed before any Zeus is built, because
 * the constructor checks the shared loaded flag and then asks native code for a handle. That
 * handle is passed to every instance call until release frees it. The static methods set up and
 * update the engine and its database, and initWithRecovery retries setup once after restoring the
 * engine file from the app assets.
 */
package com.alibaba.wlc.zeus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.scan.AssetFiles;
import com.alibaba.wlc.common.util.NativeLibUtils;
import com.alibaba.wlc.common.util.TeaCipher;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class Zeus {
    private long nativeHandle;
    /**
     * Shared by all instances and set once a load succeeds; AtomicBoolean makes the change visible
     * across threads.
     */
    private static AtomicBoolean libraryLoaded = new AtomicBoolean(false);

    public Zeus() throws ZeusException {
        if (!libraryLoaded.get()) {
            throw new ZeusException("zeus native library has not been loaded");
        }
        nativeHandle = newObject();
        // A zero handle means the native side created no object, so construction fails instead of
        // leaving an unusable instance.
        if (nativeHandle == 0) {
            throw new ZeusException("New zeus object failed");
        }
    }

    /**
     * 初始化zeus，初始化失败之后将删除从资产文件拷贝来对应病毒特征数据库，再使用assets里面的病毒特征数据库进行初始化。
     *
     * @return 成功返回0，返回非0编码表示出错
     */
    public static int initWithRecovery(String engineAssetPath, String databaseUrl, Context context) {
        int ret = initZeus(engineAssetPath, databaseUrl);
        // Any non-zero return counts as failure. The retry's result is returned as it is, with no
        // third attempt.
        if (ret != 0) {
            //初始化失败先删除已有文件，重新拷贝assets并重置uts记录
            new File(engineAssetPath).delete();
            new AssetFiles(context).copyAssetTo(engineAssetPath);
            writeUtsRecord(context);
            ret = initZeus(engineAssetPath, databaseUrl);
        }

        return ret;
    }

    /**
     * 加载zeus的本地库，加载顺序是直接加载-->抽取加载，加载失败将抛出异常。
     *
     * @param context
     * @throws ZeusException
     */
    public static void loadNativeLibrary(Context context) throws ZeusException {
        try {
            System.loadLibrary("zeus");
            libraryLoaded.set(true);
        } catch (Throwable e) { //直接加载失败时，从安装包中查找库文件路径并使用System.load加载
            try {
                String libPath = NativeLibUtils.extractLib(context, "zeus");
                if (libPath != null) {
                    System.load(libPath);
                    libraryLoaded.set(true);
                } else {
                    throw new ZeusException("load zeus native library error: no zeus native library found in package");
                }
            } catch (Throwable ex) {
                // Any failure in the fallback, including the missing-library exception just above,
                // is wrapped again here with the cause's message.
                throw new ZeusException(String.format("load zeus native library error: %s", ex.getMessage()));
            }
        }

    }

    public ScanResult parseFileAt(String filepath) {
        return parseFile(nativeHandle, filepath);
    }


    /**
     * 扫描某一个文件
     *
     * @param path 文件路径
     * @return 扫描结果
     */
    public ScanResult scanFile(String path) {
        ScanResult result = scan(nativeHandle, path);
        ScanResult.ScanVerdict sv = ScanResult.ScanVerdict.ERROR;
        if(result.getErrCode() == ScanResult.ErrorCode.ZErrNone) {
            // The verdict follows from the native result: no error and at least one risk gives
            // UNSAFE, no error and no risks gives SAFE, and any other error code, null included,
            // gives ERROR.
            sv = result.getRisks().size()>0?ScanResult.ScanVerdict.UNSAFE: ScanResult.ScanVerdict.SAFE;
        }
        result.setResultCode(sv);
        return result;
    }

    /**
     * 释放资源
     */
    public void release() {
        deleteObject(nativeHandle);
    }

    /**
     * 配置深度扫描、批量扫描
     *
     * @param isDeepScan 是否进行深度扫描
     * @param isBatch    是否为批量扫描
     */
    public void configureScan(boolean isDeepScan, boolean isBatch) {
        setScanMode(nativeHandle, isDeepScan, isBatch);
    }

    /**
     * Resets the stored timestamp to 0. The string "0" is TEA-encrypted, Base64-encoded and
     * committed synchronously into private preferences, using the same name for the file and the
     * key.
     */
    private static void writeUtsRecord(Context context) {
        String FILE_UTS = "zeus.uts";
        String FILE_UTS_ID = "zeus.uts";
        SharedPreferences prefs = context.getSharedPreferences(FILE_UTS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String keyBase64 = "UTS_KEY_PLACEHOLDER";
        String utsTime = String.format("%d", 0);
        byte[] utsEncoded = TeaCipher.encrypt(utsTime.getBytes(), keyBase64.getBytes());
        String utsEncodedBase64 = Base64.encodeToString(utsEncoded, Base64.DEFAULT);
        editor.putString(FILE_UTS_ID, utsEncodedBase64);
        editor.commit();
    }

    private static native long newObject();

    private static native void deleteObject(long handle);

    private static native ScanResult scan(long handle, String path);

    private static native void setScanMode(long handle, boolean deepScan, boolean isBatch);

    private static native ScanResult parseFile(long handle, String path);

    public static native PatternInfo getPatternInfo();


    public static native int initZeus(String engine, String database);

    public static native int update(String databaseUrl, String md5);

    public static native String mergePatch(String dbPath, String patchPath, int curVersion, int newVersion);
}
