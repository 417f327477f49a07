/*
 * Applies themes, fonts and wallpapers, mostly by handing file paths to a separate theme-apply
 * service reached through a bound AIDL interface. applyItem dispatches on the item's type to
 * applyTheme, applyFont or applyWallpaper. Each of these first claims the busy flag under the
 * StorageUtil.class lock, so only one apply runs at a time, and clears it again before each of its
 * returns. Before a remote call, bindService starts and binds the service and waits up to three
 * seconds for onServiceConnected to fill applyService. Progress from the service arrives through
 * progressListener and is forwarded to whichever listener is stored in callback for that call.
 * Results use 1 for success and 2 for failure, with 4 for too little storage and 5 when another
 * apply is already running.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.theme.apply.IThemeApplyListener;
import cn.dradaria.theme.apply.IThemeApplyService;
import cn.dradaria.theme.apply.ThemeTrialInfo;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.ItemInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.WallpaperUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton, so every field below is shared by all callers of getInstance; the apply
 * methods coordinate through busy.
 */
public class StorageUtil {

    private static StorageUtil instance;

    private Context context;

    /**
     * Holds the service binder. onServiceConnected sets it, and onServiceDisconnected and
     * queryThemeList clear it; callers check it for null after bindService before they use it.
     */
    private IThemeApplyService applyService;

    /**
     * The listener that progressListener forwards to. applyFont and applyTheme set it just before
     * registering progressListener and reset it to null in a finally block, so service progress
     * reaches only the call in flight.
     */
    private LocalFileManager.ApplyListener callback;

    /**
     * The progress value sent to listeners by notifyProgress and passed to checkThemeState. Only
     * applyTheme resets it (to 0) and raises it (by 10), so the other callers report whatever
     * value it last held.
     */
    private int progress;

    /**
     * Read and written only inside synchronized (StorageUtil.class) blocks, so the check-and-set
     * at the start of each apply is atomic.
     */
    private boolean busy = false; // set while an apply is in progress

