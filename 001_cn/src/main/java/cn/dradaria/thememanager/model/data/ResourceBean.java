/*
 * Wraps one resource entry with an ID, name, kind, payload and category. Only the kind and the
 * payload have getters, so this class writes the ID, name and category but never reads them back.
 */
package cn.dradaria.thememanager.model.data;

public class ResourceBean {
    private int resourceId;
    private String resourceName;
    private ThemeDataTypes.AdItemType resourceKind;
    /**
     * Untyped, so whoever reads it through getPayload must cast it.
     */
    private Object payload;
    private Category category;

    public ThemeDataTypes.AdItemType getResourceKind() {
        return resourceKind;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setResourceKind(ThemeDataTypes.AdItemType resourceKind) {
        this.resourceKind = resourceKind;
    }

    public void setPayload(Object object) {
        this.payload = object;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Object getPayload() {
        return payload;
    }
}
