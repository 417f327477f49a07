package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.FontDetailStatus;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;

public interface FontDetailView {
    public void onItem(FontDetailStatus status);
    public void onItemChanged(FontDetailStatus status,Object object);
    public void onProgress(int total, int done, int percent);
    public void onDownloadTask(DownloadProgress downloadTask);
    public void onInfo(ThemeDataTypes.DownloadStatus info);
    public void setEnabled(boolean isEn);
    public void updateFlags(boolean status,boolean bound);
    public void updateState(boolean status,boolean bound);
    public void onPageSelected(int position);
    public void setTab(int type);
    public void finishPage();
    public void onFinish();
    public void showError();
}
