/*
 * A single-instance enum that hands out new paged appointment lists: one for all appointments and
 * one for a given appointment type. Both lists send the account token with each page request. Each
 * list writes appointChildrenCount into its group properties only when childCount is not
 * BaseListModel.INVALID_VALUE.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.RequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public enum AppointModel {
    INSTANCE;

    public BaseListModel<AppointItem> getAppointList() {
        return new BaseListModel<AppointItem>() {
            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject heritedProperty) {
                try {
                    // Skipping INVALID_VALUE leaves the key out instead of sending the sentinel
                    // number.
                    if (childCount != BaseListModel.INVALID_VALUE) {
                        heritedProperty.put("appointChildrenCount", childCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return heritedProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);
                // The token is read again on each page load, so an account change between pages
                // shows up on the next request.
                RequestProxy.getInstance().requestAppointmentList(getCurrentPage(), pageSize, AccountManager.getInstance().getToken(), getRequestListener());
            }
        };
    }
    public BaseListModel<AppointItem> getMyAppointList(final int appointType) {
        return new BaseListModel<AppointItem>() {
            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject heritedProperty) {
                try {
                    if (childCount != BaseListModel.INVALID_VALUE) {
                        heritedProperty.put("appointChildrenCount", childCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return heritedProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);
                // appointType is captured when the list is created and stays the same for all of
                // its pages.
                RequestProxy.getInstance().requestMyAppointmentList(appointType,getCurrentPage(), pageSize, AccountManager.getInstance().getToken(), getRequestListener());
            }
        };
    }


}
