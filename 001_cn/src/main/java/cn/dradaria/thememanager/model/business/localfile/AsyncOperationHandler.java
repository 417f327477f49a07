/*
 * Runs theme-manager file work on one background thread and delivers each outcome back on the
 * looper given to the constructor. That work covers listing themes, fonts, wallpapers, AOD and
 * dial items, importing packages, applying, trials, deletion and reading theme descriptions. Each
 * post method packs its inputs into a new OperationArgs and puts the caller's token in
 * Message.what and an event code in arg1, then sends it to the worker handler.
 * WorkerHandler.handleMessage switches on the event code, does the work, writes the outcome into
 * the same OperationArgs and replies to args.sender with the token and a result code in arg1. This
 * class's handleMessage then maps each result code to one of the empty protected hooks, which
 * subclasses override to receive results.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.dradaria.theme.apply.ThemeTrialInfo;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.file.aod.AodImporter;
import cn.dradaria.thememanager.model.business.file.dial.DialImporter;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.AodExtraInfoBean;
import cn.dradaria.thememanager.model.data.ResBaseInfoBean;
import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.MixThemeBean;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeDescriptionXmlManager;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Results reach subclasses only through the empty hook methods, which run on the looper passed to
 * the constructor; messages arriving here must carry an OperationArgs in obj and a worker result
 * code in arg1, as sendReply builds them.
 */
public abstract class AsyncOperationHandler extends Handler {
    /**
     * Static and created lazily under the class lock, so every instance shares one worker thread;
     * requests from all instances therefore run one at a time, in the order they were sent.
     */
    private static Looper workerLooper;
    /**
     * Per-instance handler on the shared worker looper; every post method sends through it, and
     * createWorkerHandler decides its class.
     */
    private Handler workerHandler;

    /**
     * Holds one request's inputs and outputs. The worker writes its result into the same object
     * and sends it back, so one instance passes from the posting thread to the worker and then to
     * this handler's looper; each post method creates a fresh one.
     */
    protected static final class OperationArgs {
        /**
         * Handler that receives the reply; every post method sets it to the posting instance.
         */
        public Handler sender;
        /**
         * Filled by events 10 and 16; event 16 keeps any themes already here and appends to them.
         */
        public List<LocalTheme> themeList;
        /**
         * Themes handed to ThemeDeleter by event 7.
         */
        public List<LocalTheme> deleteList;
        /**
         * Input to event 50, which turns these themes into moduleList.
         */
        public List<LocalTheme> mixThemes;
        public List<LocalFont> fontList;
        public List<LocalWallpaper> wallpaperList;
        public List<MixThemeBean> moduleList;
        public List<LocalAod> aodList;
        public List<LocalDial> dialList;
        /**
         * File paths for the batch wallpaper import (event 42), or the paths handed to
         * setLocalThemeUniqueFlags (event 26).
         */
        public List<String> paths;
        /**
         * Import descriptor checked against the class each import event expects; a mismatch ends
         * the event without a reply. For the wallpaper import, an Integer here selects the index.
         */
        public Object target;
        /**
         * Selector read by event 13, which passes it to CurrentUsingResolver, and by event 27,
         * where 1 means parseFonts and any other value means default plus predefined fonts.
         */
        public int mode;
        /**
         * Caller's cookie, handed back as the cookie argument of every hook. Events 4 and 24 also
         * cast it to LocalFileManager.ApplyListener, so for apply and trial requests it must be
         * that type.
         */
        public Object request;
        /**
         * Single outcome slot written by the worker. Depending on the event it holds an Integer
         * status, a String path, a UsingRingPathInfo, an imported item or a ThemeDescription, and
         * the outer switch casts it to the type that goes with the reply code.
         */
        public Object result;
        public Context context;
        public ResSortableBean themeData;
        public String path;
        /**
         * Forwarded to the importers of events 1, 30, 52 and 58; the single wallpaper import does
         * not read it.
         */
        public boolean overwrite;
        /**
         * Set only by postThemeTrial and read only by events 23 and 24.
         */
        public ThemeTrialInfo trialInfo;
    }

