package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

public interface IGetVersionListener {
    void onError(int errorCode);

    void onGetNewVersion(VersionData versionData);

    void onGetNoVersion();
}
