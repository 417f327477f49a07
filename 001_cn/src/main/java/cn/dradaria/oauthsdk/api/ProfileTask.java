/*
 * Background GET to /user/profile with the params map, parsed into a NetResponse. An exception
 * during the request or the parse gives null to the listener.
 */
package cn.dradaria.oauthsdk.api;

import java.util.Map;

class ProfileTask extends NetApis.HttpAsyncTask<NetResponse> {
    Map params;

    @Override
    public NetResponse doRequest() {
        try {
            String ack = HttpPostGet.httpGet("/user/profile", params);

            return NetResponse.parse(ack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
