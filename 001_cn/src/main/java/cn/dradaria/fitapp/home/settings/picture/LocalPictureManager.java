/*
 * Keeps the phone-side list of pictures and videos received from the watch. It exports their bytes
 * into a folder under external storage, stores records through the StateRepository, builds 100 by
 * 100 thumbnails with an LRU cache, and pushes results to the picture management and home status
 * view models. Work runs on two HandlerThreads: the restore thread writes streamed video chunks,
 * exports pictures and deletes records whose files have vanished, while the decode thread reloads
 * or restores the list in batches. UI updates are posted to the main looper. setPictureViewModel
 * must be called before any method that publishes media, since those posts read it without a null
 * check.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;
import android.util.LruCache;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.status.model.HomeStatusViewModel;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.connection.ThumbnailHelper;
import cn.dradaria.fitapp.wifidirect.pack.VideoDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picture manager, manipulate local picture files on phone.
 */
public class LocalPictureManager {
    /** The sigleton instance. */
    private static LocalPictureManager instance;

    /** Context and application context. */
    private Context context, appContext;

    /** Current pictures. */
    private ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();

    /** SharedPreferences to save persist data. */
    private SharedPreferences prefs;

    /** SharedPreferences.editor for {@link #prefs}. */
    private SharedPreferences.Editor prefsEditor;

    /** Last sync time. */
    private String lastSyncTime = "";

    private String emptyText = "";

    /** The view model of the picture management page. */
    private PictureManagementViewModel pictureViewModel;

    /** The home status view model. */
    private HomeStatusViewModel homeStatusViewModel;

    /** The thread to restore pictures. */
    private HandlerThread restoreThread;

    /** The thread to decode thumbnails. */
    private HandlerThread decodeThread;

    /** The handler of restore thread. */
    private Handler restoreHandler;

    /** The handler of decode thread. */
    private Handler decodeHandler;

    private ArrayList<SportRecord> mediaList = new ArrayList<SportRecord>();
    /**
     * Records shown so far: each batch in publishMedia replaces this list, and addMedia appends to
     * it.
     */
    private ArrayList<SportRecord> pendingMedia = new ArrayList<SportRecord>();
    /**
     * Full names of records published since the last reload or restore pass; filterNewVideos skips
     * these names. Both the decode and restore threads write to it, and a copy-on-write list lets
     * it be iterated while another thread adds to it.
     */
    private List<String> loadedNames = new CopyOnWriteArrayList<String>();
    /**
     * Keyed by name without extension, so "a.jpg" and "a.mp4" share the key "a" and the later
     * record replaces the earlier one.
     */
    private HashMap<String, SportRecord> mediaByName = new HashMap<>();
    private ArrayList<VideoInfo> videos = new ArrayList<>();
    /**
     * The video being received between the BEGIN and END chunks in handleVideoChunk.
     */
    private VideoInfo pendingVideo;
    private HashMap<String, VideoInfo> videosByName = new HashMap<>();
    /**
     * Thumbnails keyed by full file name; init creates the cache.
     */
    private LruCache<String, Bitmap> thumbnailCache = null;
    private final File externalStorage = Environment.getExternalStorageDirectory();
    private StateRepository mediaRepository;
    /**
     * The single-record space check only ever clears this flag; only the list check sets it back
     * to true.
     */
    private boolean hasEnoughSpace = true;

    /**
     * Set while a restorePictures pass is queued or running; restorePending marks a newer request
     * that should cut the current pass short.
     */
    boolean restoreRunning = false;
    boolean restorePending = false;

