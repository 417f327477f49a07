package cn.dradaria.thememanager.ui.adapter2;

import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;

import java.io.File;

/**
 * Backs the "my watch faces" grid, which mixes LocalDial and downloading DownloadBean items, as
 * ThemeGridAdapter does for themes. Each query switches on the item's type; out-of-range
 * positions read as empty.
 */
public class ThemeListAdapter extends DownloadItemSource {
    /** Download type of dials in the download table (DialListPresenter queries type 5). */
    private static final int DIAL_TYPE = 5;

    /** A local dial from the store that has an update waiting. */
    public boolean isExpandable(int position) {
        Object obj = getItem(position);
        if (obj instanceof LocalDial) {
            int dialId = ((LocalDial) obj).getDialId();
            return dialId > 0 && UpdateInfoCollection.getInstance().hasUpdate(dialId, DIAL_TYPE);
        }
        return false;
    }

    /** A local dial that is on the watch. */
    public boolean isSelected(int position) {
        Object obj = getItem(position);
        return obj instanceof LocalDial && ((LocalDial) obj).isTransferred();
    }

    /** The dial list holds no placeholder entries. */
    public boolean isPlaceholder(int position) {
        return false;
    }

    /** Downloading items show images from the net, which are not cached on disk. */
    public boolean isDownloadable(int position) {
        return getItem(position) instanceof DownloadBean;
    }

    public String getTitle(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            return ((DownloadBean) obj).getTitle();
        } else if (obj instanceof LocalDial) {
            LocalDial dial = (LocalDial) obj;
            return TextUtils.isEmpty(dial.getTitle()) ? dial.getName() : dial.getTitle();
        }
        return "";
    }

    /** The thumbnail of a local dial's folder, or the icon url of a download. */
    public String getPreviewPath(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            DownloadBean bean = (DownloadBean) obj;
            return !TextUtils.isEmpty(bean.getIconUrlBig()) ? bean.getIconUrlBig() : bean.getIconUrl();
        } else if (obj instanceof LocalDial) {
            String folder = ((LocalDial) obj).getFilePath() + File.separator;
            File png = new File(folder + FileManagerHelper.dialplatePreviewPng);
            return "file://" + folder + (png.exists() ? FileManagerHelper.dialplatePreviewPng
                    : FileManagerHelper.dialplatePreviewJpg);
        }
        return "";
    }
}
