/*
 * Parses the "Data" array into a paged list of AppointItem objects, using
 * ResponseParser.parseAppointment for each element. The total comes from "Total" in the envelope.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.PagedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppointmentListParser extends ListParser {
    private PagedModel<AppointItem> topics;

    @Override
    public Object getResult() {
        return topics;
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {
        // Set before the null check. getResult is still null if the response carried no array
        // Data, because then this hook is never called.
        topics = new PagedModel<>();
        if (dataArray != null) {
            List<AppointItem> items = new ArrayList<>();
            for (int i = 0, len = dataArray.length(); i < len; i++) {
                AppointItem item = ResponseParser.parseAppointment(dataArray.optJSONObject(i));
                items.add(item);
            }

            topics.setTotalCount(total);
            topics.setList(items);
        }
    }
}
