package cn.dradaria.thememanager.ui.adapter2;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.util.SystemUtil;

import java.io.File;

/**
 * Backs the "my AOD" grid, which mixes LocalAod and downloading DownloadBean items, as
 * ThemeListAdapter does for dials. Until hidePlaceholder is called, position 0 is the entry that
 * opens the system AOD settings and holds no item; the items follow it. Out-of-range positions
 * read as empty.
 */
public class AodListAdapter extends DownloadItemSource {
    /** AOD type that the grid marks with its type label (the video kind). */
    private static final int VIDEO_AOD_TYPE = 2;

    private boolean showPlaceholder = true;
    private String currentFilePath;

    @Override
    protected int offset() {
        return showPlaceholder ? 1 : 0;
    }

    public void hidePlaceholder() {
        showPlaceholder = false;
    }

    public boolean isAodPlaceholder(int position) {
        return showPlaceholder && position == 0;
    }

    /** The folder of the AOD in use, as the system setting holds it. */
    public void setCurrentFilePath(String path) {
        currentFilePath = path;
    }

    /** A local AOD whose folder is the one in use. */
    public boolean isCurrentFile(int position) {
        Object obj = getItem(position);
        return obj instanceof LocalAod && !TextUtils.isEmpty(currentFilePath)
                && TextUtils.equals(currentFilePath, ((LocalAod) obj).getFilePath());
    }

    /** No AOD folder is set, so the system's own AOD is the one in use. */
    public boolean isDeviceIdEmpty(Context context) {
        return TextUtils.isEmpty(SystemUtil.getAodFolderPath(context));
    }

    /** Downloading items show images from the net, which are not cached on disk. */
    public boolean isDownloadable(int position) {
        return getItem(position) instanceof DownloadBean;
    }

    public boolean isVideoType(int position) {
        Object obj = getItem(position);
        if (obj instanceof LocalAod) {
            return ((LocalAod) obj).getAodType() == VIDEO_AOD_TYPE;
        } else if (obj instanceof DownloadBean) {
            return ((DownloadBean) obj).getAodType() == VIDEO_AOD_TYPE;
        }
        return false;
    }

    /** A local AOD from the store that has an update waiting. */
    public boolean isExpanded(int position) {
        Object obj = getItem(position);
        if (obj instanceof LocalAod) {
            int aodId = ((LocalAod) obj).getAodId();
            return aodId > 0 && UpdateInfoCollection.getInstance().hasUpdate(aodId,
                    ThemeDataTypes.ResourceType.AOD.getType());
        }
        return false;
    }

    /** A download of a paid AOD (pay type 1). */
    public boolean isLoading(int position) {
        Object obj = getItem(position);
        return obj instanceof DownloadBean && ((DownloadBean) obj).getPayType() == 1;
    }

    /** A download that is not purchased yet. */
    public boolean isSelectable(int position) {
        Object obj = getItem(position);
        return obj instanceof DownloadBean && ((DownloadBean) obj).getAlreadyPurchase() == 0;
    }

    public String getTitle(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            return ((DownloadBean) obj).getTitle();
        } else if (obj instanceof LocalAod) {
            LocalAod aod = (LocalAod) obj;
            return TextUtils.isEmpty(aod.getTitleCn()) ? aod.getTitle() : aod.getTitleCn();
        }
        return "";
    }

    /** The thumbnail in a local AOD's folder, or the icon url of a download. */
    public String getPreviewUrl(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            return ((DownloadBean) obj).getIconUrl();
        } else if (obj instanceof LocalAod) {
            String folder = ((LocalAod) obj).getFilePath() + File.separator;
            File png = new File(folder + FileManagerHelper.aodPreviewPng);
            return "file://" + folder + (png.exists() ? FileManagerHelper.aodPreviewPng
                    : FileManagerHelper.aodPreviewJpg);
        }
        return "";
    }
}
