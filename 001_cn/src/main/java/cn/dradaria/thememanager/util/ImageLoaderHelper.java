/*
 * Configures the shared Universal Image Loader once and hands it out. The first getInstance call
 * builds the helper, whose constructor runs initImageLoader with the application context and then
 * caches ImageLoader.getInstance(); later calls return that cached loader.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ThemeDirs;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    private static ImageLoader imageLoader;

    private ImageLoaderHelper() {
        initImageLoader(ThemeApplication.getApplication());
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Returns the library loader, not the helper; the instance field only marks that
     * initialization has run.
     */
    public static ImageLoader getInstance() {
        if (instance != null) {
            return imageLoader;
        }
        synchronized (ImageLoaderHelper.class) {
            if (instance == null) {
                instance = new ImageLoaderHelper();
            }
        }
        return imageLoader;
    }

    public void initImageLoader(Context context) {

        ThemeLog.infoAlways("ThemeNeoImageLoader", "initImageLoader");
        // Makes repeat calls no-ops, so a loader already set up elsewhere keeps its configuration.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // A 35 MB memory budget for decoded bitmaps. RGB_565 above uses two bytes per pixel, so a
        // 1080x1920 image takes about 4 MB.
        int totalMemory = 35 * 1024 * 1024;

        LruMemoryCache lruMemoryCache = new LruMemoryCache(totalMemory);

        LruDiskCache lruDiskCache = null;
        try {
            // A 200 MB disk cache under the theme cache directory, with files named by the MD5 of
            // the image URI. If creation throws, the cache stays null and is passed on as is.
            lruDiskCache = new LruDiskCache(
                    FileManagerHelper.getThemeSubDir(context.getApplicationContext(),
                            ThemeDirs.StorageDirs.cachePath),
                    new Md5FileNameGenerator(), 200L * 1024 * 1024);
        }
        catch (Exception e) {
            ThemeLog.infoAlways("ThemeNeoImageLoader", "init ImageLoader LruDiskCache exception");
        }

        // Half the cores plus one: 8 cores give 5 threads, and 1 core gives 1.
        int threadPoolSize = Runtime.getRuntime().availableProcessors() / 2 + 1;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(threadPoolSize).threadPriority(Thread.MAX_PRIORITY)
                .denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCache(lruDiskCache).memoryCache(lruMemoryCache).defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new BaseImageDownloader(context.getApplicationContext(), 15 * 1000, 30 * 1000))
                .build();

        // A failed init is only logged, which leaves the loader uninitialized.
        try {
            ImageLoader.getInstance().init(config);
        }
        catch (IllegalArgumentException e) {
            ThemeLog.infoAlways("ThemeNeoImageLoader", "ImageLoader init exception");
        }

    }

}
