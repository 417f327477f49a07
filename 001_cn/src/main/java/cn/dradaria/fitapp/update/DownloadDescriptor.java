/*
 * Stores the text values of a download descriptor in an array indexed by Field ordinal, with the
 * size kept as a separate number. Every slot starts as "", so getField does not return null unless
 * null was assigned directly.
 */
package cn.dradaria.fitapp.update;

import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.LogUtils;

public class DownloadDescriptor {

    private static final String TAG = "DownloadDescriptor";


    public final String[] field;
    public long size;

    public DownloadDescriptor() {
        // COUNT is the last constant, so its ordinal (24) equals the number of real fields and
        // sizes the array.
        final int length = Field.COUNT.ordinal();
        field = new String[length];
        for (int i = 0; i < length; i++) {
            field[i] = "";
        }
        size = 0;
    }

    public String getField(final Field key) {
        return field[key.ordinal()];
    }

    /**
     * Each entry must be a Field ordinal; an out-of-range index throws. The first empty field
     * found is logged and fails the check, and an empty list checks only that size is positive.
     */
    public boolean isFieldsDataPresent(final Integer[] fields) {
        for (Integer index : fields) {
            if (StringUtil.isNullOrEmpty(field[index])) {
                LogUtils.error(TAG, "field " + Field.values()[index] + " value is missing.");
                return false;
            }
        }
        return size > 0;
    }

    /**
     * Declaration order sets each array index, so inserting a constant shifts every later index.
     */
    public enum Field {
        SIZE,
        OBJECT_URI,
        TYPE,
        NAME,
        VERSION,
        VENDOR,
        DESCRIPTION,
        INSTALL_NOTIFY_URI,
        NEXT_URL,
        INFO_URL,
        ICON_URI,
        INSTALL_PARAM,
        PRE_DOWNLOAD_MESSAGE,
        POST_DOWNLOAD_MESSAGE,
        POST_UPDATE_MESSAGE,
        PRE_DOWNLOAD_URL,
        POST_DOWNLOAD_URL,
        OBJECT_HEADER_DIGEST,
        OBJECT_CONTENT_DIGEST,
        OBJECT_DOWNLOAD_VERIFY_URI,
        CLEAR_USER_DATA,
        IMPORTANT_LEVEL,
        POST_UPDATE_URL,
        REQUIRED_INSTALL_PARAMETER,
        COUNT,
    }
}
