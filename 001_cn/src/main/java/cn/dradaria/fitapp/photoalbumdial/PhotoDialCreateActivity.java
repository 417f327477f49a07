/*
 * Runs the screen that builds a photo-album dial from up to three chosen image paths. The user
 * picks a grid or spliced template, drags each photo into place, applies a filter and names the
 * dial. A StateSaveFrameLayout switches between guide, template and preview layouts. ImageLoader
 * callbacks count down pending loads to gate the Save button. On confirm, the preview is captured
 * at three sizes, stored and registered with PhotoDialManager, then sent and applied through the
 * base class before the activity hands off to PhotoMoreActivity. On first launch, a two-page guide
 * runs before the template step.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dradaria.fitapp.Analytics;
import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.photoalbumdial.Filter.BaseFilter;
import cn.dradaria.fitapp.photoalbumdial.Filter.FilterImageView;
import cn.dradaria.fitapp.photoalbumdial.Filter.FilterManager;
import cn.dradaria.fitapp.photoalbumdial.switchLayout.StateSaveFrameLayout;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles clicks for back, i_know, save and using_filter, and receives the ImageLoader callbacks
 * for every photo it loads into a template or guide view.
 */
public class PhotoDialCreateActivity extends PhotoDialBaseActivity implements View.OnClickListener, ImageLoadingListener {

	/**
	 * Built in onCreate with IN_SAMPLE_INT scaling, so decode size depends on the target view's
	 * size; loadImageIntoView waits for layout before using it.
	 */
	protected DisplayImageOptions imageOptions;
	protected DisplayImageOptions guideImageOptions;

	private static final String TAG = "PhotoDialCreateActivity";
	private ArrayList<String> selectedImages;
	private RelativeLayout baseLayout;
	private LinearLayout chooseLayout;
	private RelativeLayout buttonsLayout;
	private LinearLayout guideLayout;
	private LinearLayout filterPanel;
	private LinearLayout iKnowLayout;
	private RecyclerView filterRecycler;
	private Button saveButton;
	private TextView backText;
	private Button iKnowButton;
	private ViewPager guideViewPager;
	private ImageView slideImage;
	private TextView guideInfoText;	
	private Button useFilterButton;
	// States: 2 multgrid, 3 splice, 4 filter preview, 5 guide
	StateSaveFrameLayout stateFrame;
	private TextView progressText;
	private ImageView previewImage;
	private Bitmap previewBitmap;
	private Bitmap processedBitmap;
	private Bitmap tempBitmap;
	private SeekBar filterSeekBar;
	private LinearLayout previewLayout;
	private RelativeLayout previewParent;
	private ImageView timeImage;
	/**
	 * The guide pager has one page per entry, and each page index picks the matching id group in
	 * guideIdGroups.
	 */
	int[] guideLayouts = {R.layout.guide_one, R.layout.guide_two};
	boolean firstRun;
	/**
	 * Set to the number of target views before a batch of loads; each load callback lowers it, and
	 * Save is enabled when a completed load brings it to zero or below.
	 */
	private int pendingImageCount;
	private View progressView;
	/**
	 * Set to 1 for the grid template and 2 for the splice template in onSaveClicked, then passed
	 * to saveDial and reported to analytics.
	 */
	private int templateType;
	/**
	 * Holds the type string of the last filter the user tapped; it stays null if no filter was
	 * tapped before saving.
	 */
	private String filterType;
	private String dialName;
	private CenterDialog createDialog = null;
	private CenterDialog backDialog = null;
	private ArrayList<int[]> guideIdGroups = new ArrayList<int[]>();
	private int[] spliceIds = {R.id.splice1, R.id.splice2, R.id.splice3, R.id.splice4, R.id.splice5};
	private int[] multgridIds = {R.id.multgrid1, R.id.multgrid2, R.id.multgrid3};
	private int[] guideOneIds = {R.id.guideone1, R.id.guideone2, R.id.guideone3};
	private int[] guideTwoIds = {R.id.guidetwo1, R.id.guidetwo2, R.id.guidetwo3};
	private int[] guideOneContentIds = {R.id.guideone1_content, R.id.guideone2_content, R.id.guideone3_content};
	private int[] guideTwoContentIds = {R.id.guidetwo1_content, R.id.guidetwo2_content, R.id.guidetwo3_content};
	private ArrayList<BaseFilter> filters = new ArrayList<>();
	/**
	 * Stays -1 until a filter is tapped, so slider moves before then change nothing.
	 */
	private int selectedFilterIndex = -1;

