/*
 * Wraps one beauty bean as a node with no children, plus a lazily created AppItem detail that
 * takes this node as its parent. loadDetail asks RequestProxy for the detail and posts either the
 * error or the returned node on the EventBus under "request_beauty_detail". Inherited properties
 * combine the beauty id, its index and a fixed parent type with what the parent node supplies.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.utils.AppException;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.wear.utils.CommonUtils;

public class BeautyNode extends ContainerNode {

    private BeautyBean beauty;
    private AppItem detail;

    /**
     * A null bean is refused here, so the field is set from construction on.
     */
    public BeautyNode(BeautyBean beauty) {
        super();
        if (beauty == null) {
            throw new IllegalArgumentException();
        }
        this.beauty = beauty;
    }

    @Override
    protected void onLayout(boolean manual) {
        /*
         * there are no children
         */
    }

    public BeautyBean getBeauty() {
        if(beauty==null){
            beauty=new BeautyBean();
        }
        return beauty;
    }

    public void setDetail(AppItem detail) {
        this.detail = detail;
    }

    public void loadDetail(final String hookFrom) {
        if (beauty == null) {
            throw new IllegalArgumentException();
        }
        RequestProxy.getInstance().requestBeautyDetail(beauty.getId(), new ApiCallback() {

            @Override
            public void onError(AppException e, String action) {
                EventBus.getDefault().post(e, "request_beauty_detail");
            }

            @Override
            public void onSuccess(Object result, String action) {
                if (result != null) {
                    // The result is cast to BeautyNode, so the request must deliver one; that
                    // node's detail, not this one's, gets the page tags and is linked to that node
                    // before posting.
                    BeautyNode bn = (BeautyNode) result;
                    
                    bn.getDetail().appendProperty("pageType", "BeautyDetail");
                    bn.getDetail().appendProperty("HOOK_FROM", hookFrom);
                    bn.getDetail().appendProperty("gameIsDetail", 0);
                    bn.getDetail().assignParent(bn);
                    EventBus.getDefault().post(bn, "request_beauty_detail");
                }
            }
        });
    }

    /**
     * After linking itself, this node becomes the parent of its detail, creating the detail first
     * if needed.
     */
    @Override
    void assignParent(PropertyProvider parent) {
        super.assignParent(parent);
        getDetail().assignParent(this);
    }

    public AppItem getDetail() {
        if(detail==null){
            detail=new AppItem();
        }
        return detail;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("beautyId", beauty.getId());
            // The index is left out until layout has assigned one.
            if (index != INVALID_VALUE) {
                json.put("beautyIndex", index);
            }
            json.put("appParentType", "Beauty");
            if (getParent() != null) {
                // With no parent the bare object is returned; on a JSONException the keys put
                // before the failure are kept.
                return CommonUtils.mergeJson(json, getParent().generateHeritedProperty());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        return null;
    }
}
