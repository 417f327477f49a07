/*
 * Shows the apps for one label. start launches it with a label id and name, and showAppList reads
 * them back, uses the name as the title and places an AppListFragment of list type 8 into
 * fragment_id.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.wear.ActivityStackManager;
import cn.dradaria.wear.AppListFragment;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class LabelAppListActivity extends BaseFragmentActivity {

    private void showAppList() {
        Bundle bundle = getIntent().getExtras();
        // Defaults used when the activity starts without extras: id 0 and an empty title.
        int labelId = 0;
        String labelName = "";
        if (bundle != null) {
            labelId = bundle.getInt("label_id");
            labelName = bundle.getString("label_name");
        }
        setTitle(labelName);
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        // A fresh Bundle carries only the label fields and the list type, not the other intent
        // extras.
        Bundle data = new Bundle();
        data.putInt("label_id", labelId);
        data.putString("label_name", labelName);
        data.putInt("app_list_type", 8);
        AppListFragment fragment = AppListFragment.newInstance(data);
        // replace swaps out any fragment restored after recreation instead of stacking a second
        // one; commitAllowingStateLoss does not throw if state was already saved.
        transaction.replace(R.id.fragment_id, fragment, "list");
        transaction.commitAllowingStateLoss();
    }

    /**
     * These keys must match the ones read in showAppList.
     */
    public static void start(final Context context, final String labelName, final int labelId) {
        Intent intent = new Intent(context, LabelAppListActivity.class);
        intent.putExtra("label_id", labelId);
        intent.putExtra("label_name", labelName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_detail_activity);
        showAppList();
		ActivityStackManager.getInstance().trimActivities(this);
    }

}
