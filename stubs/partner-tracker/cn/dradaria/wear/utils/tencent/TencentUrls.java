/*
 * Stand-in for the partner app store's address list: its app detail call is served by the app
 * store's own server (ApiEndpoints' base URL).
 */
package cn.dradaria.wear.utils.tencent;

import cn.dradaria.wear.api2.ApiEndpoints;

public class TencentUrls {

    public static String getDetailUrl() {
        return ApiEndpoints.getBaseUrl() + "/partner_app_detail";
    }
}
