/*
 * One appointment entry in a list. It holds its AppointDetail and an optional child AppItem. When
 * it gets a parent, it also makes itself the parent of the child, which links the child under the
 * appointment. Its inherited JSON is appointId, appParentType Appoint and its index, merged with
 * the parent's inherited JSON when there is a parent. The two query methods forward to
 * RequestProxy appointment requests.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointItem extends ContainerNode {
    private AppointDetail appoint;

    public AppointDetail getAppoint() {
        return appoint;
    }

    public void queryAppoint(int id, String key, ApiCallback callback) {
        RequestProxy.getInstance().requestReportAppointment(id, key, callback);
    }

    public void setAppoint(AppointDetail appoint) {
        this.appoint = appoint;
    }

    private AppItem child;

    public void setChild(AppItem child) {
        this.child = child;
    }

    @Override
    void assignParent(PropertyProvider parent) {
        super.assignParent(parent);
        if (child != null) {
            child.assignParent(this);
        }
    }

    @Override
    protected void onLayout(boolean changed) {
    }

    public AppItem getChild() {
        return child;
    }

    public void queryAppointList(int id, String key, ApiCallback callback) {
        RequestProxy.getInstance().requestCancelAppointment(id, key, callback);
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // appoint must be set before this runs. A null appoint throws NullPointerException
            // here, which the JSONException catch does not handle.
            json.put("appointId", appoint.getId());
            json.put("appParentType", "Appoint");
            json.put("appointIndex", index);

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
        return null;
    }
}
