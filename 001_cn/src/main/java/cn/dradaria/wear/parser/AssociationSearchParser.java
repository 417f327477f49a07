/*
 * Parses a search-suggestion response into one AssociationWordList. "Apps" becomes AppItems tagged
 * with the search keyword, and "Keywords" becomes SearchListModel words. parseHeader runs before
 * the data, caches the ad response and stores any "SearchVersion" in preferences.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AssociationWordList;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.utils.PreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociationSearchParser extends BaseParser {
    private AssociationWordList searchResult;

    private final String keyword;

    public AssociationSearchParser(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Object getResult() {
        return searchResult;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        if (dataObject != null) {
            // A fresh list replaces any earlier result on each call, so reusing the parser never
            // mixes two searches.
            if (searchResult != null) {
                searchResult = null;
            }
            searchResult = new AssociationWordList();

            if (dataObject.has("Apps")) {
                ArrayList<AppItem> applications = new ArrayList<>();

                // has() only checks that the key is present. If "Apps" is not an array,
                // getJSONArray throws, and parse turns that into AppException.json.
                JSONArray array = dataObject.getJSONArray("Apps");

                // An empty array leaves setItems uncalled, so the result carries no app items for
                // this response.
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        AppItem item = ResponseParser.parseSoft(array.optJSONObject(i));
                        // The keyword given to the constructor is attached to every app before
                        // requestLayout is called on it.
                        item.appendProperty("keyword", keyword);
                        item.requestLayout();
                        applications.add(item);
                    }
                    searchResult.setItems(applications);
                }

            }
            // Keywords are read independently of Apps, so a result can hold words with no apps, or
            // the reverse.
            if (dataObject.has("Keywords")) {
                ArrayList<SearchListModel> words = ResponseParser.parseSearchWords(dataObject
                        .getJSONArray("Keywords"));
                searchResult.setWords(words);
            }
        }
    }

    @Override
    protected void parseHeader(final JSONObject pObject) throws JSONException {
        super.parseHeader(pObject);
        ResponseParser.cacheAdResponse(pObject);
        // The version is stored before Data is parsed, because parse calls parseHeader first. A
        // response that is later rejected never reaches here, since the state check throws
        // earlier.
        if (pObject.has("SearchVersion")) {
            String searchVersion = pObject.getString("SearchVersion");
            PreferenceUtils.setSearchVersion(searchVersion);
        }
    }
}
