package cn.dradaria.thememanager.ui.adapter2;

import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;

import java.io.File;

/**
 * Backs the "my fonts" grid (LocalFontGridAdapter), which mixes LocalFont and downloading DownloadBean
 * items, as ThemeGridAdapter does for themes. FontPresenter fills it and feeds it download
 * progress. Out-of-range positions read as empty.
 */
public class FontListAdapter extends DownloadItemSource {
    /** Unique flag of the font in use, as the system reports it. */
    private String currentFlag;
    /** Store id of the font in use; -1 until known. */
    private int currentNetId = -1;

    public void setCurrentFlag(String flag) {
        currentFlag = flag;
    }

    public void setCurrentNetId(int netId) {
        currentNetId = netId;
    }

    /**
     * Download entries match on net id, local fonts on their unique flag; an empty flag never
     * matches.
     */
    public boolean isUsing(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            return currentNetId == ((DownloadBean) obj).getNetId();
        } else if (obj instanceof LocalFont && ((LocalFont) obj).getDescriptionXML() != null) {
            String flag = ((LocalFont) obj).getDescriptionXML().getFontUniqueFlag();
            return !TextUtils.isEmpty(flag) && flag.equals(currentFlag);
        }
        return false;
    }

    /** A font that comes with the system (default or predefined type): it can't be deleted. */
    public boolean isSupportedType(int position) {
        Object obj = getItem(position);
        if (obj instanceof LocalFont) {
            int type = ((LocalFont) obj).getFontType();
            return type == LocalFont.FONT_TYPE_DEFAULT || type == LocalFont.FONT_TYPE_PREDEFINED;
        }
        return false;
    }

    /** An installed store font that has an update waiting. */
    public boolean isFontInstalled(int position) {
        Object obj = getItem(position);
        if (obj instanceof LocalFont) {
            LocalFont font = (LocalFont) obj;
            return font.getFontType() == LocalFont.FONT_TYPE_OTHER && UpdateInfoCollection.getInstance()
                    .hasUpdate(font.getFontId(), ThemeDataTypes.ResourceType.FONT.getType());
        }
        return false;
    }

    public String getTitle(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            return ((DownloadBean) obj).getTitle();
        } else if (obj instanceof LocalFont && ((LocalFont) obj).getDescriptionXML() != null) {
            return ((LocalFont) obj).getDescriptionXML().getTitleCn();
        }
        return "";
    }

    /** The preview thumbnail in a local font's folder, or the big (else plain) icon of a download. */
    public String getPreviewPath(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean) {
            DownloadBean bean = (DownloadBean) obj;
            return TextUtils.isEmpty(bean.getIconUrlBig()) ? bean.getIconUrl() : bean.getIconUrlBig();
        } else if (obj instanceof LocalFont) {
            String folder = ((LocalFont) obj).getFontInfosPath() + File.separator;
            File png = new File(folder + FileManagerHelper.fontPreviewThumbnailPng);
            return "file://" + folder + (png.exists() ? FileManagerHelper.fontPreviewThumbnailPng
                    : FileManagerHelper.fontPreviewThumbnailJpg);
        }
        return "";
    }

    /** The background image of a download that shows one; null clears the background. */
    public String getThumbnailPath(int position) {
        Object obj = getItem(position);
        if (obj instanceof DownloadBean && ((DownloadBean) obj).getShowBg() == 1) {
            return ((DownloadBean) obj).getIconUrlBg();
        }
        return null;
    }
}
