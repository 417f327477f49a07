/*
 * Wraps one GiftBean as a node in the property tree and can hold an AppItem detail as its child.
 * The two load methods send pick-up and exchange requests for the gift's id, using the caller's
 * token and callback. Only inherited properties are produced, and generatePropertyInner returns
 * null.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包条目
 */
public class GiftItem extends ContainerNode {
    /**
     * Can be null. The load methods and generateHeritedPropertyInner check for that.
     */
    private GiftBean gift;
    private AppItem detail;

    public GiftItem(GiftBean gift) {
        this.gift = gift;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setDetail(AppItem detail) {
        // detail must be non-null. It is stored and then given this item as its parent, which
        // places it under the gift in the tree.
        this.detail = detail;
        this.detail.assignParent(this);
    }

    public void loadGiftAward(String token, ApiCallback callback) {
        if (gift != null) {
            // With a null gift no request is sent and the callback is never called.
            RequestProxy.getInstance().requestGiftPickUp(token, gift.getGiftId(), callback);
        }
    }

    public AppItem getDetail() {
        return detail;
    }

    public void loadGiftRecord(String token, ApiCallback callback) {
        if (gift != null) {
            // Same guard as loadGiftAward, but it sends the exchange request instead of pick-up.
            RequestProxy.getInstance().requestGiftExchange(token, gift.getGiftId(), callback);
        }
    }

    @Override
    protected void onLayout(boolean changed) {

    }

    @Override
    protected JSONObject generatePropertyInner() {
        return null;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {

        JSONObject jsonObject=null;

        try {
            jsonObject=new JSONObject();
            // Inherited properties carry the gift id (when there is a gift) and appParentType "Gift".
            // They are merged with the parent's when there is one.
            if (gift != null) {
                jsonObject.put("giftId",gift.getGiftId());
            }
            jsonObject.put("appParentType","Gift");

            if (getParent()!=null) {
                return CommonUtils.mergeJson(jsonObject, getParent().generateHeritedProperty());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