    /**
     * Creates the single instance on first use and keeps the context from that first call;
     * contexts passed later are ignored. init reads that context's application context, resources
     * and preferences, so the first caller must pass a usable context.
     */
    public static LocalPictureManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalPictureManager(context);
        }

        return instance;
    }

    private LocalPictureManager(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        appContext = context.getApplicationContext();

        mediaRepository = DetailRepositoryFactory.createRepository(appContext);

        // Load the picture manager perferences
        String sharedPreferencesName = context.getResources().getString(
                R.string.app_name);
        // maxMemory is converted to kilobytes and a sixteenth of it becomes the cache limit.
        // LruCache counts each entry as size one by default, so the limit caps the number of
        // cached bitmaps: a 256 MB heap gives 262144 / 16 = 16384 entries.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;
        thumbnailCache = new LruCache<String, Bitmap>(cacheSize);

        prefs = context.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);

        // Get last sync time
        lastSyncTime = prefs.getString("last_sync_time", "");

        prefsEditor = prefs.edit();

        startThreads();
    }

    /**
     * Each thread must be started before getLooper is called. Each handler then runs its tasks one
     * at a time on its own thread, so tasks posted to the same handler never overlap.
     */
    private void startThreads() {
        restoreThread = new HandlerThread("restore_thread");
        decodeThread = new HandlerThread("decode_thread");

        restoreThread.start();
        decodeThread.start();

        restoreHandler = new Handler(restoreThread.getLooper());
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    public Handler getRestoreHandler() {
        return restoreHandler;
    }

    public Handler getDecodeHandler() {
        return decodeHandler;
    }

        /**
         * Keys the incoming list by name, so a later entry with a repeated name replaces an
         * earlier one, then drops every name already in loadedNames. The result comes from HashMap
         * values, so its order is unrelated to the input order; an empty input gives an empty
         * list.
         */
        public ArrayList<VideoInfo> filterNewVideos(ArrayList<VideoInfo> videoInfos) {
            HashMap<String, VideoInfo> filtered = new HashMap<>();
            for (VideoInfo v : videoInfos) {
                filtered.put(v.getName(), v);
            }
            for (String loadedName : loadedNames) {
                filtered.remove(loadedName);
            }
            ArrayList<VideoInfo> r = new ArrayList<>(filtered.values());
            Log.d("LocalPictureManager", "fliterLocalPictures size =" + r.size());
            return r;
        }

    /**
     * Store this before any media is published, because addMedia and publishMedia post updates
     * that read this field without a null check.
     */
    public void setPictureViewModel(PictureManagementViewModel viewModel) {
        this.pictureViewModel = viewModel;
        viewModel.getExportState();
    }

    public void setHomeStatusViewModel(HomeStatusViewModel homeStatusViewModel) {
        this.homeStatusViewModel = homeStatusViewModel;
    }

    /**
     * Handles a chunk of a video streamed from the watch: opens, writes and
     * finally closes the exported file, then publishes and persists the record.
     */
    public void handleVideoChunk(final VideoDataChunk chunk) {
        // Every chunk is handled on the restore thread in posting order. The BEGIN chunk must
        // therefore arrive before the TRANSFERRING and END chunks of the same file, since END
        // reads pendingVideo and only BEGIN assigns it.
        restoreHandler.post(new Runnable() {
            @Override
            public void run() {
                final String fileName = baseName(chunk.getFilename());
                switch (chunk.getAction()) {
                    case VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN: {
                        FileUtils.openExportStream(appContext,
                                appContext.getString(R.string.export_from_watch), fileName);
                        // Builds the record for the incoming file with the video media type, the
                        // chunk's session, action, id, size and MD5, and a name_size string such
                        // as "clip.mp4_2048". Date taken and duration are filled in when END
                        // arrives.
                        pendingVideo = new VideoInfo(chunk.getSessionId(), chunk.getAction(),
                                FileColumns.MEDIA_TYPE_VIDEO, fileName,
                                fileName + "_" + chunk.getSize(), "", chunk.getId(),
                                chunk.getSize(), chunk.getMD5(), false, 0, 0, null);
                        return;
                    }
                    case VIDEO_IN_MEMORY_FILE_TRANSFERRING: {
                        FileUtils.writeBytes(chunk.getData());
                        return;
                    }
                    case VIDEO_IN_MEMORY_FILE_TRANSFER_END: {
                        FileUtils.finishExport(appContext);
                        FileUtils.ExportResult result = FileUtils.ExportResult.FILE_EXPORT_SUCCESSFUL;
                        FileUtils.finishExport(appContext);
                        // The finished video becomes a record and gets a thumbnail read from the
                        // exported file in the export folder. addMedia then shows it, and
                        // persistMedia saves it to the repository.
                        pendingVideo.setDateTaken(chunk.getDateTaken());
                        pendingVideo.setDuration(chunk.getDuration());
                        SportRecord sportRecord = toMediaData(pendingVideo);
                        sportRecord.setThumbnail(FileUtils.getVideoThumbnail(
                                Environment.getExternalStorageDirectory() + "/"
                                        + appContext.getString(R.string.export_from_watch) + "/"
                                        + fileName));
                        addMedia(sportRecord);
                        persistMedia(sportRecord);
                        return;
                    }
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Shows a received picture, then exports and persists it on the restore thread.
     */
    public void restoreMedia(VideoInfo videoInfo) {
        // The thumbnail is computed on the calling thread. If none results, from a failed decode
        // or a media type that is neither image nor video, the record is not shown, exported or
        // persisted.
        final SportRecord sportRecord = toMediaData(videoInfo);
        Bitmap thumbnail = getThumbnail(sportRecord);
        if (thumbnail != null) {
            sportRecord.setThumbnail(thumbnail);
            thumbnailCache.put(sportRecord.getName(), thumbnail);
            addMedia(sportRecord);
            // The file is written on the restore thread after the record is already visible. A
            // failed export skips persisting and re-checks free space, which may clear
            // hasEnoughSpace and show the low-storage toast.
            restoreHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exportPicture(sportRecord)) {
                        persistMedia(sportRecord);
                        return;
                    }
                    checkEnoughSpace(sportRecord);
                }
            });
        }
    }

    /**
     * With 20,000,000 bytes free, a size of 6,000,000 fails because four times it exceeds the free
     * space, while 4,000,000 passes. This overload can only set hasEnoughSpace to false, never
     * back to true.
     */
    public boolean checkEnoughSpace(SportRecord sportRecord) {
        long size = sportRecord.getSortTime();
        long availableBytes = new StatFs(externalStorage.getPath()).getAvailableBytes();
        Log.d("LocalPictureManager", "checkEnoughSpace availableBytes= " + availableBytes + "picture size =" + size);
        // Keep at least 5 MB free and room for four times the picture size
        if (availableBytes >= 5242880L && availableBytes - size * 4L >= 0L) {
            return true;
        }
        hasEnoughSpace = false;
        ToastUtils.showToast(appContext, R.string.low_storage_tip);
        return false;
    }

    /**
     * Sums the sizes of all items and requires free space strictly above 1.1 times the total, so
     * 100,000,000 bytes of media need more than 110,000,000 free. An empty list passes whenever
     * any space is free. A failed check shows the toast but leaves the flag unchanged.
     */
    public boolean checkEnoughSpace(ArrayList<VideoInfo> videoInfos) {
        long totalSize = 0L;
        for (VideoInfo v : videoInfos) {
            totalSize += v.getSize();
            Log.d("LocalPictureManager", "picture name =" + v.getName() + " size =" + v.getSize());
        }
        long availableBytes = new StatFs(externalStorage.getPath()).getAvailableBytes();
        Log.d("LocalPictureManager", "checkEnoughSpace availableBytes= " + availableBytes + "total size =" + totalSize);
        if (availableBytes - totalSize * 1.1 > 0.0) {
            hasEnoughSpace = true;
            return true;
        }
        ToastUtils.showToast(appContext, R.string.low_storage_tip);
        return false;
    }

    public boolean isSpaceEnough() {
        return hasEnoughSpace;
    }

    /**
     * Cuts at the last dot: "a.b.jpg" becomes "a.b", ".jpg" becomes an empty string, and a name
     * without a dot is returned unchanged.
     */
    private String stripExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex >= 0) {
            return fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * Keeps only the last path segment, so "/DCIM/x/clip.mp4" becomes "clip.mp4"; null stays null.
     */
    private String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

    /**
     * Copies the VideoInfo fields into a new SportRecord, mapping the thumbnail flag to 1 or 0 and
     * keeping only the base name. The value 3 equals MediaStore's video media type.
     */
    private SportRecord toMediaData(VideoInfo videoInfo) {
        SportRecord sportRecord = new SportRecord();
        int mediaType = videoInfo.getMediaType();
        if(mediaType == 3) {
            // Only videos carry a duration.
            sportRecord.populateWithRaw(baseName(videoInfo.getName()), videoInfo.getUri(), videoInfo.getDateTaken(), videoInfo.isThumbnail() ? 1:0, videoInfo.getPath(), videoInfo.getMd5(), videoInfo.getSize(), mediaType, videoInfo.getDuration(), videoInfo.getData());
        } else {
            sportRecord.populateWithRaw(baseName(videoInfo.getName()), videoInfo.getUri(), videoInfo.getDateTaken(), videoInfo.isThumbnail() ? 1:0, videoInfo.getPath(), videoInfo.getMd5(), videoInfo.getSize(), mediaType, 0l, videoInfo.getData());
        }
        return sportRecord;
    }

    /**
     * Records whose sync state equals the video type count as exported without any write, since
     * handleVideoChunk writes videos chunk by chunk. For pictures, success or an already existing
     * file frees the raw bytes held by the record. Any other result, including an I/O error,
     * returns false and keeps the bytes.
     */
    private boolean exportPicture(SportRecord sportRecord) {
        if(sportRecord.getSyncState() == FileColumns.MEDIA_TYPE_VIDEO) {
            return true;
        }
        byte[] data = sportRecord.getRawData();
        FileUtils.ExportResult result = FileUtils.saveFileToStorage(appContext, data,
                appContext.getString(R.string.export_from_watch), sportRecord.getName(),
                sportRecord.getSortTime());
        if (result == FileUtils.ExportResult.FILE_EXPORT_SUCCESSFUL || result == FileUtils.ExportResult.FILE_EXPORT_FILE_ALREADY_EXIST) {
            sportRecord.setRawData(null);
            return true;
        } else if (result == FileUtils.ExportResult.FILE_EXPORT_IO_ERROR) {
            Log.d("LocalPictureManager", "resotred picture failure : name =" + sportRecord.getName());

        }
        return false;
    }

    /**
     * Replaces pendingMedia with a copy of the batch and registers each record's full name in
     * loadedNames and its extensionless name in mediaByName. It then sets the batch on the group
     * LiveData from the main thread, since setValue must run there.
     */
    private void publishMedia(ArrayList<SportRecord> list) {

        pendingMedia = new ArrayList<>(list);

        for (SportRecord sportRecord : pendingMedia) {
            String strippedName = stripExtension(sportRecord.getName());
            loadedNames.add(sportRecord.getName());
            mediaByName.put(strippedName, sportRecord);
        }
        Log.d("LocalPictureManager", "pushToUI + size =" + list.size());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                pictureViewModel.getGroupLiveData().setValue(list);
            }
        });
    }

    private boolean persistMedia(SportRecord sportRecord) {
        mediaRepository.addRecord(sportRecord);
        return true;
    }

    /**
     * Registers one record the same way publishMedia does, but appends to pendingMedia instead of
     * replacing it and posts a one-element list.
     */
    private void addMedia(SportRecord sportRecord) {
        String strippedName = stripExtension(sportRecord.getName());
        loadedNames.add(sportRecord.getName());
        mediaByName.put(strippedName, sportRecord);
        pendingMedia.add(sportRecord);
        ArrayList<SportRecord> p = new ArrayList<>();
        p.add(sportRecord);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                pictureViewModel.getGroupLiveData().setValue(p);
            }
        });

    }

    /**
     * The home status model may be unset. The null check runs on the main thread when the post
     * executes, so a model set in the meantime is still used.
     */
    private void postToHomeStatus(ArrayList<SportRecord> toUI) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (homeStatusViewModel != null) {
                    homeStatusViewModel.getExportStatus().getLiveData().postValue(toUI);
                }
            }
        });
    }

    /**
     * Checks the cache by full name first. Videos are decoded from the exported file under the
     * EXTERNAL_STORAGE folder, and images from the record's in-memory bytes at 100 by 100. Other
     * types, and misses that decode to nothing, give null.
     */
    private Bitmap getThumbnail(SportRecord mediaData) {
        Bitmap restored = thumbnailCache.get(mediaData.getName());
        if (restored != null) {
            return restored;
        }
        if (mediaData.getSyncState() == FileColumns.MEDIA_TYPE_VIDEO) {
            String path =
                    System.getenv("EXTERNAL_STORAGE") + "/" + appContext.getString(R.string.export_from_watch) + "/";
            return ThumbnailHelper.getVideoThumbnail(path + mediaData.getName());
        } else if (mediaData.getSyncState() == FileColumns.MEDIA_TYPE_IMAGE) {
            return ThumbnailHelper.decodeThumbnail(mediaData.getRawData(), 100, 100);
        }
        return restored;
    }

    /**
     * Changes the list it is given. Records whose file is gone from the export folder are removed
     * from the list and from the cache, and the restore thread later deletes them from the
     * repository. Other records get a cached thumbnail, or a newly decoded one that is then
     * cached. Callers pass a copy, so their own list keeps every record.
     */
    private void generateThumbnails(ArrayList<SportRecord> list) {
        final ArrayList<SportRecord> missing = new ArrayList<SportRecord>();
        for (SportRecord sportRecord : list) {
            String dir = System.getenv("EXTERNAL_STORAGE") + "/" +
                    appContext.getString(R.string.export_from_watch) + "/";
            String fullPath = dir + sportRecord.getName();
            File pic = new File(fullPath);
            if (!pic.exists()) {
                missing.add(sportRecord);
                thumbnailCache.remove(sportRecord.getName());
                continue;
            }
            Bitmap restored = thumbnailCache.get(sportRecord.getName());
            if (restored != null) {
                Log.d("LocalPictureManager", "LRU cache picture name =" + sportRecord.getName());
                sportRecord.setThumbnail(restored);
                continue;
            }
            if (fullPath != null) {
                    if (sportRecord.getSyncState() == FileColumns.MEDIA_TYPE_VIDEO) {
                        restored = ThumbnailHelper.getVideoThumbnail(fullPath);
                    } else if (sportRecord.getSyncState() == FileColumns.MEDIA_TYPE_IMAGE) {
                        restored = decodeThumbnail(fullPath, 100, 100);
                    }
            }
            sportRecord.setThumbnail(restored);
            if (restored != null) {
                thumbnailCache.put(sportRecord.getName(), restored);
            } else {
                Log.d("LocalPictureManager", "create thumbnail fail picture name =" + sportRecord.getName());
            }
        }

        // Missing records are removed after the loop, because removing them inside the for-each
        // loop would throw ConcurrentModificationException.
        list.removeAll(missing);
        restoreHandler.post(new Runnable() {
            @Override
            public void run() {
                // Remove entries whose files are missing
                removeMissing(missing);
            }
        });
    }

    private void removeMissing(ArrayList<SportRecord> missing) {
        mediaRepository.deleteRecords(missing);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second subsamples by the
     * smaller of the width and height ratios, at least 1. A 4000 by 3000 image at 100 by 100 gives
     * ratios 40 and 30, so the sample size is 30. extractThumbnail then crops the centre to
     * exactly 100 by 100 and recycles the larger bitmap.
     */
    private Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;
        options.inDither = false;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        final int srcWidth = options.outWidth;
        final int srcHeight = options.outHeight;
        int inSampleSize = 1;

        int scaleWidth = srcWidth / width;
        int scaleHeight = srcHeight / height;
        int scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        inSampleSize = scale > 0 ? scale : 1;
        options.inSampleSize = inSampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        bitmap = ThumbnailUtils
                .extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * The first request marks a pass as running; a request during a pass marks it pending, so the
     * running pass stops at its next batch check. Every request queues restorePictures on the
     * decode thread, so passes run one after another and the pending pass starts once the current
     * one returns.
     */
    public void requestRestore() {
        if (!restoreRunning) {
            restoreRunning = true;
        } else {
            restorePending = true;
        }
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                restorePictures();
            }
        });
    }
    /**
     * Load local picture info.
     */
    public void reload() {
        long lastModified = getLastModified();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                loadLocalPictures();
            }
        });
    }

    public ArrayList<SportRecord> loadLocalPictures() {
        // After this clear, filterNewVideos excludes no names until addMedia or publishMedia
        // records them again; this method itself adds none.
        loadedNames.clear();
        ArrayList<SportRecord> info = queryLocalMedia();
        // Thumbnails and the home status update use a copy. Records whose files are missing are
        // dropped from what is shown, but the returned list still contains them.
        ArrayList<SportRecord> toUI = new ArrayList<>(info);
        generateThumbnails(toUI);

        postToHomeStatus(toUI);

        return info;
    }

    /**
     * Publishes records in batches. The first flush happens at index 10, so it holds 11 records;
     * later flushes come at each further multiple of 10, plus one at the last index. With 25
     * records the batches hold 11, 10 and 4. An empty query skips the loop and goes straight to
     * the flag update.
     */
    public ArrayList<SportRecord> restorePictures() {
        loadedNames.clear();
        ArrayList<SportRecord> info = queryWatchMedia();
        ArrayList<SportRecord> piece = new ArrayList<>();

        for (int i = 0; i < info.size(); i++) {
            piece.add(info.get(i));
            if ((i != 0 && i % 10 == 0) || i == info.size() - 1) {
                ArrayList<SportRecord> toUI = new ArrayList<>(piece);
                generateThumbnails(toUI);
                // A newer request is waiting, so this pass returns null and leaves restoreRunning
                // set; the queued pass publishes the full list and clears the flag itself.
                if (restoreRunning && restorePending) {
                    restorePending = false;
                    return null;
                }

                publishMedia(toUI);
                piece.clear();
            }
        }
        // A request that came after the last batch check has a pass queued behind this one.
        if (restorePending) {
            restorePending = false;
        } else {
            // With nothing pending the pass is finished, so the next requestRestore starts a fresh
            // pass instead of marking one pending.
            restoreRunning = false;
        }

        return info;
    }

    /**
     * Returns 0 when the export folder does not exist; otherwise it returns the folder's
     * modification time in milliseconds since the epoch.
     */
    public long getLastModified() {
        String path =
                System.getenv("EXTERNAL_STORAGE") + "/" + appContext.getString(R.string.export_from_watch) + "/";
        File imageFile = new File(path);

        long lastModified = 0;
        if(imageFile.exists()) {
            lastModified = imageFile.lastModified();
        }
        Log.d("LocalPictureManager", "modify time = " + lastModified);
        return lastModified;
    }

    /**
     * Copies the repository's latest picture and video records for loadLocalPictures, while
     * queryWatchMedia below copies getPictureAndVideoRecords for restorePictures. Callers can
     * change these copies without altering the repository's returned lists.
     */
    public ArrayList<SportRecord> queryLocalMedia() {
        ArrayList<SportRecord> ret = new ArrayList<>(mediaRepository.getLatestPictureAndVideoRecords());
        Log.d("LocalPictureManager", "queryLocalMediaDatas:" + ret.size());
        return ret;
    }

    public ArrayList<SportRecord> queryWatchMedia() {
        ArrayList<SportRecord> ret = new ArrayList<>(mediaRepository.getPictureAndVideoRecords());
        Log.d("LocalPictureManager", "queryLocalMediaDatas:" + ret.size());
        return ret;
    }
}