    /**
     * Runs on the shared worker looper; each message is handled to the end before the next starts,
     * so operations never overlap.
     */
    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Obtains the reply from the sender so it is delivered on the sender's looper. It keeps
         * the caller's token as what and puts the result code in arg1, which the outer
         * handleMessage switches on.
         */
        private void sendReply(OperationArgs args, int token, int cookie) {
            Message reply = args.sender.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = cookie;
            ThemeLog.debug("AsyncOperationHandler", "sendToMessage   msg.arg1=" + cookie + ", reply.what=" + reply.what);
            reply.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            OperationArgs args = (OperationArgs) msg.obj;
            // The caller's token is passed back unchanged so callers can tell several pending
            // requests apart.
            int token = msg.what;
            int event = msg.arg1;
            // Only the import events assign this; it stays null for the rest.
            PowerManager.WakeLock mWakeLock = null;
            // Event codes without a case here are ignored and get no reply.
            switch (event) {
                case 10:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_THEMES_START");
                    ThemePackageParser installParser = new ThemePackageParser();
                    // A non-null list, even an empty one, replies 11. A null list replies 12, and
                    // because result is unset the outer handler reports status 12 to
                    // onGetThemesError.
                    args.themeList = installParser.parseAllThemes();

                    if (null != args.themeList) {
                        sendReply(args, token, 11);
                    } else {
                        sendReply(args, token, 12);
                    }
                    break;
                case 16:
                    ThemePackageParser systemParser = new ThemePackageParser();
                    // Any themes already present stay first, then default themes and predefined
                    // themes are appended; null or empty parser lists add nothing.
                    if (null == args.themeList) {
                        args.themeList = new ArrayList<LocalTheme>();
                    }
                    List<LocalTheme> defaultThemes = systemParser.parseDefaultThemes();
                    if (null != defaultThemes && defaultThemes.size() > 0) {
                        args.themeList.addAll(defaultThemes);
                    }
                    List<LocalTheme> preDefineThemes = systemParser.parsePredefinedThemes();
                    if (null != preDefineThemes && preDefineThemes.size() > 0) {
                        args.themeList.addAll(preDefineThemes);
                    }
                    // args.themeList was made non-null above, so this event replies 11.
                    if (null != args.themeList) {
                        sendReply(args, token, 11);
                    } else {
                        sendReply(args, token, 12);
                    }
                    break;
                case 13:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_USING_RESOURCE_ID_START");

                    // args.mode selects what CurrentUsingResolver looks up. An id of -1 replies
                    // 15; any other id replies 14. For example, an id of 3 reaches onIndexResult
                    // as 3.
                    CurrentUsingResolver resourceParser = new CurrentUsingResolver(args.mode);
                    args.result = resourceParser.getUsingId();
                    sendReply(args, token, -1 != (Integer) args.result ? 14 : 15);
                    break;
                case 17:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_USING_RING_PATH_START");

                    // A null UsingRingPathInfo replies 19, which reaches onNoneResult; otherwise
                    // reply 18 hands the object to onOtherResult.
                    CurrentRingtoneResolver ringParser = new CurrentRingtoneResolver();
                    args.result = ringParser.getUsingRingPaths();
                    sendReply(args, token, null != args.result ? 18 : 19);
                    break;
                case 20:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_USING_THEME_FLAG_START");

                    LocalCurrentTheme pathParser = new LocalCurrentTheme();
                    args.result = pathParser.getLocalUsingTheme();
                    // A null or empty path replies 22 (onCompleteResult); a non-empty path replies
                    // 21 (onPathResult).
                    sendReply(args, token, !TextUtils.isEmpty((String) args.result) ? 21 : 22);
                    break;
                case 27:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_FONTS_START");
                    FontPackageParser fontParser = new FontPackageParser();
                    // Cleared first so that either branch starts without a leftover list. With
                    // mode 1 the list from parseFonts is used as is, and a null there replies 29.
                    // With any other mode a new list is built, so the reply is 28.
                    args.fontList = null;
                    if (1 == args.mode) {
                        args.fontList = fontParser.parseFonts();
                    } else {
                        if (null == args.fontList) {
                            args.fontList = new ArrayList<LocalFont>();
                        }
                        List<LocalFont> systemFonts = fontParser.parseDefaultFonts();
                        if (null != systemFonts && systemFonts.size() > 0) {
                            args.fontList.addAll(systemFonts);
                        }
                        List<LocalFont> preDefineFonts = fontParser.parsePredefinedFonts();
                        if (null != preDefineFonts && preDefineFonts.size() > 0) {
                            args.fontList.addAll(preDefineFonts);
                        }
                    }
                    sendReply(args, token, null != args.fontList ? 28 : 29);
                    break;
                case 33:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_USING_FONT_FLAG_START");

                    LocalCurrentUsingFontParser currentUsingFontParser = new LocalCurrentUsingFontParser();
                    args.result = currentUsingFontParser.getCurrentFont();
                    // Same empty-string test as event 20: a non-empty font path replies 34
                    // (onFontPathResult), otherwise 35 (onRefreshResult).
                    sendReply(args, token, !TextUtils.isEmpty((String) args.result) ? 34 : 35);
                    break;
                case 36:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_WALLPAPERS_START");

                    LocalWallpaperParser wallpaperParser = new LocalWallpaperParser();
                    args.wallpaperList = wallpaperParser.getLocalWallPapers();
                    // Only a null list counts as failure (38); an empty list still replies 37.
                    sendReply(args, token, null != args.wallpaperList ? 37 : 38);
                    break;
                case 1:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_IMPORTING");
                    // A null target reaches the break with no reply. A target of another class
                    // returns before any wake lock is taken, also with no reply.
                    if (null != args.target) {
                        if (!(args.target instanceof ThemeExtraInfoBean)) {
                            return;
                        }
                        // The lock is held across the import and released after the switch.
                        mWakeLock = CommonUtil.acquireWakeLock("import theme", 180000L);
                        ThemeExtraInfoBean info = (ThemeExtraInfoBean) args.target;

                        ThemeImporter importer = new ThemeImporter();
                        if(1 == info.getPayTheme()){
                            args.result = importer.importTheme(args.path, info, args.overwrite);
                        }else{
                            args.result = importer.importTheme(args.path, info, args.overwrite);
                        }
                        ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_IMPORTING" + "   args.result: " + args.result);
                        // Starts at success code 2. An Integer result switches it to 3, while a
                        // LocalTheme or any other result, null included, keeps 2. That means
                        // onThemeResult can receive null.
                        int arg = 2;
                        if (args.result instanceof LocalTheme) {
                            ThemeLog.debug("AsyncOperationHandler", "WorkerHandler EVENT_ARG_IMPORTING complete");
                        } else if (args.result instanceof Integer) {
                            ThemeLog.infoAlways("AsyncOperationHandler", "WorkerHandler EVENT_ARG_IMPORTING error");
                            arg = 3;
                        }
                        sendReply(args, token, arg);
                    }
                    break;
                case 4:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler EVENT_ARG_APPLY_START");

                    StorageUtil applyer = StorageUtil.getInstance(args.context);
                    args.result = applyer.applyItem(args.themeData, (LocalFileManager.ApplyListener) args.request);
                    // A status of 1 replies 5, which onProgressResult receives as 1. Any other
                    // status replies 6 and reaches onApplyStatusResult.
                    sendReply(args, token, 1 == (Integer) args.result ? 5 : 6);
                    break;
                case 7:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_DELETE_START");
                    ThemeDeleter deleter = new ThemeDeleter();
                    args.result = deleter.deleteThemes(args.deleteList);
                    // A result of 1 replies 8, reaching onDeleteCountResult with 1. Any other
                    // value replies 9 and goes to onDeleteError.
                    sendReply(args, token, 1 == (Integer) args.result ? 8 : 9);
                    break;
                case 30:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_FONT_IMPOR_START");
                    // Same shape as the theme import: a null target or a target that is not a
                    // FileDownloadInfo gets no reply.
                    if (null != args.target) {
                        if (!(args.target instanceof FileDownloadInfo)) {
                            return;
                        }
                        mWakeLock = CommonUtil.acquireWakeLock("import font", 180000L);
                        FileDownloadInfo info = (FileDownloadInfo) args.target;

                        FontImporter importer = new FontImporter();
                        args.result = importer.importFont(args.path, info, args.overwrite);
                        ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_FONT_IMPOR_START" + "   args.result: " + args.result);
                        // Success code 31 holds unless the importer returns an Integer, which
                        // switches the reply to 32; onStatusResult then receives that Integer.
                        int arg = 31;
                        if (args.result instanceof LocalFont) {
                            ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_FONT_IMPORT_COMPLETE complete");
                        } else if (args.result instanceof Integer) {
                            ThemeLog.infoAlways("AsyncOperationHandler", "WorkerHandler EVENT_ARG_FONT_IMPORT_ERROR");
                            arg = 32;
                        }
                        sendReply(args, token, arg);
                    }
                    break;
                case 39: {
                    mWakeLock = CommonUtil.acquireWakeLock("import wallpaper", 180000L);
                    WallpaperImporter wallpaperImporter = new WallpaperImporter();
                    // Defaults to 0, and only an Integer target replaces it. For example, target
                    // Integer 2 gives index 2, while a String "2" fails the instanceof test and
                    // leaves 0.
                    int index = 0;
                    if (args.target instanceof Integer) {
                        try {
                            index = Integer.valueOf(args.target.toString());
                        } catch(NumberFormatException nf) {
                            nf.printStackTrace();
                        }
                    }
                    args.result = wallpaperImporter.importWallpaper(args.path, index);
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler EVENT_ARG_FONT_IMPOR_START" + "   args.result: " + args.result);
                    // Reply 40 covers a LocalWallpaper and any other non-Integer result. An
                    // Integer gives 41 and reaches onSwitchResult.
                    int arg = 40;
                    if (args.result instanceof LocalWallpaper) {
                        ThemeLog.debug("AsyncOperationHandler", "WorkerHandler EVENT_ARG_WALLPAPER_IMPORT_COMPLETE complete");
                    } else if (args.result instanceof Integer) {
                        ThemeLog.infoAlways("AsyncOperationHandler", "WorkerHandler EVENT_ARG_WALLPAPER_IMPORT_ERROR");
                        arg = 41;
                    }
                    sendReply(args, token, arg);
                    break;
                }
                case 42:
                    mWakeLock = CommonUtil.acquireWakeLock("import wallpaper", 180000L);
                    WallpaperImporter batchImporter = new WallpaperImporter();
                    // Always replies 43 with whatever importWallpapers returned, so
                    // onWallpaperBatchResult can judge the outcome only from that list.
                    args.wallpaperList = batchImporter.importWallpapers(args.paths);
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler EVENT_ARG_WALLPAPERS_IMPORT_COMPLETE complete");
                    sendReply(args, token, 43);
                    break;
                case 44: {
                    // Only a description that passes checkDescValid is returned, through reply 45
                    // and onDescriptionResult. An invalid one replies 46 and reaches
                    // onInvalidDescription without it.
                    ThemeDescription description = new ThemeDescription(args.path);
                    if (description.checkDescValid()) {
                        args.result = description;
                        sendReply(args, token, 45);
                    } else {
                        sendReply(args, token, 46);
                    }
                    break;
                }
                case 23:
                    ThemeLog.debug("AsyncOperationHandler", "handler EVENT_ARG_THEME_TRIAL_START");
                    StorageUtil thinApplier = StorageUtil.getInstance(args.context);
                    // Sends code 13 to notifyTrial with no listener, and no reply follows.
                    thinApplier.notifyTrial(13, args.trialInfo, null);
                    break;
                case 24:
                    StorageUtil thinApply = StorageUtil.getInstance(args.context);
                    // Sends code 14 with the listener taken from args.request. The returned status
                    // always comes back as reply 25, where 1 goes to onProgressResult and any
                    // other value goes to onApplyStatusResult.
                    args.result = thinApply.notifyTrial(14, args.trialInfo, (LocalFileManager.ApplyListener) args.request);
                    sendReply(args, token, 25);
                    break;
                case 26:
                    StorageUtil iconApply = StorageUtil.getInstance(args.context);
                    // This batch update sends no reply.
                    iconApply.setLocalThemeUniqueFlags(args.paths);
                    break;
                case 47:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_USING_MIX_THEME_DESCRIPTION_XML_START");
                    // A description.xml in the mix-using directory takes priority; without it, the
                    // source depends on whether a trial is running.
                    String mixdescPath = FileManagerHelper.getThemeMixUsingPath() + File.separator + "description.xml";
                    ThemeDescription mixDescription = null;
                    File usingMixFile = new File(mixdescPath);
                    if (usingMixFile.exists()) {
                        mixDescription = new ThemeDescription(mixdescPath);
                        // If the description's theme generation differs from CommonUtil's current
                        // one, module defaults are reset before default theme names are filled in.
                        if (CommonUtil.getThemeGeneration() != Integer.valueOf(mixDescription.getThemeGeneration())) {
                            ThemeDescriptionXmlManager.getInstance().resetModuleDefaults(mixDescription);
                        }
                        ThemeDescriptionXmlManager.getInstance().fillDefaultThemeNames(mixDescription);
                        ThemeLog.debug("AsyncOperationHandler", "mixing, use mixing theme info");
                    } else {
                        // With no mix file, a running trial uses the default mix description and
                        // otherwise the description of the theme in use.
                        if(TrialManager.isOnTrial()){
                            ThemeLog.debug("AsyncOperationHandler", "trialing, use default theme info");
                            mixDescription = ThemeDescriptionXmlManager.getInstance().getDefaultMixThemeDescription();
                        }else{
                            ThemeLog.debug("AsyncOperationHandler", "applying, use using theme info");
                            mixDescription = ThemeDescriptionXmlManager.getInstance().loadUsingThemeDescription();
                        }
                    }
                    args.result = mixDescription;
                    // An invalid description is dropped: result becomes null and the reply is 49.
                    // Replies 48 and 49 both reach onDescriptionReady, so for 49 that hook
                    // receives null.
                    int reply = 48;
                    if (!mixDescription.checkDescValid()) {
                        reply = 49;
                        args.result = null;
                    }
                    sendReply(args, token,reply);
                    break;
                case 50:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_QUERY_MIX_THEME_SUPPORT_MODULE_START");

                    MixThemeParser mixThemeParser = new MixThemeParser(args.mixThemes);
                    // Always replies 51, with whatever list parseThemes returned.
                    args.moduleList = mixThemeParser.parseThemes();
                    sendReply(args, token, 51);
                    break;
                    
                case 55:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_AOD_FILES_START");
                    AodPackageParser aodParser = new AodPackageParser();
                    args.aodList = aodParser.getAllAodItems();
                    // A null list replies 57; since result is unset, onAodFilesResult receives 57
                    // as its value. A non-null list replies 56.
                    sendReply(args, token, null != args.aodList ? 56 : 57);
                    break;
                case 52:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_AOD_IMPORT_START");
                    // AOD import follows the theme import: a wrong or null target gives no reply,
                    // an Integer result replies 54, and anything else replies 53.
                    if (null != args.target) {
                        if (!(args.target instanceof ResBaseInfoBean)) {
                            return;
                        }
                        mWakeLock = CommonUtil.acquireWakeLock("import aod" , 180000L);
                        ResBaseInfoBean info = (ResBaseInfoBean) args.target;

                        AodImporter aodImporter = new AodImporter();
                        args.result = aodImporter.importResource(args.path, info, args.overwrite);
                        ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_AOD_IMPORT_START   args.result: " + args.result);
                        int arg = 53;
                        if (args.result instanceof LocalAod) {
                            ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_AOD_IMPORT_START complete");
                        } else if (args.result instanceof Integer) {
                            ThemeLog.infoAlways("AsyncOperationHandler", "WorkerHandler EVENT_ARG_AOD_IMPORT_START error");
                            arg = 54;
                        }
                        sendReply(args, token, arg);
                    }
                    break;
                    
                case 61:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_GET_DIAL_FILES_START");
                    DialPackageParser dialParser = new DialPackageParser();
                    args.dialList = dialParser.getDialList();
                    // A null list replies 63, where onDialFilesResult receives 63; otherwise reply
                    // 62 delivers the list.
                    sendReply(args, token, null != args.dialList ? 62 : 63);
                    break;
                case 58:
                    ThemeLog.debug("AsyncOperationHandler", "WorkerHandler  EVENT_ARG_DIAL_IMPORT_START");
                    // Dial import expects an AodExtraInfoBean target; an Integer result replies
                    // 60, and anything else replies 59.
                    if (null != args.target) {
                        if (!(args.target instanceof AodExtraInfoBean)) {
                            return;
                        }
                        mWakeLock = CommonUtil.acquireWakeLock("import dial" , 180000L);
                        AodExtraInfoBean info = (AodExtraInfoBean) args.target;

                        DialImporter dialImporter = new DialImporter();
                        args.result = dialImporter.importResource(args.path, info, args.overwrite);
                        ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_DIAL_IMPORT_START   args.result: " + args.result);
                        int arg = 59;
                        if (args.result instanceof LocalDial) {
                            ThemeLog.debug("AsyncOperationHandler", "WorkerHandler   EVENT_ARG_DIAL_IMPORT_START complete");
                        } else if (args.result instanceof Integer) {
                            ThemeLog.infoAlways("AsyncOperationHandler", "WorkerHandler EVENT_ARG_DIAL_IMPORT_START error");
                            arg = 60;
                        }
                        sendReply(args, token, arg);
                    }
                    break;
            }

            // only the import cases hold a wake lock
            if(null != mWakeLock){
                // The early returns for a wrong target class happen before a lock is acquired, so
                // they need no release here.
                mWakeLock.release();
            }
        }
    }

    /**
     * The looper passed here is where handleMessage and every hook run. The first instance starts
     * the worker thread, and later instances reuse its looper.
     */
    public AsyncOperationHandler(Looper looper) {
        super(looper);
        // Holding the class lock makes the null check and thread start a single step, so instances
        // built at the same moment on different threads still start just one worker.
        synchronized (AsyncOperationHandler.class) {
            if (workerLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncOperationWorker");
                thread.start();
                workerLooper = thread.getLooper();
            }
        }
        // Called from the constructor, so an override of createWorkerHandler runs before the
        // subclass's field initialisers and constructor body.
        workerHandler = createWorkerHandler(workerLooper);
    }

    /**
     * Override point for the worker; the returned handler receives every request this instance
     * posts.
     */
    protected Handler createWorkerHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Hooks from here on do nothing by default. Each gets the caller's token, the cookie from
     * args.request and the value tied to its reply code. This one is called for reply 28.
     */
    protected void onFontListResult(int token, Object cookie, List<LocalFont> fontList) {

    }

    protected void onThemeListResult(int token, Object cookie, List<LocalTheme> themeList) {

    }

    protected void onWallpaperListResult(int token, Object cookie, List<LocalWallpaper> wallpaperList) {

    }

    protected void onModuleListResult(int token, Object cookie, List<MixThemeBean> moduleList) {

    }

    /**
     * Called for reply 12; status is the reply code 12 when the worker set no result.
     */
    protected void onGetThemesError(int token, Object cookie, int status) {

    }

    protected void onGetWallpapersError(int token, Object cookie) {

    }

    /**
     * Called for reply 14 with the id from CurrentUsingResolver, which is never -1 here.
     */
    protected void onIndexResult(int token, Object cookie, int index) {

    }

    /**
     * Called for reply 19, when no ring path info was found.
     */
    protected void onNoneResult(int token, Object cookie) {

    }

    protected void onPathResult(int token, Object cookie, String path) {

    }

    protected void onFontPathResult(int token, Object cookie, String path) {

    }

    /**
     * Called for reply 18 with the UsingRingPathInfo from CurrentRingtoneResolver.
     */
    protected void onOtherResult(int token, Object cookie, UsingRingPathInfo info) {

    }

    /**
     * Called for reply 2; theme may be null if the importer returned neither a LocalTheme nor an
     * Integer.
     */
    protected void onThemeResult(int token, Object cookie, LocalTheme theme) {

    }

    protected void onThemeImportError(int token, Object cookie, int status) {

    }

    protected void onFontResult(int token, Object cookie, LocalFont font) {

    }

    protected void onDescriptionResult(int token, Object cookie, ThemeDescription des) {

    }

    protected void onWallpaperResult(int token, Object cookie, LocalWallpaper wallpaper) {

    }

    protected void onWallpaperBatchResult(int token, Object cookie, List<LocalWallpaper> wallpaperList) {

    }

    /**
     * Called for reply 32 with the Integer the font importer returned.
     */
    protected void onStatusResult(int token, Object cookie, int status) {

    }

    /**
     * Called for reply 29; with no result set, status is 29.
     */
    protected void onTaskResult(int token, Object cookie, int status) {

    }

    /**
     * Reached from reply 5 and from reply 25 when the status is 1, so the value here is 1.
     */
    protected void onProgressResult(int token, Object cookie, int progress) {

    }

    /**
     * Reached only through reply 15, which follows an id of -1, so result here is -1.
     */
    protected void onSyncResult(int token, Object cookie, int result) {

    }

    /**
     * Reached for replies 48 and 49; des is null for 49.
     */
    protected void onDescriptionReady(int token, Object cookie, ThemeDescription des) {

    }

    /**
     * Called for reply 46, when the description at the requested path was invalid.
     */
    protected void onInvalidDescription(int token, Object cookie) {

    }

    protected void onCompleteResult(int token, Object cookie) {

    }

    /**
     * Reached from reply 6 and from reply 25 when the status differs from 1.
     */
    protected void onApplyStatusResult(int token, Object cookie, int status) {

    }

    /**
     * Reply 8 follows only a delete result of 1, so count is 1 here.
     */
    protected void onDeleteCountResult(int token, Object cookie, int count) {

    }

    /**
     * Called for reply 9 with the value deleteThemes returned.
     */
    protected void onDeleteError(int token, Object cookie, int status) {

    }

    /**
     * Called for reply 41 with the Integer the wallpaper importer returned.
     */
    protected void onSwitchResult(int token, Object cookie, int fontIndex) {

    }

    protected void onAodListResult(int token, Object cookie, List<LocalAod> aodList) {

    }

    protected void onAodResult(int token, Object cookie, LocalAod tag) {

    }

    /**
     * Called for reply 57; with no result set, the value is 57.
     */
    protected void onAodFilesResult(int token, Object cookie, int result) {

    }

    protected void onAodStatusResult(int token, Object cookie, int status) {

    }

    protected void onDialListResult(int token, Object cookie, List<LocalDial> dialList) {

    }

    protected void onDialResult(int token, Object cookie, LocalDial tag) {

    }

    /**
     * Called for reply 63; with no result set, the value is 63.
     */
    protected void onDialFilesResult(int token, Object cookie, int result) {

    }

    protected void onDialStatusResult(int token, Object cookie, int status) {

    }

    /**
     * Called for reply 35, when the current font path was null or empty.
     */
    protected void onRefreshResult(int token, Object cookie) {

    }

    @Override
    public void handleMessage(Message msg) {
        OperationArgs mArgs = (OperationArgs) msg.obj;
        ThemeLog.debug("AsyncOperationHandler", "AsyncQueryHandler.handleMessage: msg.what=" + msg.what + ", msg.arg1=" + msg.arg1);

        // what is the token the caller supplied to the post method; it becomes each hook's first
        // argument.
        int event = msg.what;
        switch (msg.arg1) {
            case 11:
                onThemeListResult(event, mArgs.request, mArgs.themeList);
                break;
            case 12:
                // When the worker left result null, the reply code stands in as the status, so a
                // failed theme parse reports 12.
                onGetThemesError(event, mArgs.request, null != mArgs.result ? (Integer) mArgs.result : msg.arg1);
                break;
            case 14:
                onIndexResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 15:
                onSyncResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 18:
                onOtherResult(event, mArgs.request, (UsingRingPathInfo) mArgs.result);
                break;
            case 19:
                onNoneResult(event, mArgs.request);
                break;
            case 21:
                onPathResult(event, mArgs.request, (String) mArgs.result);
                break;
            case 22:
                onCompleteResult(event, mArgs.request);
                break;
            case 28:
                onFontListResult(event, mArgs.request, mArgs.fontList);
                break;
            case 34:
                onFontPathResult(event, mArgs.request, (String)mArgs.result);
                break;
            case 35:
                onRefreshResult(event, mArgs.request);
                break;
            case 37:
                onWallpaperListResult(event, mArgs.request, mArgs.wallpaperList);
                break;
            case 38:
                onGetWallpapersError(event, mArgs.request);
                break;
            case 2:
                onThemeResult(event, mArgs.request, (LocalTheme) mArgs.result);
                break;
            case 3:
                onThemeImportError(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 5:
                onProgressResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 25:
                // thin apply: 1 is reported as progress, anything else as apply status
                int result = (Integer) mArgs.result;
                if (1 == result) {
                    onProgressResult(event, mArgs.request, result);
                } else {
                    onApplyStatusResult(event, mArgs.request, result);
                }
                break;
            case 6:
                onApplyStatusResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 8:
                onDeleteCountResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 9:
                onDeleteError(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 31:
                onFontResult(event, mArgs.request, (LocalFont) mArgs.result);
                break;
            case 32:
                onStatusResult(event, mArgs.request, (Integer)mArgs.result);
                break;
            case 40:
                onWallpaperResult(event, mArgs.request, (LocalWallpaper) mArgs.result);
                break;
            case 41:
                onSwitchResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 29:
                // Same fallback: with result unset, onTaskResult receives 29.
                onTaskResult(event, mArgs.request, null != mArgs.result ? (Integer) mArgs.result : msg.arg1);
                break;
            case 43:
                onWallpaperBatchResult(event, mArgs.request, mArgs.wallpaperList);
                break;
            case 45:
                onDescriptionResult(event, mArgs.request, (ThemeDescription) mArgs.result);
                break;
            case 46:
                onInvalidDescription(event, mArgs.request);
                break;
            case 48:
            case 49:
                onDescriptionReady(event, mArgs.request, (ThemeDescription) mArgs.result);
                break;
            case 51:
                onModuleListResult(event, mArgs.request, mArgs.moduleList);
                break;
            case 53:
                onAodResult(event, mArgs.request, (LocalAod) mArgs.result);
                break;
            case 54:
                onAodStatusResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 56:
                onAodListResult(event, mArgs.request, mArgs.aodList);
                break;
            case 57:
                // Same fallback: with result unset, onAodFilesResult receives 57.
                onAodFilesResult(event, mArgs.request, null != mArgs.result ? (Integer) mArgs.result : msg.arg1);
                break;
            case 59:
                onDialResult(event, mArgs.request, (LocalDial) mArgs.result);
                break;
            case 60:
                onDialStatusResult(event, mArgs.request, (Integer) mArgs.result);
                break;
            case 62:
                onDialListResult(event, mArgs.request, mArgs.dialList);
                break;
            case 63:
                // Same fallback: with result unset, onDialFilesResult receives 63.
                onDialFilesResult(event, mArgs.request, null != mArgs.result ? (Integer) mArgs.result : msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * Posts event 13. index goes into args.mode and selects what CurrentUsingResolver looks up;
     * the answer arrives through onIndexResult, or through onSyncResult when the id is -1.
     */
    public void postRequestWithIndex(int op, Object arg, int index) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 13;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        args.mode = index;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 20; the using-theme path arrives through onPathResult, or onCompleteResult when
     * it is empty.
     */
    public void postGetUsingThemeFlag(int op, Object arg) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 20;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 33; the current font path arrives through onFontPathResult, or onRefreshResult
     * when it is empty.
     */
    public void postGetUsingFontFlag(int op, Object arg) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 33;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 17; ring paths arrive through onOtherResult, or onNoneResult when none were
     * found.
     */
    public void postGetUsingRingPath(int op, Object arg) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 17;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 36; the list arrives through onWallpaperListResult, or onGetWallpapersError when
     * it is null.
     */
    public void postGetWallpapers(int op, Object arg) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 36;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    // type: 1 theme, 2 font, 3 wallpaper, 4 aod, 5 dial
    public void postImport(int op, Object arg, String path, Object target, boolean overwrite, int type) {
        // Type maps to the worker event: 1 to 1, 2 to 30, 3 to 39, 4 to 52 and 5 to 58. Any other
        // type leaves arg1 at 0, which the worker has no case for, so nothing is done and nothing
        // is replied.
        Message msg = workerHandler.obtainMessage(op);
        if (1 == type) {
            msg.arg1 = 1;
        } else if (2 == type) {
            msg.arg1 = 30;
        } else if (3 == type) {
            msg.arg1 = 39;
        } else if (4 == type) {
            msg.arg1 = 52;
        } else if (5 == type) {
            msg.arg1 = 58;
        }

        // target must be the class the chosen import expects (ThemeExtraInfoBean,
        // FileDownloadInfo, ResBaseInfoBean or AodExtraInfoBean) or the worker ends without
        // replying. For type 3, an Integer target picks the wallpaper index.
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.path = path;
        args.request = arg;
        args.target = target;
        args.overwrite = overwrite;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 42; each path is handed to importWallpapers and the resulting list arrives
     * through onWallpaperBatchResult.
     */
    public void postWallpaperImport(int op, Object arg, List<String> paths) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 42;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.paths = paths;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 4. arg is the cookie and is also cast to LocalFileManager.ApplyListener on the
     * worker, so it must be of that type; the outcome arrives through onProgressResult or
     * onApplyStatusResult.
     */
    public final void postApplyTheme(int op, Object arg, ResSortableBean item, Context context) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 4;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        args.themeData = item;
        args.context = context;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Type 13 becomes event 23, which starts the trial with no listener and no reply. Any other
     * type becomes event 24, which replies 25. The application context is used, so no caller
     * context is held.
     */
    public final void postThemeTrial(int op, int type, ThemeTrialInfo info, LocalFileManager.ApplyListener arg) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 13 == type ? 23 : 24;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.trialInfo = info;
        args.context = ThemeApplication.getApplication();
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 26, which hands pathList to setLocalThemeUniqueFlags; no reply and no cookie are
     * involved.
     */
    public final void postBatchUpdate(int token, List<String> pathList, Context context) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = 26;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.paths = pathList;
        args.context = context;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 44; the description at path arrives through onDescriptionResult, or
     * onInvalidDescription if it is invalid.
     */
    public void postGenerateDescriptionFromPath(int token, Object arg, String path) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = 44;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        args.path = path;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 47; the chosen mix description arrives through onDescriptionReady, as null when
     * it is invalid.
     */
    public void postGetMixDescription(int token, Object arg) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = 47;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 50; the modules parsed from localThemeList arrive through onModuleListResult.
     */
    public void postMixSupportQuery(int token, Object arg, List<LocalTheme> localThemeList) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = 50;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        args.mixThemes = localThemeList;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }

    /**
     * Posts event 61; the dial list arrives through onDialListResult, or onDialFilesResult when it
     * is null.
     */
    public void postDialRequest(int op, Object arg) {
        Message msg = workerHandler.obtainMessage(op);
        msg.arg1 = 61;
        OperationArgs args = new OperationArgs();
        args.sender = this;
        args.request = arg;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }
}
