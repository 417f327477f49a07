package cn.dradaria.wear;

import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;

/**
 * The image topic page (a topic with a picture and no tabs).
 */
public class SubjectDetailActivityImage extends NeoSubjectDetailActivityImage {

    /**
     * As on the category topic page: a hook the caller passed is kept, a missing one is built from
     * the topic.
     */
    @Override
    protected Hook createHook(Hook hook, TopicBean bean) {
        if (hook != null) {
            return hook;
        }
        return new Hook(ExhibitionType.TOPIC.name(), CommonRouteActivityUtils.describeTopic(bean));
    }
}
