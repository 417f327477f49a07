package cn.dradaria.fitapp.update;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.fitapp.update.util.CommonUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored state of the firmware check (status code and downloaded size, in the "vdmc_persist"
 * preferences) and the observers that each status change is reported to.
 */
public class PersistData {

    private static final String TAG = "PersistData";
    private static final String PREFS = "vdmc_persist";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DOWNLOADED_SIZE = "downloaded_size";
    private static final String KEY_DATA_DISPARITY = "data_partition_disparity";
    private static final String KEY_OLD_VERSION = "old_version";
    private static final String KEY_MD5_PROGRESS = "md5_progress";
    private static final String KEY_UPDATE_PROGRESS = "update_progress";

    /**
     * Receives the status codes of the update process (for example 4: no new version, 5: a new
     * version was found).
     */
    public interface UpdateObserver {
        void update(int msg);
    }

    private static PersistData instance;
    private static final List<ObserverInfo> observers = new CopyOnWriteArrayList<>();

    private final SharedPreferences prefs;

    private PersistData(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PersistData getInstance(Context context) {
        if (instance == null) {
            instance = new PersistData(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the instance and the registered observers; the stored values stay.
     */
    public static synchronized void cleanup() {
        instance = null;
        observers.clear();
    }

    /**
     * An observer registered again under the same type replaces the earlier one.
     */
    public static void addObserver(ObserverInfo info) {
        removeObserver(info.getType());
        observers.add(info);
    }

    public static void removeObserver(ObserverInfo.ObserverType type) {
        for (ObserverInfo info : observers) {
            if (info.getType() == type) {
                observers.remove(info);
            }
        }
    }

    /**
     * ALL reaches every enabled observer; any other type only the observer of that type.
     */
    public static void notifyUpdateObserver(int status, ObserverInfo.ObserverType type) {
        LogUtils.debug(TAG, "notifyUpdateObserver status = " + status + " type = " + type);
        for (ObserverInfo info : observers) {
            if (info.isEnable() && info.getObserver() != null
                    && (type == ObserverInfo.ObserverType.ALL || info.getType() == type)) {
                info.getObserver().update(status);
            }
        }
    }

    public int getStatus() {
        return prefs.getInt(KEY_STATUS, 0);
    }

    public void setStatus(int status, ObserverInfo.ObserverType type) {
        prefs.edit().putInt(KEY_STATUS, status).apply();
        notifyUpdateObserver(status, type);
    }

    /**
     * The formatted size that the data partition lacks for the package, shown to the user.
     */
    public void setDataPartitionDisparity(String size) {
        prefs.edit().putString(KEY_DATA_DISPARITY, size).apply();
    }

    /**
     * Keeps the found package's descriptor (name, size, address) for the screens.
     */
    public void setDownloadDescriptor(DownloadDescriptor descriptor) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < descriptor.field.length; i++) {
            editor.putString("dd_" + DownloadDescriptor.Field.values()[i].name(), descriptor.field[i]);
        }
        editor.putLong("dd_size", descriptor.size).apply();
    }

    public void setOldVersion(String version) {
        prefs.edit().putString(KEY_OLD_VERSION, version).apply();
    }

    public void setMD5CalcProgress(int progress) {
        prefs.edit().putInt(KEY_MD5_PROGRESS, progress).apply();
    }

    public void setUpdateProgress(int progress) {
        prefs.edit().putInt(KEY_UPDATE_PROGRESS, progress).apply();
    }

    public long getDownloadedSize() {
        return prefs.getLong(KEY_DOWNLOADED_SIZE, 0L);
    }

    public void setDownloadedSize(long size) {
        prefs.edit().putLong(KEY_DOWNLOADED_SIZE, size).apply();
    }

    /**
     * The text of the name element of a download descriptor kept in CommonUtil.FILES_DIR, or
     * null when the file or the element is missing.
     */
    public String getDownloadNameFromFile(String fileName) {
        File file = new File(CommonUtil.FILES_DIR, fileName);
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "getDownloadNameFromFile " + e.getMessage());
            return null;
        }
        String xml = new String(data);
        int start = xml.indexOf("<name>");
        int end = xml.indexOf("</name>");
        if (start < 0 || end < start) {
            return null;
        }
        return xml.substring(start + "<name>".length(), end).trim();
    }
}
