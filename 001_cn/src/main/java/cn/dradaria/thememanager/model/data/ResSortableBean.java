/*
 * Gives local and downloaded resources one sort order through compareTo. Each helper tests the
 * concrete subtype with instanceof and reads that type's own value: getResType a kind code,
 * getDefaultPriority a priority, getTime an import or added time. A subtype that none of them
 * handles reads as 0. compareTo groups by kind code first, then orders by priority within kind 1
 * and by time within any other shared kind.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.download.model.DownloadBean;

public class ResSortableBean extends ResInfoHolder implements Comparable<ResSortableBean> {
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_PREDEFINED = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * LocalAod and LocalDial give their display priority; LocalRing and DownloadBean fall through
     * to 0.
     */
    private int getDefaultPriority(ResSortableBean localResource) {
        if (localResource instanceof LocalTheme) {
            return (((LocalTheme) localResource).getPriority());
        }
        if (localResource instanceof LocalFont) {
            return (((LocalFont) localResource).getPriority());
        }
        if (localResource instanceof LocalWallpaper) {
            return ((LocalWallpaper) localResource).getPriority();
        }
        if (localResource instanceof LocalAod) {
            return ((LocalAod) localResource).getDisplayPriority();
        }
        if (localResource instanceof LocalDial) {
            return ((LocalDial) localResource).getDisplayPriority();
        }
        return 0;
    }

    /**
     * LocalTheme, LocalFont and LocalWallpaper give their own stored type. LocalRing counts as
     * predefined (2), while DownloadBean, LocalAod and LocalDial count as other (3).
     */
    private int getResType(ResSortableBean localResource) {
        if (localResource instanceof LocalTheme) {
            return (((LocalTheme) localResource).getThemeType());
        }
        if (localResource instanceof DownloadBean) {
            return TYPE_OTHER;
        }
        if (localResource instanceof LocalRing) {
            return TYPE_PREDEFINED;
        }
        if (localResource instanceof LocalFont) {
            return (((LocalFont) localResource).getFontType());
        }
        if (localResource instanceof LocalWallpaper) {
            return ((LocalWallpaper) localResource).getWallpaperType();
        }
        if (localResource instanceof LocalAod) {
            return TYPE_OTHER;
        }
        if (localResource instanceof LocalDial) {
            return TYPE_OTHER;
        }
        return 0;
    }

    private long getTime(ResSortableBean r) {
        if (r instanceof LocalTheme) {
            return ((LocalTheme) r).getImportTime();
        }
        if (r instanceof DownloadBean) {
            return ((DownloadBean) r).getAddedTime();
        }
        if (r instanceof LocalRing) {
            return ((LocalRing) r).getImportTime();
        }
        if (r instanceof LocalFont) {
            return ((LocalFont) r).getImportTime();
        }
        if (r instanceof LocalWallpaper) {
            return ((LocalWallpaper) r).getImportTime();
        }
        if (r instanceof LocalAod) {
            return ((LocalAod) r).getImportTime();
        }
        if (r instanceof LocalDial) {
            return ((LocalDial) r).getImportTime();
        }
        return 0;
    }

    @Override
    public int compareTo(ResSortableBean r1) {
        // value1 belongs to the argument and value2 to this, so a positive result means this sorts
        // after r1.
        int value1 = getResType(r1);
        int value2 = getResType(this);
        // Example: two kind-1 items with priorities 5 (this) and 2 (r1) return 1, so the higher
        // priority sorts later. Equal priorities return 0 without looking at time.
        if (1 == value2 && 1 == value1) {
            value1 = getDefaultPriority(r1);
            value2 = getDefaultPriority(this);
            if (value2 > value1) {
                return 1;
            } else if (value2 < value1) {
                return -1;
            } else {
                return 0;
            }
        } else if (value2 > value1) {
            return 1;
        } else if (value2 < value1) {
            return -1;
        } else if (value2 == value1) {
            // Example: within the same kind, this time 200 against r1 time 100 returns -1, so
            // newer items sort first; equal times fall through to 0.
            long time1 = getTime(r1);
            long time2 = getTime(this);
            if (time2 > time1) {
                return -1;
            } else if (time2 < time1) {
                return 1;
            }
        }
        return 0;
    }
}
