/*
 * Wraps a single SubjectCard. It is created either directly from a card and banner slot, or empty
 * and filled later by parse. parse hands the JSON object and the stored slot to
 * ParseUtil.parseCard.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;

public class SubjectModel implements JsonParsable {

    /**
     * Set only by the two-argument constructor, so an instance made with the no-argument
     * constructor passes a null slot to parseCard.
     */
    private ThemeDataTypes.BannerSlot request;

    public SubjectModel() {

    }

    public SubjectModel(SubjectCard subject, ThemeDataTypes.BannerSlot slot) {
        this.subject = subject;
        request = slot;
    }

    private SubjectCard subject;

    public SubjectCard getSubject() {
        return subject;
    }

    public void setSubject(SubjectCard subject) {
        this.subject = subject;
    }

    @Override
    public void parse(String wholeJsonString) throws ThemeException {
        if (TextUtils.isEmpty(wholeJsonString)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "Parse Subject json error: " + "null data");
        }
        try {
            JSONObject dataJson = new JSONObject(wholeJsonString);
            SubjectCard item = ParseUtil.parseCard(dataJson, request);
            this.setSubject(item);
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "Parse Subject json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR,
                    "Parse Subject json error: " + e.getMessage());
        }
    }

}
