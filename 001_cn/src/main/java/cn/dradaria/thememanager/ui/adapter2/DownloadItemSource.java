package cn.dradaria.thememanager.ui.adapter2;

import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.data.ResSortableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a "my resources" grid, which mixes local resources and downloading DownloadBean
 * items, with the download queries they share. Positions before offset() hold no item;
 * out-of-range positions read as empty.
 */
public abstract class DownloadItemSource implements ItemSource {
    protected List<ResSortableBean> items = new ArrayList<ResSortableBean>();

    /** Entries shown before the items. */
    protected int offset() {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size() + offset();
    }

    @Override
    public Object getItem(int position) {
        int index = position - offset();
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public void setItems(List<ResSortableBean> list) {
        if (null != list) {
            items.clear();
            items.addAll(list);
        }
    }

    /** The position of the download with this file url, or -1. */
    public int indexOfUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (obj instanceof DownloadBean && url.equals(((DownloadBean) obj).getFileUrl())) {
                return i + offset();
            }
        }
        return -1;
    }

    public void setDownloadProgress(int position, float downloadedSize) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            ((DownloadBean) obj).setDownloadedSize(downloadedSize);
        }
    }

    public void setDownloadSpeed(int position, float speed) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            ((DownloadBean) obj).setSpeed(speed);
        }
    }

    public void setDownloadState(int position, int state) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            ((DownloadBean) obj).setStatus(state);
        }
    }

    /** The download status of a downloading item; -1 for a local resource or an empty position. */
    public int getDownloadState(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            return ((DownloadBean) obj).getStatus();
        }
        return -1;
    }

    public int getDownloadPercent(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            DownloadBean bean = (DownloadBean) obj;
            if (bean.getFileSize() == 0.0F) {
                return 0;
            }
            int value = (int) ((bean.getDownloadedSize() / bean.getFileSize()) * 100.0F);
            return value > 100 ? 100 : value;
        }
        return 0;
    }
}
