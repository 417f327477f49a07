/*
 * Routes taps on carousel banners. The page-type string picks a source label, then the position's
 * kind decides whether its content opens as a banner or as a topic.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;

import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.SubjectView;

public class BannerClickPresenter extends BannerPresenterBase {

    public BannerClickPresenter(SubjectView view, String hookDef) {
        super(view, hookDef);
    }

    public BannerClickPresenter(SubjectView view, String hookDef, boolean isTask) {
        super(view, hookDef);
    }

    @Override
    public void onBannerClick(Context context, ExhibitionPosition bannerItem, String type) {
        if (bannerItem == null) {
            return;
        }
        // Only "recommend", "app" and "game" map to labels. Any other or null type leaves openFrom
        // null, and null is passed on to openBanner.
        String openFrom = null;
        if ("recommend".equals(type)) {
            openFrom = "Acme穿戴应用中心banner";
        } else if ("app".equals(type)) {
            openFrom = "应用页轮播banner";
        } else if ("game".equals(type)) {
            openFrom = "游戏页轮播banner";
        }

        // Positions of any other kind are ignored. The content is cast to Banner or TopicModel by
        // kind, so a payload that doesn't match its kind throws ClassCastException.
        Object content = bannerItem.getContent();
        if (ExhibitionPositionType.BANNER == bannerItem.getPositionKind()) {
            CommonRouteActivityUtils.openBanner(context, (Banner) content, openFrom);
        } else if (ExhibitionPositionType.TOPIC == bannerItem.getPositionKind()) {
            // Topics use the BANNER_CAROUSEL enum name as their label instead of openFrom.
            CommonRouteActivityUtils.openTopicFrom(context, ((TopicModel) content).getTopic(), ExhibitionType.BANNER_CAROUSEL.name());
        }
    }
}
