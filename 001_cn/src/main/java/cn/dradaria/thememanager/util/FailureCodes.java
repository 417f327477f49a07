/*
 * Defines the integer failure codes sent as failureCode in apply, download and buy failure events,
 * and maps integers back to those codes. Each enum stores one int per constant. Its getType scans
 * values() in order and falls back to UNKNOWN when no constant matches. Apply codes from 10002
 * upward line up with a system apply result plus 10000.
 */
package cn.dradaria.thememanager.util;

public class FailureCodes {

    public enum BuyFailureCode {
        UNKNOWN(0),
        NO_NETWORK(1),
        SESSION_INVALID(2),
        GET_ORDER_ERROR(3),
        GET_ORDER_NULL(4),
        AUTH_FULL(5),
        NOT_LOGIN(6),
        CANCEL(10001),
        NETWORK_ERROR(10002),
        ORDER_CONFIRMING(10003),
        SERVER_IS_UPGRADE(10004),
        COMPONENT_NOT_INSTALL(10005),
        ORDER_INFO_ERROR(10006),
        GET_CHANNEL_FAIL(10007),
        PERMISSION_ERROR(10008),
        FAIL(-1);

        private int mType;

        BuyFailureCode(int type) {
            mType = type;
        }

        public int getValue() {
            return mType;
        }

        /**
         * Linear scan over the constants: an unlisted value such as 7 returns UNKNOWN, while -1
         * returns FAIL.
         */
        public static BuyFailureCode getType(int value) {
            for (BuyFailureCode failureCode : values()) {
                if (failureCode.getValue() == value) {
                    return failureCode;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ApplyFailureCode {
        UNKNOWN(0),
        NO_NETWORK(1),
        SESSION_INVALID(2),
        FILE_INVALID(3),
        AUTH_FULL(4),
        NO_AUTH(5),
        QUERY_LOCAL_THEME_ERROR(6),
        NOT_LOGIN(7),
        GEt_AUTH_NULL(8),
        GEt_AUTH_ERROR(9),
        LOCAL_THEME_IS_NULL(10),
        IS_APPLYING(11),
        APPLY_FAIL(10002),
        THEME_IS_NULL(10003),
        STORAGE_IS_FULL(10004),
        THEME_IS_APPLYING(10005),
        DECOMPRESS_ERROR(10006),
        SYSTEM_STORAGE_NOT_AVAILABLE(10007),
        THEME_GENERATION_NOT_SUPPORT(10008),
        ROM_SUPPORT_GENERATION_ERROR(10009),
        THEME_FORMAT_ERROR(10010),
        THEME_GENERATION_ERROR(10011),

        THEME_IS_NOT_EXIST(10012);

        private int mType;

        ApplyFailureCode(int type) {
            mType = type;
        }

        public int getValue() {
            return mType;
        }

        /**
         * Defined values are 0 to 11 and 10002 to 10012. Anything else, including 10001, returns
         * UNKNOWN.
         */
        public static ApplyFailureCode getType(int value) {
            for (ApplyFailureCode failureCode : values()) {
                if (failureCode.getValue() == value) {
                    return failureCode;
                }
            }
            return UNKNOWN;
        }

        /**
         * Example: system code 2 becomes 10002, which is APPLY_FAIL, and 12 becomes
         * THEME_IS_NOT_EXIST. Code 1 becomes 10001, which no constant holds, so the result is
         * UNKNOWN.
         */
        public static ApplyFailureCode getSystemApplyFailureCode(int systemCode) {
            int type = systemCode + 10000;
            return ApplyFailureCode.getType(type);
        }
    }

    public enum DownloadFailureCode {
        UNKNOWN(0),
        NO_NETWORK(1),
        NO_SDCARD(2),
        DOWNLOAD_RESOURCE_IS_NULL(3),
        DOWNLOAD_BEAN_INVALID(4),
        DOWNLOAD_BEAN_IS_NULL(5),
        DOWNLOAD_FILE_URL_IS_NULL(6),
        DOWNLOAD_BEAN_EXISTS(7),
        NOT_LOGIN(8),
        AUTH_FULL(9);

        private int mType;

        DownloadFailureCode(int type) {
            mType = type;
        }

        public int getValue() {
            return mType;
        }

        /**
         * Same lookup as the other enums; any value outside 0 to 9 gives UNKNOWN.
         */
        public static DownloadFailureCode getType(int value) {
            for (DownloadFailureCode failureCode : values()) {
                if (failureCode.getValue() == value) {
                    return failureCode;
                }
            }
            return UNKNOWN;
        }
    }
}
