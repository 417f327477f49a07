/*
 * Wraps a GiftCouponBean parsed from the "Data" object in a CouponClipboard.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.GiftCouponBean;
import cn.dradaria.wear.model.CouponClipboard;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCouponParser extends BaseParser {
    private CouponClipboard giftCoupon;

    @Override
    public Object getResult() {
        return giftCoupon;
    }

    @Override
    protected void parseObject(JSONObject dataObject) throws JSONException {
        // Built before the null check, so any call to this hook yields a clipboard, and a null
        // argument gives one with no coupon set.
        giftCoupon = new CouponClipboard();
        if (dataObject != null) {
            GiftCouponBean giftbean = ResponseParser.parseGiftCoupon(dataObject);
            giftCoupon.setCoupon(giftbean);
        }
    }

}
