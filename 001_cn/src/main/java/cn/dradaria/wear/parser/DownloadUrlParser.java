/*
 * Builds a DownloadUrl from the "Data" object via ResponseParser.parseDownloadUrl. The result
 * stays null when Data is missing or is an array.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.DownloadUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUrlParser extends BaseParser {
    private DownloadUrl downloadUrl = null;

    @Override
    public Object getResult() {
        return downloadUrl;
    }

    @Override
    protected void parseObject(final JSONObject dataObject) throws JSONException {

        downloadUrl = ResponseParser.parseDownloadUrl(dataObject);
    }
}