    private StorageUtil(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation. It keeps the application context rather than the one passed
     * in, so the singleton does not retain a shorter-lived context.
     */
    public static StorageUtil getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (LocalFileManager.class) {
            if (instance == null) {
                instance = new StorageUtil(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * The folder sent to the service by applyTheme. It is a field because the background thread
     * started on success reads it when it calls onThemeApplied.
     */
    String themePath;

    /**
     * The callbacks only store or drop the binder; the wait loops in bindService and
     * queryThemeList poll applyService to see the outcome.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ThemeLog.info("ThemeApply", "onServiceConnected");
            applyService = IThemeApplyService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            applyService = null;
            ThemeLog.info("ThemeApply", "onServiceDisconnected");
        }
    };

    /**
     * Registered with the service before font and theme applies and some trials. It forwards every
     * progress value to callback, and values that arrive while callback is null are dropped.
     */
    private IThemeApplyListener.Stub progressListener = new IThemeApplyListener.Stub() {

        @Override
        public void onApplied(int value) throws RemoteException {
            if (callback != null) {
                callback.onProgress(value);
                ThemeLog.info("ThemeApply", "theme apply progress " + value);
            }
        }

    };

    /**
     * Claims busy, then returns 4 when FileManagerHelper reports too little storage. Otherwise it
     * asks the service to verifyTheme the font's info path. A result of 1 marks the font as chosen
     * by the user, which makes applyMixThemeUnderChinese skip pairing later themes with the
     * default font. Returns 2 when the service cannot be bound or the call throws.
     */
    private int applyFont(LocalFont localFont, LocalFileManager.ApplyListener listener) {
        synchronized (StorageUtil.class) {
            if (busy) {
                return 5;
            }
            busy = true;
        }
        if (!FileManagerHelper.hasStorageFor(localFont)) {
            ThemeLog.infoAlways("ThemeApply", "applyFont storage is not enough!");
            synchronized (StorageUtil.class) {
                busy = false;
            }
            return 4;
        }
        String fontInfosPath = localFont.getFontInfosPath();
        int result = 2;
        notifyProgress(listener);
        bindService();
        if (applyService != null) {
            try {
                // callback must be set before registerListener so that progress sent during
                // verifyTheme is forwarded.
                callback = listener;
                applyService.registerListener(progressListener);
                result = applyService.verifyTheme(fontInfosPath);
                if (1 == result) {
                    ThemePreferences.getInstance().setUsingFontUserClick(true);
                }
                ThemeLog.infoAlways("ThemeApply", "applyFonts, set currentUsingFontIsUserClick to true");
            } catch (RemoteException e) {
                ThemeLog.warnAlways("ThemeApply", "applyFont RemoteException: " + e.getMessage());
            } catch (Exception e) {
                ThemeLog.warnAlways("ThemeApply", "apply: Exception" + e.getMessage());
            } finally {
                callback = null;
            }
        }
        if (result == 1) {
            // Without the agreed protocol, the chosen font is kept in preferences and in the
            // usingfont file; onThemeApplied clears the same entries after a theme apply in that
            // state.
            if (!ThemeApplication.isAgreedProtocol()) {
                ThemeLog.infoAlways("ThemeApply", "applyFont no access current/fonts permission");
                saveCurrentUsingFont(localFont);
            }
        }
        synchronized (StorageUtil.class) {
            busy = false;
        }
        return result;
    }

    /**
     * Claims busy and resets progress to 0, checks storage, and then picks the folder to apply.
     * After binding, a theme without its own font goes through applyMixThemeUnderMultiLanguage. A
     * theme with a font goes through applyMixTheme2, which needs both folders on disk. On result
     * 1, onThemeApplied runs on a new thread.
     */
    private int applyTheme(final LocalTheme theme, LocalFileManager.ApplyListener listener) {
        ThemeLog.infoAlways("ThemeApply", "applyTheme signal");
        synchronized (StorageUtil.class) {
            if (busy) {
                return 5;
            }
            busy = true;
            progress = 0;
        }
        int result = 2;
        if (!FileManagerHelper.hasStorageFor(theme)) {
            ThemeLog.warnAlways("ThemeApply",
                    "applyTheme  storage is not enough, apply failed.");
            synchronized (StorageUtil.class) {
                busy = false;
            }
            return 4;
        }
        notifyProgress(listener);
        themePath = null;
        // Pay type 1 themes are decompressed into the shared apply path, and that path is applied.
        // If the generation check fails, the folder first goes through clearThemeDirectories.
        // Other themes are applied straight from their info path.
        if (1 == theme.getPayType()) {
            themePath = FileManagerHelper.getThemeApplyPath();
            boolean fileOperate = FileHelper.decompressPayTheme(theme);
            if (!fileOperate) {
                ThemeLog.warnAlways("ThemeApply", "applyPayTheme decompressPayThemeFile failed,"
                        + " apply failed.");
                result = 2;
                synchronized (StorageUtil.class) {
                    busy = false;
                }
                return result;
            }
            if (!CommonUtil.checkThemeGeneration(theme)) {
                ThemeLog.warnAlways("ThemeApply", "代数不匹配时删除不可应用模块");
                LocalFileManager.getInstance().clearThemeDirectories(themePath);
            }
        } else {
            themePath = theme.getThemeInfosPath();
        }
        // An empty or null path from either branch ends the apply with 2.
        if (TextUtils.isEmpty(themePath)) {
            synchronized (StorageUtil.class) {
                busy = false;
            }
            return 2;
        }
        final String fontPath = theme.getFontPath();
        final String decompressTempPath = FileManagerHelper.getDecompressTempPath();
        // Example: starting from 0, the listener now sees 10, and 10 is also the value later
        // passed to checkThemeState.
        progress += 10;
        notifyProgress(listener);
        bindService();
        if (applyService == null) {
            ThemeLog.infoAlways("ThemeApply", "mThemeApplyService is null, apply failed.");
            synchronized (StorageUtil.class) {
                busy = false;
            }
            return 2;
        }
        try {
            callback = listener;
            applyService.registerListener(progressListener);
            ThemeLog.debug("ThemeApply", "applyThemePath: " + themePath);
            // Without a theme font, the outcome depends on the locale and on whether the user
            // picked the current font.
            if (TextUtils.isEmpty(fontPath)) {
                result = applyMixThemeUnderMultiLanguage(ThemePreferences.getInstance()
                        .isUsingFontUserClick(), themePath);
            } else {
                ThemeLog.infoAlways("ThemeApply", "applyMixTheme");
                File fileThemePath = new File(themePath);
                File fileFontPath = new File(fontPath);
                // Both folders must exist because applyMixTheme2 lists their contents.
                if (!fileThemePath.exists() || !fileFontPath.exists()) {
                    ThemeLog.infoAlways("ThemeApply", "themeFile or fontFile not exists");
                    result = 2;
                    synchronized (StorageUtil.class) {
                        busy = false;
                    }
                    return result;
                }
                result = applyMixTheme2(themePath, fontPath);

            }
        } catch (RemoteException e) {
            ThemeLog.infoAlways("ThemeApply", "applyTheme RemoteException: " + e.getMessage());
        } catch (Exception e) {
            ThemeLog.infoAlways("ThemeApply", "applyTheme Exception: " + e.getMessage());
        } finally {
            callback = null;
        }
        // onThemeApplied copies or decompresses the theme into the mix folder on its own thread,
        // so the result returns without waiting for it. busy is cleared even while that thread is
        // still working.
        if (result == 1) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    onThemeApplied(theme, themePath);
                }
            });
            t.start();
        } else {
            ThemeLog.warnAlways("ThemeApply", "applyTheme failed, result: " + result);
        }
        // Removed whether the service call succeeded or failed.
        if(!TextUtils.isEmpty(decompressTempPath)) {
            File deleteFile = new File(decompressTempPath);
            FileManagerHelper.deleteFileOrFolder(deleteFile);
        }

        synchronized (StorageUtil.class) {
            busy = false;
        }

        return result;
    }

