/*
 * Loads an image for a View by URL and caches the raw bytes. load records the URL as the view's
 * tag, then either uses the cached bytes or downloads them on a shared pool through loadFromNet,
 * which stores non-empty results in the cache. setImageSafe moves to the main thread, decodes with
 * adapterData and applies the result only if the view's tag still equals that URL. GIF bytes aimed
 * at a GifView are handed to it for animation; other images become an ImageView bitmap or a
 * background drawable. getByteArray and getBitmap offer the same cache-then-network lookup
 * synchronously.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.cache.DoubleCache;
import com.zendalia.ssp.base.core.view.imageloader.cache.ImageCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 图片通用加载器<br>
 * 1.下载 <br>
 * 2.缓存 <br>
 * 3.setBackground<br>
 * 4.setSrc(BitmapDrawable)<br>
 * 5.图片加载的缓存加载，当下载网络图片时需要调用 <br>
 * 
 */
public class ImageLoader
{
    /**
     * These options are shared by every static decode in adapterData.
     */
    private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
    static
    {
        // 关闭抖动
        mOptions.inDither = false;
        // 这个参数设置为true才有效
        mOptions.inPurgeable = true;
        // 这个参数的意思是 bitmap可以共享一个inputstream
        mOptions.inInputShareable = true;
    }

    private static final String THREAD_POOL_NAME="IMAGE_THREAD_POOL";
    /**
     * asyncLoad runs its downloads on this pool, and getmThreadPool exposes it.
     */
    private static ThreadManager.ThreadPoolProxy mThreadPool =ThreadManager.getSinglePool(THREAD_POOL_NAME);
    /**
     * The cache is keyed by URL and holds undecoded bytes, so GIF data stays whole for GifView.
     */
    private static ImageCache imageCache = new DoubleCache();

    /**
     * 图片加载 通过URL
     * 
     * @param v
     * @param url
     */
    public static void load(final View v, final String url)
    {
        if (v == null || TextUtils.isEmpty(url))
            return;
        // 确认imageview当前tag是否需要更新, 如果是刷新操作, 那么该
        // tag应该与当前的url相同
        v.setTag(url);
        // 先从缓存中加载
        byte[] bs = imageCache.getCache(url);
        // Even on a cache hit, decoding happens later on the main thread inside setImageSafe; a
        // miss is downloaded on the pool instead.
        if (bs != null)
        {
            setImageSafe(v, url, bs);
        }
        else
        {
            // 开启异步线程去网络加载数据
            asyncLoad(v, url);
        }
    }

