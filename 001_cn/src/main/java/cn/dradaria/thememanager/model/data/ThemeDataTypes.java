/*
 * Groups the app's shared constants: the storage permissions it asks for, and a series of enums
 * that pair each named choice with an int or String code. Every enum offers a static lookup that
 * walks values() in declaration order and returns the first constant whose code matches. When none
 * matches the lookup returns null, so callers must handle null for unknown codes.
 */
package cn.dradaria.thememanager.model.data;

import android.Manifest;

/**
 * 数据相关的常量和枚举类型
 */
public class ThemeDataTypes {

    /**
     * Read and write permissions for external storage are listed together, so a request built from
     * this array asks for both at once.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 排序方式（最新，最热）
     *
     */
    public enum SortOrder {
        /**
         * The codes start at 2, so no constant has code 1.
         */
        NEW(2), POPULAR(3);

        private int mType;

        SortOrder(int type) {
            this.mType = type;
        }

        /**
         * This int overload sits beside the enum's built-in valueOf(String); valueOf(2) gives NEW,
         * valueOf(3) gives POPULAR, and valueOf(1) gives null.
         */
        public static SortOrder valueOf(int type) {
            for (SortOrder sortOrder : SortOrder.values()) {
                if (sortOrder.getType() == type) {
                    return sortOrder;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }
    }

    /**
     * 分类下的过滤器
     *
     */
    public enum ResourceFilter {
        /**
         * NEW here shares code 2 with SortOrder.NEW, but the two enums are separate types and
         * their lookups never mix.
         */
        HOT(1), NEW(2), FREE(3), PAY(4);

        private int mType;

        ResourceFilter(int type) {
            this.mType = type;
        }

        public static ResourceFilter valueOf(int type) {
            for (ResourceFilter filter : ResourceFilter.values()) {
                if (filter.getType() == type) {
                    return filter;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }
    }

    /**
     * 下载及应用状态
     *
     */
    public enum DownloadStatus {

        /**
         * Status codes run from 1 to 11 and are matched by valueOf(int); any other int, such as 0,
         * returns null.
         */
        DOWNLOAD_INIT(1),//下载初始化，未开始下载
        DOWNLOADING(2),//正在下载
        DOWNLOAD_PAUSE(3),//暂停下载
        APPLY_INIT(4),//应用，未开始
        APPLYING(5),//正在应用
        APPLY_COMPLETE(6),//已应用
        DOWNLOAD_CONNECTING(7),//下载连接中
        DOWNLOAD_EXIST(8),//已下载（未应用）
        IMPORTING(9),//正在导入
        IMPORT_FAILED(10),//导入失败
        LOCAL_FILE_INVALID(11),//应用时，本地文件无效
        ;

        private int mStatus;

        DownloadStatus(int status) {
            this.mStatus = status;
        }

        public static DownloadStatus valueOf(int status) {

            for (DownloadStatus type : DownloadStatus.values()) {
                if (type.getStatus() == status) {
                    return type;
                }
            }

            return null;
        }

        public int getStatus() {
            return this.mStatus;
        }

    }

    /**
     * 资源来源
     *
     */
    public enum ThemeSource {
        ONLINE("online"), DEFAULT("default"), PREDEFINED("predefined"), DOWNLOAD("download"), IMPORT("import");

        private String mType;
        ThemeSource(String type) {
            this.mType = type;
        }

        /**
         * Matches case-insensitively on the end of each code rather than on equality. "LOAD"
         * returns DOWNLOAD, and "t" returns DEFAULT, the first constant whose code ends in t, so
         * constant order decides ties.
         */
        public static ThemeSource getThemeType(String type) {
            if (type == null)
                return null;

            for (ThemeSource themeType : ThemeSource.values()) {
                if (themeType.getType().toUpperCase().endsWith(type.toUpperCase())) {
                    return themeType;
                }
            }

            return null;
        }

        public String getType() {
            return this.mType;
        }

    }

    /**
     * 资源的类型
     *
     */
    public enum ResourceType {
        /**
         * DIAL (6) is the type DialInfo reports for its statistics.
         */
        THEME(1), RINGTONE(2), FONT(3), WALLPAPER(4), AOD(5), DIAL(6);

        private int mType;

        ResourceType(int type) {
            this.mType = type;
        }

        /**
         * The static getType(int) finds a constant by code, while the instance getType() returns a
         * constant's code; getType(5) gives AOD and getType(7) gives null.
         */
        public static ResourceType getType(int type) {
            for (ResourceType resourceType : ResourceType.values()) {
                if (resourceType.getType() == type) {
                    return resourceType;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }

    }

    public enum BannerSlot {
        THME_MAINPAGE_BANNERS(1),
        THME_MAINPAGE_LISTS(2),
        THME_MAINPAGE_BOTTOM_BANNERS(3),
        SECOND_CATEGORY_BANNERS(4),
        FONT_MAINPAGE_BANNERS(5),
        FONT_MAINPAGE_LISTS(6),
        FONT_RESERVED1(7),
        FONT_RESERVED2(8),
        WALLPAPER_MAINPAGE_BANNERS(9),
        WALLPAPER_MAINPAGE_LISTS(10),
        RINGTONE_MAINPAGE_BANNERS(11),
        RINGTONE_MAINPAGE_LISTS(12)
        ;

        private int mId;

        BannerSlot(int id) {
            this.mId = id;
        }
        /**
         * Looks up a BannerSlot by its id. Unknown ids return null.
         */
        public static BannerSlot getBannerSlot(int type) {

            // The match compares against getType(), which returns the slot id.
            for (BannerSlot item : BannerSlot.values()) {
                if (item.getType() == type) {
                    return item;
                }
            }

            return null;
        }
        /**
         * THEME, RINGTONE, FONT and WALLPAPER map to their own main-page banner slots; AOD, DIAL
         * and null all fall through to THME_MAINPAGE_BANNERS.
         */
        public static BannerSlot getMainPageBannerType(ResourceType type) {

            if (type == ResourceType.THEME) {
                return BannerSlot.THME_MAINPAGE_BANNERS;
            } else if (type == ResourceType.RINGTONE) {
                return BannerSlot.RINGTONE_MAINPAGE_BANNERS;
            } else if (type == ResourceType.FONT) {
                return BannerSlot.FONT_MAINPAGE_BANNERS;
            } else if (type == ResourceType.WALLPAPER) {
                return BannerSlot.WALLPAPER_MAINPAGE_BANNERS;
            }

            return BannerSlot.THME_MAINPAGE_BANNERS;
        }
        public int getType() {
            return this.mId;
        }
    }
    /**
     * 广告对象类型
     *
     */
    public enum AdItemType {
        BANNER(1), SUBJECT(2);

        private int mType;

        AdItemType(int type) {
            this.mType = type;
        }

        /**
         * getAdItemType(1) gives BANNER, 2 gives SUBJECT, and any other code gives null.
         */
        public static AdItemType getAdItemType(int type) {

            for (AdItemType item : AdItemType.values()) {
                if (item.getType() == type) {
                    return item;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }

    }

    /**
     * 资源列表跳转向
     *
     */
    public enum ResourceLinkType {
        SUBJECT(1), CATEGORY(2), LINK(3), DETAIL(4), ONLINE_RING(5), LOTTERY(6),ADVERTISEMENT(7);

        private int mType;

        ResourceLinkType(int type) {
            this.mType = type;
        }

        /**
         * Codes 1 to 7 map to the constants in order, e.g. valueOf(6) returns LOTTERY.
         */
        public static ResourceLinkType valueOf(int type) {

            for (ResourceLinkType item : ResourceLinkType.values()) {
                if (item.getType() == type) {
                    return item;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }

    }

    /**
     * 推荐资源Card类型
     *
     */
    public enum CardType {
        /**
         * Card codes start at 0, unlike the other enums here, so 0 is a valid card type:
         * getCardType(0) returns AUTO_PLAY_BANNER.
         */
        AUTO_PLAY_BANNER(0), // 自动轮播图
        WHOLE_BAR_BANNER(1), // 全幅图
        HALF_WHOLE_BANNER(2), // 半幅图
        LIST_CARD(3), // 列表
        COMBINATION_CARD(4);// 组合,列表置顶

        private int mType;

        CardType(int type) {
            this.mType = type;
        }

        public static CardType getCardType(int type) {

            for (CardType ct : CardType.values()) {
                if (ct.getType() == type) {
                    return ct;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }
    }

    /**
     * 推荐资源Card内部，SEGMENT 显示类型 1,通图，2资源图细
     *
     */
    public enum CardSegmentResType {
        BANNER(1), RESOURCE_DETAIL(2);

        private int mType;

        CardSegmentResType(int type) {
            this.mType = type;
        }

        /**
         * getCardSegmentResType(2) returns RESOURCE_DETAIL; any code other than 1 or 2 returns
         * null.
         */
        public static CardSegmentResType getCardSegmentResType(int type) {

            for (CardSegmentResType ct : CardSegmentResType.values()) {
                if (ct.getType() == type) {
                    return ct;
                }
            }

            return null;
        }

        public int getType() {
            return this.mType;
        }
    }
}
