/*
 * Resource kinds with fixed numeric codes 0 to 8. valueOf(int) scans every constant and returns
 * null when no code matches, for example 9.
 */
package cn.dradaria.wear.model;

public enum ResourceType {
    NULL_RESOURCE(0), APP_INFO(1), APP_CATEGORY(2), TOPIC(3), LINK(4), SOFT_EVALUATE(5), ACTIVITY(6), APPOINT(7),
    DEEPLINK(8);

    private int mType;

    private ResourceType(int type) {
        mType = type;
    }

    public static ResourceType valueOf(int type) {
        for (ResourceType types : values()) {
            if (types.getType() == type) {
                return types;
            }
        }
        return null;
    }

    public int getType() {
        return mType;
    }
}
