/*
 * Reads a sign-in record from the "Data" object into ScanItems. The numeric "SignRecord" field
 * becomes the total, and the "Task" array supplies the list of strings.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.stats.ScanItems;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignRecordParser extends BaseParser {
    private ScanItems signRecord;

    @Override
    public Object getResult() {
        return signRecord;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        // The base hook is empty, so this call adds no behaviour.
        super.parseObject(dataObject);

        if (dataObject != null) {
            signRecord = new ScanItems();

            // A missing or non-numeric "SignRecord" gives 0.
            int signRecordCount = dataObject.optInt("SignRecord");
            signRecord.setTotal(signRecordCount);
            JSONArray array = dataObject.optJSONArray("Task");

            ArrayList<String> items = new ArrayList<>();
            // A missing or non-array "Task" gives a size of 0, so the items list is set but empty.
            int signRecordSize = array != null ? array.length() : 0;
            for (int i = 0; i < signRecordSize; i++) {
                items.add(array.getString(i));
            }
            signRecord.setItems(items);
        }
    }

}
