/*
 * Runs malware scans over .apk and .dex files. scanFiles first settles files that need no engine
 * pass, then queues one PrioritizedScanTask per remaining file on a thread pool whose workers
 * borrow native engine handles from ZeusPool. A shared BatchScanCallback counts finished files
 * and, once the last one arrives, merges cloud verdicts, fills family descriptions and hands the
 * whole batch to the caller. ResultCache short-circuits files already scanned and stores new valid
 * verdicts, and getVersion clears it after patching the pattern file. init must run before any
 * scan, because submitScan needs the executor it creates.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;

import com.alibaba.wlc.update.model.UpdateInfo;
import com.alibaba.wlc.update.model.UpdateType;
import com.alibaba.wlc.common.scan.model.VirusInfo;
import com.alibaba.wlc.common.model.TaskInfo;
import com.alibaba.wlc.common.exception.WlcException;
import com.alibaba.wlc.common.log.LogUtils;
import com.alibaba.wlc.common.util.FileUtils;
import com.alibaba.wlc.common.util.TeaCipher;
import com.alibaba.wlc.zeus.PatternInfo;
import com.alibaba.wlc.zeus.ScanCallback;
import com.alibaba.wlc.zeus.ScanOptions;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.ScanResult.ErrorCode;
import com.alibaba.wlc.zeus.ScanResult.ScanVerdict;
import com.alibaba.wlc.zeus.Zeus;
import com.alibaba.wlc.zeus.ZeusEngine;
import com.alibaba.wlc.zeus.ZeusException;
import com.alibaba.wlc.zeus.scan.ScanTargets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.scan.ZeusPool.ZeusHandle;

/**
 * Scans .apk and .dex files with pooled native engine handles and optional cloud lookups. Results
 * go to a ScanCallback in batches, and a running pattern update in getVersion holds back scans
 * that use the local engine.
 */
public class VirusScanner implements ZeusEngine {
    
    /**
     * Only files with these suffixes survive filterScanFiles; anything else passed to scanFiles is
     * dropped before counting.
     */
    private static final String[] scanExtensions = new String[] { ".apk", ".dex" };
    
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Half the processors, rounded down, with a floor of one: 8 cores give 4 workers, 3 cores give
     * 1, and a single core gives 1.
     */
    private static final int corePoolSize = cpuCount > 1 ? cpuCount/2 : cpuCount;
    /**
     * Equal to the core size, so the pool never grows past it; extra tasks wait in the queue
     * instead of starting threads.
     */
    private static final int maxPoolSize = corePoolSize;
    
    /**
     * Static, so the one-time setup in init runs once per process, for whichever instance calls
     * init first.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    
    /**
     * Guards updating: getVersion holds it for a whole pattern update, isReady holds it while
     * querying, and scanFiles waits on it until no update is running.
     */
    private final Object updateLock = new Object();
    
    private Context context = null;
    private ThreadPoolExecutor executor = null;
    private ZeusPool scanCache = null;
    private String patternPath = null;
    private String tempDir = null;
    
    /**
     * True only while getVersion is inside its update; it is read and written under updateLock.
     */
    private boolean updating = false;
    
    /**
     * Created lazily by ensureCloudService; fillCloudVirusInfo and BatchScanCallback skip cloud
     * work while it is still null.
     */
    private ScanEngine cloudService = null;
    private TaskInfo listener = null;
    private ResultCache resultCache = null;

    /**
     * Loads the native library first, then fixes the pattern path under filesDir, the cache
     * directory used for temporary files, a handle pool sized to the worker count, and the result
     * cache.
     */
    public VirusScanner(Context context) throws ZeusException {
        this.context = context;

        Zeus.loadNativeLibrary(context);
        
        this.patternPath = AssetFiles.getPatternFilePath((context));
        this.tempDir = AssetFiles.getCacheDirPath(context);
        scanCache = ZeusPool.getInstance(context,maxPoolSize);
        this.resultCache = new ResultCache(context);
    }
    
