/*
 * Enumerates topic kinds and the integer code of each, including negative codes. valueOf(int)
 * scans every constant in declaration order and returns null for a code that matches none, for
 * example 8.
 */
package cn.dradaria.wear.model;

public enum TopicType {

    NEWS_PHONE_NECESSARY(-1),
    NEWS(0),
    INSTALL_NECESSARY(1),
    FIND_HOT_RECOMMEND(2),
    GAME_HOT_RECOMMEND(3),
    APP_HOT_RECOMMEND(4),
    GUIDE_PAGE(5),
    NORMAL_TOPIC(6),
    CATEGORY_TOPIC(7),
    PATCH_TOPIC(-3),
    WEAR_HOME_APP_TOPIC1(-4),
    WEAR_HOME_APP_TOPIC2(-5),
    WEAR_CATEGORY_TOPIC(-6);

    private int mType;

    TopicType(int type) {
        mType = type;
    }

    public static TopicType valueOf(int type) {
        TopicType[] values = values();
        for (TopicType value : values) {
            if (value.getType() == type) {
                return value;
            }
        }
        return null;
    }

    public int getType() {
        return mType;
    }
}
