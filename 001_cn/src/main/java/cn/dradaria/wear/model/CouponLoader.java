/*
 * An enum singleton that builds paged coupon lists for one coupon type. In each list's loadData
 * the base class runs first, then the current page is requested with the account token read at
 * that moment.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.api.RequestProxy;

public enum CouponLoader {

    INSTANCE;

    public BaseListModel<Coupon> getCouponList(final int couponType)  {
       return new BaseListModel<Coupon>(){

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject obj) {
                try {
                    // A childCount equal to INVALID_VALUE means the count is unknown, so the key
                    // is left out. A JSONException is printed and obj is still returned.
                    if (childCount!=INVALID_VALUE) {
                        obj.put("couponChildrenCount",childCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return obj;
            }

            @Override
            public void loadData(int listIndex) {
                // The base step runs before getCurrentPage is read for the request.
                super.loadData(listIndex);
                String token = AccountManager.getInstance().getToken();
                RequestProxy.getInstance().requestCouponList(couponType, getCurrentPage(),listIndex,token,getRequestListener());
            }
        };
    }
}
