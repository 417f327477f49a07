/*
 * A banner node that wraps a product of any type together with its id, resource type, icon,
 * background, UI type and display mode. UI type and display mode both default to 1. On getting a
 * parent, it makes itself the product's parent when the product is a PropertyNode, which puts the
 * product below the banner in the property chain. Its own properties and its inherited properties
 * are built the same way: bannerId and bannerUiType merged with the parent's inherited JSON.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner<T> extends ContainerNode {
    private int mUiType = 1;
    private int mDisplayMode = 1;
    private int bannerId;
    private ResourceType bannerType;
    private String icon;
    private T product;
    private String bg;

    public String getBg() {
        return bg;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setBannerType(ResourceType bannerType) {
        this.bannerType = bannerType;
    }


    public void setProduct(T product) {
        this.product = product;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    @Override
    protected void onLayout(boolean changed) {
    }

    @Override
    void assignParent(PropertyProvider parent) {
        super.assignParent(parent);
        // instanceof is false for null, so a missing product, or one that is not a PropertyNode,
        // is left alone.
        if (product != null && product instanceof PropertyNode) {
            ((PropertyNode) product).assignParent(this);
        }
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setUiType(int type) {
        this.mUiType = type;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ResourceType getBannerType() {
        return bannerType;
    }

    public void setDisplayMode(int displayMode) {
        this.mDisplayMode = displayMode;
    }

    public String getIcon() {
        return icon;
    }

    public T getProduct() {
        return product;
    }

    public int getUiType() {
        return mUiType;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("bannerId", getBannerId());
            json.put("bannerUiType", mUiType);
            // Without a parent only the two banner keys are returned. The display mode never
            // appears in this JSON.
            if (getParent() != null) {
                return CommonUtils.mergeJson(json, getParent().generateHeritedProperty());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        return generateHeritedPropertyInner();
    }

    @Override
    public String toString() {
        return "Banner{" +
                "mBannerId=" + bannerId +
                ", mBannerType=" + bannerType +
                ", mIcon='" + icon + '\'' +
                ", mProduct=" + product +
                ", mUiType=" + mUiType +
                ", mBg='" + bg + '\'' +
                '}';
    }
}
