/*
 * Maps each exhibition hall kind to its numeric code, with valueOf(int) as the reverse lookup.
 */
package cn.dradaria.wear.model;

public enum ExhibitionHallType {

    SPLASH(2),

    //发现tab显示的banner
    FIND_RECOMMEND_BANNER(3),
    FIND_RECOMMEND_LIST(4),
    //应用tab显示的banner
    APP__BANNER(5),
    APP_RECOMMEND_LIST(6),
    APP_CATEGORY(7),
    APP_PARENT_CATEGORY(8),
    //游戏tab显示的banner
    GAME_BANNER(9),
    GAME_RECOMMEND_LIST(10),
    GAME_CATEGORY(11),
    GAME_PARENT_CATEGORY(12),
    RECOMMEND_FLOAT_POINT(13),
    APP_FLOAT_POINT(14),
    GAME_FLOAT_POINT(15),
    WEAL_FLOAT_POINT(22),
    REC_FLOAT_POINT(23),
    /**
     * Codes do not follow declaration order, so ordinal() does not match getType(). INLET_REC is
     * 18 while the entry before it is 23.
     */
    INLET_REC(18),
    BANNER_WEAL(21),
    BANNER_REC(19),
    WEAR_HOME_BANNER(25);

    private int mType;

    ExhibitionHallType(int type){
        mType=type;
    }

    /**
     * A linear scan over all constants. An unknown code such as 16 returns null rather than
     * throwing, unlike the built-in valueOf(String).
     */
    public static ExhibitionHallType valueOf(int type) {

        for (ExhibitionHallType exhibitionHallType : ExhibitionHallType.values()) {

            if (exhibitionHallType.getType() == type) {
                return exhibitionHallType;
            }
        }

        return null;
    }

    public int getType() {
        return mType;
    }

}
