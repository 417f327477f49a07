/*
 * Feeds a theme grid from one list that mixes DownloadBean and LocalTheme entries, answering
 * per-position questions for each cell. Every query goes through getItem, which returns null for
 * any out-of-range position. It then branches on the runtime type of the entry and falls back to a
 * neutral value for other types. The setBean* methods write download speed, status and size into
 * the beans in place, and getDownloadPercent and getBeanStatus read them back. Using state depends
 * on setUsingId and setThemeFlag, and lock state on setThemeInfoMap.
 */
package cn.dradaria.thememanager.ui.adapter2;

import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ThemeGridAdapter implements ItemSource {
    private List<ResSortableBean> items = new ArrayList<ResSortableBean>();
    /**
     * Authorization records keyed by theme id; while this is null or empty every theme reads as
     * locked.
     */
    private LinkedHashMap<Integer, AuthDbInfo> themeInfoMap;
    private String themeFlag = null;
    /**
     * Stays -1 until setUsingId is called; a DownloadBean counts as in use only when its net id
     * equals this.
     */
    private int usingId = -1;

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The argument is matched against each DownloadBean's file URL, not a numeric id, and
     * LocalTheme entries never match. Returns -1 for an empty argument or when nothing matches.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        for (Object obj : items) {
            if (obj instanceof DownloadBean &&
                    id.equals(((DownloadBean)obj).getFileUrl())) {
                return items.indexOf(obj);
            }
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Writes straight into the bean held by the list; out-of-range positions and LocalTheme
     * entries are ignored. setBeanStatus and setBeanProgress follow the same rule.
     */
    public void setBeanSpeed(int position, float medSpeed) {
        Object obj = getItem(position);
        if (null == obj) {
            return;
        }
        if (obj instanceof DownloadBean) {
            ((DownloadBean) obj).setSpeed(medSpeed);
        }
    }

    public void setBeanStatus(int position, int currentState) {
        Object obj = getItem(position);
        if (null == obj) {
            return;
        }
        if (obj instanceof DownloadBean) {
            ((DownloadBean) obj).setStatus(currentState);
        }
    }

    public void setThemeInfoMap(LinkedHashMap<Integer, AuthDbInfo> mThemeInfoMap) {
        this.themeInfoMap = mThemeInfoMap;
    }

    /**
     * A null list leaves the current items untouched. LocalTheme and DownloadBean entries each get
     * a fresh ResWhereBean before the references are copied in, so the caller's beans are
     * modified.
     */
    public void setItems(List<ResSortableBean> list) {
        if (null != list) {
            for (ResSortableBean bean : list) {
                if (bean instanceof LocalTheme) {
                    ((LocalTheme)bean).setResWhereBean(new ResWhereBean("29"));
                } else if (bean instanceof DownloadBean) {
                    ((DownloadBean)bean).setResWhereBean(new ResWhereBean("29"));
                }
            }
            items.clear();
            items.addAll(list);
        }
    }

    public void setUsingId(int id) {
        this.usingId = id;
    }

    /**
     * The value is stored as the downloaded size, which getDownloadPercent divides by the file
     * size.
     */
    public void setBeanProgress(int position, float medProgress) {
        Object obj = getItem(position);
        if (null == obj) {
            return;
        }
        if (obj instanceof DownloadBean) {
            ((DownloadBean) obj).setDownloadedSize(medProgress);
        }
    }

    public void setThemeFlag(String themeFlag){
        this.themeFlag = themeFlag;
    }

    /**
     * Download entries compare their net id with usingId. Local themes compare the unique flag
     * from their description XML with themeFlag, and an empty flag never matches.
     */
    public boolean isUsing(int position){
        Object obj = getItem(position);
        if(null == obj){
            return false;
        }
        if (obj instanceof DownloadBean) {
            DownloadBean bean = (DownloadBean) obj;
            ThemeLog.info("MyThemeGridPresenterAdapter", "isUsing netId: " + bean.getNetId());
            return usingId == bean.getNetId();
        } else if (obj instanceof LocalTheme) {
            String flag = ((LocalTheme)obj).getDescriptionXML().getThemeUniqueFlag();
            if(!TextUtils.isEmpty(flag) && flag.equals(themeFlag)){
                return true;
            }
        }
        return false;
    }

    /**
     * Locked is the default: a null entry, a non-LocalTheme entry, a missing or empty map, or an
     * id absent from the map all return true. A mapped theme is unlocked when either its auth
     * result or its pay result is 1; for example, auth 0 with pay 1 gives false.
     */
    public boolean isLocked(int position){
        Object obj = getItem(position);
        if (null == obj) {
            return true;
        }
        if (obj instanceof LocalTheme && null != themeInfoMap && themeInfoMap.size() > 0) {
            int id = ((LocalTheme) obj).getThemeId();
            if (themeInfoMap.containsKey(id)) {
                return ((themeInfoMap.get(id).getAuthResult() == 1) ||
                        (themeInfoMap.get(id).getPayResult() == 1)) ? false : true;
            }
        }
        return true;
    }

    public boolean isPaid(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalTheme) {
            int idx = ((LocalTheme) obj).getPayType();
            return 1 == idx;
        }
        return false;
    }

    /**
     * Any DownloadBean can be removed; a LocalTheme only when its type is 3 and the shared
     * UpdateInfoCollection reports an update for its id.
     */
    public boolean isRemovable(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof DownloadBean) {
            return true;
        } else if (obj instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) obj;
            if (theme.getThemeType() == 3 && UpdateInfoCollection.getInstance().hasThemeUpdate(theme.getThemeId())) {
                return true;
            }
        }
        return false;
    }

    public int getDownloadPercent(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return 0;
        }
        if (obj instanceof DownloadBean) {
            DownloadBean bean = (DownloadBean) obj;
            // Guarding zero keeps the float division from producing NaN or infinity, and infinity
            // would clamp to 100.
            if (bean.getFileSize() == 0.0F) {
                return 0;
            }
            // Truncates toward zero and caps at 100: 2.5 of 10 gives 25, while 12 of 10 gives 120
            // and is clamped to 100.
            int value = (int) ((bean.getDownloadedSize() / bean.getFileSize()) * 100.0F);
            return value > 100 ? 100 : value;
        }
        return 0;
    }

    public int getBeanStatus(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return -1;
        }
        if (obj instanceof DownloadBean) {
            return ((DownloadBean)obj).getStatus();
        }
        return -1;
    }

    public String getTitle(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return "";
        }
        if (obj instanceof DownloadBean) {
            return ((DownloadBean)obj).getTitle();
        } else if (obj instanceof LocalTheme) {
            return ((LocalTheme)obj).getDescriptionXML().getTitleCn();
        }
        return "";
    }

    /**
     * Theme types 1 and 2 both count as live; download entries never do.
     */
    public boolean isLiveType(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) obj;
            return theme.getThemeType() == 1 || theme.getThemeType() == 2;
        }
        return false;
    }

    public String getPreviewUrl(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return "";
        }
        if (obj instanceof DownloadBean) {
            DownloadBean bean = (DownloadBean) obj;
            // Prefers the large icon URL and falls back to the normal one when the large one is
            // empty.
            if (!TextUtils.isEmpty(bean.getIconUrlBig())) {
                return bean.getIconUrlBig();
            } else {
                return bean.getIconUrl();
            }
        } else if (obj instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) obj;
            String previewImageUrl;
            // Fall back to the jpg thumbnail when no png thumbnail exists
            String path = theme.getThemeInfosPath() + File.separator + "preview" + File.separator + "preview_thumbnail.png";
            File file = new File(path);
            if (!file.exists()) {
                previewImageUrl = "file://" + theme.getThemeInfosPath()
                        + File.separator + "preview" + File.separator + "preview_thumbnail.jpg";
            } else {
                previewImageUrl = "file://" + theme.getThemeInfosPath()
                        + File.separator + "preview" + File.separator + "preview_thumbnail.png";
            }
            ThemeLog.debug("MyThemeGridPresenterAdapter", "previewImageUrl = " + previewImageUrl);
            return previewImageUrl;
        }
        return "";
    }
}
