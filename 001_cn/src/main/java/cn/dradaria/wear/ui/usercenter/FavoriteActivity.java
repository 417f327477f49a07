/*
 * Hosts one MyCollectionFragment in the content container and lets the back key leave the
 * fragment's batch mode before closing the screen. On each creation it also reports a position
 * exposure under a fixed "where" label.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.utils.FragmentUtils;

import java.util.HashMap;
import java.util.Map;

public class FavoriteActivity extends BaseFragmentActivity {
    private MyCollectionFragment collectionFragment;

    /**
     * While batch mode is active, back only leaves batch mode; the next press reaches the default
     * handling and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (collectionFragment != null && collectionFragment.isBatchMode()) {
            collectionFragment.exitBatchMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contain_fragment);
        setTitleRes(R.string.gui_favorite);

        // After a recreation the fragment manager has already restored the fragment, so only the
        // reference is fetched by container id; adding a new one would put a second copy in the
        // container.
        if (savedInstanceState != null) {
            collectionFragment = (MyCollectionFragment) getSupportFragmentManager().findFragmentById(
                    R.id.content);
        } else {
            collectionFragment = MyCollectionFragment.newInstance(null);
            FragmentUtils.addFragment(getSupportFragmentManager(), collectionFragment, R.id.content);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("where", "收藏列表");
        BigDataReporter.reportPositionExposure(map);
    }
}
