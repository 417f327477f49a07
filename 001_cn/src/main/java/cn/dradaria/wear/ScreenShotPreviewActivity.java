/*
 * Full-screen pager of app screenshots, using the "screenShots" and "screenShotsLittle" URL arrays
 * and the starting "position" from the intent. A row of radio-button dots marks the current page.
 * Each page loads its small URL, then its large URL, into one ImageView unless traffic saving is
 * on without Wi-Fi. Tapping a page closes the activity. ImageLoadCallback holds the activity only
 * weakly and drops results once it is gone.
 */
package cn.dradaria.wear;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.FragmentUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class ScreenShotPreviewActivity extends BaseFragmentActivity {

	private ViewPager pager;
	private RadioGroup dotGroup;
	private RadioButton[] dots;
	private String[] screenShots;
	private String[] screenShotsLittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_shot_preview);
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		pager = (ViewPager) findViewById(R.id.screen_shot_pager);
		dotGroup = (RadioGroup) findViewById(R.id.screen_dot_layout);
		screenShots = getIntent().getStringArrayExtra("screenShots");
		screenShotsLittle = getIntent().getStringArrayExtra("screenShotsLittle");
		// There is one dot per large screenshot, and the small array is read at the same indexes,
		// so it must be at least as long.
		int length = screenShots.length;
		dots = new RadioButton[length];
		// The bitmap is decoded only so that each dot can be sized to its width and height.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ns_dot_selected);
		for (int i = 0; i < length; i++) {
			dots[i] = new RadioButton(this);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(bm.getWidth(), bm.getHeight());
			params.setMargins(10, 0, 0, 0);
			// Removing the radio circle leaves the ns_nubia_dot background to show the checked
			// state.
			dots[i].setButtonDrawable(null);
			dots[i].setBackgroundResource(R.drawable.ns_nubia_dot);
			dotGroup.addView(dots[i], params);
		}
		int position = getIntent().getIntExtra("position", 0);
		// Inside a RadioGroup, checking one dot unchecks the previous one, so only the current
		// page's dot is marked.
		dots[position].setChecked(true);
		pager.setAdapter(new ScreenShotAdapter());
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				dots[position].setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private class ScreenShotAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added to the container.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return screenShots.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity is plain
			// equality.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(ScreenShotPreviewActivity.this)
					.inflate(R.layout.item_app_screen_shot, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_screen);
			// When traffic saving is on and the network is not Wi-Fi, the page is added without
			// loading any image.
			if (!ModelDelegate.getInstance().isSaveTraffic() || CommonUtils.getNetworkType(ScreenShotPreviewActivity.this) == ConnectionType.TYPE_WIFI) {
				loadScreenShot(iv,screenShots[position],screenShotsLittle[position]);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScreenShotPreviewActivity.this.finish();
				}
			});

			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		/**
		 * Both requests target the same ImageView, and each completion replaces the bitmap, so the
		 * image shown is the one that finished last.
		 */
		private void loadScreenShot(final ImageView iv, final String urlBig, final String urlSmall) {

			if (!TextUtils.isEmpty(urlSmall)) {
				ImageLoaderManager.getInstance().loadImage(urlSmall,new ImageLoadCallback(ScreenShotPreviewActivity.this,iv));
			}

			ImageLoaderManager.getInstance().loadImage(urlBig,new ImageLoadCallback(ScreenShotPreviewActivity.this,iv));

		}
	}

	/**
	 * A static class with a WeakReference, so pending loads do not keep the activity alive.
	 */
	private static class ImageLoadCallback implements ImageLoadingListener {
		private ImageView imageView;
		WeakReference<ScreenShotPreviewActivity> activityRef;

		public ImageLoadCallback(ScreenShotPreviewActivity activity,ImageView imageView) {
			this.imageView = imageView;
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			ScreenShotPreviewActivity activity = activityRef.get();
			// Results that arrive after the activity is collected or gone are dropped.
			if (activity == null || FragmentUtils.isActivityGone(activity)) {
				return;
			}
			// Wide images, such as 1920x1080, switch to wrap-content height with adjusted bounds
			// so they scale to their aspect ratio. Tall images keep the layout's height.
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				imageView.setAdjustViewBounds(true);
			}
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}


}
