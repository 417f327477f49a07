/*
 * Shows a wallpaper subject by placing MoreWallpaperFragment in the layout's root container with
 * the subject id and launch intent. The title is subject_title when present, otherwise the shared
 * more_recommended_title string.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ui.fragment.MoreWallpaperFragment;
import cn.dradaria.wear.R;

public class MoreWallpaperActivity<T extends Presenter> extends BaseFragmentActivity<Presenter> {

	private String subjectTitle;

	@Override
	public String getPageName() {
		return "MoreWallpaper";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_wallpaper_activity);

		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 here, while the font and recommended screens default to 1.
			int subjectId = intent.getIntExtra("subject_id", 0);
			subjectTitle = intent.getStringExtra("subject_title");
			// The log tag reuses the recommended screen's name.
			ThemeLog.debug("MoreRecommendedActivity", "onCreate  subjectID: " + subjectId + ", " + subjectTitle);
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			MoreWallpaperFragment fragment = MoreWallpaperFragment.newInstance(subjectId, intent);
			// Targets this layout's own root id rather than R.id.content.
			transaction.replace(R.id.activity_more_wallpaper_root, fragment);
			transaction.commitAllowingStateLoss();
		}
		// A null intent leaves subjectTitle null, which selects the fallback string.
		setTitle(!TextUtils.isEmpty(subjectTitle) ? subjectTitle : getResources().getString(R.string.more_recommended_title));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
