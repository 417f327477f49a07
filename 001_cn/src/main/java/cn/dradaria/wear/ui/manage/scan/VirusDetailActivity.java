/*
 * Shows the virus entries passed in the starting intent under the key virusList, each row with an
 * optional name header and a description. initView, run from onCreate, reads the serialized list,
 * adds a fixed white footer and attaches an inner adapter over that list.
 */
package cn.dradaria.wear.ui.manage.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.scan.NBVirusInfo;
import cn.dradaria.wear.utils.ViewUtils;

import java.util.List;

public class VirusDetailActivity extends BaseFragmentActivity {

    private void initView() {
        setContentView(R.layout.activity_virus_detail);
        setTitleRes(R.string.virus_scan);
        searchButton = (RelativeLayout) findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.list);
        // The cast is unchecked; a missing extra yields null, which the adapter treats as an empty
        // list.
        @SuppressWarnings("unchecked")
        List<NBVirusInfo> virusList = (List<NBVirusInfo>) getIntent()
                .getSerializableExtra("virusList");
        // A plain white spacer 39 pixels high, added with null data and marked not selectable.
        TextView footerView = new TextView(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 39));
        footerView.setBackgroundColor(getResources().getColor(
                R.color.color_white_100));
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(new VirusAdapter(virusList));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private class VirusAdapter extends BaseAdapter {

        private List<NBVirusInfo> virusList;

        public VirusAdapter(List<NBVirusInfo> virusList) {
            this.virusList = virusList;
        }

        /**
         * Returns null only when there is no list; a position out of range throws from List.get.
         */
        public NBVirusInfo getVirus(int position) {
            if (null == virusList) {
                return null;
            }
            return virusList.get(position);
        }

        @Override
        public int getCount() {
            if (null == virusList) {
                return 0;
            } else {
                return virusList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getVirus(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated; recycled rows are reused, and findViewCached does the
            // lookups on both kinds.
            if (null == convertView) {
                convertView = LayoutInflater.from(VirusDetailActivity.this)
                        .inflate(R.layout.item_permission, parent, false);
            }
            LinearLayout titleLayout = (LinearLayout) ViewUtils.findViewCached(
                    convertView, R.id.title_layout);
            View line = ViewUtils.findViewCached(convertView, R.id.title_1);
            TextView title = (TextView) ViewUtils.findViewCached(convertView,
                    R.id.title);
            TextView content = (TextView) ViewUtils.findViewCached(convertView,
                    R.id.content);
            // The divider line is hidden for the first row only, so it appears between rows but
            // not above the list.
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            NBVirusInfo virus = getVirus(position);
            // An empty or null name clears the title and hides its block, so a recycled row keeps
            // no old name; the description is set every time.
            if (TextUtils.isEmpty(virus.getName())) {
                title.setText("");
                titleLayout.setVisibility(View.GONE);
            } else {
                title.setText(virus.getName());
                titleLayout.setVisibility(View.VISIBLE);
            }
            content.setText(virus.getDescription());
            return convertView;
        }

    }

}
