/*
 * Backs a ring list with an in-memory list of sortable beans plus a snapshot of the paths assigned
 * to each ring role. Every per-position query goes through getItem. A query falls back to a
 * neutral value ("", 0, false or null) when the position is past the end or the entry is not a
 * LocalRing. Role checks compare a ring's path against the fields filled by setRingInfo, so until
 * that call every role query answers false. setKeyAndIndex stores a key/index pair that indexOf
 * hands back only for the same key.
 */
package cn.dradaria.thememanager.ui.adapter2;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.model.data.ResSortableBean;

import java.util.ArrayList;
import java.util.List;

public class RingAdapter implements ItemSource {
    private List<ResSortableBean> items = new ArrayList<ResSortableBean>();
    private int index = 0;
    private String key;

    /**
     * Each role field stays null until setRingInfo runs, and a null field makes its matching check
     * false.
     */
    private String usingPath = null;
    private String defaultPath = null;
    private String alarmPath = null;
    private List<String> notificationPaths = null;
    private List<String> contactPaths = null;

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the stored index only when a non-empty key was set and equals requestedKey; in every
     * other case it returns 0, never -1.
     */
    public int indexOf(String requestedKey) {
        if (TextUtils.isEmpty(key) || !key.equals(requestedKey)) {
            return 0;
        }
        return index;
    }

    /**
     * Positions at or beyond the size give null, which the callers below treat as having no ring.
     */
    @Override
    public Object getItem(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * The paths are read from general-purpose UsingRingPathInfo fields: title is the ring in use, subtitle
     * the default, icon the alarm, tags the notification rings and keywords the contact rings.
     */
    public void setRingInfo(UsingRingPathInfo tagInfo) {
        // Every call replaces all five fields at once with whatever the getters return; nothing is
        // merged with earlier values.
        this.usingPath = tagInfo.getTitle();
        this.defaultPath = tagInfo.getSubtitle();
        this.alarmPath = tagInfo.getIcon();
        this.notificationPaths = tagInfo.getTags();
        this.contactPaths = tagInfo.getKeywords();
    }

    /**
     * Pairs a key with a list position for indexOf; a later call with a different key makes
     * indexOf return 0 for the old key.
     */
    public void setKeyAndIndex(String key, int index) {
        this.key = key;
        this.index = index;
    }

    /**
     * A null list is ignored and the current items are kept. Otherwise each LocalRing is tagged
     * with a fresh ResWhereBean before the references are copied into the internal list. The
     * caller's beans are therefore changed in place, but later edits to the caller's list are not
     * seen here.
     */
    public void setItems(List<ResSortableBean> mLocalRings) {
        if (null != mLocalRings) {
            for (ResSortableBean bean : mLocalRings) {
                if (bean instanceof LocalRing) {
                    ((LocalRing)bean).setResWhereBean(new ResWhereBean("29"));
                }
            }
            items.clear();
            items.addAll(mLocalRings);
        }
    }

    /**
     * True when the ring's non-empty path equals any single role path or is contained in either
     * list. For example, a path equal to alarmPath returns true even if neither list is set. Null
     * role fields never match because equals is called on the ring's own path.
     */
    public boolean isInAnyList(LocalRing bean) {
        String path = bean.getRingPath();
        if (!TextUtils.isEmpty(path)) {
            if (path.equals(usingPath) || path.equals(defaultPath)
                    || path.equals(alarmPath) ||
                    (null != notificationPaths && notificationPaths.contains(path)) ||
                    (null != contactPaths && contactPaths.contains(path))) {
                return true;
            }
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    public String getRingName(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return "";
        }
        if (obj instanceof LocalRing) {
            return ((LocalRing)obj).getRingName();
        }
        return "";
    }

    /**
     * Only the notification list is checked; an empty path or an unset list gives false.
     */
    public boolean isInNotificationList(LocalRing bean) {
        String path = bean.getRingPath();
        if (!TextUtils.isEmpty(path)) {
            if (null != notificationPaths && notificationPaths.contains(path)) {
                return true;
            }
        }
        return false;
    }

    public String getRingPath(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return "";
        }
        if (obj instanceof LocalRing) {
            return ((LocalRing)obj).getRingPath();
        }
        return "";
    }

    /**
     * Same rule as isInNotificationList, applied to contactPaths.
     */
    public boolean isInContactList(LocalRing bean) {
        String path = bean.getRingPath();
        if (!TextUtils.isEmpty(path)) {
            if (null != contactPaths && contactPaths.contains(path)) {
                return true;
            }
        }
        return false;
    }

    public long getRingDuration(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return 0L;
        }
        if (obj instanceof LocalRing) {
            return ((LocalRing)obj).getRingDuration();
        }
        return 0L;
    }

    public LocalRing getRing(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return null;
        }
        if (obj instanceof LocalRing) {
            return (LocalRing) obj;
        }
        return null;
    }

    /**
     * Matches only the single in-use path; entries past the end, non-LocalRing entries and empty
     * paths all give false.
     */
    public boolean isUsingRing(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalRing) {
            String path = ((LocalRing)obj).getRingPath();
            if (!TextUtils.isEmpty(path) && path.equals(usingPath)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isDefaultRing(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalRing) {
            String path = ((LocalRing)obj).getRingPath();
            if (!TextUtils.isEmpty(path) && path.equals(defaultPath)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isAlarmRing(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalRing) {
            String path = ((LocalRing)obj).getRingPath();
            if (!TextUtils.isEmpty(path) && path.equals(alarmPath)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Resolves the position, then delegates to the list check, so a ring counts when its path is
     * anywhere in notificationPaths.
     */
    public boolean isNotificationRing(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalRing) {
            return isInNotificationList((LocalRing)obj);
        }
        return false;
    }

    public boolean isContactRing(int position) {
        Object obj = getItem(position);
        if (null == obj) {
            return false;
        }
        if (obj instanceof LocalRing) {
            return isInContactList((LocalRing)obj);
        }
        return false;
    }
}