    /**
     * 从内存或者网络去获取图片的byte数组
     * 
     * @param url
     */
    public static byte[] getByteArray(String url)
    {
        // If the URL is empty or an exception occurs before the download returns, the caller gets
        // this empty array.
        byte[] bs = new byte[0];
        // An OutOfMemoryError empties the whole cache to free memory; bs then keeps whatever value
        // it had before the error.
        try
        {
            if (TextUtils.isEmpty(url)) return bs;
            bs = imageCache.getCache(url);
            if (bs != null && bs.length > 0) return bs;
            bs = loadFromNet(url);
        }
        catch (OutOfMemoryError e)
        {
            // 为了避免OOM
            imageCache.clear();
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * 按照getByteArray(url)返回的byte数组生成bitmap
     * 
     * @param url
     */
    public static Bitmap getBitmap(String url)
    {
        // This returns null when no bytes could be obtained or they do not decode.
        byte[] bs = getByteArray(url);
        if (bs != null && bs.length > 0) { return BitmapFactory.decodeByteArray(bs, 0, bs.length); }
        return null;
    }

    /**
     * 将byte数组解析生成Bitmap，gif数据交给GifView时返回null
     * 
     * @param image
     * @param bs
     */
    public static Bitmap adapterData(View image, byte[] bs)
    {
        // bs must hold at least 4 bytes, otherwise arraycopy throws.
        byte[] head = new byte[4];
        System.arraycopy(bs, 0, head, 0, head.length);
        Bitmap bitmap = null;
        // 判断是否为gif即0x47, 0x49, 0x46, 0x38开头
        if (KeyUtil.bytesToHexString(head).equalsIgnoreCase("47494638"))
        {
            // gif
            if (image.getClass() == GifView.class)
            {
                // Only the exact GifView class gets null here, which tells the caller to animate;
                // a subclass, or any other view, gets the GIF decoded as a still image.
                return bitmap;
            }
        }
        // The result may be null if the bytes are not a decodable image.
        bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length, mOptions);
        return bitmap;
    }

    /**
     * @param image
     * @param bs
     */
    @SuppressLint("NewApi")
    private static void setImageSafe(final View image, final String url, final byte[] bs)
    {
        // A view with no tag never went through load, so nothing is applied to it.
        if (image == null || image.getTag() == null || TextUtils.isEmpty(url) || bs == null || bs.length == 0) return;
        Utils.runInMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The bitmap is decoded before the tag check, so a stale result is decoded and
                // then recycled.
                Bitmap bitmap = adapterData(image, bs);
                Object tag = image.getTag();
                // For example, if a recycled list row asked for URL A and was then re-tagged with
                // URL B, the bytes for A arriving later fail this check and are discarded.
                boolean pass = (tag != null && tag instanceof String) && TextUtils.equals((String) tag, url);
                // 图片与瓶装url不匹配
                if (!pass)
                {
                    if (bitmap != null) bitmap.recycle();
                    return;
                }
                int sdkVersion = Build.VERSION.SDK_INT;
                if (bitmap != null)
                {
                    if (image instanceof ImageView)
                    {
                        // The bitmap this loader set on the view last time is recycled before the
                        // new one replaces it.
                        try
                        {
                            // 图片无论有没有被其他地方引用，都释放該资源
                            Bitmap b = (Bitmap) image.getTag(Config.TAG_BITMAP_KEY);
                            if (b != null && !b.isRecycled()) b.recycle();
                        }
                        catch (Exception e)
                        {
                        }
                        ImageView v = ((ImageView) image);
                        v.setImageBitmap(bitmap);
                        image.setTag(Config.TAG_BITMAP_KEY, bitmap);
                    }
                    else
                    {
                        // View.setBackground exists only from API 16, so older versions use
                        // setBackgroundDrawable.
                        if (sdkVersion < 16)
                        {
                            @SuppressWarnings("deprecation")
                            Drawable background = new BitmapDrawable(bitmap);
                            image.setBackgroundDrawable(background);
                        }
                        else
                        {
                            Drawable background = new BitmapDrawable(bitmap);
                            image.setBackground(background);
                        }
                    }
                }
                else
                {
                    // gifview
                    if (image instanceof GifView)
                    {
                        GifView gif = (GifView) image;
                        // The measured size makes the GIF scale to the view; if the view has not
                        // been measured yet, the zeros are ignored and the GIF is drawn at its
                        // natural size.
                        gif.setShowDimension(gif.getMeasuredWidth(), gif.getMeasuredHeight());
                        gif.setGifImage(bs);
                    }
                }
            }
        });
    }

    /**
     * 网络加载图片
     * 
     * @param url
     * @return
     */
    private static byte[] loadFromNet(final String url)
    {
        byte b[] = new byte[0];
        HttpResult result = null;
        // This timestamp is only used for the logged connect time.
        long connectStart = System.currentTimeMillis();
        LogUtils.i("start connect ");
        try {
            // A GET task with no headers and no body exists only so openConnection can be called;
            // if that throws, result stays null and an empty array is returned.
            result = new HttpResult(new AbsNetTask(AbsNetTask.ReqType.Get) {
                
                @Override
                protected void onAddHeaders(HttpURLConnection conn) {
                    
                }
                
                @Override
                protected byte[] getEntity() {
                    return new byte[0];
                }
                
                @Override
                public ITask.LaunchMode getLaunchMode() {
                    return ITask.LaunchMode.ADD_NEW;
                }
                
                @Override
                public String getName() {
                    return "ImageLoader";
                }
                
                @Override
                protected String getUrl() throws Exception {
                    return url;
                }
            }.openConnection(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i("end connect cast "+(System.currentTimeMillis()-connectStart));
        if (result != null) {
            InputStream inputStream = result.getInputStream();
            if (inputStream!=null) {
                long readStart = System.currentTimeMillis();
                LogUtils.i("start loadImageDate ");
                b = FileUtils.getByteFromStream(inputStream);
                LogUtils.i("end loadImageDate cast "+(System.currentTimeMillis()-readStart));
                // The connection is closed only after the whole stream has been read.
                result.close();
                // Only non-empty downloads are cached, so a failed URL is fetched again next time.
                if (b != null && b.length > 0) {
                    imageCache.putCache(url, b);
                } 
            }
        }
        return b;
    }

    private static void asyncLoad(final View image, final String url)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on the pool thread; an empty download leaves the view unchanged.
                byte[] loadFromNet = loadFromNet(url);
                if (loadFromNet == null || loadFromNet.length == 0) return;
                setImageSafe(image, url, loadFromNet);
            }
        };
        mThreadPool.execute(r);
    }

    public static ThreadManager.ThreadPoolProxy getmThreadPool()
    {
        return mThreadPool;
    }
}
