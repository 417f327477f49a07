/*
 * Template for every response parser here. parse reads the JSON envelope, requires StateCode 1,
 * records StateMsg and Total, then calls parseHeader. After that it sends "Data" to parseObject or
 * parseArray according to its JSON type. Subclasses override those hooks and getResult, and parse
 * returns this so the result can be read straight after.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {

    /**
     * Stays -1 unless the response has "Total". optInt also keeps -1 when the value is not
     * numeric.
     */
    protected int total = -1;

    protected String stateMsg;

    /**
     * -1 until parse runs. A missing StateCode reads as 0 and fails the check below.
     */
    protected int stateCode = -1;

    public static final String TAG = "j";

    public BaseParser parse(final String content) throws AppException {

        try {
            JSONObject jsonObject = new JSONObject(content);

            stateCode = jsonObject.optInt("StateCode");

            if (jsonObject.has("StateMsg")) {
                stateMsg = jsonObject.getString("StateMsg");
            }

            // Any code other than 1 throws before Total, the header or Data are read, so no hook
            // runs on a failed response.
            if (stateCode != 1) {
                NeoStoreLog.infoWithTag(TAG, "BaseParser error %s", content);
                throw AppException.appOperate(stateCode, stateMsg);
            }

            if (jsonObject.has("Total")) {
                total = jsonObject.optInt("Total", total);
            }

            parseHeader(jsonObject);

            NeoStoreLog.debugWithTag(TAG, "BaseyParser success %s", content);
            // When Data is absent or JSON null, no hook runs and the result keeps its field
            // initializer. A Data holding a string or number is ignored in the same way.
            if (jsonObject.has("Data") && !jsonObject.isNull("Data")) {
                Object dataContent = jsonObject.opt("Data");

                if (dataContent instanceof JSONObject) {
                    parseObject((JSONObject) dataContent);
                } else if (dataContent instanceof JSONArray) {
                    parseArray((JSONArray) dataContent);
                }
            } else {
                NeoStoreLog.infoWithTag(TAG, "BaseArrayParser no data %s", content);
            }

        } catch (JSONException e) {
            throw AppException.json(e);
        }

        return this;
    }

    protected void parseArray(final JSONArray dataArray) throws JSONException {

    }

    protected void parseObject(final JSONObject dataObject) throws JSONException {

    }

    protected void parseHeader(final JSONObject pObject) throws JSONException {
    }

    public abstract Object getResult();

    public int getStateCode() {
        return this.stateCode;
    }
}
