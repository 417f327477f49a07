/*
 * Constants for the related-recommendation A/B test: a flag key suffixed with the build type, and
 * a null default.
 */
package cn.dradaria.thememanager.model.business.abtest;

import cn.dradaria.thememanager.BuildType;

public class AbTestConstants {
    public static final String RELATED_RECOMMENDATION_VERSION_KEY =
            "neotheme_related_recommendation_version_" + BuildType.getType();
    public static final String DEFAULT_VERSION = null;
}
