/*
 * Background POST of params to /oauth2/code. A failed request leaves ack null, and parse turns
 * that into a code -1 response rather than null.
 */
package cn.dradaria.oauthsdk.api;

import java.util.Map;

class CodeTask extends NetApis.HttpAsyncTask<NetResponse> {
    Map params;

    @Override
    public NetResponse doRequest() {
        String ack = null;
        try {
            ack = HttpPostGet.httpPost("/oauth2/code", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NetResponse.parse(ack);
    }
}
