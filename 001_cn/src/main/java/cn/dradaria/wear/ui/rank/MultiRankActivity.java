/*
 * Supplies the hook for each rank tab: a RANK exhibition label plus text naming category and rank
 * id, such as "RANK GAME 3".
 */
package cn.dradaria.wear.ui.rank;

import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.utils.stat.ExhibitionType;

public class MultiRankActivity extends NeoMultiRankActivity {

    @Override
    protected Hook createHook(AppType type, int rankType) {
        return new Hook(ExhibitionType.RANK.name(), "RANK " + type.name() + " " + rankType);
    }
}
