/*
 * Holds format-string templates for the HTTP endpoints the program calls. Callers fill the
 * placeholders with String.format, so each argument must match its slot: %s takes any object,
 * while %d needs an integer or format throws IllegalFormatConversionException. Most templates are
 * built from dataHost when the class is first loaded, so later changes to dataHost do not reach
 * them. A few report and ad-status templates use fixed hosts instead of dataHost. Every field is
 * public, static and non-final, so any caller can replace a template at runtime.
 */
package com.zendalia.device;

public final class ApiUrls {
	//服务器域名
    public static String dataHost = System.getProperty("hj.data.host", "http://data.gamecontent.example");
    public static String logHost = "http://log.gamecontent.example";
    /**
     * Ends with a slash, so the page templates below append file names directly, giving dataHost +
     * "/wap/video.html?...".
     */
    public static String wapHost = dataHost + "/wap/";
    public static String appListUrl = "http://floatingad.gamecontent.example/api/report/applist?first_up=%d&from=%s";
    public static String reportDownloadUrl = "http://data.gamecontent.example?a=reportdownload&c=sdk&package=%s";
    public static String reportDetailDownloadUrl = dataHost + "/api/sdk/reportdetaildownload?package=%s&manu_game_id=%s&article_id=%s";
    public static String reportClickUrl = dataHost + "/api/sdk/reportClick?package=%s&manu_game_id=%s&tab=%s";
    /**
     * Same endpoint as reportClickUrl, with an integer index and a title added; it takes five
     * arguments in order: package, game id, tab, int index, title.
     */
    public static String reportClickIndexUrl = dataHost + "/api/sdk/reportClick?package=%s&manu_game_id=%s&tab=%s&index=%d&table_title=%s";
    /**
     * action and ad_type are %d, so they need integer arguments; passing them as Strings throws at
     * format time.
     */
    public static String adStatusUrl = "http://floatingad.gamecontent.example/api/report/status?package_name=%s&action=%d&ad_type=%d&ad_id=%s&from=%s";
    
    public static String articleByIdWithFromUrl = dataHost + "/api/article/getbyid?id=%s&from=%d";
    public static String articleByIdUrl = dataHost + "/api/article/getbyid?id=%s";
    public static String articlesByPackageUrl = dataHost + "/api/article/getbypackage?type=%d&thumb=%d&package=%s&game_name=%s&pn=%d&rn=%d&from=%d";
    public static String articlesByPackageTagUrl = dataHost + "/api/article/getbypackage?type=%d&thumb=%d&package=%s&tag=%s&game_name=%s&pn=%d&rn=%d&from=%d";
    public static String articlesByTagsUrl = dataHost + "/api/article/getbytags?type=%d&thumb=%d&package=%s&tags=%s&game_name=%s&pn=%d&rn=%d&from=%d";
    public static String searchByGameUrl = dataHost + "/api/search/query?game_name=%s&package=%s&type=%d&q=%s&pn=%d&rn=%d&from=%d";
    public static String searchUrl = dataHost + "/api/search/query?type=%d&q=%s&pn=%d&rn=%d&from=%d";
    public static String videoByIdWithFromUrl = dataHost + "/api/video/getbyid?id=%s&from=%d";
    public static String videoByIdUrl = dataHost + "/api/video/getbyid?id=%s";
    public static String videosByPackageTagUrl = dataHost + "/api/video/getbypackage?thumb=%d&package=%s&game_name=%s&tag=%s&pn=%d&rn=%d&from=%d";
    public static String videosByPackageUrl = dataHost + "/api/video/getbypackage?thumb=%d&package=%s&game_name=%s&pn=%d&rn=%d&from=%d";
    public static String gameResCountUrl = dataHost + "/api/game/getrescnt?package=%s";
    public static String albumDetailUrl = dataHost + "/api/album/getdetailbyid?id=%s&pn=%d&rn=%d&from=%d";
    public static String albumListUrl = dataHost + "/api/album/getalbumlist?pn=%d&rn=%d&from=%d";
    public static String articlesByMultiPackageUrl = dataHost + "/api/article/getbymultipackage?rn=%d&type=%d&packages=%s";
    /**
     * rn is %s here but %d in the article template above, so this one accepts any object for rn
     * while the article one requires an integer.
     */
    public static String videosByMultiPackageUrl = dataHost + "/api/video/getbymultipackage?rn=%s&packages=%s";
    public static String channelRecommendationUrl = dataHost + "/api/channel/recommendation?pn=%d&rn=%d&from=%d";
    public static String channelGalleryUrl = dataHost + "/api/channel/gallery?pn=%d&rn=%d&from=%d";
    public static String videoCoverRecUrl = dataHost + "/api/video/getcoverrecbypackage?package=%s";
    public static String galleryByIdWithFromUrl = dataHost + "/api/gallery/getbyid?id=%s&from=%d";
    public static String galleryByIdUrl = dataHost + "/api/gallery/getbyid?id=%s";
    /**
     * The first %s fills a path segment naming the resource kind. For example, format(voteUrl,
     * "video", id) gives dataHost + "/api/video/vote?&id=" + id.
     */
    public static String voteUrl = dataHost + "/api/%s/vote?&id=%s";
    public static String strategyRecByVideoUrl = dataHost + "/api/article/getstrategyrecbyvideoid?id=%s";
    public static String channelMhaUrl = dataHost + "/api/channel/mha?pn=%d&rn=%d&from=%d";
    public static String channelMixtureUrl = dataHost + "/api/channel/mixture?pn=%d&rn=%d&from=%d";
    public static String gameRecByGameUrl = dataHost + "/api/game/getrecbygame?package=%s&game_name=%s&from=%d";
    public static String articlesByTagUrl = dataHost + "/api/article/getbytag?pn=%d&rn=%d&from=%d";
    public static String apkByPackageUrl = dataHost + "/api/apk/getbypackage?package=%s";
    /**
     * Built on wapHost rather than on dataHost + "/api", so these point at pages under /wap/
     * instead of the JSON API.
     */
    public static String videoPageUrl = wapHost + "video.html?package=%s";
    public static String videoDetailPageUrl = wapHost + "video_detail.html?video_id=%s";

}
