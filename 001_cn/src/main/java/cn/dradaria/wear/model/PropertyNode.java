/*
 * Base node holding a parent link, a cached own property and extra appended properties;
 * generateProperty merges the two.
 */
package cn.dradaria.wear.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.utils.CommonUtils;

public abstract class PropertyNode {

    public static int INVALID_VALUE = -1;
    protected boolean hasChanged;
    protected PropertyProvider mParent;
    protected JSONObject property;
    protected JSONObject additionalProperty;
    protected int index = INVALID_VALUE;
    protected int level;

    public void appendProperty(String propertyJson) {
        if(TextUtils.isEmpty(propertyJson)){
            return;
        }
        try {
            // Unparseable JSON is dropped after printing its stack trace; the parsed keys are
            // merged into the extras.
            additionalProperty = CommonUtils.mergeJson(this.additionalProperty, new JSONObject(propertyJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void appendProperty(String key, Object value){
        if (additionalProperty == null) {
            additionalProperty = new JSONObject();
        }
        try {
            additionalProperty.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A parent is taken only when none is set; once set, only null clears it, and another parent
     * is ignored. The change flag is raised either way.
     */
    void assignParent(PropertyProvider parent) {
        if (mParent != null) {
            if (parent == null) {
                mParent = null;
            }
        } else {
            mParent = parent;
        }
        hasChanged = true;
    }

    public JSONObject generateProperty() {
        // The flag is not cleared here, so while it stays set each call rebuilds the property.
        if (property == null || hasChanged) {
            property = generatePropertyInner();
        }
        return CommonUtils.mergeJson(property,additionalProperty);
    }

    protected abstract JSONObject generatePropertyInner();

    public final PropertyProvider getParent() {
        return mParent;
    }

    /**
     * Only stores the index; subclasses read it, with -1 meaning not laid out.
     */
    public void layout(int childIndex) {
        this.index = childIndex;
    }
}
