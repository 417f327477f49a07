package cn.dradaria.fitapp.update.process;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.dradaria.fitapp.update.ObserverInfo;
import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.selfresearch.SelfResearchUpdateProcess;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;

/**
 * Entry to the firmware check: holds the one update process and hands the screens' requests
 * (initialize, search for a new package) to UpdateRequestHandler's worker thread. The results
 * reach the observers registered through PersistData.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /** The downloaded package, in the package directory of VdmcUtil.getPackagePath. */
    public static String sPackageFilePath;
    /** The download-resume record and the upload state file, in the app's files dir. */
    public static String sDlresume;
    public static String sUpFileStr;

    private static UpdateManager instance;
    private static Context sContext;
    private static boolean initialized = false;

    private UpdateManager() {
    }

    /**
     * The type and run mode are taken on the first call after cleanup; later calls return the
     * same manager.
     */
    public static synchronized UpdateManager getInstance(Context context,
            IUpdateProcess.ProcessType type, IUpdateProcess.ProcessRunMode mode) {
        if (instance == null) {
            sContext = context.getApplicationContext();
            sPackageFilePath = VdmcUtil.getPackagePath(sContext) + "update.zip";
            sDlresume = sContext.getFilesDir().getAbsolutePath() + File.separator + "dlresume";
            sUpFileStr = sContext.getFilesDir().getAbsolutePath() + File.separator + "upfile";
            ProcessInfo.setProcessType(type);
            ProcessInfo.setProcessRunMode(mode);
            instance = new UpdateManager();
        }
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Creates the process of the current type; the worker thread of UpdateRequestHandler runs
     * it and reports to obs.
     */
    public static synchronized void init(PersistData.UpdateObserver obs) {
        if (ProcessInfo.getProcess() == null
                && ProcessInfo.getProcessType() == IUpdateProcess.ProcessType.SELF_RESEARCH) {
            ProcessInfo.setProcess(new SelfResearchUpdateProcess(sContext));
            ProcessInfo.getProcess().initSyncManager();
        }
        UpdateRequestHandler.getInstance(obs);
        initialized = true;
    }

    public void initialize(ObserverInfo.ObserverType type, PersistData.UpdateObserver obs) {
        request(UpdateRequestHandler.WHAT.INITIALIZE, type, obs);
    }

    public void isNewVersionAvailable(ObserverInfo.ObserverType type, PersistData.UpdateObserver obs) {
        request(UpdateRequestHandler.WHAT.SEARCH_PACKAGE, type, obs);
    }

    private void request(UpdateRequestHandler.WHAT what, ObserverInfo.ObserverType type,
            PersistData.UpdateObserver obs) {
        LogUtils.debug(TAG, "request " + what + " for " + type);
        PersistData.addObserver(ObserverInfo.createNewObserverInfo(true, type, obs));
        if (!isInitialized()) {
            init(obs);
        }
        UpdateRequestHandler handler = UpdateRequestHandler.getInstance(obs);
        Message msg = handler.getMessage();
        msg.what = what.ordinal();
        Bundle data = new Bundle();
        data.putInt("observerType", type.ordinal());
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Stops the worker thread and drops the process, its observers and this manager.
     */
    public void cleanup() {
        synchronized (UpdateManager.class) {
            UpdateRequestHandler.clearUpdateRequestHandler();
            UpdateRequestHandler.stop();
            UpdateRequestHandler.cleanup();
            UpdateProcess process = ProcessInfo.getProcess();
            if (process != null) {
                process.cleanup();
            }
            ProcessInfo.cleanup();
            initialized = false;
            instance = null;
        }
    }
}
