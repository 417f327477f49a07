/*
 * Wraps the Universal Image Loader singleton so callers share one configured loader. The first
 * manager built sets the loader up once, with a 16 MiB LRU memory cache, a 128 MiB LRU disk cache
 * in the app cache directory, five worker threads in FIFO order and default display options.
 * Display, load, pause and cache methods forward to that loader, printing any exception instead of
 * passing it on. displayImageWithTag keeps the last URL on the view's tag so that asking for the
 * same URL again does not reload it.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载框架的封装
 */
public class ImageLoaderManager {


    /**
     * Shared by all managers and set by the first constructor call; the instance methods assume a
     * constructor has already run.
     */
    private static ImageLoader imageLoader;
    private static ImageLoaderManager instance;

    private static LruDiskCache diskCache;
    private static LruMemoryCache memoryCache;
    /**
     * Resolved once when the class loads; getCacheDirPath returns this same directory.
     */
    private static File cacheDir = StorageUtils.getOwnCacheDirectory(
            AppContext.getApplication(), "nubiaStore/cache");

    /**
     * Built lazily by getDisplayOptions and kept per manager instance.
     */
    private DisplayImageOptions displayOptions;

    public ImageLoaderManager() {

        // Double-checked locking: the inner check stops a thread that waited on the lock from
        // running initialization a second time.
        if( imageLoader == null ){
        	synchronized(ImageLoaderManager.class){
        		
        		if( imageLoader == null ){
	        		imageLoader = ImageLoader.getInstance();
	
	        		initImageLoader(AppContext.getApplication());
        		}
        	}
        }
    }

    /**
     * Creates the first manager on demand, and that constructor performs the loader setup.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    private static void initImageLoader(Context context) {
        synchronized (ImageLoaderManager.class) {
            // A loader that is already initialized keeps its existing configuration, so calling
            // this again has no effect.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                        context);
                // 16 * 1024 * 1024 = 16,777,216 bytes, the memory cache limit.
                memoryCache = new LruMemoryCache(16 * 1024 * 1024);
                // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3;
                // memoryCacheExtraOptions caps the size of bitmaps decoded for the memory cache at
                // 720 x 1280.
                builder.threadPriority(Thread.NORM_PRIORITY - 2)
                        .memoryCache(memoryCache)
                        .memoryCacheExtraOptions(720, 1280).threadPoolSize(5)
                        .tasksProcessingOrder(QueueProcessingType.FIFO);

                // If creating the disk cache throws IOException, the default display options are
                // skipped as well, and the loader is built without either of them.
                try {
                    // 128 * 1024 * 1024 bytes on disk, with each cache file named by the MD5 hash
                    // of its key.
                    diskCache = new LruDiskCache(cacheDir,
                            new Md5FileNameGenerator(), 128 * 1024 * 1024);
                    builder.defaultDisplayImageOptions(buildDefaultOptions());
                    builder.diskCache(diskCache);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // An IllegalArgumentException from init is printed and not rethrown.
                    ImageLoader.getInstance().init(builder.build());
                } catch ( IllegalArgumentException e){
                    e.printStackTrace();
                }

            }
        }

    }

    public static String getCacheDirPath() {
        return cacheDir.getAbsolutePath();
    }

    /**
     * Used when a call passes no options: memory and disk caching, EXIF-based orientation, and
     * RGB_565 bitmaps at 2 bytes per pixel instead of 4, with one placeholder for both loading and
     * failure.
     */
    private static DisplayImageOptions buildDefaultOptions() {
        DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder();
        defaultOptions.cacheInMemory(true);
        defaultOptions.cacheOnDisk(true);
        defaultOptions.considerExifParams(true);
        defaultOptions.bitmapConfig(Bitmap.Config.RGB_565);
        defaultOptions.showImageOnLoading(R.drawable.ns_default_img);
        defaultOptions.showImageOnFail(R.drawable.ns_default_img);
        return defaultOptions.build();
    }

	/**
	 * Any exception from the loader is printed and swallowed, so callers never receive it.
	 */
	public void displayImage(String imgUrl, ImageView imageView) {
        try {
        	imageLoader.displayImage(imgUrl, imageView);
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Always takes the tag-checking path with needRefresh set to true.
	 */
	public void displayImage(String imageUrl, ImageView imageView,  DisplayImageOptions options) {
		displayImageWithTag(imageUrl, imageView, options,true);
	}
    public void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
		try {
			imageLoader.displayImage(imageUrl, imageView, options, listener);
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}


	/**
	 * With needRefresh, the R.id.imageKey tag decides the outcome. A null tag loads the image. Tag
	 * "a.png" with URL "a.png" skips the load. Tag "a.png" with URL "b.png" loads. In every case
	 * the tag is then set to the new URL. A tag that is not a String throws ClassCastException,
	 * which the catch prints.
	 */
	public void displayImageWithTag(String imageUrl,ImageView imageView,DisplayImageOptions options,boolean needRefresh){
		try {
			if(needRefresh) {
				if (imageView.getTag(R.id.imageKey) == null) {
					imageLoader.displayImage(imageUrl, imageView, options);
					NeoStoreLog.debugWithTag("NeoImageLoader", "displayImage: imageView tag = %s this imageUrl = %s ",imageView.getTag(R.id.imageKey),imageUrl);
				} else if (TextUtils.equals((String)imageView.getTag(R.id.imageKey), imageUrl)) {
					NeoStoreLog.debugWithTag("NeoImageLoader", "displayImage: don't need to refresh url = %s", imageUrl);
				} else {
					imageLoader.displayImage(imageUrl, imageView, options);
					NeoStoreLog.debugWithTag("NeoImageLoader", "displayImage: imageView tag = %s this imageUrl = %s ",imageView.getTag(R.id.imageKey),imageUrl);
				}
				imageView.setTag(R.id.imageKey, imageUrl);
			} else {
				// Without refresh, the image always loads and the tag is left as it was.
				imageLoader.displayImage(imageUrl, imageView, options);
			}
		} catch (Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the image without a view; the result arrives only through the listener.
	 */
	public void loadImage(String imageurl,DisplayImageOptions options,ImageLoadingListener listener){
		try {
			imageLoader.loadImage(imageurl,options,listener);
		} catch (Exception e ){
			e.printStackTrace();
		}
	}
	public void loadImage(String imageurl,ImageLoadingListener listener){
		try {
			imageLoader.loadImage(imageurl,listener);
		} catch (Exception e ){
			e.printStackTrace();
		}
	}
    /**
     * Stops the loader from starting new tasks until resume is called.
     */
    public void pause(){
		try {
			imageLoader.pause();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public void resume(){
		try {
			imageLoader.resume();
		} catch (Exception e ){
			e.printStackTrace();
		}
	}
	public void clearDiskCache(){
		try {
			imageLoader.clearDiskCache();
		} catch (Exception e ){
			e.printStackTrace();
		}
	}
    public void clearMemoryCache(){
        try {
            imageLoader.clearMemoryCache();
        } catch (Exception e ){
            e.printStackTrace();
        }
    }


    /**
     * Built once and reused. It differs from the defaults by 5 px rounded corners and a 216 px
     * icon placeholder.
     */
    public DisplayImageOptions getDisplayOptions() {
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(5))
					.showImageOnLoading(R.drawable.ns_default_icon_216px)
					.showImageOnFail(R.drawable.ns_default_icon_216px).build();
		}
		return displayOptions;
	}
}
