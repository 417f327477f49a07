package cn.dradaria.wear.presenter;

import static org.junit.Assert.assertEquals;


import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.model.CouponClipboard;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.parser.ResponseParser;
import cn.dradaria.wear.viewinterface.ShareDataView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;

/** The gift button's state, from the gift status the store replies with. */
@RunWith(RobolectricTestRunner.class)
public class GiftButtonStateTest {

    /** The gift button's side of the presenter: remembers the last state shown. */
    private static class Button implements ShareDataView {
        GiftExchangeStatus state;

        @Override
        public void showShareData(GiftExchangeStatus data) {
            state = data;
        }

        @Override
        public void showShareHint(String hint) {
        }

        @Override
        public void showShareText(String text) {
        }

        @Override
        public void showShareTitle(String pkg, String keyword) {
        }
    }

    private static GiftBean gift(int status) throws Exception {
        return ResponseParser.parseGift(new JSONObject("{\"GiftId\":5,\"Name\":\"Pack\",\"TaoCodes\":[77],"
                + "\"GiftStatus\":{\"Status\":" + status + ",\"RestCount\":9,\"RestTime\":60}}")).getGift();
    }

    private static GiftExchangeStatus shown(GiftBean gift, int mode) {
        Button button = new Button();
        new GiftAppPresenter(gift, null, mode).bindView(button);
        return button.state;
    }

    @Test
    public void statusCodesGiveButtonStates() throws Exception {
        assertEquals(GiftExchangeStatus.TO_EXCHANGE, shown(gift(2), 0));
        assertEquals(GiftExchangeStatus.TO_PICK_UP, shown(gift(3), 0));
        // The "used" presenter of the detail page offers another code instead.
        assertEquals(GiftExchangeStatus.TO_CHANGE_ANOTHER, shown(gift(3), 1));
        assertEquals(GiftExchangeStatus.EXCHANGED, shown(gift(4), 0));
        assertEquals(GiftExchangeStatus.DISABLE_EXCHANGE, shown(gift(6), 0));
    }

    @Test
    public void exchangedCodeTurnsButtonToExchanged() throws Exception {
        GiftBean bean = gift(2);
        GiftAppPresenter presenter = new GiftAppPresenter(bean, null, 0);
        Button button = new Button();
        presenter.onAttach();
        presenter.bindView(button);
        CouponClipboard clipboard = new CouponClipboard();
        clipboard.setCoupon(ResponseParser.parseGiftCoupon(new JSONObject(
                "{\"GiftId\":5,\"CodeId\":31,\"Code\":\"AB-12\",\"GiftStatus\":{\"Status\":4,\"RestCount\":8}}")));
        EventBus.getDefault().post(clipboard, "request_gift_exchage");
        presenter.onDetach();
        assertEquals(GiftExchangeStatus.EXCHANGED, button.state);
        assertEquals(31, bean.getExchangeIds()[0]);
        assertEquals(8, bean.getCouponInfo().getRestNumber());
    }

    @Test
    public void failedPickUpWithoutCodesFreesTheButton() throws Exception {
        GiftBean bean = ResponseParser.parseGift(new JSONObject(
                "{\"GiftId\":5,\"Name\":\"Pack\",\"GiftStatus\":{\"Status\":3,\"RestCount\":9}}")).getGift();
        GiftAppPresenter presenter = new GiftAppPresenter(bean, null, 0);
        presenter.onAttach();
        presenter.bindView(new Button());
        // The click marks the request as waiting; a failed reply posts the gift back.
        GiftManager.INSTANCE.putToHashSet("5");
        EventBus.getDefault().post(bean, "request_gift_pick_up");
        presenter.onDetach();
        assertEquals(GiftExchangeStatus.TO_PICK_UP, shown(bean, 0));
    }
}
