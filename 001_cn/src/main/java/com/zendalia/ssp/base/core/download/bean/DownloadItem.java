/*
 * Holds one APK download task: its source URL, local save path, progress sizes, state code, ETag
 * and the tracker URLs reported at each stage, plus runtime objects such as a notification builder
 * and a state listener. DownloadDBManager writes a subset of these fields into its download_info
 * table and rebuilds items from it, so a field is persisted only if that class both writes and
 * reads it. Identity is the download URL alone: equals and hashCode compare nothing else, so items
 * with the same URL collapse in hash-based collections. The package name is resolved lazily from
 * the downloaded file.
 */
package com.zendalia.ssp.base.core.download.bean;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;

public class DownloadItem {
    /**
     * State codes are stored unchanged in the file_state column. Their numeric order is not the
     * lifecycle order (waiting is 2, pause 3, interrupt 4), so compare states by equality, not by
     * range.
     */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_FINISH = 5;
    public static final int STATE_INTERRUPT = 4;
    public static final int STATE_WAITING = 2;
    public static final int STATE_INSTALLED = 6;
    public static final int STATE_ERROR = 8;
    public static final int STATE_CANCEL = 7;

    /**
     * Starts as the empty string rather than null, so equals does not return false early for a
     * fresh item; two items whose URL was never set compare equal.
     */
    private String downLoadUrl = "";
    private String description;
    private String savePath;
    private String downloadedTracker;  
    private String installedTracker;
    private String openTracker;
    private String name;  
    private String clickTracker; 
    private String deepLinkTracker;
    private String deepLink;
    /**
     * Lifetime in milliseconds: 24 * 3600 * 1000 = 86,400,000, one day. DownloadDBManager.query
     * deletes a row once the time since its start_time exceeds this value.
     */
    private long expirationTime = 24 * 3600 * 1000; 
    private String packageName;      
    private Notification.Builder builder;
    /**
     * DownloadDBManager does not persist this value; only currentFileSize is written, to the size
     * column.
     */
    private long localFileSize;
    /**
     * Defaults to 2 unless set. It is stored in the net_type column and restored by query.
     */
    private int netType = 2;
    private long currentFileSize;
    private String eTag;
    private int currentState;
    private String downloadName;
    private DownloadStateListener listener;
    /**
     * 是否为广点通
     */
    private boolean isGuangdiantong = false;
    private String softSrc = "";

    public String getDeepLinkTracker() {
        return deepLinkTracker;
    }

    public void setDeepLinkTracker(String deepLinkTracker) {
        this.deepLinkTracker = deepLinkTracker;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * Returns the cached package name. If that is null or empty and a context is given, it parses
     * the APK at savePath and caches the result. When the archive cannot be parsed, the cached
     * value becomes "", which still counts as empty, so the next call tries the parse again.
     */
    public String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName) && context != null) {
            setPackageName(getPackageName4File(context, getSavePath()));
        }
        return packageName;
    }

    /**
     * Returns "" instead of null when the archive gives no package info, so the value cached by
     * getPackageName is never null on this path.
     */
    private String getPackageName4File(Context context, String filePath) {
        PackageInfo pkgInfo = context.getPackageManager()
                .getPackageArchiveInfo(filePath,
                        PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            return appInfo.packageName;
        }
        return "";
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSoftSrc() {
        return softSrc;
    }

    public void setSoftSrc(String softSrc) {
        this.softSrc = softSrc;
    }

    public boolean isGuangdiantong() {
        return isGuangdiantong;
    }

    public void setGuangdiantong(boolean guangdiantong) {
        isGuangdiantong = guangdiantong;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public String getStartDownloadTracker() {
        return startDownloadTracker;
    }

    public void setStartDownloadTracker(String startDownloadTracker) {
        this.startDownloadTracker = startDownloadTracker;
    }

    /**
     * DownloadDBManager neither writes nor reads this tracker, so it is lost when items are
     * rebuilt from the database.
     */
    private String startDownloadTracker;

    public Notification.Builder getBuilder() {
        return builder;
    }
    
    public int getNetType() {
        return netType;
    }
    
    public void setNetType(int netType) {
        this.netType = netType;
    }
    
    public void setBuilder(Notification.Builder builder) {
        this.builder = builder;
    }

    public String getClickTracker() {
        return clickTracker;
    }

    public void setClickTracker(String clickTracker) {
        this.clickTracker = clickTracker;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public long getLocalFileSize() {
		return localFileSize;
	}
    
    public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}
    
    public long getCurrentFileSize() {
		return currentFileSize;
	}
    
    public void setCurrentFileSize(long currentFileSize) {
		this.currentFileSize = currentFileSize;
	}
    
    public int getCurrentState() {
		return currentState;
	}
    
    /**
     * Plain assignment with no check that the value is one of the STATE_ constants.
     */
    public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}
    
    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public DownloadStateListener getListener() {
		return listener;
	}
    
    public void setListener(DownloadStateListener listener) {
		this.listener = listener;
	}
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDownloadedTracker() {
        return downloadedTracker;
    }

    public void setDownloadedTracker(String downloadedTracker) {
        this.downloadedTracker = downloadedTracker;
    }

    public String getInstalledTracker() {
        return installedTracker;
    }

    public void setInstalledTracker(String installedTracker) {
        this.installedTracker = installedTracker;
    }

    public String getOpenTracker() {
        return openTracker;
    }

    public void setOpenTracker(String openTracker) {
        this.openTracker = openTracker;
    }

    /**
     * Two items are equal when their download URLs have the same characters; state, save path and
     * every other field are ignored. An item whose own URL is null equals nothing, not even
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this.getDownLoadUrl() == null) {
            return false;
        }
        if (o instanceof DownloadItem) {
            String url = ((DownloadItem) o).getDownLoadUrl();
            return this.getDownLoadUrl().contentEquals(url);
        } else {
            return false;
        }
    }

    /**
     * Hashes only the URL to stay consistent with equals; a null URL hashes to 0.
     */
    @Override
    public int hashCode() {
        String url = getDownLoadUrl();
        return url == null ? 0 : url.hashCode();
    }

    /**
     * The deep link, deep link tracker, start-download tracker, net type and listener are left
     * out, so log output does not show every field.
     */
    @Override
    public String toString() {
        return "DownloadItem{" +
                "downLoadUrl='" + downLoadUrl + '\'' +
                ", description='" + description + '\'' +
                ", savePath='" + savePath + '\'' +
                ", downloadedTracker='" + downloadedTracker + '\'' +
                ", installedTracker='" + installedTracker + '\'' +
                ", openTracker='" + openTracker + '\'' +
                ", name='" + name + '\'' +
                ", clickTracker='" + clickTracker + '\'' +
                ", expirationTime=" + expirationTime +
                ", packageName='" + packageName + '\'' +
                ", builder=" + builder +
                ", localFileSize=" + localFileSize +
                ", currentFileSize=" + currentFileSize +
                ", currentState=" + currentState +
                ", eTag='" + eTag + '\'' +
                '}';
    }
}
