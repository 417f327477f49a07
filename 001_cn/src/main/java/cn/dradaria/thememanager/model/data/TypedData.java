/*
 * Pairs a ResourceType with an untyped payload. Nothing links the two, so readers must check
 * getType before casting getData.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class TypedData {

    private ResourceType type;

    private Object data;

    public ResourceType getType() {
        return type;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }

    public void setData(Object object) {
        this.data = object;
    }

    public Object getData() {
        return data;
    }
}