    /**
     * Returns a finished result for a file that needs no engine pass, or null when the file must
     * be scanned. A missing or zero-length file yields ERROR with the matching code; a file
     * rejected by the options' filter yields SAFE with no error, so it counts as done rather than
     * skipped.
     */
    private ScanResult checkFile(File file, ScanOptions config) {
        ErrorCode error = ErrorCode.ZErrNone;

        if (!file.exists()) {
            error = ErrorCode.ZErrFileNotFound;
        } else if (file.length() == 0) {
            error = ErrorCode.ZErrEmptyFile;
        }

        if (error != ErrorCode.ZErrNone) {
            final ScanResult result = new ScanResult();
            result.setPath(file.getAbsolutePath());
            result.setResultCode(ScanVerdict.ERROR);
            result.setErrCode(error);
            return result;
        }

        if (config.getFileFilter() != null) {
            if (!config.getFileFilter().accept(file)) {
                final ScanResult result = new ScanResult();
                result.setPath(file.getAbsolutePath());
                result.setResultCode(ScanVerdict.SAFE);
                result.setErrCode(ErrorCode.ZErrNone);
                return result;
            }
        }

        return null;
    }
    
    /**
     * Decodes the Base64 update payload into temp.pa in the cache directory, overwriting any
     * earlier copy, and returns its absolute path. Read errors become ZeusException, and a failure
     * to close the output is thrown from finally, which replaces the return value.
     */
    private String decodeUpdateToFile(String data) throws ZeusException {
        if (data == null) {
            throw new ZeusException("update failed, no data in response but UpdateType is NormalUpdate");
        }

        final File tempPa = new File(tempDir, "temp.pa");

        FileOutputStream outStream = null;
        Base64InputStream inStream = null;

        try {
            outStream = new FileOutputStream(tempPa);
            inStream = new Base64InputStream(new ByteArrayInputStream(data.getBytes()), Base64.DEFAULT);

            final byte[] buffer = new byte[1024];
            int readSize = 0;

            while ((readSize = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, readSize);
            }
            return tempPa.getAbsolutePath();
        } catch (IOException e1) {
            throw new ZeusException(e1);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e1) {
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    throw new ZeusException(e);
                }
            }
        }
    }
    
    /**
     * Returns a new list holding the files that FileUtils.collectFiles accepts under the .apk/.dex
     * suffix filter.
     */
    private List<File> filterScanFiles(List<File> files) {
        final List<File> scanFiles = new ArrayList<File>();

        FileUtils.collectFiles(files, scanFiles, new FileUtils.SuffixFileFilter(scanExtensions));

        return scanFiles;
    }
    
    /**
     * Stores the timestamp as decimal text, encrypted with TeaCipher under a fixed key and
     * Base64-encoded, in the private "zeus.uts" preferences; commit writes synchronously, so a
     * following loadUpdateTime sees the new value.
     */
    private void saveUpdateTime(long timestamp){
    	SharedPreferences.Editor editor = context.getSharedPreferences("zeus.uts", Context.MODE_PRIVATE).edit();
    	editor.putString("zeus.uts", Base64.encodeToString(TeaCipher.encrypt(String.format("%d",timestamp).getBytes(), "placeholder-key".getBytes()), 0));
    	editor.commit();
    }
    
    /**
     * A non-null result from resultCache travels with the request, and PrioritizedScanTask then
     * reports it as cached without touching the engine. Throws when init has not set up an
     * executor.
     */
    private void submitScan(File file, ScanOptions config, FileScanCallback callback) throws ZeusException {
        if (executor == null) {
            throw new ZeusException("executor is null, call initEngine first");
        }
        
        ScanResult result = resultCache.getScanResult(file.getAbsolutePath(),config);
        ScanRequest request = new ScanRequest(file, config, result, callback);
        PrioritizedScanTask task = new PrioritizedScanTask(request);
        executor.execute(task);
    }
    
    /**
     * Collects the family ids of first risks that lack a description, each id once (ids 7, 7 and 9
     * give one query for [7, 9]), asks the cloud service for all of them in a single call, then
     * sets the returned info on every result whose first risk's id came back. A WlcException is
     * only logged, leaving the results unchanged.
     */
    private void fillCloudVirusInfo(List<ScanResult> results) {
        if (this.cloudService != null) {
            List<Integer> familyIds = new ArrayList<Integer>();
            for (ScanResult result : results) {
                if (result.getRisks().size() > 0) {
                	ScanResult.RiskEntry risk = (ScanResult.RiskEntry) result.getRisks().get(0);//风险只取第一个
                    int id = risk.getmFamilyId();
                    if (risk.getVirusInfo() == null || risk.getVirusInfo().getDesc() == null) {
                        if (!familyIds.contains(id)) {
                        	familyIds.add(risk.getmFamilyId());
                        }
                    }
                }
            }
            
            if (familyIds.size() > 0) { // 有家族id时才去取家族信息
                try {
                    Map<Integer, VirusInfo> virusInfos = cloudService.getVirusInfo(familyIds);
                    
                    for (ScanResult result : results) {
                        if (result.getRisks().size() > 0) {
                        	ScanResult.RiskEntry risk = (ScanResult.RiskEntry) result.getRisks().get(0);
                            int id = risk.getmFamilyId();// 家族id
                            if (virusInfos.containsKey(id)) {
                            	risk.setVirusInfo(virusInfos.get(id));
                            }
                        }
                    }                    
                } catch (WlcException e) {
                    LogUtils.e("ZeusScanner", e.getMessage());
                }
            }
        }
    }
    
    /**
     * Synchronized so that racing threads create only one engine; it passes the listener stored by
     * init, which is still null before init has run.
     */
    private synchronized void ensureCloudService() {
        if (this.cloudService == null) {
            this.cloudService = ScanEngineFactory.getEngine(listener, context);
        }
    }
    
    /**
     * Reverses saveUpdateTime; returns 0 when nothing is stored or the decrypted text does not
     * parse as a number.
     */
    private long loadUpdateTime() {
    	SharedPreferences localSetting = context.getSharedPreferences("zeus.uts", Context.MODE_PRIVATE);
    	String timeValue = localSetting.getString("zeus.uts", null);
    	
    	long time = 0;
    	if (timeValue != null){
    		byte[] bytes = TeaCipher.decrypt(Base64.decode(timeValue, 0), "placeholder-key".getBytes());
    		try {
    			time = Long.parseLong(new String(bytes));
			} catch (Exception e) {
			}
    	}
    	return time;
    }
    
    
    
    /**
     * Asks the cloud for a pattern update since the stored timestamp and, when one is offered,
     * applies it and returns the new pattern version as yyyyMMddhhmm text; with nothing to update
     * it returns getInfo(). The whole run holds updateLock with updating set, so scans using the
     * local engine wait until the finally block clears the flag and wakes them, whether the update
     * succeeded or threw.
     */
    @Override
    public String getVersion() throws ZeusException {
        ensureCloudService();

        synchronized (updateLock) {
            updating = true;
            try {
                long timestamp = loadUpdateTime();
                UpdateInfo updateInfo = cloudService.getReport(timestamp, false);
                if (updateInfo == null) {
                    throw new ZeusException("Get nothing from Cloud service when updating aegis.");
                }

                if (updateInfo.getUpdateType() == UpdateType.NoNeedUpdate) {
                    LogUtils.d("ZeusScanner", "no need update.");
                    return getInfo();
                }
                
                // The payload is Base64 text; mergePatch combines it with the current pattern file
                // for the given base and target versions, and a null or empty path counts as
                // failure.
                String dataFile = decodeUpdateToFile(updateInfo.getData());
                String patchPath = Zeus.mergePatch(this.patternPath, dataFile, updateInfo.getBaseVersion(), updateInfo.getTargetVersion());
                if (patchPath == null || patchPath.length() == 0) {
                    throw new ZeusException("update zeus failed.");
                }

                // merge的产物为patchPath， this.patternPath为全量升级包， update函数将patchPath的内容合并到zf.ags中
                int ret = Zeus.update(patchPath, this.patternPath);
                // Any nonzero return code from Zeus.update is a failure and is reported with its
                // value.
                if (ret != 0) {
                    throw new ZeusException( String.format("update pattern error: %d", ret) );
                }
                
                // update resultCache
                saveUpdateTime(updateInfo.getTimestamp());//record the latest updated time
                // Cached verdicts were produced by the older pattern, so they are dropped; the
                // timestamp above is saved only after Zeus.update succeeded, so a failed update
                // starts again from the old timestamp next time.
                resultCache.clear();
                
                
                PatternInfo info = Zeus.getPatternInfo();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");
                // The pattern version is used as milliseconds since the epoch, formatted the same
                // way as in getInfo.
                Date date = new Date(info.getPatternVersion());
                
                return sdf.format(date);
                
            } catch (WlcException e) {
                throw new ZeusException(e);
            } finally {
                // Runs on every exit, including the early NoNeedUpdate return, so waiting scans
                // are always released.
                updating = false;
                updateLock.notifyAll();
            }
        }
    }
    
    
    /* (non-Javadoc)
     * @see ZeusEngine#init(TaskInfo)
     */
    @Override
    public void init(TaskInfo listener) throws ZeusException {
        // Opens the engine on the pattern file with recovery, keeps the listener for the cloud
        // engine, and takes the listener's executor when it has one, otherwise building a pool. A
        // nonzero return from initWithRecovery throws before the flag is set, so a later call
        // tries again.
        if (!initialized.get()) {
            
        	int ret = Zeus.initWithRecovery(this.patternPath,this.tempDir,context);
        	if (ret != 0) {
                throw new ZeusException( String.format("init zeus error, error code %d.", ret) );
            }

            this.listener = listener;
            
            if (listener.getExecutor() != null) {
                executor = listener.getExecutor();
            } else {      
                // The queue orders tasks through PrioritizedScanTask.compareTo; 500 is only its
                // initial capacity, so it never fills and the executor rejects tasks only after
                // shutdown.
                PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(500);
                executor = new ThreadPoolExecutor(corePoolSize, 
                        maxPoolSize, 
                        30, TimeUnit.SECONDS, 
                        queue, new RetryRejectedHandler());
            }
            
            initialized.set(true);
        }
    }

    /* (non-Javadoc)
     * @see ZeusEngine#scan(ScanOptions, ScanCallback)
     */
    @Override
    public void scan(ScanOptions config, ScanCallback callback) throws ZeusException {
        if (config == null || callback == null) {
            throw new ZeusException("parameters can not be null");
        }

        if (!config.isEnableCloud() && !config.isEnableCache()) {
            throw new ZeusException("cloud scan and local scan are both disabled");
        }
            
        // Target files come from ScanTargets for the configured mode; the rest is the same path as
        // scanFiles.
        List<File> files = ScanTargets.collect(context, config.getScanMode());
        scanFiles(files, config, callback);
        
    }

    /**
     * isEnableCache selects the local engine pass, both here and in PrioritizedScanTask; at least
     * one of it and the cloud must be on.
     */
    public void scanFiles(List<File> files, ScanOptions config, ScanCallback callback) throws ZeusException {
        if (files == null || config == null || callback == null) {
            throw new ZeusException("parameters can not be null");
        }

        if (!config.isEnableCloud() && !config.isEnableCache()) {
            throw new ZeusException("cloud scan and local scan are both disabled");
        }
        
        files = filterScanFiles(files);
        
        
        // Counted after suffix filtering; every progress fraction uses this as its denominator.
        double total = files.size();

        // With nothing to scan, the caller still gets full progress and an empty batch, so a final
        // onScanResults always arrives.
        if (total == 0) {
            callback.onProgress(1.0);
            callback.onScanResults(new ArrayList<ScanResult>());
            return;
        }
        
        Iterator<File> iter = files.iterator();
        List<ScanResult> resultList = new ArrayList<ScanResult>();
        // Files with a ready verdict are removed from the list here, reported by path and gathered
        // into an early batch. Example: 10 files with 2 missing give progress 0.2 and a batch of
        // two, leaving 8 to submit.
        while (iter.hasNext()) {
            File scanFile = iter.next();
            ScanResult result = checkFile(scanFile, config);
            if (result != null) {
                callback.onFileScanned(scanFile.getAbsolutePath());
                resultList.add(result);
                iter.remove();
            }
        }

        double completed = resultList.size();
        // When every file was settled here, nothing is submitted below and this early batch is the
        // only one the caller receives.
        if (completed > 0) {
            callback.onProgress(completed / total);
            callback.onScanResults(resultList);
        }
        
        if (config.isEnableCloud()) {
            ensureCloudService();
        }

        // Only scans using the local engine wait for a running pattern update; interrupting the
        // wait returns without submitting, so no further results come for this call.
        if (config.isEnableCache()) {
            synchronized (updateLock) {
                while (updating) {
                    try {
                        updateLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        // The callback starts counting at the number already settled, so in the example it reaches
        // total at 10 after the 8 submitted files finish.
        BatchScanCallback batchCallback = new BatchScanCallback(completed, total, config, callback);
        for (File file : files) {
        	submitScan(file, config, batchCallback);
        }
    }    
 
    /* (non-Javadoc)
     * @see ZeusEngine#isReady()
     */
    @Override
    public boolean isReady() throws ZeusException {
        // Holds updateLock so the query cannot overlap an update in getVersion. Returns false only
        // when the reported type is the first constant of UpdateType, and true for every other
        // type.
        ensureCloudService();
        
        synchronized (updateLock) {
            long timestamp = loadUpdateTime();

            try {
                UpdateInfo operation = cloudService.getReport(timestamp, true);
                switch (operation.getUpdateType().ordinal()) {
                case 0:
                    return false;
                case 1:
                case 2:
                default:
                    return true;
                }
            } catch (WlcException e) {
                throw new ZeusException(e);
            }
        }
    }

    /* (non-Javadoc)
     * @see ZeusEngine#getInfo()
     */
    @Override
    public String getInfo() {
        // Formats the loaded pattern's version, read as a millisecond timestamp, as yyyyMMddhhmm
        // in the device's default time zone.
        PatternInfo info = Zeus.getPatternInfo();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmm");
        Date date = new Date(info.getPatternVersion());
        
        return sdf.format(date);
    }

    /* (non-Javadoc)
     * @see ZeusEngine#release()
     */
    @Override
    public void release() {
        // Removes tasks still waiting in the queue; running tasks finish and report, and the
        // executor is not shut down. A batch that loses queued tasks this way never reaches its
        // final onScanResults.
        for (Runnable job : executor.getQueue()) {
            executor.remove(job);
        }
    }
    
    /**
     * Waits one second and resubmits a rejected task unless the pool is shut down; the wait blocks
     * the submitting thread, and an interrupt ends the retry without resubmitting.
     */
    class RetryRejectedHandler implements RejectedExecutionHandler {

        private RetryRejectedHandler() {
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                try {
                    Thread.sleep(1000);
                    executor.execute(runnable);
                } catch (InterruptedException e) {
                }
            }
        }
    }
    

    /**
     * result holds the cached verdict found by submitScan, or null when the file still needs an
     * engine pass.
     */
    class ScanRequest {
    	
    	protected File file = null;
    	protected ScanOptions config = null;
    	protected FileScanCallback callback = null;
    	protected ScanResult result = null;
    	
        public ScanRequest(File file, ScanOptions config, ScanResult result, FileScanCallback callback) {
        	this.file = file;
            this.config = config;
            this.result = result;
            this.callback = callback;
        }
    }

    /**
     * Ordered in the priority queue by the options' thread count: the smaller count compares lower
     * and is taken first, e.g. counts 2 and 4 give 2 - 4 = -2.
     */
    class PrioritizedScanTask implements Runnable, Comparable {
        
    	private ScanRequest request = null;

        public PrioritizedScanTask(ScanRequest request) {
            this.request = request;
        }
        
        public int comparePriority(PrioritizedScanTask other) {
            // A null other sorts this task ahead of it.
            if (other == null) {
                return -1;
            }
            
            return this.request.config.getThreadCount() - other.request.config.getThreadCount();
        }

        @Override
        public int compareTo(Object another) {
            return comparePriority((PrioritizedScanTask) another);
        }

        /**
         * Reports the start, then takes one of three routes: the cached result, a local scan on a
         * borrowed handle with deep and verbose settings, or, with the local engine off,
         * parseFileAt. Results from the third route or from a failed handle are marked invalid,
         * which keeps them out of ResultCache.
         */
        @Override
        public void run() {
            final String path = this.request.file.getAbsolutePath();
            ScanResult result = this.request.result;
            boolean fromCache = false;
            
            this.request.callback.onFileStarted(path);
            
            if (result == null) {
                if (this.request.config.isEnableCache()) {
                    ZeusHandle handle = scanCache.acquire();
                    if (handle != null &&
                        handle.getZeus() != null &&
                        handle.getErrorCode() ==  ErrorCode.ZErrNone) {
                        handle.configure(this.request.config.isDeepScan(), this.request.config.isVerbose());
                        result = handle.getZeus().scanFile(this.request.file.getAbsolutePath());
                        scanCache.release(handle);
                    } else {
                        // Without a working handle the file gets an ERROR result carrying the
                        // handle's error code when a handle was returned at all.
                        result = new ScanResult();
                        result.setPath(this.request.file.getAbsolutePath());
                        result.setResultCode(ScanVerdict.ERROR);
                        if (handle != null) {
                            result.setErrCode(handle.getErrorCode());
                        }
                        result.setValid(false);
                    }
                } else {
                    ZeusHandle handle = scanCache.acquire();
                    if (handle != null &&
                        handle.getZeus() != null &&
                        handle.getErrorCode() ==  ErrorCode.ZErrNone) {
                        result =  handle.getZeus().parseFileAt(this.request.file.getAbsolutePath());
                        scanCache.release(handle);
                    } else {
                        result = new ScanResult();
                        result.setPath(this.request.file.getAbsolutePath());
                    }
                    // Set on both branches, so parse-only results are never stored in ResultCache.
                    result.setValid(false);
                }
            } else {
                fromCache = true;
            }
            
            this.request.callback.onFileScanned(result, fromCache);
        }
    }    

    /**
     * Shared by all tasks of one scanFiles call and invoked from pool threads, so the counter and
     * result list change only inside synchronized(this). The thread delivering the last file runs
     * the whole cloud phase and the final onScanResults while holding that lock.
     */
    class BatchScanCallback implements FileScanCallback {

        /**
         * Starts at the count already settled in scanFiles; progress is completed / total.
         */
        private double completed = 0;
        private double total = 0;
        private ScanOptions scanConfig = null;
        private List<ScanResult> results = null;
        private ScanCallback listener = null;
        
        public BatchScanCallback( double completed, double total, ScanOptions config, ScanCallback listener ) {
            this.results = new ArrayList<ScanResult>();
            this.completed = completed;
            this.total = total;
            this.scanConfig = config;
            this.listener = listener;
        }        
        
        @Override
        public void onFileStarted(String path) {
            // Each start is forwarded through the caller's onFileScanned(String), so the caller
            // sees a path when work on it begins.
            this.listener.onFileScanned(path);
        }        

        @Override
        public void onFileScanned(ScanResult result, boolean fromCache) {
            // put the scan result in cache
            if (!fromCache && result != null) {
            	// Only fresh, valid results are cached; cached ones are not rewritten, and invalid
            	// ones from engine errors or parsing are left out.
            	if (result.isValid()){
            		resultCache.putScanResult(result);
            	}
            	
            }
            
            synchronized (this) {
                this.completed++;
                this.results.add(result);
                
                // Both counters hold whole numbers, so the equality is exact and fires once, for
                // the last file of the batch.
                if (completed == total) {
                    // Idle engine handles are closed once this batch has no local work left.
                    scanCache.closeIdle();
                    
                    Date start = new Date();
                    
                    Map<String, ScanResult> cloudResults = null;
                    if (this.scanConfig.isEnableCloud() && cloudService != null) {
                        // A fixed marker path tells the caller the cloud phase has started.
                        this.listener.onFileScanned("com.alibaba.wlc.zeus/CLOUD_SCAN_BEGIN");

                        // 查询缓存，返回需要云查的FileRecord，查云后update到缓存
                        Map<String, FileRecord> records = new HashMap<String, FileRecord>();
                        // Gathers the stored FileRecord for each result's path; the map goes to
                        // cloudService.scanFiles, and afterwards only non-empty records are
                        // written back to the cache.
                        for (ScanResult item : this.results) {
                            FileRecord record = resultCache.getRecord(item.getPath());
                            records.put(item.getPath(), record);
                        }
                        
                        try {
                            // 将本地扫描结果和本地数据库FileRecord更新到云，并返回云更新后的FileRecord
                            cloudResults = cloudService.scanFiles(this.results, records, this.scanConfig.isDeepScan(), this.scanConfig.isVerbose());

                            for(Map.Entry<String, FileRecord> entry : records.entrySet()) {
                                FileRecord record = entry.getValue();
                                String path = entry.getKey();

                                if (!record.isEmpty()) {
                                    resultCache.putRecord(path, record);
                                }
                            }
                            
                        } catch (WlcException e) {
                            // A cloud failure is logged and the batch goes on with local results
                            // only.
                            LogUtils.e("ZeusScanner", e.getMessage());
                        }
                    }
                    
                    if (cloudResults != null && cloudResults.size() > 0) {
                        for (int i=0; i < this.results.size(); i++) {
                            ScanResult original = this.results.get(i);
                            ScanResult cloudResult = cloudResults.get(original.getPath());
                            
                            if (cloudResult != null) {
                                // A cloud verdict replaces the local one only when it is neither
                                // ERROR nor UNKNOWN, and it takes over the local result's extras;
                                // files absent from the cloud map keep their local result.
                                if (cloudResult.getResultCode() != ScanVerdict.ERROR &&
                                    cloudResult.getResultCode() != ScanVerdict.UNKNOWN) { 
                                    cloudResult.addAllExtra(original.getAllExtras());
                                    this.results.set(i, cloudResult);
                                }
                            }
                        }                            
                    }
                    
                    if (this.scanConfig.isEnableCloud()) {
                        fillCloudVirusInfo(results);
                    }
                    
    				// Holds only files submitted in this call; those settled early in scanFiles
    				// went out in their own batch.
    				this.listener.onScanResults(results);
    				
    				Date end = new Date();
    				
    				long deltaTime = end.getTime() - start.getTime();
    				LogUtils.d("ZeusScanner", String.format("cloud scan cast time %d ms", deltaTime));
                } 
                
                // Reported after every file; for the last one it follows the final results and
                // reaches 1.0.
                double progress = completed / total;
                this.listener.onProgress(progress); 
            }
        }
    }

    /**
     * Each task calls onFileStarted once, then onFileScanned once with its result and whether that
     * result came from the cache.
     */
    interface FileScanCallback {
        public void onFileStarted(String path);
        public void onFileScanned(ScanResult result, boolean fromCache);
    }
}
