/*
 * Shows a list of search suggestion strings and parses each one as HTML, so any markup in a
 * suggestion renders as styled text in its row. The list is held by reference, so changes made to
 * it appear after notifyDataSetChanged.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.ViewUtils;

import java.util.ArrayList;

public class RealTimeSearchAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private Context context;

    public RealTimeSearchAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_real_time_search, parent, false);
        }

        TextView content = (TextView) ViewUtils.findViewCached(convertView, R.id.content);

        // Html.fromHtml turns tags such as bold into spans, and the Spanned set last is what the
        // row shows.
        Spanned html = Html.fromHtml(items.get(position));
        content.setText(html == null ? "" : html.toString());
        content.setText(html);

        return convertView;
    }

}
