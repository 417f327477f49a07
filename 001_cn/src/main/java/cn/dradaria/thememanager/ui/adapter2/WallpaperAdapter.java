package cn.dradaria.thememanager.ui.adapter2;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResSortableBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter implements ItemSource {
    private List<LocalWallpaper> items = new ArrayList<LocalWallpaper>();
    private String selectedMd5 = null;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void setSelectedMd5(String md5) {
        this.selectedMd5 = md5;
    }

    /**
     * A null list empties the items rather than keeping them. Each wallpaper is tagged with a
     * fresh ResWhereBean before the references are copied in.
     */
    public void setItems(List<LocalWallpaper> localWallpapers) {
        if (null != localWallpapers) {
            for (ResSortableBean bean : localWallpapers) {
                if (bean instanceof LocalWallpaper) {
                    ((LocalWallpaper)bean).setResWhereBean(new ResWhereBean("29"));
                }
            }
            items.clear();
            items.addAll(localWallpapers);
        } else {
            items.clear();
        }
    }

    public boolean isSelected(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalWallpaper) {
            String md5 = ((LocalWallpaper)obj).getFileMd5();
            // An empty or missing MD5 never matches, so with no selection set nothing is selected.
            if (!TextUtils.isEmpty(md5) && md5.equals(selectedMd5)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isLiveWallpaper(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalWallpaper) {
            int idx = ((LocalWallpaper)obj).getWallpaperType();
            return 1 == idx;
        }
        return false;
    }

    public String getWallpaperPath(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return "";
        }
        if (obj instanceof LocalWallpaper) {
            // The file is checked on disk at each call; a missing file gives an empty string
            // instead of a URL.
            String path = ((LocalWallpaper)obj).getFilePath();
            File file = new File(path);
            return file.exists() ? "file://" + path : "";
        }
        return "";
    }
}
