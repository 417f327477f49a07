/*
 * Holds process-wide constants and a little mutable static state: fixed package and server lists,
 * four parallel arrays describing a set of apps, and flags that are either read once or derived
 * from the build configuration. Callers read the arrays directly, so the only logic is in the
 * small static query methods.
 */
package cn.dradaria.wear.utils;

import cn.dradaria.wear.R;
import cn.dradaria.wear.FeatureFlags;
import cn.dradaria.wear.config.AppConfig;

/**
 * AppConstants
 */
public class AppConstants {

    /**
     * Copied from FeatureFlags.enabled once, when the class is first loaded, so later changes to
     * that flag are not seen here.
     */
    private static boolean debugMode = FeatureFlags.enabled;

    public static final String[] presetPackages = { "cn.dradaria.neoshare",
            "cn.dradaria.nubiashop", "cn.dradaria.deskclock.preset",
            "cn.dradaria.music.preset", "cn.dradaria.calculator2.preset",
            "cn.dradaria.zbiglauncher.preset", "cn.dradaria.fmradio.preset",
            "cn.dradaria.v5light.preset", "cn.dradaria.control",
            "com.android.camera", "cn.dradaria.browser", "cn.dradaria.security2",
            "com.android.browser", "cn.dradaria.thememanager" ,"cn.dradaria.paycomponent"};

    public static final String[] serverUrls = { "https://c2-appstore.example",
            "https://c1-appstore.example", "https://c3-appstore.example",
            "https://res.appstore.example" };

    /**
     * This array, miuiAppNames, slogans and miuiAppIcons are parallel. Index i in each describes
     * the same app, and each holds nine entries, so an edit to one must keep the same position in
     * all four.
     */
    public static final String[] miuiPackages = {
            "com.kuaikan.comic.miuilite", "me.ele.miui",
            "com.netease.newsreader.miui", "com.qq.ac.newapp",
            "com.ss.android.article.xiaomi", "com.douban.movie.crywolf",
            "com.ayibang.aybNewApp", "com.xmiles.chezhuwuyoumiapp",
            "com.lingan.seeyouxiaomi"
    };

    public static final String[] miuiAppNames = {
            "快看漫画mini", "饿了么", "网易新闻", "腾讯动漫",
            "今日头条", "豆瓣评分", "阿姨帮", "车主无忧", "美柚"
    };

    public static final String[] slogans = {
            "新鲜有趣的漫画只为你存在",
            "专业的外卖订餐平台",
            "有态度的新闻客户端",
            "你的漫画，触手可及",
            "你关心的，才是头条",
            "查询电影评分评论",
            "您的家庭好帮手",
            "全国汽车违章查询助手",
            "准确预测姨妈期"
    };

    public static final int[] miuiAppIcons = {
            R.mipmap.kuaikanmanhua,
            R.mipmap.elm,
            R.mipmap.wangyixinwen,
            R.mipmap.tengxundongman,
            R.mipmap.jinritoutiao,
            R.mipmap.doubanpingfen,
            R.mipmap.ayibang,
            R.mipmap.chezhuwuyou,
            R.mipmap.meiyou
    };

    /**
     * Has no initializer, so it is null until other code assigns it.
     */
    public static String channelName;

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isTestEnvironment() {
        // Every build type other than FORMAL counts as a test environment.
        return AppConfig.buildType != AppConfig.BuildType.FORMAL;
    }

    // 以下定义测试数据
    private static final String[] categoryNames =  {
            "网游天下", "单机专区", "大厂大作", "小众精品"
    };

    /**
     * Pairs by index with categoryNames, four entries each.
     */
    private static final int[] appIds = {
        1444, 35, 1074, 1212
    };

    private static final String[] tabNames = {
            "测试栏目", "热门单机", "火爆棋牌", "最近流行"
    };

    /**
     * Pairs by index with tabNames, four entries each.
     */
    private static final int[] tabIds = {
            102, 35, 1451, 72
    };
}
