/*
 * Lists the gifts of one app, each row showing the gift's name, its description rendered from
 * HTML, and a GiftButton. Every bind creates a GiftAppPresenter from the gift, the app info given
 * at construction and a hook created from the label "礼包列表", and attaches it to the button. The
 * gift list comes from setGifts, which rejects null.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.presenter.GiftAppPresenter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.GiftButton;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    private Context context;
    private List<GiftBean> gifts;
    /**
     * Stored from the constructor and, in the code here, only written to the debug log.
     */
    private int type;
    private AppInfoBean appInfo;

    public GiftListAdapter(Context context, int atype, AppInfoBean info) {
        this.context = context;
        gifts = new ArrayList<GiftBean>();
        appInfo = info;
        type = atype;
        NeoStoreLog.debug("avoid mtype unused! mtype = " + type);
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list show
     * up after the next notifyDataSetChanged.
     */
    public void setGifts(List<GiftBean> list) {
        if (list == null) {
            throw new IllegalArgumentException("giftList null");
        }
        gifts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_list, parent, false);
        }
        // For a position past the current list, the row is returned without being filled.
        if (position < gifts.size()) {
            TextView name = ViewUtils.findViewCached(convertView, R.id.gift_name);
            name.setText(gifts.get(position).getName());

            TextView detail = ViewUtils.findViewCached(convertView, R.id.gift_des);
            // An empty or null description clears the text so a recycled row does not keep the
            // previous gift's description; otherwise the description is parsed as HTML.
            if (!TextUtils.isEmpty(gifts.get(position).getDescription())) {

                detail.setText(Html.fromHtml(gifts.get(position).getDescription()));
            } else {
                detail.setText("");
            }
            GiftButton giftButton = ViewUtils.findViewCached(convertView, R.id.gift_bt);
            // A fresh presenter is built on every bind; nothing caches it between binds.
            giftButton.setPresenter(new GiftAppPresenter(gifts.get(position), appInfo,
                    CommonRouteActivityUtils.createHook("礼包列表")));
        }

        return convertView;
    }
}
