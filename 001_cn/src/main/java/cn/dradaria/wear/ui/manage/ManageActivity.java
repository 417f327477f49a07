/*
 * Hosts a three-page pager of download, update and all-local-app fragments under a sliding tab
 * strip, and picks the starting page from intent extras, both at creation and when a new intent
 * arrives. UpdateCountPresenter reports counts back through setPosition and setOffset, which show
 * or hide number badges on the first two tabs. A tab click makes that page's fragment lazy-load.
 * The back key first leaves batch mode on the third page.
 */
package cn.dradaria.wear.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.misc.MiscMarker;
import cn.dradaria.wear.presenter.manage.UpdateCountPresenter;
import cn.dradaria.wear.ui.manage.update.UpdateSoftFragment;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoFragmentPagerAdapter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.ManageTabPageAdapter;
import cn.dradaria.wear.viewinterface.PositionView;

import java.util.ArrayList;
import java.util.List;

public class ManageActivity 
	extends BaseFragmentActivity<MiscMarker> 
	implements PositionView {
	
    private ViewPager viewPager;
    private UpdateSoftFragment updateSoftFragment;
    private AllLocalAppFragment allLocalAppFragment;
    private TextView downloadNumberView;
    private TextView updateNumberView;
    /**
     * True from onSaveInstanceState until the next onResume; while it is set, onBackPressed
     * ignores the key.
     */
    private boolean stateSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gui_activity_manage);
        setTitleRes(R.string.gui_manage);
        initViews();
        // Created after initViews so the badge views already exist if the presenter reports counts
        // as soon as it attaches.
        presenter = new UpdateCountPresenter(this);
        presenter.onAttach();
    }
    
    private void initViews() {
    	int position = getIntent().getIntExtra("tab", 0);
    	
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.manage_tabs);
        viewPager = (ViewPager) findViewById(R.id.manage_viewpager);

        String[] titles = getResources().getStringArray(R.array.gui_manager);
        List<Fragment> fragList = new ArrayList<Fragment>();
        FragmentDownload downloadFg = FragmentDownload.newInstance();
        Bundle updateMode = new Bundle();
        updateMode.putBoolean("is_update_all", this.getIntent().getBooleanExtra("is_update_all", false));
        updateSoftFragment = UpdateSoftFragment.newInstance(updateMode);
        allLocalAppFragment = AllLocalAppFragment.newInstance(null);
        // Page order matters: the rest of this class treats index 1 as the update page and index 2
        // as the all-local-app page.
        fragList.add(downloadFg);
        fragList.add(updateSoftFragment);
        fragList.add(allLocalAppFragment);

        ManageTabPageAdapter adapter = new ManageTabPageAdapter(this, getSupportFragmentManager(), titles, fragList);
        viewPager.setAdapter(adapter);
        // With three pages a limit of 3 keeps every page alive, so off-screen fragments keep their
        // state and can still be found by tag.
        viewPager.setOffscreenPageLimit(3);
        tabs.setViewPager(viewPager);
        // A launch flagged by monitor_service always opens the update page and clears the download
        // notification, ignoring the tab extra.
        if (getIntent().getBooleanExtra("monitor_service", false)) {
        	viewPager.setCurrentItem(1);
        	CommonUtils.cancelDownloadNotification();
        } else {
        	viewPager.setCurrentItem(position);
        }
        
        // The badge views come from the adapter after the pager is set up; setPosition and
        // setOffset write to them.
        downloadNumberView = adapter.getTabNumberView(0);
        updateNumberView = adapter.getTabNumberView(1);
        
        tabs.setOnTabClickListener(new PagerSlidingTabStrip.TabClickListener() {
    		
    		@Override
    		public void onTabClick(int position) {
    			// Fragments are looked up with the same tag scheme the pager adapter uses; a page
    			// not yet created gives null and is skipped.
    			BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
    	                NeoFragmentPagerAdapter.makeFragmentTag(R.id.manage_viewpager, position));
    			if (fragment != null) {
    				fragment.lazyLoad();
    			}
    		}
    	});
        
        Intent intent = getIntent();
		// This runs after the first page choice, so a view intent whose feature is update
		// overrides the tab extra and selects page 1.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			if (intent.getExtras() != null) {
				String feature = intent.getExtras().getString("feature");
				if ("update".equals(feature)) {
					viewPager.setCurrentItem(1);
				}
			}
		}
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);

        // Unlike onCreate, update-all runs here only when the fragment already exists, and only in
        // that case is the download notification cleared.
        int position = intent.getIntExtra("tab", 0);
        if (intent.getBooleanExtra("monitor_service", false)) {
        	viewPager.setCurrentItem(1);
        	if (updateSoftFragment != null && intent.getBooleanExtra("is_update_all", false)) {
        		updateSoftFragment.updateAll(true);
        		CommonUtils.cancelDownloadNotification();
        	}
        } else {
        	viewPager.setCurrentItem(position);
        }
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }
      
    @Override
    public void setPosition(int number) {
    	NeoStoreLog.infoWithTag(tag, "showDownloadNumber: %s", number);
    	// A count of zero or below hides the badge instead of showing 0.
    	if (number > 0) {
    		setBadgeNumber(downloadNumberView, number);
    		downloadNumberView.setVisibility(View.VISIBLE);
    	} else {
    		downloadNumberView.setVisibility(View.GONE);
    	}
    }
    
    private void setBadgeNumber(TextView textView, int number) {
    	// Caps the badge text: 42 shows as 42, while 150 shows as 99+.
    	String numText = number > 99 ? "99+" : String.valueOf(number);
    	textView.setText(numText);
    }

	@Override
	public void setOffset(int number) {
		NeoStoreLog.infoWithTag(tag, "showUpdateNumber: %s", number);
    	if (number > 0) {
    		setBadgeNumber(updateNumberView, number);
    		updateNumberView.setVisibility(View.VISIBLE);
    	} else {
    		updateNumberView.setVisibility(View.GONE);
    	}
	}

	@Override
	public void onBackPressed() {
		AllLocalAppFragment fragment = (AllLocalAppFragment) getSupportFragmentManager().findFragmentByTag(
        		NeoFragmentPagerAdapter.makeFragmentTag(R.id.manage_viewpager, 2));
		// Back first leaves batch mode when the all-local-app page is showing and in that mode;
		// otherwise it runs the default handling unless state has already been saved.
		if (viewPager.getCurrentItem() == 2 && fragment != null && fragment.isBatchMode()) {
			fragment.exitBatchMode();
		} else if (!stateSaved) {
			super.onBackPressed();
		}
	}
}
