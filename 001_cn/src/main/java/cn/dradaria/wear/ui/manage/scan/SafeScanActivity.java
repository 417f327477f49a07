/*
 * Runs a safe-scan screen. While the presenter scans, a circle spins and five icon views play app
 * icons in turn; when results arrive, they are grouped under suggestion headers in a sticky list.
 * AppManagePresenter drives the screen through the ChartView callbacks, while the activity itself
 * handles row selection. Long-pressing a row or tapping the header toggle enters batch mode, where
 * rows can be checked; after a confirm dialog the checked apps go to the presenter. Both the scan
 * and the animation are cancelled on destroy.
 */
package cn.dradaria.wear.ui.manage.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.AppScanInfo;
import cn.dradaria.wear.model.scan.NBVirusInfo;
import cn.dradaria.wear.presenter.scan.AppManagePresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.SafeScanEmptyViewLayout;
import cn.dradaria.wear.view.SafeScanIconView;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.view.stickylistview.StickyListHeadersListView;
import cn.dradaria.wear.viewadapter.VirusScanAdapter;
import cn.dradaria.wear.viewinterface.ChartView;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SafeScanActivity 
	extends BaseFragmentActivity<AppManagePresenter> 
	implements View.OnClickListener, VirusScanAdapter.VirusInfoListener, ChartView {

	private SafeScanIconView scanIcon1;
	private SafeScanIconView scanIcon2;
	private SafeScanIconView scanIcon3;
	private SafeScanIconView scanIcon4;
	private SafeScanIconView scanIcon5;
	private ObjectAnimator animator;;
	/**
	 * Index of the next icon handed to a scan icon view; nextIcon wraps it back to 0.
	 */
	private int iconPos = 0;
	private String[] virusSuggest;
	private TextView suggText;
	private ImageView circle;
	/**
	 * Set by showPreviews and null until the presenter supplies icons; until then nextIcon returns
	 * null.
	 */
	private ArrayList<Drawable> icons;
	private RelativeLayout waitLayout;
    private RelativeLayout resultLayout;
    private ProgressBar progressBar;
    private Button stopScanButton;
    private Button scanAgainButton;
    private TextView virusDescText;
    private TextView virusChangeText;
    private SafeScanEmptyViewLayout emptyView;
    private StickyListHeadersListView listView;
    
    private VirusScanAdapter adapter;
	private TextView txtAll;
	private CheckBox chkBoxSelectAll;
	private TextView txtPauseAll;
	private Button btnUninstallAll;
	private RelativeLayout headView;
	private RelativeLayout bottomLayout;
	
	private LinearLayout headerLayout;
	
	/**
	 * Snapshot of the adapter's checked rows, refreshed by updateSelection and passed to the
	 * presenter on confirm.
	 */
	private List<AppScanInfo> checkedItems;
	
	/**
	 * Counts the per-app calls to showChartError during batch mode; exitBatchMode resets it.
	 */
	private int uninstallDoneAppCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_scan);
		initViews();
		initPresenter();
		// Must run before startScan: it shows the waiting layout and creates the animator that
		// later callbacks cancel.
		showChartEmpty();
		presenter.startScan();
		presenter.loadLocalAppIcons();
	}

	private void initViews() {
		setTitleRes(R.string.safe_scan);
		// The search button comes from the base activity and is hidden on this screen.
		searchButton = (RelativeLayout) findViewById(R.id.search_button_layout);
		searchButton.setVisibility(View.GONE);
        circle = (ImageView) findViewById(R.id.scan_rotate);

        stopScanButton = (Button) findViewById(R.id.btn_cancel_scan);
        stopScanButton.setOnClickListener(this);
        scanAgainButton = (Button) findViewById(R.id.btn_scan_again);
        scanAgainButton.setOnClickListener(this);
        
        waitLayout = (RelativeLayout) findViewById(R.id.fragment_safe_scan_init);
        resultLayout = (RelativeLayout) findViewById(R.id.fragment_safe_scan_result);

		scanIcon1 = (SafeScanIconView) findViewById(R.id.img1);
		scanIcon2 = (SafeScanIconView) findViewById(R.id.img2);
		scanIcon3 = (SafeScanIconView) findViewById(R.id.img3);
		scanIcon4 = (SafeScanIconView) findViewById(R.id.img4);
		scanIcon5 = (SafeScanIconView) findViewById(R.id.img5);
		
		virusSuggest = getResources().getStringArray(R.array.scan_suggest);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        virusDescText = (TextView) findViewById(R.id.virus_title);
        suggText = (TextView) findViewById(R.id.scan_sub_suggest);

        emptyView = (SafeScanEmptyViewLayout) findViewById(R.id.empty);
        listView = (StickyListHeadersListView) findViewById(R.id.list_scan_safe);
        listView.setDrawingListUnderStickyHeader(true);
        // Headers are not sticky here; the list uses them only to group rows.
        listView.setAreHeadersSticky(false);
        Drawable mDrawable = getResources().getDrawable(R.drawable.list_item_divider);
        listView.setDivider(mDrawable);
        listView.setDividerHeight(1);
        adapter = new VirusScanAdapter(this, this);
        
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_scan_safe_bottom);
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				View firstView = view.getChildAt(0);
		        if (firstView == null) {
		        	return;
		        }
		        // The header background is gray only when the first visible row sits flush with
		        // the list top; any offset switches it to the white variant.
		        if (firstView.getTop() == 0) {
		        	headView.setBackgroundResource(R.color.window_background_gray);
		        } else {
		        	headView.setBackgroundResource(R.color.color_white_87);
		        }
			}
		});
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        headerLayout.setBackgroundResource(R.color.transparent);
        
        btnUninstallAll = (Button) findViewById(R.id.uninstall_all_button);
        btnUninstallAll.setEnabled(false);
        btnUninstallAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.showContentDialog(SafeScanActivity.this, getString(R.string.uninstall_all_selected), new com.orhanobut.dialogplus.OnClickListener() {

					@Override
					public void onClick(DialogPlus dialog, View view) {
						// Confirm is ignored on a rapid double tap, and close just dismisses. Any
						// other view id returns without dismissing the dialog.
						switch (view.getId()) {
                        case R.id.footer_confirm_button:
                        	if (CommonUtils.isDoubleClick()) {
                                return;
                            }
                        	// The checked apps go to the presenter, and batch mode is left right
                        	// away.
                        	presenter.installApps(checkedItems);
                        	exitBatchMode();
                            break;
                        case R.id.footer_close_button:
                        	break;
                        default:
                            return;
                        }
						dialog.dismiss();
					}
				});
			}
		});
        
        // The head view is inflated once and reused; showRankings adds it to the header layout
        // again on every result.
        if (headView == null) {
        	headView = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.batch_management_headview, null);
        }
        txtAll = (TextView) headView.findViewById(R.id.txt_all);
        chkBoxSelectAll = (CheckBox) headView.findViewById(R.id.chk_box_select_all);
        txtPauseAll = (TextView) headView.findViewById(R.id.pause_continue_all);
        txtPauseAll.setVisibility(View.VISIBLE);
        txtPauseAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleBatchMode();
			}
		});
        
        chkBoxSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Applies the box's new state to every row, then syncs the uninstall button and
				// the box itself.
				adapter.setAllChecked(chkBoxSelectAll.isChecked());
				adapter.notifyDataSetChanged();
				updateSelection();
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped row, then refreshes the button and the select-all state from
				// the new checked list.
				adapter.toggleChecked(position);
				updateSelection();
				adapter.notifyDataSetChanged();
			}
		});
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!adapter.isSelectionMode()) {
					enterBatchMode();
				}
				return false;
			}
		});        
	}

	private void startRotateAnimation(ImageView circle) {
		// One full turn takes 1330 ms and repeats forever at constant speed.
		animator = ObjectAnimator.ofFloat(circle, "rotation", 0, 360);
		animator.setDuration(1330);
		animator.setRepeatCount(Animation.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Current angle in degrees. Each icon view starts once per turn when the angle
				// passes its threshold; for example, the third starts when the angle reaches 210.
				float value = (Float) animation.getAnimatedValue();

				if (value >= 20.0f && !scanIcon1.isAnimationStarted()) {                      
					scanIcon1.playIconAnimation(nextIcon());
				}

				if (value >= 117.0f && !scanIcon2.isAnimationStarted()) {
					scanIcon2.playIconAnimation(nextIcon());
				}

				if (value >= 210.0f && !scanIcon3.isAnimationStarted()) {
					scanIcon3.playIconAnimation(nextIcon());
				}

				if (value >= 256.0f && !scanIcon4.isAnimationStarted()) {
					scanIcon4.playIconAnimation(nextIcon());
				}

				if (value >= 316.0f && !scanIcon5.isAnimationStarted()) {
					scanIcon5.playIconAnimation(nextIcon());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Clearing the started flags at each repeat lets every icon view play again on the
				// next turn.
				super.onAnimationRepeat(animation);
				scanIcon1.setIsStartAnimation(false);
				scanIcon2.setIsStartAnimation(false);
				scanIcon3.setIsStartAnimation(false);
				scanIcon4.setIsStartAnimation(false);
				scanIcon5.setIsStartAnimation(false);
			}
		});
		animator.start();
	}

	private void stopAnimation() {
        // Cancels the animator. startRotateAnimation must have run first, since animator is null
        // until then.
        circle.clearAnimation();
        animator.cancel();        
	}
	
	private void initPresenter() {
		presenter = new AppManagePresenter(this, this);
        presenter.onAttach();
	}
	
	private Drawable nextIcon() {
		// Returns icons round robin: with three icons the positions run 0, 1, 2 and then wrap to
		// 0.
		if (icons == null || icons.isEmpty()) {
			return null;
		}
		if (iconPos >= icons.size()) {
			iconPos = 0;
		}
		return icons.get(iconPos++);
	}

	@Override
	public void showChartLoading() {
		// Stops the spinner and swaps the waiting layout for the result area with the empty view;
		// it differs from hideChartLoading only in the state passed to the empty view.
		stopAnimation();
        waitLayout.setVisibility(View.GONE);;
        resultLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
	}

	@Override
	public void showChartError() {
		// In batch mode this is called once per app: with three checked apps the first two calls
		// only count, and the third shows the batch toast. Outside batch mode each call shows the
		// single-uninstall toast.
		if (adapter.isSelectionMode()) {
			uninstallDoneAppCount ++;
			if (uninstallDoneAppCount != checkedItems.size()) {
				return;
			}
			ToastUtils.showToast(R.string.multi_uninstall_done, Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showToast(R.string.success_uninstall, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void hideChartLoading() {
		stopAnimation();
        waitLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
	}

	@Override
	public void showChartEmpty() {
		waitLayout.setVisibility(View.VISIBLE);;
        resultLayout.setVisibility(View.GONE);
        startRotateAnimation(circle);
	}

	@Override
	public void showRankings(List<AppScanInfo> updateList, List<AppScanInfo> installList, List<AppScanInfo> uninstallList) {
		stopAnimation();
		// The three groups are counted in argument order and the header total is their sum; an
		// all-empty result falls back to the empty view.
		int installCount = updateList.size();
		int noInstallCount = installList.size();
		int updateCount = uninstallList.size();
		int count = installCount + noInstallCount + updateCount;
		if (count == 0) {
			hideChartLoading();
			return;
		}
		// The shared head view is removed before being added again, since a view can have only one
		// parent.
		headerLayout.removeAllViews();
        headerLayout.addView(headView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        if (!adapter.isSelectionMode()) {
        	txtAll.setText(String.format(getString(R.string.all_local_app), count));
        	chkBoxSelectAll.setVisibility(View.GONE);
        } else {
        	txtAll.setVisibility(View.GONE);
        	chkBoxSelectAll.setVisibility(View.VISIBLE);
        }
        
        String virusText = String.format(getString(R.string.virus_title), count);
        virusDescText.setText(virusText);

        // LinkedHashMap keeps insertion order, so groups appear in argument order, and empty
        // groups get no header.
        LinkedHashMap<String, List<AppScanInfo>> map = new LinkedHashMap<String, List<AppScanInfo>>();
        if (installCount > 0) {
        	String updateSuggest = String.format(getString(R.string.update_app_suggest), installCount);
        	map.put(updateSuggest, updateList); 
        }

        if (noInstallCount > 0) {
        	String installSuggest = String.format(getString(R.string.install_app_suggest), noInstallCount);
        	map.put(installSuggest, installList); 
        }

        if (updateCount > 0) {
        	String uninstallSuggest = String.format(getString(R.string.uninstall_app_suggest), updateCount);
        	map.put(uninstallSuggest, uninstallList); 
        }
        
        adapter.setData(map);
        listView.setAdapter(adapter);
        
        waitLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
	}

	@Override
	public void showScore(double score) {
		// score is expected between 0 and 1. Progress is score times 100, and the suggestion index
		// is the last index times score, truncated: with five suggestions, a score of 0.6 picks
		// index 2 and a score of 1.0 picks index 4.
		progressBar.setProgress((int) (score * 100));
		int index = (int) ((virusSuggest.length - 1) * score);
		String virusSubSuggest = virusSuggest[index];
		suggText.setText(String.format(getString(R.string.scan_sub_suggest), virusSubSuggest));
	}

	@Override
	public void showPreviews(ArrayList<Drawable> icons) {
		this.icons = icons;
	}
	
	@Override
    public void onVirusInfoClick(List<NBVirusInfo> virusInfoList) {
        presenter.openVirusDetail(this, virusInfoList);
    }
	
	@Override
	public void onBackPressed() {
		// Back leaves batch mode first and closes the screen only outside it.
		if (adapter.isSelectionMode()) {
			exitBatchMode();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
    public void onClick(View v) {
        // The base class handles its own clicks first; cancel finishes the screen, and scan again
        // asks the presenter to reload.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_cancel_scan) {
        	finish();
        }
        if (id == R.id.btn_scan_again) {
            presenter.reload();
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the running scan and the spinning animator when the screen goes away.
		presenter.cancelScan();
		stopAnimation();
	}
	
	private void updateSelection() {
		checkedItems = adapter.getCheckedItems();
		// The uninstall button is enabled only while at least one row is checked, and select-all
		// is checked only when every row the adapter counts is checked.
		if (checkedItems.size() == 0) {
        	btnUninstallAll.setEnabled(false);
		} else {
			btnUninstallAll.setEnabled(true);
			
		}
		if (checkedItems.size() == adapter.getCount()) {
			chkBoxSelectAll.setChecked(true);
		} else {
			chkBoxSelectAll.setChecked(false);
		}
	}
	
	private void toggleBatchMode() {
		boolean isBatchMode = adapter.isSelectionMode();
		if (isBatchMode) {
			exitBatchMode();
		} else {
			enterBatchMode();
		}
	}
	
	private void enterBatchMode() {
		txtAll.setVisibility(View.GONE);
		// Batch mode starts with nothing checked and shows the select-all box in place of the
		// total label.
		chkBoxSelectAll.setChecked(false);
		chkBoxSelectAll.setVisibility(View.VISIBLE);
		txtPauseAll.setText(R.string.cancel_uninstall_more);
    	adapter.setSelectionMode(true);
    	btnUninstallAll.setVisibility(View.VISIBLE);
    	adapter.notifyDataSetChanged();
    	bottomLayout.setVisibility(View.VISIBLE);
	}
	
	private void exitBatchMode() {
		// Resets the batch toast counter and restores the total label using the adapter's current
		// count.
		uninstallDoneAppCount = 0;
		txtPauseAll.setText(R.string.uninstall_more);
    	adapter.setSelectionMode(false);
    	btnUninstallAll.setVisibility(View.GONE);
    	btnUninstallAll.setEnabled(false);
    	txtAll.setVisibility(View.VISIBLE);
    	txtAll.setText(String.format(getString(R.string.all_local_app), adapter.getCount()));
    	chkBoxSelectAll.setVisibility(View.GONE);
    	adapter.notifyDataSetChanged();
    	bottomLayout.setVisibility(View.GONE);
	}
}
