package cn.dradaria.wear.utils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppType;

/**
 * The store's rank lists: the rank ids each app type offers, in tab order, and their names. The
 * ids are those the rank API takes (and BigDataReporter.addRankDataType names): 1 popular,
 * 4 rising, 7 top rated, 3 hot searches, 6 best selling, and for games 8 new.
 */
public class RankUtils {

    private static final int[] RANK_IDS = {1, 4, 7, 3, 6};
    private static final int[] GAME_RANK_IDS = {1, 4, 7, 3, 6, 8};

    private static int[] rankIds(int appType) {
        return appType == AppType.GAME.getType() ? GAME_RANK_IDS : RANK_IDS;
    }

    /** The tab titles of an app type's rank lists. */
    public static String[] getTypeNames(int appType) {
        int[] ids = rankIds(appType);
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = getRankName(ids[i]);
        }
        return names;
    }

    /** The rank id of tab index of an app type. */
    public static int getRankId(int appType, int index) {
        return rankIds(appType)[index];
    }

    /** The tab index of a rank id, 0 when the type has no such list. */
    public static int indexOfRank(int appType, int rankId) {
        int[] ids = rankIds(appType);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == rankId) {
                return i;
            }
        }
        return 0;
    }

    public static String getRankName(int rankId) {
        int res;
        switch (rankId) {
            case 1:
                res = R.string.rank_popular;
                break;
            case 3:
                res = R.string.rank_hot_search;
                break;
            case 4:
                res = R.string.rank_rising;
                break;
            case 6:
                res = R.string.rank_best_selling;
                break;
            case 7:
                res = R.string.rank_top_rated;
                break;
            case 8:
                res = R.string.rank_new;
                break;
            default:
                res = R.string.rank_type_all;
                break;
        }
        return AppContext.getResources().getString(res);
    }
}
