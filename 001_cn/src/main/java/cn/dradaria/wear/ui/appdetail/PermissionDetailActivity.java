/*
 * Lists an app's permissions. The "permission" extra holds one entry per line;
 * PermissionMapManager turns those lines into VersionEntry rows with a title and content, and
 * PermissionAdapter renders them. With an empty or missing extra, no adapter is set and the list
 * stays blank.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.VersionEntry;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PermissionMapManager;
import cn.dradaria.wear.utils.ViewUtils;

import java.util.ArrayList;

public class PermissionDetailActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_detail);
        setTitleRes(R.string.app_permission_title);
        String permissionStr = getIntent().getStringExtra("permission");
        NeoStoreLog.info("permission: &s"+permissionStr);
        if (!TextUtils.isEmpty(permissionStr)) {
            // Splits on newlines, so "A\nB" gives two entries.
            String[] permissionArr = permissionStr.split("\n");
            ListView listView = (ListView) findViewById(R.id.list);
            ArrayList<VersionEntry> data = PermissionMapManager.getInstance().buildPermissionList(permissionArr);
            TextView textview = new TextView(this);
            // The spacer footer adds 39 pixels of blank space below the last row, since
            // AbsListView layout params take pixels.
            textview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 39));
            // Added before setAdapter, which older Android releases require for footers;
            // isSelectable false keeps it from being clicked.
            listView.addFooterView(textview, null, false);
            listView.setAdapter(new PermissionAdapter(data));
        }
		ActivityStackManager.getInstance().trimActivities(this);
    }

    /**
     * Read-only adapter over the list; a null list reports zero rows.
     */
    private class PermissionAdapter extends BaseAdapter {
        private ArrayList<VersionEntry> permissions;

        public PermissionAdapter(final ArrayList<VersionEntry> permissions) {
            this.permissions = permissions;
        }

        /**
         * Returns null only when the list itself is null; a position out of range throws from
         * ArrayList.get.
         */
        public VersionEntry getPermission(final int position) {
            return permissions == null ? null : permissions.get(position);
        }

        @Override
        public int getCount() {
            return permissions == null ? 0 : permissions.size();
        }

        @Override
        public Object getItem(final int position) {
            return getPermission(position);
        }

        @Override
        public long getItemId(final int position) {
            // Each row's id is its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled row is reused when given, so inflating happens only for new rows.
            if (null == convertView) {
                convertView = LayoutInflater.from(PermissionDetailActivity.this)
                        .inflate(R.layout.item_permission, parent, false);
            }
            LinearLayout titleLayout = (LinearLayout) ViewUtils.findViewCached(convertView, R.id.title_layout);
            View title_1 = ViewUtils.findViewCached(convertView,R.id.title_1);
            TextView title = (TextView) ViewUtils.findViewCached(convertView, R.id.title);
            TextView content = (TextView) ViewUtils.findViewCached(convertView, R.id.content);
            // title_1 is hidden only on the first row, so every later row shows it.
            if(position == 0){
                title_1.setVisibility(View.GONE);
            }else{
                title_1.setVisibility(View.VISIBLE);
            }
            VersionEntry versionEntry = getPermission(position);
            // Entries without a title hide the whole title block. The text is cleared too, because
            // a recycled row may still hold an earlier title.
            if (TextUtils.isEmpty(versionEntry.getTitle())) {
                title.setText("");
                titleLayout.setVisibility(View.GONE);
            } else {
                title.setText(versionEntry.getTitle());
                titleLayout.setVisibility(View.VISIBLE);
            }
            content.setText(versionEntry.getContent());
            return convertView;
        }
    }
}
