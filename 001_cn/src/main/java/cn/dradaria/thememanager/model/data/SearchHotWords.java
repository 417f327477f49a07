/*
 * Holds one of three keyword lists for search and issues the requests that fetch them. Each static
 * fetch method sends a request through ServerRequest and posts either the resulting SearchHotWords
 * or a ResultCode on the default EventBus under the given tag. parse fills exactly one list,
 * chosen by the searchType given to the constructor. An instance built for one kind therefore
 * leaves the other two lists null.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class SearchHotWords implements JsonParsable {
    /* 热搜词 */
    private List<KeyWordBean> hotWords;
    /* 联想搜索 */
    private List<String> linkWords;
    /* 默认词*/
    private List<KeyWordBean> defaultWords;
    /**
     * 搜索类型
     * 0：联想词
     * 1：热词
     * 2：默认搜索词
     */
    private int searchType = -1;

    public SearchHotWords(int searchtype) {
        searchType = searchtype;
    }

    public List<KeyWordBean> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<KeyWordBean> hotWords) {
        this.hotWords = hotWords;
    }

    public List<String> getLinkWords() {
        return linkWords;
    }

    public void setLinkWords(List<String> linkWords) {
        this.linkWords = linkWords;
    }

    public List<KeyWordBean> getDefaultWords() {
        return defaultWords;
    }

    public void setDefaultWords(List<KeyWordBean> defaultWords) {
        this.defaultWords = defaultWords;
    }

    /**
     * Each fetch callback casts the response to SearchHotWords, so the request must deliver that
     * type. On error a null code becomes UNKNOWN_ERROR, so subscribers always get a ResultCode.
     */
    public static void fetchHotWords(final String requestTag, String catecode, int order) {
        ThemeLog.info("SearchKeyWords", "getSearchHotWords");
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchKeyWords", "getSearchHotWords success");
                EventBus.getDefault().post((SearchHotWords) obj, requestTag);
            }

            @Override
            public void onError(ResultCode code, String message) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchKeyWords", "getSearchHotWords fail code = " + code);
                EventBus.getDefault().post(code, requestTag);
            }
        };
        ServerRequest.getInstance().getRecommendList(callback, catecode, order);
    }

    public static void fetchLinkWords(final String requestTag, String catecode, String keyWord) {
        // The tag given to cancelRequest is the same one results are posted under, which ties the
        // cancel to earlier calls that used this tag.
        ServerRequest.getInstance().cancelRequest(requestTag);
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchKeyWords", "getSearchLinkWords success");
                EventBus.getDefault().post((SearchHotWords) obj, requestTag);
            }

            @Override
            public void onError(ResultCode code, String message) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchKeyWords", "getSearchLinkWords fail code = " + code);
                EventBus.getDefault().post(code, requestTag);
            }
        };
        ServerRequest.getInstance().searchByKeyword(keyWord, catecode, callback);
    }

    /**
     * Uses the popular-list request, while fetchHotWords uses the recommend-list request; both
     * pass catecode and order through unchanged.
     */
    public static void fetchDefaultWords(final String requestTag, String catecode, int order) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                ThemeLog.debug("SearchKeyWords", "getSearchDefaultWords success");
                EventBus.getDefault().post((SearchHotWords) obj, requestTag);
            }

            @Override
            public void onError(ResultCode code, String message) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("SearchKeyWords", "getSearchDefaultWords fail code = " + code);
                EventBus.getDefault().post(code, requestTag);
            }
        };
        ServerRequest.getInstance().getPopularList(callback, catecode, order);
    }

    @Override
    public void parse(String responseStr) throws ThemeException {
        // TextUtils.isEmpty treats null and the empty string alike, so both throw a ThemeException
        // with NULL_OBJECT before any JSON parsing.
        if (TextUtils.isEmpty(responseStr)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse Search hotword json error: " + "null ");
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // Type 0 fills linkWords via parseDefaultKeywords, 1 fills hotWords via
            // parseHotKeywords, and 2 fills defaultWords via parseSuggestKeywords. Any other value
            // parses the JSON but stores nothing.
            if (searchType == 0) {
                setLinkWords(ParseUtil.parseDefaultKeywords(jsonObject));
            } else if (1 == searchType) {
                setHotWords(ParseUtil.parseHotKeywords(jsonObject));
            } else if (2 == searchType) {
                setDefaultWords(ParseUtil.parseSuggestKeywords(jsonObject));
            }
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse Search hotword json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse Search hotword json error: " + e.getMessage());
        }
    }

}
