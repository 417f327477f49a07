/*
 * Parses the "Data" array of exhibition positions into a PagedModel stored in the inherited items
 * field. Each element goes through ResponseParser.parseAdItem. The same list is set as both the
 * list and the cache list. The exhibition hall type given to the constructor is used only in a
 * debug log.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExhibitionListParser extends ListParser<PagedModel<ExhibitionPosition>> {
    private ExhibitionHallType exhibitionType;

    public ExhibitionListParser() {

    }

    public ExhibitionListParser(ExhibitionHallType exhibitionType) {
        this.exhibitionType = exhibitionType;
    }

    @Override
    public Object getResult() {
        return getExhibitions();
    }

    @Override
    protected void parseArray(JSONArray dataArray) throws JSONException {

        if (dataArray != null) {
            // Only created for array Data. Otherwise getExhibitions returns null.
            items = new PagedModel<>();
            int dataSize = dataArray.length();
            List<ExhibitionPosition> list = new ArrayList<>();
            for (int i = 0; i < dataSize; i++) {
                ExhibitionPosition item = ResponseParser.parseAdItem(dataArray.optJSONObject(i));
                // Entries that parseAdItem returns as null are dropped, so the list size can be
                // smaller than "Total".
                if (item != null) {
                    list.add(item);
                }
            }

            ((PagedModel) items).setList(list);
            ((PagedModel) items).setCacheList(list);
            // The count comes from the envelope's "Total", not from the size of the filtered list.
            items.setTotalCount(total);

            // exhibitionType is null when the no-argument constructor was used.
            NeoStoreLog.debugWithTag(TAG, "parseData: ExhibitionHallType %s", exhibitionType);
        }
    }

    public PagedModel<ExhibitionPosition> getExhibitions() {
        return (PagedModel<ExhibitionPosition>) items;
    }
}
