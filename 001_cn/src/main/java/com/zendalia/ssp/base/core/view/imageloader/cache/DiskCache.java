/*
 * Stores image bytes on disk in a DiskLruCache under the icon directory, keyed by the MD5 form of
 * the caller's key. The constructor first deletes files in that directory that are older than a
 * week, then opens the cache. If no directory is available the cache stays null, and getCache and
 * putCache do nothing. Each entry holds one value, written whole by putCache and read back whole
 * by getCache.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 硬盘缓存
 */
class DiskCache implements ImageCache {
    private DiskLruCache mDiskLruCache; //磁盘缓存类

    /**
     * 50 MiB (52,428,800 bytes) is the size limit passed to DiskLruCache.open, and beyond it the
     * library evicts the least recently used entries.
     */
    private final static long DISK_CACHE_SIZE = 1024 * 1024 * 50;

    /**
     * 缓存超时时间  一周
     */
    private static final long CACHE_EXCEED_TIME = 7 * 24 * 60 * 60 * 1000;

    DiskCache() {
        try {
            String dir = FileUtils.getIconDir();
            if (TextUtils.isEmpty(dir)) {
                return;
            }
            // The sweep runs before open, so expired files are gone before the cache reads the
            // directory; only plain files are deleted, never directories.
            deleteCache(new File(dir));
            // App version 1 and one value per entry, so slot 0 is the only index used below.
            mDiskLruCache = DiskLruCache.open(
                    new File(dir),
                    1, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteCache(File file) {
        if (file == null) {
            LogUtils.d("传入文件为空");
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                LogUtils.w("files == null");
                return;
            }
            for (File childFile : files) {
                deleteCache(childFile.getAbsoluteFile());
            }
        } else if ((System.currentTimeMillis() - file.lastModified()) > CACHE_EXCEED_TIME) {
            if (file.delete()) {
                LogUtils.d("删除图片缓存成功");
            } else {
                LogUtils.e("删除图片缓存失败");
            }
        }
    }

    private String getCacheKey(String key) {
        return KeyUtil.getMD5(key);
    }

    @Override
    public void clear() {
    }

    @Override
    public byte[] getCache(String key) {
        if (mDiskLruCache == null) {
            return null;
        }
        byte[] data = null;
        FileInputStream is = null;
        try {
            // Returns null on a miss; any failure also leaves data null, so a caller cannot tell
            // an error from a miss.
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getCacheKey(key));
            if (snapshot == null) {
                return null;
            }
            is = (FileInputStream) snapshot.getInputStream(0);
            data = FileUtils.getByteFromStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(is);
        }
        return data;
    }

    @Override
    public void putCache(String key, byte[] data) {
        if (mDiskLruCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            // edit returns null while another edit of the same key is open, and in that case the
            // write is skipped.
            editor = mDiskLruCache.edit(getCacheKey(key));
            if (editor == null) {
                return;
            }
            os = editor.newOutputStream(0);
            os.write(data, 0, data.length);
            editor.commit();
            // Flushing writes the journal now, so the committed entry is recorded even if the
            // process ends soon after.
            mDiskLruCache.flush();
        } catch (Exception e) {
            // Aborting discards the partly written value, so the key keeps its old entry or has
            // none.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            FileUtils.close(os);
        }
    }
}
