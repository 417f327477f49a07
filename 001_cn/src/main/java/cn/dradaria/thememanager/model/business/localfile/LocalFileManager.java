/*
 * Gives the app one shared entry point for applying, importing, querying and deleting local
 * themes, fonts, wallpapers, dials and AOD styles. Public methods check their input on the calling
 * thread and report early failures straight to the listener with a numeric error code. Otherwise
 * they post a request with an operation id and the listener as cookie to a handler built on the
 * main looper. Results come back through the handler's overridden hooks, each of which casts the
 * cookie to one listener type and forwards the value, so each request must carry the listener type
 * its hooks expect. Creating the instance sets up the storage folders before the handler exists.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import cn.dradaria.theme.apply.ThemeTrialInfo;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.AodExtraInfoBean;
import cn.dradaria.thememanager.model.data.AodStyleExtraInfoBean;
import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.MixThemeBean;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileManager {
    /**
     * Set lazily by getInstance and null until the first call; every later call returns this same
     * object.
     */
    private static LocalFileManager instance = null;

    /**
     * Created once in the constructor and used for every asynchronous request in this class; its
     * hooks deliver results to the listener passed as cookie.
     */
    private LocalFileHandler handler;

    private LocalFileManager() {
        // Folder setup runs before the handler is created, so it is finished before any request
        // can be posted through this instance.
        initStorage();
        handler = new LocalFileHandler(Looper.getMainLooper());
    }

    /**
     * The outer check skips locking once the instance exists; the inner check, made while holding
     * the class lock, stops two threads that both saw null from each building a manager.
     */
    public static LocalFileManager getInstance() {
        if (instance == null) {
            synchronized (LocalFileManager.class) {
                if (instance == null) {
                    instance = new LocalFileManager();
                }
            }
        }
        return instance;
    }

    public void release() {
    }

    private void initStorage() {
        FileManagerHelper.initFolders();
    }

    /**
     * Reads the description of the theme directory currently in use and returns its unique flag,
     * or null when that description is missing or fails validation.
     */
    private String parseCurrentTheme() {
        ThemeDescription descriptionXML = parseDescriptionXml(FileManagerHelper.currentThemeDir);
        if (descriptionXML == null) {
            ThemeLog.infoAlways("LocalFileManager","parseCurrentTheme descriptionXML is null.");
            return null;
        }
        String currentTheme = descriptionXML.getThemeUniqueFlag();
        ThemeLog.debug("LocalFileManager","parseCurrentTheme  currentTheme: " + currentTheme);
        return currentTheme;
    }

    /**
     * Looks for description.xml directly under path, so /x/theme gives /x/theme/description.xml. A
     * missing file and a description that fails checkDescValid both return null, so the return
     * value does not tell the two cases apart.
     */
    public ThemeDescription parseDescriptionXml(String path) {
        String desPath = path + File.separator + "description.xml";
        File desXml = new File(desPath);
        if (!desXml.exists()) {
            ThemeLog.infoAlways("LocalFileManager","parseXml  file is not exist. xmlPath: " + desPath);
            return null;
        }
        ThemeDescription descriptionXML = new ThemeDescription(desPath);
        if (!descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways("LocalFileManager","parseXml descriptionXML is invalid.");
            return null;
        }
        return descriptionXML;
    }

    public void notifyTrialStatusWithPayment(int id, int trialState, boolean statusFlag,
                                             ApplyListener listener) {
        ThemeLog.debug("LocalFileManager","notifyTrialStatus");
        ThemeTrialInfo trialInfo = new ThemeTrialInfo();
        trialInfo.setTrialState(trialState);
        // The boolean is stored as 1 for true and 0 for false, and this trial info carries no
        // extra info.
        trialInfo.setStatusFlag(statusFlag?1:0);
        trialInfo.setExtraInfo(null);
        notifyTrialStatus(id,
                TrialManager.createTrialInfo(trialState, statusFlag),
                listener);
        handler.postThemeTrial(28,id,trialInfo,listener);
    }

    /**
     * Posts the given trial info under operation 28 with the listener as cookie;
     * notifyTrialStatusWithPayment also goes through this method.
     */
    public void notifyTrialStatus(int id, ThemeTrialInfo trialInfo,
                                  ApplyListener listener ) {
        ThemeLog.debug("LocalFileManager","notifyTrialStatus");
        handler.postThemeTrial(28,id,trialInfo,listener);
    }

    /**
     * Posts operation 42; DialFilesListener is the type that onDialListResult and
     * onDialFilesResult cast their cookie to.
     */
    public void getDialFiles(DialFilesListener listener) {
        handler.postDialRequest(42, listener);
    }

    /**
     * Runs on the calling thread and builds a fresh parser on every call; getCurrentUsingFont is
     * the posted form of the same query.
     */
    public String getUsingFontFlag() {
        LocalCurrentUsingFontParser parser = new LocalCurrentUsingFontParser();
        return parser.getCurrentFont();
    }

    public String getUsingThemeFlag() {
        String usingTheme = parseCurrentTheme();
        ThemeLog.debug("LocalFileManager","getCurrentUsingTheme  usingTheme: " + usingTheme);
        // An empty flag is turned into null, so a null return covers a missing description, an
        // invalid one and an empty flag alike.
        if (!TextUtils.isEmpty(usingTheme)) {
            return usingTheme;
        } else {
            ThemeLog.infoAlways("LocalFileManager","getCurrentUsingTheme error! usingTheme is empty");
            return null;
        }
    }

    public void getUsingMixThemeDesXml(ThemeDescListener listener) {
        ThemeLog.info("LocalFileManager", "queryUsingMixThemeDesXml");
        // ThemeDescListener is cast by onDescriptionResult, onDescriptionReady and
        // onInvalidDescription, and the last of these passes null.
        handler.postGetMixDescription(37, listener);
    }

    public void getCurrentUsingFont(UsingFontListener listener) {
        ThemeLog.debug("LocalFileManager","getCurrentUsingFontAsyc");
        // UsingFontListener is cast by onFontPathResult for the flag and by onRefreshResult for a
        // failure.
        handler.postGetUsingFontFlag(32, listener);
    }

    public void getWebUsingTheme(WebUsingListener listener) {
        ThemeLog.debug("LocalFileManager","getWebUsingTheme");
        // Passes index 1 under operation 24, where getWebUsingFont passes index 2 under operation
        // 33; onIndexResult and onSyncResult cast the cookie to WebUsingListener.
        handler.postRequestWithIndex(24, listener, 1);
    }

    public void getLocalUsingRing(UsingRingListener listener) {
        ThemeLog.debug("LocalFileManager","getLocalUsingRing");
        // UsingRingListener is cast by onOtherResult with the path info and by onNoneResult on
        // failure.
        handler.postGetUsingRingPath(26, listener);
    }

    public void getCurrentUsingTheme(UsingThemeListener listener) {
        ThemeLog.debug("LocalFileManager","getCurrentUsingThemeAsyc");
        // UsingThemeListener is cast by onPathResult with the flag and by onCompleteResult on
        // failure.
        handler.postGetUsingThemeFlag(27, listener);
    }

    public void getLocalWallpapers(WallpapersListener listener) {
        ThemeLog.debug("LocalFileManager","getLocalWallpapers");
        // WallpapersListener is cast by onWallpaperListResult and onGetWallpapersError; the error
        // carries no code.
        handler.postGetWallpapers(35, listener);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: 3 for a null font, 12 for a
     * missing path, 10 for an absent or invalid description, 11 for an empty generation and 8 for
     * a generation that differs from the device's. With a null listener these failures are only
     * logged.
     */
    public void applyFont(LocalFont localFont, ApplyListener listener) {
        ThemeLog.debug("LocalFileManager","applyFont");
        if (localFont == null) {
            ThemeLog.infoAlways("LocalFileManager","applyTheme error, localFont is null");
            if (listener != null) {
                listener.onError(3);
            }
            return;
        }
        String fontPath = localFont.getFontInfosPath();
        // isEmpty is tested first so that new File is never built from a null path, which would
        // throw.
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).exists()) {
            ThemeLog.infoAlways("LocalFileManager","applyFont error, path is not exist");
            if (listener != null) {
                listener.onError(12);
            }
            return;
        }
        FontDescriptionXml descriptionXML = localFont.getDescriptionXML();
        ThemeLog.debug("LocalFileManager","applyFont descriptionXML : " + descriptionXML);
        if (descriptionXML == null || !descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways("LocalFileManager","applyFont error, descriptionXML is not valid");
            if (listener != null) {
                listener.onError(10);
            }
            return;
        }
        String fontGeneration = descriptionXML.getFontGeneration();
        if (TextUtils.isEmpty(fontGeneration)) {
            ThemeLog.infoAlways("LocalFileManager","applyFont error, fontGeneration is empty.");
            if (listener != null) {
                listener.onError(11);
            }
            return;
        }
        int supportGeneration = CommonUtil.getFontGeneration();
        // generation starts at 0, so a non-numeric value such as "v2" is caught and then compared
        // as 0; with a supported generation of 2 that ends in error 8.
        int generation = 0;
        try {
            generation = Integer.parseInt(fontGeneration);
        } catch (NumberFormatException e) {
            ThemeLog.warnAlways("LocalFileManager", "NumberFormatException, fontGeneration: " + fontGeneration);
        }
        // Only an exact match passes: a generation 3 font on a device that supports 2 is rejected
        // just as generation 1 would be.
        if (generation != supportGeneration) {
            ThemeLog.warnAlways("LocalFileManager","applyFont error! Generation is not support. generation: " + generation + ", supportGeneration: " + supportGeneration);
            if (listener != null) {
                listener.onError(8);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","applyFont startApply. generation: " + generation + ", supportGeneration: " + supportGeneration);
        // Uses the application context under operation 22; onProgressResult and
        // onApplyStatusResult cast the cookie to ApplyListener.
        handler.postApplyTheme(22, listener, localFont,
                ThemeApplication.getApplication());
    }

    /**
     * Uses the same error order and codes as applyFont, but compares against getThemeGeneration()
     * and applies with the caller's context.
     */
    public void applyTheme(LocalTheme localTheme, ApplyListener listener, Context context) {
        ThemeLog.debug("LocalFileManager","applyTheme");
        if (localTheme == null) {
            ThemeLog.infoAlways("LocalFileManager","applyTheme error! localTheme is null");
            if (listener != null) {
                listener.onError(3);
            }
            return;
        }

        String themePath = localTheme.getThemeInfosPath();
        ThemeLog.debug("LocalFileManager","applyTheme themePath = " + themePath);
        if (TextUtils.isEmpty(themePath) || !new File(themePath).exists()) {
            ThemeLog.infoAlways("LocalFileManager","applyTheme error! themePath is not exist");
            if (listener != null) {
                listener.onError(12);
            }
            return;
        }
        ThemeDescription descriptionXML = localTheme.getDescriptionXML();
        if (descriptionXML == null || !descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways("LocalFileManager","applyTheme  error! descriptionXML is not valid");
            if (listener != null) {
                listener.onError(10);
            }
            return;
        }

        String themeGeneration = descriptionXML.getThemeGeneration();
        if (TextUtils.isEmpty(themeGeneration)) {
            ThemeLog.infoAlways("LocalFileManager","applyTheme error! themeGeneration is empty.");
            if (listener != null) {
                listener.onError(11);
            }
            return;
        }

        // Example: a description generation of "4" parses to 4 and is posted only when
        // getThemeGeneration() also returns 4.
        int supportGeneration = CommonUtil.getThemeGeneration();
        int generation = 0;
        try {
            generation = Integer.parseInt(themeGeneration);
        } catch (NumberFormatException e) {
            ThemeLog.warnAlways("LocalFileManager", "applyTheme NumberFormatException!themeGeneration: " + themeGeneration);
        }
        if (generation != supportGeneration) {
            ThemeLog.warnAlways("LocalFileManager","applyTheme error! Generation is not support. generation: " + generation + ", supportGeneration: " + supportGeneration);
            if (listener != null) {
                listener.onError(8);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","applyTheme  startApply. generation: " + generation + ", supportGeneration: " + supportGeneration);
        // Shares operation 22 with applyFont, applyWallpaper and applyThemeIgnoreGn.
        handler.postApplyTheme(22, listener, localTheme,
                context);
    }

    /**
     * Wraps the single theme in a new one-element list because the posted query takes a list. A
     * null theme is not checked here and goes in as a null element. onModuleListResult casts the
     * cookie to MixThemeSupportListener.
     */
    public void queryMixThemeSupportModule(LocalTheme localThemeIgnoreGn,
                                           MixThemeSupportListener listener) {
        ThemeLog.debug("LocalFileManager", "queryMixThemeSupportModule");
        final List<LocalTheme> themeList = new ArrayList<LocalTheme>();
        themeList.add(localThemeIgnoreGn);
        handler.postMixSupportQuery(38, listener, themeList);
    }

    /**
     * Only the null check and the path check run here; there is no description or generation
     * check, so this method never reports codes 10, 11 or 8.
     */
    public void applyWallpaper(LocalWallpaper localWallPaper, ApplyListener listener) {
        ThemeLog.debug("LocalFileManager","applyWallpaper");
        if (localWallPaper == null) {
            ThemeLog.infoAlways("LocalFileManager","applyWallpaper error, localWallPaper is null");
            if (listener != null) {
                listener.onError(3);
            }
            return;
        }
        String wallPaperPath = localWallPaper.getFilePath();
        if (TextUtils.isEmpty(wallPaperPath) || (!new File(wallPaperPath).exists())) {
            ThemeLog.infoAlways("LocalFileManager","applyWallpaper error, path is not exist");
            if (listener != null) {
                listener.onError(12);
            }
            return;
        }
        handler.postApplyTheme(22, listener, localWallPaper,
                ThemeApplication.getApplication());
    }

    /**
     * A missing file gives error 2 here, where the apply methods use 12. The request reuses
     * operation 20 from importTheme with type value 3. It passes defaultPosition where the other
     * imports pass an extra-info object, and it always sets overwrite to false. onWallpaperResult
     * and onSwitchResult cast the cookie to WallpaperImportListener.
     */
    public void importWallpaper(String wallPaperPath, int defaultPosition,
                                WallpaperImportListener listener) {
        boolean fileExist = true;
        if (TextUtils.isEmpty(wallPaperPath) || (!new File(wallPaperPath).exists())) {
            fileExist = false;
        }
        if (!fileExist) {
            ThemeLog.infoAlways("LocalFileManager","importWallpaper Error! path is null or file not exist");
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","importWallpaper path: " + wallPaperPath);
        handler.postImport(20,
                listener, wallPaperPath, defaultPosition, false, 3);
    }

    /**
     * The path is not checked here and goes to the handler unchanged under operation 36. Listeners
     * must accept a null description, because onInvalidDescription delivers null through
     * onDescLoaded.
     */
    public void getThemeDesXml(String path, ThemeDescListener listener) {
        ThemeLog.info("LocalFileManager", "getThemeDesXml");
        handler.postGenerateDescriptionFromPath(36, listener, path);
    }

    /**
     * Posts operation 41 with type value 5 and passes overwrite through; onDialResult and
     * onDialStatusResult cast the cookie to DialImportListener.
     */
    public void importDial(String path, AodExtraInfoBean bean, DialImportListener listener,
                           boolean overwrite) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ThemeLog.infoAlways("LocalFileManager","importDial Error! path is null or file not exist");
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","importDial path: " + path);
        handler.postImport(41, listener, path, bean,
                overwrite, 5);
    }

    /**
     * Posts operation 31 with type value 2; onFontResult and onStatusResult cast the cookie to
     * FontImportListener.
     */
    public void importFont(String fontPath, FileDownloadInfo fileDownloadInfo,
                           FontImportListener listener, boolean overwrite) {
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).exists()) {
            ThemeLog.infoAlways("LocalFileManager","importFont Error! path is null or file not exist");
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","importFont path: " + fontPath);
        handler.postImport(31, listener, fontPath,
                fileDownloadInfo, overwrite, 2);
    }

    /**
     * Posts operation 20 with type value 1; onThemeResult and onThemeImportError cast the cookie
     * to ThemeImportListener.
     */
    public void importTheme(String themePath,
                            ThemeExtraInfoBean themeExtraInfoBean,
                            ThemeImportListener listener,
                            boolean overwrite) {
        if (TextUtils.isEmpty(themePath) || !new File(themePath).exists()) {
            ThemeLog.infoAlways("LocalFileManager","importTheme Error! path is null or file not exist");
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","importTheme  path: " + themePath);
        handler.postImport(20, listener, themePath,
                themeExtraInfoBean, overwrite, 1);
    }

    /**
     * Posts operation 39 with type value 4; onAodResult and onAodStatusResult cast the cookie to
     * AodImportListener.
     */
    public void importAod(String path, AodStyleExtraInfoBean aodExtraInfoBean2,
                          AodImportListener listener, boolean overwrite) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ThemeLog.infoAlways("LocalFileManager","importAod Error! path is null or file not exist");
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        ThemeLog.debug("LocalFileManager","importAod path: " + path);
        handler.postImport(39, listener, path,
                aodExtraInfoBean2, overwrite, 4);
    }

    /**
     * Takes no listener and posts only the path list and the application context under operation
     * 29, so this method sends no outcome back to its caller. The list is not checked for null or
     * empty here.
     */
    public void deleteThemes(List<String> themePathList) {
        handler.postBatchUpdate(29,
                themePathList,  ThemeApplication.getApplication());
    }

    public void importWallpapers(List<String> importPaths,
                                 final WallpaperImportResultListener listener) {
        // A null or empty list returns without posting anything or calling the listener, so the
        // caller gets no callback at all in that case.
        if (importPaths != null && !importPaths.isEmpty()) {
            // Reuses operation 20; onWallpaperBatchResult casts the cookie to
            // WallpaperImportResultListener and hands over the whole imported list at once.
            handler.postWallpaperImport(20,
                    listener,  importPaths);
        }
    }

    public void getWebUsingFont(WebUsingListener listener) {
        ThemeLog.debug("LocalFileManager","getWebUsingFont");
        // Uses the same listener type and hooks as getWebUsingTheme; only operation 33 and index 2
        // differ.
        handler.postRequestWithIndex(33, listener, 2);
    }

    /**
     * Runs the first three checks of applyTheme with the same codes 3, 12 and 10, but skips the
     * generation parse and compare. A theme with any generation, including an empty or non-numeric
     * one, is therefore posted for apply.
     */
    public void applyThemeIgnoreGn(LocalTheme localThemeIgnoreGn,
                                   ApplyListener listener, Context context) {
        ThemeLog.debug("LocalFileManager","applyThemeIgnoreGn");
        if (localThemeIgnoreGn == null) {
            ThemeLog.infoAlways("LocalFileManager","applyThemeIgnoreGn error! localThemeIgnoreGn is null");
            if (listener != null) {
                listener.onError(3);
            }
            return;
        }

        String themePath = localThemeIgnoreGn.getThemeInfosPath();
        ThemeLog.debug("LocalFileManager","applyThemeIgnoreGn themePath = " + themePath);
        if (TextUtils.isEmpty(themePath) || !new File(themePath).exists()) {
            ThemeLog.infoAlways("LocalFileManager","applyThemeIgnoreGn error! themePath is not exist");
            if (listener != null) {
                listener.onError(12);
            }
            return;
        }
        ThemeDescription descriptionXML = localThemeIgnoreGn.getDescriptionXML();
        if (descriptionXML == null || !descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways("LocalFileManager","applyThemeIgnoreGn  error! descriptionXML is not valid");
            if (listener != null) {
                listener.onError(10);
            }
            return;
        }
        handler.postApplyTheme(22, listener, localThemeIgnoreGn,
                context);
    }

    // Removes the per-application resource folders inside the given theme directory.
    public void clearThemeDirectories(String currentTheme) {
        // Each path is the given directory plus one package-named folder; the directory itself and
        // anything else inside it are left in place.
        String contracts = currentTheme + File.separator + "cn.dradaria.contacts";
        String phone = currentTheme + File.separator + "com.android.phone";
        String mms = currentTheme + File.separator + "cn.dradaria.mms";
        String settings = currentTheme + File.separator + "com.android.settings";
        FileManagerHelper.deleteFileOrFolder(new File(contracts));
        FileManagerHelper.deleteFileOrFolder(new File(phone));
        FileManagerHelper.deleteFileOrFolder(new File(mms));
        FileManagerHelper.deleteFileOrFolder(new File(settings));
    }


    /**
     * Cast from the cookie by onDeleteCountResult, which calls onSuccess whatever the count is,
     * and by onDeleteError.
     */
    public interface DeleteListener {
        void onError(int error);

        void onSuccess();
    }

    /**
     * The apply methods call onError directly for their synchronous checks; after posting,
     * onProgressResult calls onSuccess for any result value and onApplyStatusResult forwards error
     * codes.
     */
    public interface ApplyListener {
        void onError(int error);

        void onSuccess();

        void onProgress(int progress);
    }

    public interface WallpapersListener {
        void onError();

        void onWallpapersLoaded(List<LocalWallpaper> wallpapers);
    }

    public interface UsingRingListener {
        void onError();

        void onLoaded(UsingRingPathInfo info);
    }

    /**
     * Both this and UsingFontListener report failure through onError with no code, unlike the
     * import and list listeners.
     */
    public interface UsingThemeListener {
        void onError();

        void onFlagLoaded(String flag);
    }

    public interface UsingFontListener {
        void onError();

        void onFlagLoaded(String flag);
    }

    /**
     * Shared by the theme and font queries; onIndexResult forwards its value as the themeId for
     * either query.
     */
    public interface WebUsingListener {
        void onError(int error);

        void onThemeId(int themeId);
    }

    public interface FontImportListener {
        void onError(int error);

        void onImported(LocalFont localFont);
    }

    /**
     * Cast by onFontListResult for the list and by onTaskResult for an error code.
     */
    public interface FontsListener {
        void onError(int error);

        void onFontsLoaded(List<LocalFont> fontList);
    }

    /**
     * onDescLoaded is also the failure path: onInvalidDescription calls it with null, so
     * implementations must check for null.
     */
    public interface ThemeDescListener {
        void onDescLoaded(ThemeDescription description);
    }

    public interface MixThemeSupportListener {
        void onModulesLoaded(List<MixThemeBean> modulesList);
    }

    /**
     * Receives the whole batch in one call and has no error method, so a batch failure cannot be
     * reported through this type.
     */
    public interface WallpaperImportResultListener {
        void onWallpapersImported(List<LocalWallpaper> wallpapers);
    }

    public interface WallpaperImportListener {
        void onError(int error);

        void onImported(LocalWallpaper file);
    }

    public interface DialImportListener {
        void onError(int error);

        void onImported(LocalDial dial);
    }

    public interface AodImportListener {
        void onError(int error);

        void onImported(LocalAod aod);
    }

    public interface ThemeImportListener {
        void onError(int error);

        void onImported(LocalTheme theme);
    }

    /**
     * Cast by onThemeListResult for the list and by onGetThemesError for an error code.
     */
    public interface ThemesListener {
        void onError(int error);

        void onThemesLoaded(List<LocalTheme> themeList);
    }

    public interface DialFilesListener {
        void onError(int error);

        void onDialFilesLoaded(List<LocalDial> dialList);
    }

    /**
     * Cast by onAodListResult for the list and by onAodFilesResult for an error code.
     */
    public interface AodFilesListener {
        void onError(int error);

        void onAodFilesLoaded(List<LocalAod> aodList);
    }

    /**
     * Every hook below has the same shape: log, then, if the cookie is non-null, cast it to one
     * listener type and forward the value. The cast is unchecked, so a listener of another type
     * posted as cookie would throw ClassCastException when its result arrives, and a null cookie
     * drops the result.
     */
    private class LocalFileHandler extends AsyncOperationHandler {

        LocalFileHandler(Looper looper) {
            super(looper);
        }

        @Override
        protected void onAodResult(int id, Object cookie, LocalAod aod) {
            ThemeLog.debug("LocalFileManager","onAodImportComplete import success");
            if (cookie != null) {
                AodImportListener importListener = (AodImportListener) cookie;
                importListener.onImported(aod);
            }
        }

        @Override
        protected void onDialResult(int id, Object cookie, LocalDial dial) {
            ThemeLog.debug("LocalFileManager","onDialImportComplete import success");
            if (cookie != null) {
                DialImportListener listener = (DialImportListener) cookie;
                listener.onImported(dial);
            }
        }

        @Override
        protected void onFontResult(int id, Object cookie, LocalFont font) {
            ThemeLog.debug("LocalFileManager", "onFontImportComplete import sucess");
            if (cookie != null) {
                FontImportListener listener = (FontImportListener) cookie;
                listener.onImported(font);
            }
        }

        /**
         * Unlike the other hooks, a null cookie here is logged instead of being ignored silently.
         */
        @Override
        protected void onThemeResult(int id, Object cookie, LocalTheme theme) {
            ThemeLog.debug("LocalFileManager","onThemeImportComplete import success");
            if (cookie != null) {
                ThemeImportListener listener = (ThemeImportListener) cookie;
                listener.onImported(theme);
            } else {
                ThemeLog.debug("LocalFileManager","onThemeImportComplete import success, IImportListener is null");
            }
        }

        @Override
        protected void onWallpaperResult(int id, Object cookie, LocalWallpaper wallpaper) {
            ThemeLog.debug("LocalFileManager","onWallpaperImportComplete");
            if (cookie != null) {
                WallpaperImportListener listener = (WallpaperImportListener) cookie;
                listener.onImported(wallpaper);
            }
        }

        @Override
        protected void onDescriptionResult(int id, Object cookie, ThemeDescription description) {
            ThemeLog.debug("LocalFileManager","onGetThemeDesXmlComplete");
            if (cookie != null) {
                ThemeDescListener listener = (ThemeDescListener) cookie;
                listener.onDescLoaded(description);
            }
        }

        /**
         * Delivers the ring path info to a UsingRingListener; onNoneResult is its failure
         * counterpart.
         */
        @Override
        protected void onOtherResult(int id, Object cookie, UsingRingPathInfo info) {
            ThemeLog.debug("LocalFileManager","onGetUsingThemeComplete");
            if (cookie != null) {
                UsingRingListener listener = (UsingRingListener) cookie;
                listener.onLoaded(info);
            }
        }

        /**
         * Carries theme import errors and expects a ThemeImportListener cookie.
         */
        @Override
        protected void onThemeImportError(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onThemeImportError errorCode: " + error);
            if (cookie != null) {
                ThemeImportListener listener = (ThemeImportListener) cookie;
                listener.onError(error);
            }
        }

        @Override
        protected void onDescriptionReady(int id, Object cookie, ThemeDescription descXml) {
            ThemeLog.debug("LocalFileManager", "onGetUsingMixThemeDescXML");
            if (cookie != null) {
                ThemeDescListener listener = (ThemeDescListener) cookie;
                listener.onDescLoaded(descXml);
            }
        }

        /**
         * The path value is passed on as the using-theme flag; onCompleteResult reports failure to
         * the same listener type.
         */
        @Override
        protected void onPathResult(int id, Object cookie, String path) {
            ThemeLog.debug("LocalFileManager","onGetUsingThemeFlagComplete flag: " + path);
            if (cookie != null) {
                UsingThemeListener listener = (UsingThemeListener) cookie;
                listener.onFlagLoaded(path);
            }
        }

        /**
         * Forwards font import error codes to a FontImportListener.
         */
        @Override
        protected void onStatusResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onFontImportError errorCode: " + error);
            if (cookie != null) {
                FontImportListener listener = (FontImportListener) cookie;
                listener.onError(error);
            }
        }

        @Override
        protected void onFontPathResult(int id, Object cookie, String path) {
            ThemeLog.debug("LocalFileManager","onGetUsingFontFlagComplete flag: " + path);
            if (cookie != null) {
                UsingFontListener listener = (UsingFontListener) cookie;
                listener.onFlagLoaded(path);
            }
        }

        @Override
        protected void onThemeListResult(int id, Object cookie, List<LocalTheme> themes) {
            ThemeLog.info("LocalFileManager","onGetThemesComplete");
            if (cookie != null) {
                ThemesListener listener = (ThemesListener) cookie;
                listener.onThemesLoaded(themes);
            }
        }

        @Override
        protected void onAodStatusResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onAodImportError errorCode: " + error);
            if (cookie != null) {
                AodImportListener listener = (AodImportListener) cookie;
                listener.onError(error);
            }
        }

        @Override
        protected void onFontListResult(int id, Object cookie, List<LocalFont> fonts) {
            ThemeLog.info("LocalFileManager","onGetFontsComplete");
            if (cookie != null) {
                FontsListener listener = (FontsListener) cookie;
                listener.onFontsLoaded(fonts);
            }
        }

        @Override
        protected void onDialStatusResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onDialImportError errorCode: " + error);
            if (cookie != null) {
                DialImportListener listener = (DialImportListener) cookie;
                listener.onError(error);
            }
        }

        @Override
        protected void onWallpaperListResult(int id, Object cookie, List<LocalWallpaper> wallpaper) {
            ThemeLog.info("LocalFileManager","onGetWallpapersComplete");
            if (cookie != null) {
                WallpapersListener listener = (WallpapersListener) cookie;
                listener.onWallpapersLoaded(wallpaper);
            }
        }

        /**
         * result is only logged; onSuccess is called for every value, with no check of result.
         */
        @Override
        protected void onProgressResult(int id, Object cookie, int result) {
            ThemeLog.info("LocalFileManager","onThemeApplyComplete result: " + result);
            if (cookie != null) {
                ApplyListener listener = (ApplyListener) cookie;
                listener.onSuccess();
            }
        }

        @Override
        protected void onWallpaperBatchResult(int id, Object cookie,
                                              List<LocalWallpaper> resultWallpaper) {
            ThemeLog.debug("LocalFileManager","onWallpaperImportComplete");
            if (cookie != null) {
                WallpaperImportResultListener resultListener = (WallpaperImportResultListener) cookie;
                resultListener.onWallpapersImported(resultWallpaper);
            }
        }

        @Override
        protected void onGetWallpapersError(int id, Object cookie) {
            ThemeLog.infoAlways("LocalFileManager","onGetWallpapersError");
            if (cookie != null) {
                WallpapersListener listener = (WallpapersListener) cookie;
                listener.onError();
            }
        }

        @Override
        protected void onApplyStatusResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onThemeApplyError errorCode: " + error);
            if (cookie != null) {
                ApplyListener listener = (ApplyListener) cookie;
                listener.onError(error);
            }
        }

        @Override
        protected void onModuleListResult(int id, Object cookie, List<MixThemeBean> beans) {
            if (cookie != null) {
                MixThemeSupportListener listener = (MixThemeSupportListener) cookie;
                listener.onModulesLoaded(beans);
            }
        }

        /**
         * Reports failure to a UsingThemeListener, whose onError carries no code.
         */
        @Override
        protected void onCompleteResult(int id, Object cookie) {
            ThemeLog.infoAlways("LocalFileManager","onGetUsingThemeFlagError");
            if (cookie != null) {
                UsingThemeListener listener = (UsingThemeListener) cookie;
                listener.onError();
            }
        }

        /**
         * The count is only logged; onSuccess is called whatever its value.
         */
        @Override
        protected void onDeleteCountResult(int id, Object cookie, int result) {
            ThemeLog.info("LocalFileManager","onThemeDeleteComplete   result: " + result);
            if (cookie != null) {
                DeleteListener listener = (DeleteListener) cookie;
                listener.onSuccess();
            }
        }

        @Override
        protected void onAodListResult(int id, Object cookie, List<LocalAod> aodList) {
            ThemeLog.debug("LocalFileManager","onGetAodFilesComplete");
            if (cookie != null) {
                AodFilesListener listener = (AodFilesListener) cookie;
                listener.onAodFilesLoaded(aodList);
            }
        }

        /**
         * Reports failure to a UsingFontListener, whose onError carries no code.
         */
        @Override
        protected void onRefreshResult(int id, Object cookie) {
            ThemeLog.infoAlways("LocalFileManager","onGetUsingFontFlagError");
            if (cookie != null) {
                UsingFontListener listener = (UsingFontListener) cookie;
                listener.onError();
            }
        }

        @Override
        protected void onDeleteError(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onThemeDeleteError errorCode: " + error);
            if (cookie != null) {
                DeleteListener listener = (DeleteListener) cookie;
                listener.onError(error);
            }
        }

        @Override
        protected void onDialListResult(int id, Object cookie, List<LocalDial> dialList) {
            ThemeLog.debug("LocalFileManager","onGetDialFilesComplete");
            if (cookie != null) {
                DialFilesListener listener = (DialFilesListener) cookie;
                listener.onDialFilesLoaded(dialList);
            }
        }

        /**
         * Reports failure to a UsingRingListener; onOtherResult is its success counterpart.
         */
        @Override
        protected void onNoneResult(int id, Object cookie) {
            ThemeLog.infoAlways("LocalFileManager","onGetUsingRingError");
            if (cookie != null) {
                UsingRingListener listener = (UsingRingListener) cookie;
                listener.onError();
            }
        }

        @Override
        protected void onGetThemesError(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onGetThemesError errorCode: " + error);
            if (cookie != null) {
                ThemesListener listener = (ThemesListener) cookie;
                listener.onError(error);
            }
        }

        /**
         * Turns a failed description load into onDescLoaded(null) instead of a separate error
         * call.
         */
        @Override
        protected void onInvalidDescription(int id, Object cookie) {
            ThemeLog.infoAlways("LocalFileManager","onGetThemeDesXmlError");
            if (cookie != null) {
                ThemeDescListener listener = (ThemeDescListener) cookie;
                listener.onDescLoaded(null);
            }
        }

        /**
         * Forwards error codes to a FontsListener, the font-list query listener.
         */
        @Override
        protected void onTaskResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onGetFontsError errorCode: " + error);
            if (cookie != null) {
                FontsListener listener = (FontsListener) cookie;
                listener.onError(error);
            }
        }

        /**
         * versionId is forwarded unchanged as the themeId argument of onThemeId.
         */
        @Override
        protected void onIndexResult(int id, Object cookie, int versionId) {
            ThemeLog.debug("LocalFileManager","onGetUsingThemeComplete themeId: " + versionId);
            if (cookie != null) {
                WebUsingListener listener = (WebUsingListener) cookie;
                listener.onThemeId(versionId);
            }
        }

        /**
         * Forwards error codes to a WebUsingListener for either web query.
         */
        @Override
        protected void onSyncResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onGetUsingThemeError errorCode: " + error);
            if (cookie != null) {
                WebUsingListener listener = (WebUsingListener) cookie;
                listener.onError(error);
            }
        }

        /**
         * Forwards error codes to a WallpaperImportListener; onWallpaperResult is its success
         * counterpart.
         */
        @Override
        protected void onSwitchResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onWallpaperImportError");
            if (cookie != null) {
                WallpaperImportListener listener = (WallpaperImportListener) cookie;
                listener.onError(error);
            }
        }

        /**
         * The log says import, but the cookie is cast to AodFilesListener, the list-query
         * listener, not to AodImportListener.
         */
        @Override
        protected void onAodFilesResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager", "onAodImportError errorCode: " + error);
            if (cookie != null) {
                AodFilesListener listener = (AodFilesListener) cookie;
                listener.onError(error);
            }
        }

        /**
         * The log says import, but the cookie is cast to DialFilesListener, the list listener used
         * by getDialFiles.
         */
        @Override
        protected void onDialFilesResult(int id, Object cookie, int error) {
            ThemeLog.infoAlways("LocalFileManager","onDialImportError errorCode: " + error);
            if (cookie != null) {
                DialFilesListener listener = (DialFilesListener) cookie;
                listener.onError(error);
            }
        }
    }
}
