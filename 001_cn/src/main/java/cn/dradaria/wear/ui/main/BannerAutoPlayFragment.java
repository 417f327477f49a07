/*
 * Tells a shared auto-play banner fragment what to do for each page type ("recommend", "app" or
 * "game"), taken from the "type" argument. It reports an exposure for each BANNER item that gets
 * bound, builds a Hook named for the page type, and marks only "game" banners as installable.
 */
package cn.dradaria.wear.ui.main;

import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAutoPlayFragment extends NeoBannerAutoPlayFragment {

    public static BannerAutoPlayFragment newInstance(final String type) {
        BannerAutoPlayFragment fragment = new BannerAutoPlayFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindBanners(List<ExhibitionPosition> exhibitionPositions, String type) {
        // Positions of types other than BANNER are skipped. For any type other than the three
        // known ones, the map is reported with a bannerId but no "where" key.
        if (exhibitionPositions != null && exhibitionPositions.size() > 0) {
            for (ExhibitionPosition position : exhibitionPositions) {
                if (position.getPositionType() == ExhibitionPositionType.BANNER) {
                    Banner banner = (Banner) position.getContent();
                    Map<String, Object> map = new HashMap<>();
                    if ("recommend".equals(type)) {
                        map.put("where", "acme穿戴应用中心banner");
                    } else if ("app".equals(type)) {
                        map.put("where", "应用页轮播banner");
                    } else if ("game".equals(type)) {
                        map.put("where", "游戏页轮播banner");
                    }
                    map.put("bannerId", banner.getBannerId());
                    BigDataReporter.reportPositionExposure(map);
                }
            }
        }
    }

    @Override
    protected Hook createHook(String type) {
        if ("recommend".equals(type)) {
            return new Hook("acme穿戴应用中心banner");
        } else if ("app".equals(type)) {
            return new Hook("应用页轮播banner");
        } else if ("game".equals(type)) {
            return new Hook("游戏页轮播banner");
        }
        return null;
    }

    @Override
    protected boolean isInstallableType(String type) {
        return "game".equals(type);
    }
}