    /**
     * Applies the theme folder alone with checkThemeState, passing the current progress. It is
     * used outside a Chinese locale and relies on applyTheme having already bound applyService.
     */
    private int applyMixThemeUnderOtherLanguage(final String themePath) {
        int result = 2;
        try {
            result = applyService.checkThemeState(themePath, progress);
        } catch (RemoteException e) {
            ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderOtherLanguage RemoteException: " +
                    e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderOtherLanguage Exception: " +
                    e.getMessage());
            e.printStackTrace();
        }
        ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderOtherLanguage result: " + result);
        return result;
    }

    /**
     * Builds two parallel arrays for copyThemeFiles: each top-level entry of the theme folder gets
     * the target "" and each entry of the font folder gets "fonts/". Example: a theme folder with
     * two entries plus a font folder with one file gives three paths with targets "", "" and
     * "fonts/". On 1, the font is marked as not user-chosen, since it now comes with the theme.
     * Any exception, including one from a null listing, leaves the result at 2.
     */
    private int applyMixTheme2(final String themePath, final String fontPath) {
        int result = 2;
        try {
            ThemeLog.infoAlways("ThemeApply", "applyMixTheme,current theme contain fonts,set " +
                    "currentUsingFontIsUserClick to false");

            File fileThemePath = new File(themePath);
            File fileFontPath = new File(fontPath);

            List<String> listPath = new ArrayList<String>();
            List<String> listTargetFolder = new ArrayList<String>();

            File[] themeFiles = fileThemePath.listFiles();
            for (File file : themeFiles) {
                listPath.add(file.getAbsolutePath());
                listTargetFolder.add("");
            }
            File[] fontFiles = fileFontPath.listFiles();
            for (File file : fontFiles) {
                listPath.add(file.getAbsolutePath());
                listTargetFolder.add("fonts/");
            }

            result = applyService.copyThemeFiles(
                    listPath.toArray(new String[listPath.size()]),
                    listTargetFolder.toArray(new String[listTargetFolder.size()]));
            if (1 == result) {
                ThemePreferences.getInstance().setUsingFontUserClick(false);
            }
        } catch (RemoteException e) {
            ThemeLog.infoAlways("ThemeApply", "applyMixTheme RemoteException: " +
                    e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ThemeLog.infoAlways("ThemeApply", "applyMixTheme Exception: " +
                    e.getMessage());
            e.printStackTrace();
        }
        ThemeLog.infoAlways("ThemeApply", "applyMixTheme result: " + result);
        return result;
    }

    /**
     * Claims busy and sets the wallpaper locally through WallpaperUtil rather than through the
     * service. Apply type 0 sets the lock screen, 1 the home wallpaper and 2 both. Any other type
     * leaves isSuccess false and returns 2.
     */
    private int applyWallpaper(LocalWallpaper localWallpaper,
                               LocalFileManager.ApplyListener listener) {
        boolean isSuccess = false;
        synchronized (StorageUtil.class) {
            if (busy) {
                return 5;
            }
            busy = true;
        }
        String path = localWallpaper.getFilePath();
        notifyProgress(listener);
        int result = 2;
        try {
            callback = listener;
            int applyType = localWallpaper.getApplyType();
            if (applyType == 0) {
                ThemeLog.info("ThemeApply", "applyWallpaper APPLY_LOCK_SCREEN");
                isSuccess = WallpaperUtil.setLockScreenWallpaper(context, path);
                if (!isSuccess) {
                    ThemeLog.infoAlways("ThemeApply", "setLockScreenWallpaper failure");
                }
            } else if (applyType == 1) {
                ThemeLog.info("ThemeApply", "applyWallpaper APPLY_WALLPAPER");
                isSuccess = WallpaperUtil.setWallpaper(context, path);
                if (!isSuccess) {
                    ThemeLog.infoAlways("ThemeApply", "setWallpaper failure");
                }
            } else if (applyType == 2) {
                ThemeLog.info("ThemeApply", "applyWallpaper BOTH");
                // Both setters run even when the first one fails, and success needs both. For
                // example, lock set but home failed gives statuses 1 and 2, so the result stays 2.
                boolean success1 = WallpaperUtil.setLockScreenWallpaper(context, path);
                int status1;
                if (!success1) {
                    ThemeLog.infoAlways("ThemeApply", "setBoth setLockScreenWallpaper failure");
                    status1 = 2;
                } else {
                    status1 = 1;
                }


                boolean success2 = WallpaperUtil.setWallpaper(context, path);
                int status2;
                if (!success2) {
                    ThemeLog.infoAlways("ThemeApply", "setBoth setWallpaper failure");
                    status2 = 2;
                } else {
                    status2 = 1;
                }
                isSuccess = status1 == 1 && status2 == 1;
            }
            // Only a successful set updates the mix-theme module flags for this wallpaper.
            if (isSuccess) {
                result = 1;
                ThemeDescription.updateMixThemeModuleFlagAfterApplyWallpaper(localWallpaper);
            }
        } catch (Exception e) {
            ThemeLog.infoAlways("ThemeApply", "apply: Exception" + e.getMessage());
        }
        synchronized (StorageUtil.class) {
            busy = false;
        }
        return result;
    }

    /**
     * Sends the shared progress value; a null listener is ignored.
     */
    private void notifyProgress(LocalFileManager.ApplyListener listener) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Queries the font info provider for rows with imported_type 1 and returns file_path from the
     * first row. Returns null when the query gives no cursor or no rows. A non-null cursor is
     * always closed.
     */
    public String getFirstDefaultFontsPath() {
        ContentResolver resolver = ThemeApplication.getApplication().getContentResolver();
        Uri uri = Uri.parse(ThemeProvider.fontInfosUri);
        String selection = "imported_type = 1";
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int pathColumn = cursor.getColumnIndex("file_path");
                path = cursor.getString(pathColumn);
            }
            cursor.close();
        }
        ThemeLog.infoAlways("ThemeApply", "getFirstDefaultFontsPath:" + path);
        return path;
    }

    /**
     * Binds and passes a trial to the service: kind 13 calls startTrial and any other kind calls
     * cancelTrial. Progress is forwarded, and progressListener registered, only for kind 14 with
     * trial type 1. Returns 2 for a null info, an unbound service or a RemoteException, and
     * otherwise the service's result. busy is not touched.
     */
    public int notifyTrial(int kind, ThemeTrialInfo info, LocalFileManager.ApplyListener listener) {
        if (info == null)
            return 2;
        boolean callbackEnable = 14 == kind && 1 == info.getTrialType();
        if (callbackEnable) {
            notifyProgress(listener);
        }
        bindService();

        if (applyService != null) {
            try {
                if (callbackEnable) {
                    callback = listener;
                    applyService.registerListener(progressListener);
                }
                int result;
                if (13 == kind)
                    result = applyService.startTrial(info);
                else
                    result = applyService.cancelTrial(info);
                return result;
            } catch (RemoteException e) {
                ThemeLog.warnAlways("ThemeApply",
                        "trialNotify error RemoteException = " + e.getMessage());
            }
        }
        return 2;
    }

    /**
     * Does nothing while a binder is held. Otherwise it starts the service as well as binding it
     * with no flags, then spins on the clock until onServiceConnected sets applyService or more
     * than 3000 ms pass. On timeout applyService stays null, which callers treat as failure.
     */
    private void bindService() {
        ThemeLog.infoAlways("ThemeApply", "bindService");
        if (applyService == null) {
            Intent intent = new Intent("cn.dradaria.intent.action.THEME_APPLY_SERVICE");
            intent.setPackage("cn.dradaria.theme.apply");
            context.startService(intent);
            boolean bindResult = context.bindService(intent, serviceConnection, 0);
            ThemeLog.verbose("ThemeApply", "bind Service Result " + bindResult);
            long oldTime = System.currentTimeMillis();
            if (bindResult) {
                // wait up to 3 seconds for the connection callback
                while (applyService == null) {
                    long newTime = System.currentTimeMillis();
                    if (newTime - oldTime > 3000) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unbinds the shared connection; an exception, such as from a connection that is not bound, is
     * logged and ignored.
     */
    private void unbindService() {
        try {
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            ThemeLog.warnAlways("ThemeApply", "unbindService Exception: " + e.getMessage());
        }
    }

    /**
     * Binds the same way bindService does and asks the service for the theme list at index. It
     * then unbinds and clears applyService whatever happened, so the next bindService starts a
     * fresh bind. Returns null when binding times out or the call throws.
     */
    public List<String> queryThemeList(int index) {
        if (applyService == null) {
            Intent intent = new Intent("cn.dradaria.intent.action.THEME_APPLY_SERVICE");
            intent.setPackage("cn.dradaria.theme.apply");
            context.startService(intent);
            boolean connectResult = context.bindService(intent, serviceConnection, 0);
            if (connectResult) {
                long oldtime = System.currentTimeMillis();
                while (applyService == null) {
                    long newTime = System.currentTimeMillis();
                    if (newTime - oldtime > 3000) {
                        break;
                    }
                }
            }
        }
        List<String> list = null;
        if (applyService != null) {
            try {
                list = applyService.getThemeList(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unbindService();
        synchronized (this) {
            applyService = null;
        }
        return list;
    }

    /**
     * Runs on the thread started by applyTheme after a successful apply. The mix-using folder is
     * emptied and refilled for any theme type except 4 that is free (pay type 0), or paid (pay
     * type 1) with auth status 1 or already purchased. It is decompressed when PaymentManager
     * reports success for the pay type and otherwise copied from applyThemePath. Example: pay type
     * 1, auth 0, purchased 1 qualifies; pay type 1 with both 0 is skipped.
     */
    public void onThemeApplied(LocalTheme theme, String applyThemePath) {
        ThemeLog.infoAlways("ThemeApply", "applyTheme APPLY_SUCCESS themeType = " + theme.getThemeType());
        ThemeLog.debug("ThemeApply", "applyTheme getPayType = " + theme.getPayType());
        ThemeLog.debug("ThemeApply", "applyTheme getAuthStatus = " + theme.getAuthStatus());
        ThemeLog.debug("ThemeApply", "applyTheme getAlreadyPurchase = " + theme.getAlreadyPurchase());
        if (theme.getThemeType() != 4 &&
                (theme.getPayType() == 0
                        || (theme.getPayType() == 1
                        && (theme.getAuthStatus() == 1
                        || theme.getAlreadyPurchase() == 1)))) {
            String sourcePath = applyThemePath;
            String destPath = FileManagerHelper.getThemeMixUsingPath();
            ThemeLog.debug("ThemeApply", "applyTheme clearFolder " + destPath);
            // Emptied first so that files from the previously applied theme do not remain beside
            // the new ones.
            FileManagerHelper.deleteChildren(new File(destPath));
            if (PaymentManager.isPaymentSuccess(theme.getPayType())) {
                ThemeLog.debug("ThemeApply", "applyTheme decompressPayThemeFile to " + destPath);
                FileHelper.decompressPayThemeFile(theme, destPath);
            } else {
                ThemeLog.debug("ThemeApply", "applyTheme copyFolder " + sourcePath);
                FileManagerHelper.copyFolder(new File(sourcePath), new File(destPath), true);
            }
            ThemeLog.debug("ThemeApply", "applyTheme updateMixThemeModuleFlagAfterApplyWholeTheme");
            theme.getDescriptionXML().updateMixThemeModuleFlagAfterApplyWholeTheme(theme);
        }
        if (!ThemeApplication.isAgreedProtocol()) {
            ThemeLog.infoAlways("ThemeApply", "applyFont no access current/fonts permission");
            clearCurrentUsingFont();
        }
    }

    /**
     * Records the font as in use: its font id under online_current_using_font, its unique flag
     * under local_current_using_font when that flag is non-empty, and the full item in the
     * usingfont file. Nothing is saved when the font has no description XML.
     */
    private void saveCurrentUsingFont(LocalFont currentUsingFont) {
        FontDescriptionXml descriptionXML = currentUsingFont.getDescriptionXML();
        if (descriptionXML != null) {
            String currentUsingFontTitle = descriptionXML.getFontUniqueFlag();
            int itemId = currentUsingFont.getFontId();
            int itemCount = currentUsingFont.getFontItemId();
            String summary = descriptionXML.getTitle();
            String thumbUrl = descriptionXML.getSource();
            String author = descriptionXML.getAuthorId();
            ThemePreferences.getInstance().putInt("online_current_using_font",
                    itemId);

            if (!TextUtils.isEmpty(currentUsingFontTitle)) {
                ThemeLog.debug("ThemeApply", "saveCurrentUsingFont usingFont");
                ThemePreferences.getInstance().putString("local_current_using_font",
                        currentUsingFontTitle);
            } else {
                ThemeLog.infoAlways("ThemeApply", "saveCurrentUsingFont usingFont is empty!");
            }
            saveUsingFontFile(itemId, itemCount, currentUsingFontTitle, summary, thumbUrl, author);
        } else {
            ThemeLog.infoAlways("ThemeApply", "saveCurrentUsingFont Error! descriptionXML is null.");
        }
    }

    /**
     * Chooses by locale: a Chinese locale may pair the theme with the default font, and any other
     * locale applies the theme folder alone.
     */
    private int applyMixThemeUnderMultiLanguage(boolean currentUsingFontIsUserClick,
                                                final String themePath) {
        ThemeLog.debug("ThemeApply", "applyMixThemeUnderMultiLanguage themeFilePath = " + themePath);
        int result;
        // 获取语言
        if (CommonUtil.isChinaLocale()) {
            result = applyMixThemeUnderChinese(currentUsingFontIsUserClick, themePath);
        } else {
            result = applyMixThemeUnderOtherLanguage(themePath);
        }
        ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderMultiLanguage result: " + result);
        return result;
    }

    /**
     * The first loop only logs the folder contents, one level deep. If the user chose the current
     * font, the theme folder alone goes to checkThemeState. Otherwise the first default font is
     * copied into "fonts/" beside the theme's top-level entries, as in applyMixTheme2. With no
     * default font, the theme is applied alone. Exceptions leave the result at 2.
     */
    private int applyMixThemeUnderChinese(boolean currentUsingFontIsUserClick,
                                          final String themePath) {
        int result = 2;
        try {
            File fileThemePath = new File(themePath);
            File[] themeResFolders = fileThemePath.listFiles();
            if (themeResFolders != null) {
                for (File themeResFolder : themeResFolders) {
                    if (themeResFolder.isDirectory()) {
                        ThemeLog.debug("ThemeApply", "applyMixThemeUnderChinese themeResFolder = "
                                + themeResFolder.getName());
                        File[] themeResFiles = themeResFolder.listFiles();
                        for (File themeResFile : themeResFiles) {
                            ThemeLog.debug("ThemeApply", "applyMixThemeUnderChinese themeResFile = "
                                    + themeResFile.getName());
                        }
                    } else {
                        ThemeLog.debug("ThemeApply", "applyMixThemeUnderChinese themeResFile = "
                                + themeResFolder.getName());
                    }
                }
            }
            if (currentUsingFontIsUserClick) {
                ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderChinese, " +
                        "currentUsingFontIsUserClick is true, so only applyTheme: " + themePath);
                result = applyService.checkThemeState(themePath, progress);
            } else {
                String fontPath = getFirstDefaultFontsPath();
                if (fontPath != null) {
                    File fileFontPath = new File(fontPath);

                    List<String> listPath = new ArrayList<String>();
                    List<String> listTargetFolder = new ArrayList<String>();

                    File[] themeFiles = fileThemePath.listFiles();
                    for (File file : themeFiles) {
                        listPath.add(file.getAbsolutePath());
                        listTargetFolder.add("");
                    }
                    File[] fontFiles = fileFontPath.listFiles();
                    for (File file : fontFiles) {
                        listPath.add(file.getAbsolutePath());
                        listTargetFolder.add("fonts/");
                    }

                    result = applyService.copyThemeFiles(
                            listPath.toArray(new String[listPath.size()]),
                            listTargetFolder.toArray(new String[listTargetFolder.size()]));
                    ThemeLog.infoAlways("ThemeApply",
                            "applyMixThemeUnderChinese, currentUsingFontIsUserClick is " +
                                    "false,and apply applyMixTheme(),result:" +
                                    result);
                } else {
                    ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderChinese, but " +
                            "currentUsingFontIsUserClick is false, and apply applyTheme:" + themePath);
                    result = applyService.checkThemeState(themePath, progress);
                }
            }
        } catch (RemoteException e) {
            ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderChinese RemoteException: " +
                    e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderChinese Exception: " +
                    e.getMessage());
            e.printStackTrace();
        }
        ThemeLog.infoAlways("ThemeApply", "applyMixThemeUnderChinese result: " + result);
        return result;
    }

    /**
     * Undoes saveCurrentUsingFont: the unique flag becomes null, the id becomes -1 and the
     * usingfont file is deleted.
     */
    private void clearCurrentUsingFont() {
        ThemePreferences.getInstance().putString("local_current_using_font", null);
        ThemePreferences.getInstance().putInt("online_current_using_font", -1);
        deleteUsingFontFile();
    }

    /**
     * Writes the font's details through CurrentUsingFontUtil to usingfont inside the current font
     * folder, the same path that deleteUsingFontFile removes.
     */
    private void saveUsingFontFile(int itemId, int itemCount, String title, String summary,
                                   String thumbUrl, String author) {
        String filePath = FileManagerHelper.getCurrentFontPath() + File.separator + "usingfont";
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setItemId(itemId);
        itemInfo.setItemCount(itemCount);
        itemInfo.setSummary(title);
        itemInfo.setTitle(summary);
        itemInfo.setThumbUrl(thumbUrl);
        itemInfo.setAuthor(author);
        CurrentUsingFontUtil.writeToFile(filePath, itemInfo);
    }

    private void deleteUsingFontFile() {
        String filePath = FileManagerHelper.getCurrentFontPath() + File.separator + "usingfont";
        File file = new File(filePath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * The single public entry for applying, dispatching on the runtime type. A null item, or a
     * type other than theme, font or wallpaper, returns 2 without touching busy.
     */
    public int applyItem(ResSortableBean item, LocalFileManager.ApplyListener listener) {
        int result = 2;
        if (item == null) {
            return result;
        }
        if (item instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) item;
            result = applyTheme(theme, listener);
        } else if (item instanceof LocalFont) {
            LocalFont font = (LocalFont) item;
            result = applyFont(font, listener);
        } else if (item instanceof LocalWallpaper) {
            LocalWallpaper wallpaper = (LocalWallpaper) item;
            result = applyWallpaper(wallpaper, listener);
        }
        return result;
    }

    /**
     * Binds and passes the unique flags to removeThemes on the service. The result is only logged,
     * and a RemoteException is logged and ignored.
     */
    public void setLocalThemeUniqueFlags(List<String> uniqueFlags) {
        ThemeLog.debug("ThemeApply", "setLocalThemeUniqueFlags");
        bindService();
        if (applyService != null) {
            try {
                int result = applyService.removeThemes(uniqueFlags);
                ThemeLog.debug("ThemeApply", "getLocalThemeNames result = " + result);
            } catch (RemoteException e) {
                ThemeLog.warnAlways("ThemeApply", "getLocalThemeNames error = " + e.getMessage());
            }
        }
    }
}