	RadioGroup templateGroup;
	private int savedCheckedId;

	/**
	 * Returns the class tag as the key that the base activity asks for.
	 */
	@Override
	protected String getSyncKey() {
		return TAG;
	}

	class GuidePageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				showFirstGuideInfo();
			} else if (position == 1) {
				showSecondGuideInfo();
			}
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return guideLayouts.length;
		}

		/**
		 * Each page loads the photos into its own guide views in state 5, which uses the same
		 * image placement as the grid template.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View rootView = LayoutInflater.from(PhotoDialCreateActivity.this).inflate(guideLayouts[position], container, false);
			container.addView(rootView);
			showPictures(guideIdGroups.get(position), 5);
			return rootView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * The steps run in a set order. The selected paths and imageOptions must exist before
	 * initViews, because initViews queues a layout callback that loads photos. The state 5 layout
	 * is registered in initGuide before that callback switches to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		selectedImages = getIntent().getStringArrayListExtra("selectedImages");
		// With no image list, the activity is told to finish.
		if (selectedImages == null) {
			Log.d(TAG, "getbitmap is null");
			finish();
		}
		imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.color.photoDialImageView_bg).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// The flag defaults to true, so the guide shows until finishGuide stores false.
		firstRun = PreferenceUtils.getBoolean("is_first_run", true);
		initViews();
		if (firstRun) {
			initGuide();
			// Added in page order: index 0 holds the first guide's views and index 1 the second's,
			// as GuidePagerAdapter expects.
			guideIdGroups.add(guideOneIds);
			guideIdGroups.add(guideTwoIds);
		}
		showPreviewGuide();
	}

	/**
	 * Clears ImageLoader's disk and memory caches and recycles every bitmap this screen created or
	 * showed, including the bitmaps held by the grid and splice views.
	 */
	@Override
	protected void onDestroy() {
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		if (processedBitmap != null && !processedBitmap.isRecycled()) {
			processedBitmap.recycle();
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		if (tempBitmap != null && !tempBitmap.isRecycled()) {
			tempBitmap.recycle();
		}
		recycleBitmaps(multgridIds);
		recycleBitmaps(spliceIds);
		super.onDestroy();
	}

	/**
	 * Pre-fills the name as the hint text plus the manager's next index, with the cursor at the
	 * end. The dialog closes only through its buttons.
	 */
	public void showConnectDialog() {
		CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
		builder.setCancelable(false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_photodial_create, null);
		int state = PhotoDialManager.getInstance().getNextIndex();
		EditText inputName = (EditText) contentView.findViewById(R.id.CreateName);
		String i = getString(R.string.PhotoDial_hint) + state;
		inputName.setText(i);
		inputName.setSelection(i.length());
		builder.setContentView(contentView);
		// Posted so the keyboard toggle runs after the field is attached and can take input.
		inputName.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		});
		
		builder.setPositiveButton(getString(R.string.using_dial), R.color.color_white, new CenterDialog.DialogButtonListener() {
			@Override
			public void onClick() {
				// The index is read again at click time. An empty name or a name already in use
				// only shows a toast and keeps the dialog open.
				int i = PhotoDialManager.getInstance().getNextIndex();
				if (inputName == null || TextUtils.isEmpty(inputName.getText().toString())) {
					SystemUtils.showToast(getString(R.string.please_insert_name));
				} else {
					dialName = inputName.getText().toString();
					if (PhotoDialManager.getInstance().containsName(dialName)) {
						SystemUtils.showToast(getString(R.string.name_repet));
					} else {
						// On an id collision the index moves one past the next index. For example,
						// if the next index is 3 and that id exists, the dial is saved with index
						// 4 and the next index becomes 5.
						if (PhotoDialManager.getInstance().containsId(PhotoDialManager.ID_PREFIX + i)) {
							Log.d(TAG, "addphotodial ID is repet");
							i = PhotoDialManager.getInstance().getNextIndex() + 1;
						}
						Log.d(TAG, "initpro  " + PhotoDialManager.ID_PREFIX + i + "---" + dialName + "---" + templateType);
						saveDial(PhotoDialManager.ID_PREFIX + i, dialName, templateType);
						PhotoDialManager.getInstance().setNextIndex(i + 1);
						createDialog.dismiss();
					}
				}
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), R.color.color_white
				, new CenterDialog.DialogButtonListener() {
					@Override
					public void onClick() {
						createDialog.dismiss();
					}
				});
		createDialog = builder.create();
		createDialog.setDismissible(false);
		createDialog.show();
	}

	/**
	 * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The view needs a
	 * nonzero width and height, because Bitmap.createBitmap rejects zero dimensions.
	 */
	public static Bitmap captureView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	/**
	 * Shows a progress overlay, renders the preview into three bitmaps, stores them and registers
	 * the dial. It then sends and applies the dial through addPhotoDials and applyPhotoDial, whose
	 * callbacks remove the overlay on the main thread.
	 */
	private void saveDial(final String id, final String dialName, final int type) {
		progressView = LayoutInflater.from(this).inflate(R.layout.progress_layout, filterPanel, false);
		progressText = (TextView) progressView.findViewById(R.id.progress_textview);
		progressText.setText(getResources().getText(R.string.progressbar_info1));
		baseLayout.addView(progressView);
		// The filtered image alone is zoomed to 192x960. The whole preview parent is captured
		// twice and zoomed to 192x960 and to 122x437, and all three go to saveDialBitmaps.
		Bitmap small = captureView(previewImage);
		Bitmap small2 = BitmapUtils.zoomBitmap(small, 192, 960);
		small = captureView(previewParent);
		Bitmap small1 = BitmapUtils.zoomBitmap(small, 192, 960);
		small = captureView(previewParent);
		Bitmap big = BitmapUtils.zoomBitmap(small, 122, 437);
		final ArrayList<PhotoDial> photoDials = new ArrayList<>();
		PhotoDial a = null;
		// The dial is stored and added to the manager only when the first zoom returns a bitmap.
		// Otherwise an empty list is passed on.
		if (small2 != null) {
			BitmapUtils.saveDialBitmaps(id, dialName, small2, type, small1, big);
			a = new PhotoDial(id, dialName, BitmapUtils.getDialImagePath(id, dialName), type, false, null, null);
			PhotoDialManager.getInstance().addDial(a);
			photoDials.add(a);
		}
		// Callbacks may arrive off the main thread, so view changes are posted through
		// FitAppApplication.post.
		addPhotoDials(photoDials, new PhotoDialCallback() {
			@Override
			public void onAddFailed(final int error) {
				FitAppApplication.post(new Runnable() {
					@Override
					public void run() {
						baseLayout.removeView(progressView);
					}
				});
				showErrorDialog(error);
			}

			@Override
			public void onPhotoDialsLoaded(final ArrayList<PhotoDial> dials) {
				FitAppApplication.post(new Runnable() {
					@Override
					public void run() {
						// Only the first returned dial is applied, and a null entry only logs.
						PhotoDial a = dials.get(0);
						if (a == null) {
							Log.d(TAG, "p1 == null");
						} else {
							progressText.setText(getResources().getText(R.string.progressbar_use));
							applyPhotoDial(a.getKey(), new ApplyCallback() {

								@Override
								public void onApplyFailed(int error) {
									FitAppApplication.post(new Runnable() {
										@Override
										public void run() {
											baseLayout.removeView(progressView);
										}
									});
									showErrorDialog(error);
								}

								@Override
								public void onApplied(int successType) {
									FitAppApplication.post(new Runnable() {
										@Override
										public void run() {
											baseLayout.removeView(progressView);
										}
									});
									// Any templateType other than 1 is reported as splice. After
									// the analytics event is committed, the dial list screen opens
									// and this activity finishes.
									Analytics.getInstance().setProperty("album_dial_usage", "template_type", templateType == 1 ? "multgrid" : "splice");
									Analytics.getInstance().setProperty("album_dial_usage", "filter_type", filterType);
									Analytics.getInstance().commit("album_dial_usage");
									Intent i = new Intent(PhotoDialCreateActivity.this, PhotoMoreActivity.class);
									startActivity(i);
									PhotoDialCreateActivity.this.finish();
								}
							});
						}
					}
				});
			}
		});

	}

	/**
	 * Saving is refused while any photo in the current template is still being dragged. Otherwise
	 * each view is cropped to what it shows, the clock image is hidden, and the frame is captured.
	 */
	private void onSaveClicked() {
		savedCheckedId = templateGroup.getCheckedRadioButtonId();
		switch (templateGroup.getCheckedRadioButtonId()) {
			case R.id.multgrid:
				if (!isAllNotDragging(multgridIds)) {
					return;
				}
				timeImage = (ImageView) findViewById(R.id.multgrid_time);
				timeImage.setVisibility(View.GONE);
				// Cropping replaces each view's image with exactly its visible area at view size,
				// so the capture below matches what the user framed.
				cropViews(multgridIds);
				templateType = 1;
				previewLayout = (LinearLayout) stateFrame.findViewById(R.id.multgrid_preview_layout);
				break;
			case R.id.splice:
				if (!isAllNotDragging(spliceIds)) {
					return;
				}
				timeImage = (ImageView) findViewById(R.id.splice_time);
				timeImage.setVisibility(View.GONE);
				cropViews(spliceIds);
				templateType = 2;
				previewLayout = (LinearLayout) stateFrame.findViewById(R.id.splice_preview_layout);
				break;
			default:
				return;
		}

		// The capture must come before showFilterPage, because that method switches the frame to
		// state 4 and capturePreview draws whatever the frame currently shows.
		capturePreview();
		showFilterPage();
	}

	/**
	 * Switches to the preview state, shows the captured bitmap, and wires the filter list and
	 * intensity slider. Each change rebuilds the preview from the unfiltered capture, so effects
	 * never stack.
	 */
	private void showFilterPage() {
		filterPanel.setVisibility(View.VISIBLE);
		chooseLayout.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.GONE);		
		stateFrame.switchState(4);		
		previewImage = (ImageView) stateFrame.findViewById(R.id.preview);
		previewParent = (RelativeLayout) stateFrame.findViewById(R.id.preview_parent);
		if (previewBitmap != null && previewImage != null) {
			previewImage.setImageBitmap(previewBitmap);
		}
		if (previewLayout != null && previewLayout != null) {
			previewLayout.setVisibility(View.VISIBLE);
		}
		
		filterSeekBar = (SeekBar) findViewById(R.id.seekbar);
		filterSeekBar.setVisibility(View.INVISIBLE);

		// The unfiltered base that every filter tap and slider change starts from.
		final Bitmap orgin = Bitmap.createBitmap(previewBitmap);
		loadFilters();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		filterRecycler.setLayoutManager(layoutManager);
		filterRecycler.setItemViewCacheSize(50);
		final FilterAdapter adapter = new FilterAdapter(filters, orgin);
		adapter.setListener(new FilterAdapter.OnFilterSelectedListener() {
			@Override
			public void onFilterSelected(int position, View view, int id, String filterType) {

				selectedFilterIndex = position;
				final BaseFilter filter = adapter.getFilters().get(position);
				// Starting from the base each time means tapping filter A then filter B shows only
				// B.
				previewBitmap = Bitmap.createBitmap(orgin);
				filter.apply(previewBitmap);
				previewImage.setImageBitmap(previewBitmap);
				// Resets the slider to its middle. If the value changes, the slider listener
				// re-applies this filter at 50.
				filterSeekBar.setProgress(50);

				FilterImageView itemImage = (FilterImageView) view.findViewById(R.id.item_img);
				itemImage.setBorderColor(getResources().getColor(R.color.orange_color));
				itemImage.setBorderWidth(2);
				itemImage.setCornerRadius(2);

				// The slider is hidden for the first filter in the list and shown for every other
				// one.
				if (position == 0) {
					filterSeekBar.setVisibility(View.INVISIBLE);
				} else {
					filterSeekBar.setVisibility(View.VISIBLE);
				}
				PhotoDialCreateActivity.this.filterType = filterType;
			}
		});

		filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Re-applies the selected filter to a fresh copy of the base at the new progress
				// value.
				if (selectedFilterIndex > -1) {
					final BaseFilter filter = adapter.getFilters().get(selectedFilterIndex);
					previewBitmap = Bitmap.createBitmap(orgin);
					filter.apply(previewBitmap, progress);
					previewImage.setImageBitmap(previewBitmap);
				}
			}
		});
		filterRecycler.setAdapter(adapter);
	}

	private void loadFilters() {
		filters = FilterManager.getInstance().getFilters();
	}

	/**
	 * Routes the four registered buttons; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackClicked();
				break;
			case R.id.i_know:
				finishGuide();
				break;
			case R.id.save:
				onSaveClicked();
				break;
			case R.id.using_filter:				
				showConnectDialog();
				break;
		}
	}

	/**
	 * The hardware back key always asks to give up, even on the filter page, unlike the on-screen
	 * back.
	 */
	@Override
	public void onBackPressed() {
		showGiveUpDialog();
	}

	/**
	 * In the filter preview (state 4) the on-screen back returns to template editing. In any other
	 * state it asks to give up.
	 */
	private void onBackClicked() {
		Log.d(TAG, "backOnclick = " + stateFrame.getCurrentState());
		if (stateFrame.getCurrentState() != 4) {
			showGiveUpDialog();
		} else {
			backToTemplateChoice();
		}
	}

	/**
	 * Restores the template controls and the clock image, then disables Save until the photos
	 * reload. Reloading from the files drops the earlier crops.
	 */
	private void backToTemplateChoice() {
		filterPanel.setVisibility(View.GONE);
		chooseLayout.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.VISIBLE);
		timeImage.setVisibility(View.VISIBLE);
		saveButton.setEnabled(false);
		savedCheckedId = templateGroup.getCheckedRadioButtonId();
		int [] ids ;
		int state;
		// Any checked button other than splice returns to the grid layout, state 2.
		if (savedCheckedId != R.id.splice) {
			state = 2;
			stateFrame.switchState(state);
			ids = multgridIds;
		} else {
			state = 3;
			stateFrame.switchState(state);
			ids = spliceIds;
		}
		showPictures(ids, state);
		if (previewLayout != null && previewLayout != null) {
			previewLayout.setVisibility(View.GONE);
		}		
	}

	/**
	 * Uses MATRIX scaling so MyImageView can position the photo itself, and keeps Save disabled
	 * while any load is running.
	 */
	@Override
	public void onLoadingStarted(String s, View view) {
		if (view instanceof MyImageView) {
			((MyImageView) view).setScaleType(ImageView.ScaleType.MATRIX);
		}
		saveButton.setEnabled(false);
	}

	/**
	 * Failures and cancellations lower the count, but only a completed load can enable Save.
	 */
	@Override
	public void onLoadingFailed(String s, View view, FailReason failReason) {
		pendingImageCount--;
	}

	/**
	 * Touch handling is set up only once a bitmap is present, so a photo can't be dragged while it
	 * is still loading.
	 */
	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		if (view instanceof MyImageView) {
			((MyImageView) view).setupTouch();
		}
		pendingImageCount--;
		Log.d(TAG, "count " + pendingImageCount);
		// Clamped to zero, because failed or cancelled loads can push the count below zero.
		if (pendingImageCount <= 0) {
			saveButton.setEnabled(true);
			pendingImageCount = 0;
		}

		// While the guide is active, each completed load redraws the dashed backgrounds on the
		// guide content views.
		if (firstRun) {
			setDividerBackgrounds(guideOneContentIds);
			setDividerBackgrounds(guideTwoContentIds);
		}
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
		pendingImageCount--;
	}

	/**
	 * With one image, every view in the set shows that same file.
	 */
	private void showOnePicture(int[] ids) {
		Log.d(TAG, "showPictures");
		File file = new File(selectedImages.get(0));
		for (int id : ids) {
			loadImageIntoView(id, file);
		}
	}

	/**
	 * Two images: grid and guide views show 1, 2, 1. Splice views show 1, 1, 2, 1, 1. Other states
	 * load nothing.
	 */
	private void showTwoPictures(int[] ids, int previewState) {
		Log.d(TAG, "show2Pictures PreViewState " + previewState);
		File file1 = new File(selectedImages.get(0));
		File file2 = new File(selectedImages.get(1));
		switch (previewState) {
			case 2:
			case 5:
				loadImageIntoView(ids[0], file1);
				loadImageIntoView(ids[1], file2);
				loadImageIntoView(ids[2], file1);
				break;
			case 3:
				loadImageIntoView(ids[0], file1);
				loadImageIntoView(ids[1], file1);
				loadImageIntoView(ids[2], file2);
				loadImageIntoView(ids[3], file1);
				loadImageIntoView(ids[4], file1);
				break;
		}
	}

	/**
	 * Three images: grid and guide views show 1, 2, 3. Splice views show 1, 1, 2, 3, 3.
	 */
	private void showThreePictures(int[] ids, int previewState) {
		Log.d(TAG, "show3Pictures PreViewState " + previewState);
		File file1 = new File(selectedImages.get(0));
		File file2 = new File(selectedImages.get(1));
		File file3 = new File(selectedImages.get(2));
		switch (previewState) {
			case 2:
			case 5:
				loadImageIntoView(ids[0], file1);
				loadImageIntoView(ids[1], file2);
				loadImageIntoView(ids[2], file3);
				break;
			case 3:
				loadImageIntoView(ids[0], file1);
				loadImageIntoView(ids[1], file1);
				loadImageIntoView(ids[2], file2);
				loadImageIntoView(ids[3], file3);
				loadImageIntoView(ids[4], file3);
				break;
		}
	}

	/**
	 * Chooses a placement by image count and state. A count above three loads nothing, so the
	 * pending count stays at ids.length and Save stays disabled.
	 */
	private void showPictures(int[] ids, int previewState) {
		if (selectedImages.size() == 0) {
			Log.d(TAG, "no select images");
			return;
		}
		// Set before any load starts, so the callbacks count down from the full batch size.
		pendingImageCount = ids.length;
		Log.d(TAG, "getbitmap.size()  " + selectedImages.size());
		switch (selectedImages.size()) {
			case 1:
				showOnePicture(ids);
				break;
			case 2:
				showTwoPictures(ids, previewState);
				break;
			case 3:
				showThreePictures(ids, previewState);
				break;
		}
	}

	/**
	 * Views that are not in the current layout are skipped.
	 */
	private void setDividerBackgrounds(int[] ids) {
		for (int id : ids) {
			if (findViewById(id) != null) {
				findViewById(id).setBackgroundDrawable(getResources().getDrawable(R.drawable.xuxian));
			}
		}
	}

	/**
	 * Defers the load until the next layout pass, so the view has a measured size for
	 * IN_SAMPLE_INT decoding. The listener removes itself, so it fires once.
	 */
	private void loadImageIntoView(final int viewId, final File file) {
		((ImageView) findViewById(viewId)).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				((ImageView) findViewById(viewId)).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), (ImageView) findViewById(viewId), imageOptions, PhotoDialCreateActivity.this);
			}
		});
	}

	/**
	 * Assumes every id is a MyImageView. Any nonzero drag mode counts as still dragging.
	 */
	private boolean isAllNotDragging(int[] ids) {
		for (int id : ids) {
			if (((MyImageView) findViewById(id)).getDragMode() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Views with no clip bitmap keep their current image. processedBitmap ends up holding only the
	 * last view's scaled crop.
	 */
	private void cropViews(int[] ids) {
		Bitmap temp;
		for (int id : ids) {
			temp = ((MyImageView) findViewById(id)).getClipBitmap();
			if (temp != null) {
				processedBitmap = BitmapUtils.scaleToSize(temp, findViewById(id).getWidth(), findViewById(id).getHeight());
				((MyImageView) findViewById(id)).setImageBitmap(processedBitmap);
				((MyImageView) findViewById(id)).resetMatrix();
			}
		}
	}
	
	/**
	 * Recycles the bitmap behind each view's BitmapDrawable, skipping bitmaps that are already
	 * recycled. Each id must resolve to an ImageView in the current layout.
	 */
	private void recycleBitmaps(int[] ids) {
		ImageView view;
		BitmapDrawable bitmapDrawable;
		Bitmap bitmap;
		Drawable drawable;
		for (int id : ids) {
			view = (ImageView) findViewById(id);
			drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable != null) {
					bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}

	/**
	 * Binds the static controls. Save starts disabled because no photo has loaded yet.
	 */
	private void initViews() {
		backText = (TextView) findViewById(R.id.back);
		backText.setOnClickListener(this);
		baseLayout = (RelativeLayout) findViewById(R.id.base_background);
		templateGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		filterRecycler = (RecyclerView) findViewById(R.id.Filter);
		filterPanel = (LinearLayout)findViewById(R.id.preview_panpel_filter);		
		useFilterButton = (Button)findViewById(R.id.using_filter);
		useFilterButton.setOnClickListener(this);
		templateGroup.setOnCheckedChangeListener(templateListener);
		chooseLayout = (LinearLayout) findViewById(R.id.choose);
		buttonsLayout = (RelativeLayout)findViewById(R.id.Buttons);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		saveButton.setEnabled(false);
		stateFrame = (StateSaveFrameLayout) findViewById(R.id.stateFrameLayout);
		// Runs once, after the first layout pass, when the frame can host its state layouts. Guide
		// mode hides the template controls and attaches the pager; otherwise the grid template
		// loads directly.
		stateFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				stateFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (firstRun) {
					stateFrame.switchState(5);
					chooseLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					guideViewPager = (ViewPager) stateFrame.findViewById(R.id.guide_viewpager);
					guideViewPager.setAdapter(new GuidePagerAdapter());
					guideViewPager.setOnPageChangeListener(new GuidePageListener());
				} else {
					stateFrame.switchState(2);
					Log.d(TAG, "displayImage");
					showPictures(multgridIds, 2);
				}
			}
		});
	}
	
	/**
	 * Registers the preview layout for state 4 before showFilterPage switches to it.
	 */
	private void showPreviewGuide() {		
		stateFrame.setLayoutId(4, R.layout.preview_layout);
	}

	/**
	 * Shows the guide overlay and registers the guide layout for state 5. This must happen before
	 * initViews' layout callback runs switchState(5).
	 */
	private void initGuide() {
		guideLayout = (LinearLayout) findViewById(R.id.guide);
		guideLayout.setVisibility(View.VISIBLE);
		iKnowLayout = (LinearLayout) findViewById(R.id.i_know_layout);
		iKnowButton = (Button) findViewById(R.id.i_know);
		iKnowButton.setOnClickListener(this);
		guideInfoText = (TextView) findViewById(R.id.guide_info);
		slideImage = (ImageView) findViewById(R.id.slide);

		guideImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.photoDialImageView_bg).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		stateFrame.setLayoutId(5, R.layout.guide);
	}

	private void showFirstGuideInfo() {
		if (firstRun) {
			iKnowLayout.setVisibility(View.GONE);
			guideInfoText.setText(getResources().getText(R.string.guide_info_one));
			slideImage.setVisibility(View.VISIBLE);
		}
	}

	private void showSecondGuideInfo() {
		if (firstRun) {
			iKnowLayout.setVisibility(View.VISIBLE);
			guideInfoText.setText(getResources().getText(R.string.guide_info_two));
			slideImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the frame's width to a fifth of its height when the height is known, so a 1000 px tall
	 * frame becomes 200 px wide. It then stores that the guide is done and loads the grid
	 * template.
	 */
	private void finishGuide() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stateFrame.getLayoutParams();
		if(stateFrame.getHeight() != 0)
		{
			params.width = stateFrame.getHeight() / 5;
			stateFrame.setLayoutParams(params);
		}
		chooseLayout.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.VISIBLE);		
		guideLayout.setVisibility(View.GONE);
		PreferenceUtils.putBoolean("is_first_run", false);
		stateFrame.switchState(2);
		showPictures(multgridIds, 2);
	}

	/**
	 * Reads the group's current checked id rather than the argument. Switching templates recycles
	 * the bitmaps of the template being left and reloads the photos into the new one.
	 */
	private RadioGroup.OnCheckedChangeListener templateListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			switch (group.getCheckedRadioButtonId()) {
				case R.id.multgrid:
					stateFrame.switchState(2);
					recycleBitmaps(spliceIds);
					saveButton.setEnabled(false);
					showPictures(multgridIds, 2);
					break;
				case R.id.splice:
					stateFrame.switchState(3);
					saveButton.setEnabled(false);
					recycleBitmaps(multgridIds);
					showPictures(spliceIds, 3);					
					break;
				default:
					break;
			}		
		}
	};

	/**
	 * Tapping the content row dismisses the dialog and finishes the activity. The bottom button
	 * only dismisses it, and touches outside the dialog are ignored.
	 */
	private void showGiveUpDialog() {
		CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
		builder.setCancelable(true);
		builder.setTitle(getString(R.string.photodial_dialog_cancel));
		View contentView = LayoutInflater.from(this).inflate(R.layout.content_dialog_item, null);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
        tvContent.setText(R.string.marquee_picture_sure_to_give_up);
        builder.setContentView(contentView);
        contentLayout.setOnClickListener(v -> {
        		backDialog.dismiss();
        		finish();
        });
        builder.setBottomButton(getString(R.string.cancel), R.color.color_white_100,() -> {
                backDialog.dismiss();
        });
		backDialog = builder.create();
		backDialog.setCanceledOnTouchOutside(false);
		backDialog.show();
	}
	
	/**
	 * Draws the whole state frame, template and photos included, into previewBitmap at the frame's
	 * current size.
	 */
	private void capturePreview() { 
		previewBitmap = Bitmap.createBitmap(stateFrame.getWidth(), stateFrame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(previewBitmap);
		stateFrame.draw(canvas);
	}
}
