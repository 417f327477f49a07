package cn.dradaria.upgrade.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of one upgrade: networks allowed, notification, silent download and install.
 */
public class NubiaUpdateConfiguration implements Parcelable {
    private boolean allowMobileNetwork;
    private boolean showNotification;
    private boolean silentDownload;
    private boolean silentInstall;
    private int iconId;
    private String appName;
    private String notificationTitle;
    private String notificationContent;
    private long notificationUpdateOffset = 1000;

    public static final Creator<NubiaUpdateConfiguration> CREATOR = new Creator<NubiaUpdateConfiguration>() {
        @Override
        public NubiaUpdateConfiguration createFromParcel(Parcel in) {
            NubiaUpdateConfiguration configuration = new NubiaUpdateConfiguration();
            configuration.allowMobileNetwork = in.readInt() != 0;
            configuration.showNotification = in.readInt() != 0;
            configuration.silentDownload = in.readInt() != 0;
            configuration.silentInstall = in.readInt() != 0;
            configuration.iconId = in.readInt();
            configuration.appName = in.readString();
            configuration.notificationTitle = in.readString();
            configuration.notificationContent = in.readString();
            configuration.notificationUpdateOffset = in.readLong();
            return configuration;
        }

        @Override
        public NubiaUpdateConfiguration[] newArray(int size) {
            return new NubiaUpdateConfiguration[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(allowMobileNetwork ? 1 : 0);
        out.writeInt(showNotification ? 1 : 0);
        out.writeInt(silentDownload ? 1 : 0);
        out.writeInt(silentInstall ? 1 : 0);
        out.writeInt(iconId);
        out.writeString(appName);
        out.writeString(notificationTitle);
        out.writeString(notificationContent);
        out.writeLong(notificationUpdateOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAllowMobileNetwork() {
        return allowMobileNetwork;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isSilentDownload() {
        return silentDownload;
    }

    public boolean isSilentInstall() {
        return silentInstall;
    }

    public int getIconId() {
        return iconId;
    }

    public String getAppName() {
        return appName;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public long getNotificationUpdateOffset() {
        return notificationUpdateOffset;
    }

    public static class Builder {
        private final NubiaUpdateConfiguration configuration = new NubiaUpdateConfiguration();

        public Builder setAllowMobileNetwork(boolean allow) {
            configuration.allowMobileNetwork = allow;
            return this;
        }

        public Builder setDownloadRunMode(RunMode mode) {
            configuration.silentDownload = mode.isSilent();
            configuration.showNotification = !mode.isSilent();
            configuration.iconId = mode.iconId;
            configuration.appName = mode.appName;
            configuration.notificationTitle = mode.appName;
            return this;
        }

        public Builder setInstallRunMode(RunMode mode) {
            configuration.silentInstall = mode.isSilent();
            return this;
        }

        public NubiaUpdateConfiguration build() {
            return configuration;
        }
    }
}
