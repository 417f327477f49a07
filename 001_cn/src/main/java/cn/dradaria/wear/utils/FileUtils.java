/*
 * Storage helpers: free space on a volume, which root a path falls under, memoized cache directory
 * paths, external-storage state, and recursive delete and size walks over a directory tree.
 * getDirectorySize and deleteRecursively each recurse into subdirectories, and formatDirectorySize
 * passes the summed bytes to CommonUtils.formatSize.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;

public class FileUtils {
  /**
   * Maps each requested cache directory name to its absolute path, so later calls skip the
   * StorageUtils lookup.
   */
  private static HashMap<String, String> cacheDirs = new HashMap<String, String>();

  public static long getAvailableSpace(File path) {
    StatFs stat = new StatFs(path.getPath());
    long blockSize;
    long availableBlocks;
    // The long getters exist from API 18; the older int getters are used below that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Four blocks are held back: 100 free blocks of 4096 bytes give 96 * 4096 = 393216, and
      // fewer than four free blocks give a negative result.
      availableBlocks = stat.getAvailableBlocksLong() - 4;
      blockSize = stat.getBlockSizeLong();
    } else {
      availableBlocks = stat.getAvailableBlocks() - 4;
      blockSize = stat.getBlockSize();
    }
    return availableBlocks * blockSize;
  }

  public static File getStorageRoot(String path) {
    File dataRoot = Environment.getDataDirectory();
    // A plain prefix match; any path outside both the data directory and external storage falls
    // back to the data directory.
    if (path.startsWith(dataRoot.getPath())) return dataRoot;
    File sdRoot = Environment.getExternalStorageDirectory();
    if (path.startsWith(sdRoot.getPath())) return sdRoot;
    return Environment.getDataDirectory();
  }

  public static String getCacheDirectory(Context context, String dir) {
    String cacheDir = cacheDirs.get(dir);
    if (TextUtils.isEmpty(cacheDir)) {
      cacheDir = StorageUtils.getOwnCacheDirectory(context, dir).getAbsolutePath();
    }
    cacheDirs.put(dir, cacheDir);
    return cacheDir;
  }

  public static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      NeoStoreLog.debug("no external storage");
      return false;
    }
    return true;
  }

  public static void deleteRecursively(String dir) {
    File f = new File(dir);
    if (f.exists()) {
      if (f.isDirectory()) {
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
          File fi = files[i];
          if (fi.isFile()) {
            fi.delete();
          } else {
            deleteRecursively(fi.getAbsolutePath());
          }
        }
      }
    }
  }

  public static String formatDirectorySize(String path) {
    long size = getDirectorySize(path);
    return CommonUtils.formatSize(size);
  }

  public static long getDirectorySize(String path) {
    long size = 0;
    try {
      File file = new File(path);
      if (!file.exists()) {
        return 0;
      }
      // A path to a regular file also yields 0, not its length.
      if (!file.isDirectory()) {
        return 0;
      }
      File[] files = file.listFiles();
      for (File f : files) {
        if (f.isFile()) {
          size += f.length();
        } else {
          size += getDirectorySize(f.getAbsolutePath());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return size;
  }
}
