/*
 * Shows one font's details and lets the user download, apply, favorite or delete it. onCreate runs
 * in a fixed order: it reads the intent into mfontData, inflates the layout, shows the loading
 * tab, creates and registers the presenter, then registers the screenshot broadcast receiver. The
 * presenter answers through the FontDetailView callbacks. onItemChanged fills the texts,
 * screenshots and comment area, while onItem, onInfo and onDownloadTask repaint the bottom button.
 * onProgress moves the apply dialog onto the UI thread. onDestroy unregisters the receiver and
 * closes any open dialog.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontDetailStatus;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ImageInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.presenter.FontDetailPresenter;
import cn.dradaria.thememanager.ui.fragment.FontHotRecommendationFragment;
import cn.dradaria.thememanager.ui.fragment.HotCommentFragment;
import cn.dradaria.thememanager.ui.fragment.ScrollBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ExpandTextView;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton.ButtonStyle;
import cn.dradaria.thememanager.ui.viewinterface.FontDetailView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one font, either online or local. The presenter drives it through the
 * FontDetailView callbacks, and the bottom button's label and style are rebuilt from each status
 * update.
 */
public class FontDetailActivity extends BaseFragmentActivity<FontDetailPresenter> implements View.OnClickListener,
		ExpandTextView.ExpandStateListener, FontDetailView {

	private static final String TAG = "FontDetailActivity";
	private ImageView deleteButton;
	/**
	 * Set from the "from_main_skip" extra. When true, onBackPressed goes to the home screen before
	 * the normal back handling.
	 */
	private boolean fromMainSkip = false;
	/**
	 * Set by parseIntent, which finishes the activity if it is missing. Most methods read it
	 * without a null check, so they need parseIntent to have returned true.
	 */
	private FontDetailIntentData mfontData;
	/**
	 * Picked in parseIntent from the resource source and returned by getPageName. It stays null if
	 * parseIntent failed.
	 */
	private String mPageName;
	private ScrollBannerFragment screenShotFragment;
	/**
	 * Created at the end of onCreate. It is shared by onClick and ButtonClickListener, so a fast
	 * second tap is dropped on either path.
	 */
	private RepeatClickGuard clickGuard;
	private RelativeLayout detailLayout;
	private RelativeLayout notFoundLayout;
	private EmptyErrorView errorEmptyView;
	private Button mOnlineThemeButton;
	/**
	 * Created on demand by showApplyThemeDialog. dismissApplyDialog sets it back to null, so the
	 * next show builds a fresh helper.
	 */
	private ProgressDialogHelper progressDialog;
	private ImageView mfavoriteImage;
	private TextView designerText;
	private NubiaStars stars;
	private TextView nameText;
	private TextView sizeText;
	private TextView more;
	private TextView shrinkLay;
	private ExpandTextView resourceInfo;
	private ThemeDetailButton themeDetailButton;
	/**
	 * Copied from the intent data. With the default 0, onItemChanged takes the non-rank tracking
	 * path.
	 */
	private int rankListType = 0;
	private int position = 0;
	/**
	 * Registered in onCreate and unregistered through releaseResources in onDestroy. It stays null
	 * if onCreate returned early, and the unregister step checks for that.
	 */
	private ScreenShotReceiver mScreenShotReceiver;
	/**
	 * Added at most once by showHotComment. updateComment later pushes the font's pay type into
	 * it.
	 */
	private HotCommentFragment hotCommentFragment;

	/**
	 * With an online FontInfo, each screenshot ImageInfo maps to its normal image URL. A missing
	 * version or screenshot list gives an empty list. With null, a local font takes the
	 * presenter's preview list and an online font gets an empty list.
	 */
	private List<String> getScreenShotUrls(FontInfo fontInfo) {
		List<String> screenShotUrls = new ArrayList<String>();
		if (fontInfo == null) {
			// local fonts take their previews from the presenter
			if (!presenter.isOnlineFont()) {
				screenShotUrls = presenter.getPreviewImages();
			}
			return screenShotUrls;
		}
		if (fontInfo.getVersion() == null || fontInfo.getVersion().getScreenShotList() == null) {
			return screenShotUrls;
		}
		for (ImageInfo imageInfo : fontInfo.getVersion().getScreenShotList()) {
			screenShotUrls.add(imageInfo.getNormalImageUrl());
		}
		return screenShotUrls;
	}

	/**
	 * State 1 shows an indeterminate "configuring" message and passes the progress value. State 2
	 * shows the order-info message. Any other state shows the generic "doing" text. Because show
	 * is called only when the dialog is hidden, repeated calls just update the message of the open
	 * dialog.
	 */
	private void showApplyThemeDialog(int state, int process) {
		ThemeLog.debug("FontDetailActivity", "createApplyThemeDialog");
		String formatString = "";

		if (progressDialog == null) {
			ThemeLog.debug("FontDetailActivity", "createApplyThemeDialog new ProgressDialog");
			progressDialog = new ProgressDialogHelper(this);
		}

		switch (state) {
			case 1:
				formatString = getString(R.string.theme_configurating);
				progressDialog.setMessage(formatString);
				progressDialog.setIndeterminate(true);
				progressDialog.setProgress(process);
				break;
			case 2:
				progressDialog.setMessage(getResources().getString(R.string.get_order_info));
				progressDialog.setIndeterminate(false);
				break;
			default:
				progressDialog.setMessage(getResources().getString(R.string.doing));
				progressDialog.setIndeterminate(false);
				break;
		}

		if (!progressDialog.isShowing()) {
			ThemeLog.debug("FontDetailActivity", "createApplyThemeDialog Show");
			progressDialog.show();
		}
	}

	/**
	 * Only fonts from the DOWNLOAD source get the button that jumps to the online detail page.
	 */
	private void updateDownloadButtonVisibility(ThemeDataTypes.ThemeSource type) {
		if (ThemeDataTypes.ThemeSource.DOWNLOAD == type) {
			this.mOnlineThemeButton.setVisibility(View.VISIBLE);
		} else {
			this.mOnlineThemeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * For any source other than ONLINE, the whole base info block is hidden. For online fonts it
	 * fills the designer name, the star rating and the file size, which Formatter turns from a
	 * byte count into readable text.
	 */
	private void refreshOnlineInfo(FontInfo fontInfo, ThemeDataTypes.ThemeSource type) {
		if (ThemeDataTypes.ThemeSource.ONLINE != type) {
			hideBaseInfo();
			return;
		}
		if (fontInfo != null) {
			if (fontInfo.getDesigner() != null) {
				designerText.setText(fontInfo.getDesigner().getName());
			}
			stars.setRating(fontInfo.getStars());
			stars.setVisibility(View.VISIBLE);
			String size = Formatter.formatFileSize(this, fontInfo.getVersion().getFileSize());
			sizeText.setText(size);
		}
	}

	/**
	 * Puts the error view into state 2 and sets its refresh action. A refresh returns the page to
	 * the loading tab and asks the presenter to reload online data.
	 */
	private void setupErrorView(EmptyErrorView errorview) {
		if (errorview == null) {
			return;
		}
		errorview.setState(2);
		errorview.setRefreshListener(new EmptyErrorView.RefreshListener() {
			@Override
			public void onRefresh() {
				// reload only when a network connection is available
				if (NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
					setTab(0);
					presenter.loadOnlineData();
				}
			}
		});
	}

	/**
	 * Every bottom-button update goes through here, so the null check also covers calls that
	 * arrive before initViews has run.
	 */
	private void refreshDetailButton(ButtonStyle style, int progress, CharSequence text) {
		if (null != themeDetailButton) {
			ThemeLog.debug(TAG, "refreshDetailButtons text: " + text);
			this.themeDetailButton.changeButtonStyle(style, progress, text);
		}
	}

	/**
	 * Called once from initViews with null and again from onItemChanged with the loaded name. An
	 * empty title falls back to the intent's font name. Online fonts show the name in nameText and
	 * clear the toolbar title. Other sources put it in the toolbar and use the app name if it is
	 * still empty.
	 */
	private void setupToolbar(String title) {
		setBackIcon(R.drawable.toolbar_ic_back_white);
		setTitleTextColor(getResources().getColor(R.color.color_white_100));
		if (TextUtils.isEmpty(title)) {
			title = mfontData.getFontName();
		}
		if (ThemeDataTypes.ThemeSource.ONLINE == mfontData.getResType()) {
			setTitle("");
			nameText.setText(title);
		} else {
			if (TextUtils.isEmpty(title)) {
				title = getResources().getString(R.string.app_name);
			}
			setTitle(title);
		}
	}

	/**
	 * Registers this activity as the expand listener, so onStateChanged learns whether the more
	 * arrow is needed. The text is then limited to four lines at 12 sp.
	 */
	private void setupResourceInfo(String desc, String versionName, String updateInfo) {
		resourceInfo.setMoreArrowInterface(this);
		SpannableString content = buildDescription(desc, versionName, updateInfo);
		resourceInfo.setTextColor(getResources().getColor(R.color.color_text_second_primary));
		resourceInfo.setTextSize(12);
		resourceInfo.setTextMaxLine(4);
		resourceInfo.setTextLineSpacingExtra(getResources().getDimension(R.dimen.nt_5_dp));
		resourceInfo.setText(content);
	}

	/**
	 * The URLs are sorted by CommonUtil.sortImageNames before the banner gets them. The step is
	 * skipped if the banner fragment was not found in the layout.
	 */
	private void setScreenShots(List<String> screenShotUrls) {
		if (null != this.screenShotFragment) {
			this.screenShotFragment.setUrls(CommonUtil.sortImageNames(screenShotUrls));
		}
	}

	/**
	 * A downloaded font shows "apply" when isUsing is true and "download again" otherwise. A
	 * built-in font shows "download". Otherwise the button shows the currency symbol plus
	 * originPrice, and when price is set, the current price comes first.
	 */
	private void refreshPriceButton(boolean builtIn, boolean downloaded, boolean isUsing, String price,
			String originPrice) {
		String priceText;
		if (downloaded) {
			ButtonStyle buttonStyle = ButtonStyle.SINGLE_GREEN;
			int resTextId;
			if (isUsing) {
				resTextId = R.string.apply_theme;
			} else {
				resTextId = R.string.download_again;
			}
			refreshDetailButton(buttonStyle, 0, getString(resTextId));
		} else {
			if (builtIn) {
				priceText = getString(R.string.download_theme);
				refreshDetailButton(ButtonStyle.SINGLE_GREEN, 0, priceText);
			} else {
				// Built before the branch because both the plain label and the two-price label use
				// it.
				priceText = getString(R.string.rmb_symbol) + originPrice;
				if (!TextUtils.isEmpty(price)) {
					// current price first, followed by the struck-through original price
					String priceString = getString(R.string.rmb_symbol) + price + " ";
					SpannableString priceSpanString = new SpannableString(priceString + priceText);
					// With symbol S, price "3" and originPrice "6", priceString is "S3 " (3
					// chars). The size and strike spans cover indexes 3 to 5, which is only the
					// original price. The size 36 is in pixels, because AbsoluteSizeSpan is not
					// given the dip flag.
					priceSpanString.setSpan(new AbsoluteSizeSpan(36), priceString.length(), priceString
							.length() + priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					priceSpanString.setSpan(new StrikethroughSpan(), priceString.length(), priceString
							.length() + priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					refreshDetailButton(ButtonStyle.SINGLE_GREEN, 0, priceSpanString);
				} else {
					refreshDetailButton(ButtonStyle.SINGLE_GREEN, 0, priceText);
				}
			}
		}
	}

	/**
	 * Non-online fonts get the bare description. Online fonts get a line break plus a version
	 * line. With update info they also get a blank line, a title line and the update log.
	 */
	private SpannableString buildDescription(String desc, String versionName, String updateInfo) {
		if (mfontData.getResType() == ThemeDataTypes.ThemeSource.ONLINE) {

			String versionNameFormat = "\r\n" + getResources().getString(R.string.theme_version) + versionName;
			if (!TextUtils.isEmpty(updateInfo)) {
				String versionInfo = versionNameFormat + "\r\n\r\n";
				String updateTitle = getResources().getString(R.string.theme_update_log_title) + "\r\n";
				SpannableString ras = new SpannableString(desc + versionInfo + updateTitle + updateInfo);
				// highlight the update log title
				int titleStart = desc.length() + versionInfo.length();
				int titleEnd = updateTitle.length() + titleStart;
				ras.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_primary)), titleStart,
						titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ras;
			}
			return new SpannableString(desc + versionNameFormat);
		} else {
			return new SpannableString(desc);
		}
	}

	/**
	 * Must run after setContentView and parseIntent, because it reads mfontData for the banner hue
	 * and the first toolbar title. The banner is a fragment declared in the layout, so it is
	 * looked up through the fragment manager.
	 */
	private void initViews() {
		this.screenShotFragment = ((ScrollBannerFragment) getSupportFragmentManager().findFragmentById(
				R.id.screen_shot_fragment));
		this.detailLayout = ((RelativeLayout) findViewById(R.id.font_detail_layout));
		this.mfavoriteImage = ((ImageView) findViewById(R.id.detail_favorite_img));
		this.designerText = ((TextView) findViewById(R.id.designer));
		this.stars = ((NubiaStars) findViewById(R.id.star));
		this.nameText = ((TextView) findViewById(R.id.name));
		this.sizeText = ((TextView) findViewById(R.id.size));
		this.mOnlineThemeButton = ((Button) findViewById(R.id.goto_online_theme));
		this.resourceInfo = ((ExpandTextView) findViewById(R.id.resource_info));
		this.themeDetailButton = ((ThemeDetailButton) findViewById(R.id.bottom_button_layout));
		this.errorEmptyView = ((EmptyErrorView) findViewById(R.id.error_empty));
		this.notFoundLayout = ((RelativeLayout) findViewById(R.id.error_not_found));
		this.more = ((TextView) findViewById(R.id.more_arrow));
		this.shrinkLay = ((TextView) findViewById(R.id.shrink_lay));
		Button ntfBtn = (Button) findViewById(R.id.theme_not_found_button);
		ntfBtn.setOnClickListener(this);
		// Bottom-button taps go to ButtonClickListener, not to onClick.
		this.themeDetailButton.setOnThemeDetailButtonClick(new ButtonClickListener());
		screenShotFragment.setHue(mfontData.getHue());
		setupToolbar(null);
	}

	/**
	 * The presenter's pay type decides whether comments are allowed. Before showHotComment has
	 * added the fragment, this does nothing.
	 */
	private void updateComment() {
		if (hotCommentFragment != null) {
			ThemeLog.debug(TAG, "canComment: " + presenter.getFontPayType());
			hotCommentFragment.setCanComment(presenter.getFontPayType());
		}
	}

	private void showContent() {
		notFoundLayout.setVisibility(View.GONE);
		errorEmptyView.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing the field after dismiss makes the next showApplyThemeDialog create a new helper
	 * instead of reusing a dismissed one.
	 */
	private void dismissApplyDialog() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs from onDestroy before super.onDestroy. The onProgress call is posted to the UI thread
	 * and reaches dismissApplyDialog.
	 */
	private void releaseResources() {
		unregisterScreenShotReceiver();
		// a non-zero error type closes the apply dialog
		onProgress(1, 8, 0);
	}

	/**
	 * Returns false and finishes the activity when there is no intent or no serializable "data"
	 * extra. The exposure report is sent only on a first creation, so a recreated activity does
	 * not report twice.
	 */
	private boolean parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mfontData = ((FontDetailIntentData) intent.getSerializableExtra("data"));
			fromMainSkip = intent.getBooleanExtra("from_main_skip", false);
			if (mfontData != null) {
				rankListType = mfontData.getRankListType();
				position = mfontData.getPosition();
				if (!isRecreated()) {
					BigDataReporter.checkAndReportDetailExposure(intent, mfontData);
				}
				mPageName = ThemeDataTypes.ThemeSource.ONLINE != mfontData.getResType() ? "FontDetailActivity_Local"
						: "FontDetailActivity_Online";
				return true;
			}
		}
		finish();
		return false;
	}

	/**
	 * Looks the layout up on each call, since no field holds it.
	 */
	private void hideBaseInfo() {
		RelativeLayout baseinfoLayout = (RelativeLayout) findViewById(R.id.baseinfo_layout);
		baseinfoLayout.setVisibility(View.GONE);
	}

	/**
	 * The receiver takes every broadcast with this action but acts only on those tagged with this
	 * activity's own string, as ScreenShotReceiver checks.
	 */
	private void registerScreenShotReceiver() {
		IntentFilter filter = new IntentFilter("cn.dradaria.intent.action.ScreenShot.CurrentIndex");
		mScreenShotReceiver = new ScreenShotReceiver();
		registerReceiver(mScreenShotReceiver, filter);
	}

	private void unregisterScreenShotReceiver() {
		if (mScreenShotReceiver != null) {
			unregisterReceiver(mScreenShotReceiver);
		}
	}

	/**
	 * Builds new intent data that copies the id, name, tag and resource info of the current font,
	 * with the source forced to ONLINE. onClick uses it to open the online detail page of a
	 * downloaded font.
	 */
	private FontDetailIntentData buildGotoOnlineInfo() {

		FontDetailIntentData mOnlineThemeData = new FontDetailIntentData();
		mOnlineThemeData.setFontId(mfontData.getFontId());
		mOnlineThemeData.setFontName(mfontData.getFontName());
		mOnlineThemeData.setResType(ThemeDataTypes.ThemeSource.ONLINE);
		mOnlineThemeData.setUniqueTag(mfontData.getUniqueTag());
		mOnlineThemeData.setResInfo(mfontData.getResInfo());
		mOnlineThemeData.setResSetInfo(mfontData.getResSetInfo());
		mOnlineThemeData.setResWhere(mfontData.getResWhere());
		return mOnlineThemeData;
	}

	/**
	 * The presenter may call this from another thread, so the work is posted with runOnUiThread.
	 * An error type of 0 on a live activity shows or updates the dialog. Any error, or a finishing
	 * or destroyed activity, dismisses it instead.
	 */
	@Override
	public void onProgress(final int status, final int errorType, final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((errorType == 0) && (!isDestroyed()) && (!isFinishing())) {
					showApplyThemeDialog(status, progress);
					return;
				}
				dismissApplyDialog();
			}
		});
	}

	/**
	 * The percentage uses long arithmetic so large sizes do not overflow int. For example,
	 * 2,500,000 of 10,000,000 bytes gives 25. A total of 0 or less is skipped, which also avoids
	 * dividing by zero. The text is null because the progress style draws the percentage.
	 */
	@Override
	public void onDownloadTask(DownloadProgress downloadInfo) {
		long total = downloadInfo.getTotal();
		if (total > 0L) {
			int per = (int) (downloadInfo.getDownloaded() * 100L / total);
			refreshDetailButton(ButtonStyle.SINGLE_PROGRESS, per, null);
			ThemeLog.debug(TAG, "init progress, per = " + per);
		}
	}

	/**
	 * Only the first call adds the fragment. Later calls are ignored even if they pass a different
	 * resource.
	 */
	public void showHotComment(CommentableResource commentableResource) {
		if (hotCommentFragment == null) {
			hotCommentFragment = HotCommentFragment.newInstance(commentableResource);
			ActivityStack.getInstance().addFragment(getSupportFragmentManager(), hotCommentFragment,
					R.id.fl_comment);
		}
	}

	/**
	 * Maps a download status to a style and label that share the refresh call at the end.
	 * DOWNLOADING returns early because onDownloadTask draws the progress bar. APPLY_INIT
	 * re-enables delete and shows "apply". APPLYING passes control to presenter.applyFont.
	 * IMPORT_FAILED only shows a toast.
	 */
	@Override
	public void onInfo(ThemeDataTypes.DownloadStatus status) {
		int resTextId;
		ButtonStyle buttonStyle;
		switch (status) {
			case DOWNLOAD_INIT:
				ThemeLog.debug(TAG, "setDownloadStatus DOWNLOAD_INIT");
				buttonStyle = ButtonStyle.SINGLE_GREEN;
				resTextId = R.string.download_theme;
				break;
			case DOWNLOAD_CONNECTING:
				buttonStyle = ButtonStyle.SINGLE_NORMAL;
				resTextId = R.string.connecting_download;
				break;
			case DOWNLOADING:
				return;
			case DOWNLOAD_PAUSE:
				buttonStyle = ButtonStyle.SINGLE_NORMAL;
				resTextId = R.string.pausing;
				break;
			case IMPORTING:
				buttonStyle = ButtonStyle.SINGLE_GREEN;
				resTextId = R.string.importing;
				break;
			case APPLY_COMPLETE:
				return;
			case IMPORT_FAILED:
				ToastUtils.showToast(R.string.import_fail);
				return;
			case APPLY_INIT:
				if (deleteButton != null) {
					deleteButton.setEnabled(true);
				}
				refreshDetailButton(ButtonStyle.SINGLE_GREEN, 0, getString(R.string.apply_theme));
				updateComment();
				return;
			case APPLYING:
				this.presenter.applyFont();
				return;
			default:
				return;
		}
		refreshDetailButton(buttonStyle, 0, getString(resTextId));
	}

	/**
	 * Picks the bottom button from the status. When it is visible, the left button shows update
	 * info and the right one shows auth, download again or apply. A locked font gets one auth
	 * button. Paid fonts go to refreshPriceButton. Free fonts show download, download again or
	 * apply, depending on the downloaded flag and the saved applying flag.
	 */
	@Override
	public void onItem(FontDetailStatus fontDetailStatus) {
		boolean needAuth = fontDetailStatus.isLocked();
		boolean mOnlineState = UpdateInfoCollection.getInstance().hasUpdate(fontDetailStatus.getFontId(),
				ThemeDataTypes.ResourceType.FONT.getType());
		boolean isApllying = fontDetailStatus.isApplying();
		// From here on the status object carries the update flag instead of the applying flag. The
		// branches below use the earlier value saved in isApllying.
		fontDetailStatus.setApplying(mOnlineState);

		ThemeLog.debug(TAG, "refreshButtonStatus fontStatus = " + fontDetailStatus.toString());
		int textResId;
		if (fontDetailStatus.isVisible()) {
			refreshDetailButton(ButtonStyle.LEFT_NORMAL, 0, getString(R.string.updateinfo));
			ButtonStyle buttonStyle = ButtonStyle.RIGHT_GREEN;
			if (needAuth) {
				textResId = R.string.auth_now;
			} else if (!isApllying) {
				textResId = R.string.download_again;
			} else {
				textResId = R.string.apply_theme;
			}
			refreshDetailButton(buttonStyle, 0, getString(textResId));
		} else if (needAuth) {
			refreshDetailButton(ButtonStyle.SINGLE_GREEN, 0, getString(R.string.auth_now));
			// This early return skips updateComment, unlike the other branches.
			return;
		} else {
			boolean downloaded = fontDetailStatus.isEnabled();
			if (fontDetailStatus.isPaidType()) {
				// Default, cached and predefined sources count as built-in, so they show a plain
				// download label instead of a price.
				refreshPriceButton(
						fontDetailStatus.isDefaultSource() || fontDetailStatus.isCached()
								|| fontDetailStatus.isPredefinedSource(), downloaded, isApllying,
						fontDetailStatus.getThumbUrl(), fontDetailStatus.getDesc());
			} else {
				ButtonStyle buttonStyle;
				if (!downloaded) {
					buttonStyle = ButtonStyle.SINGLE_GREEN;
					textResId = R.string.download_theme;
				} else if (!isApllying) {
					buttonStyle = ButtonStyle.SINGLE_GREEN;
					textResId = R.string.download_again;
				} else {
					buttonStyle = ButtonStyle.SINGLE_GREEN;
					textResId = R.string.apply_theme;
				}
				refreshDetailButton(buttonStyle, 0, getString(textResId));
			}
		}
		updateComment();
	}

	/**
	 * Ignored once the activity is finishing or destroyed. A null object switches to the not-found
	 * page. Otherwise it shows the content, repaints the button through onItem, fills the
	 * description, screenshots and title from a FontInfo or a LocalFont, and ends with tracking.
	 */
	@Override
	public void onItemChanged(FontDetailStatus fontDetailStatus, Object object) {
		if (isFinishing()) {
			return;
		}
		if (isDestroyed()) {
			return;
		}
		if (object == null) {
			setTab(1);
			return;
		}
		showContent();
		updateDownloadButtonVisibility(mfontData.getResType());
		presenter.refreshDownloadState();

		onItem(fontDetailStatus);
		String themeName = null;
		String descriptionStr = null;
		String versionName = null;
		String update = null;
		// A FontInfo is used only when the presenter also reports an online font. In that case
		// comments and same-designer recommendations are added.
		if ((presenter.isOnlineFont()) && ((object instanceof FontInfo))) {
			FontInfo font = (FontInfo) object;
			update = font.getVersion().getUpdateDesc();
			descriptionStr = font.getDescription();
			versionName = font.getVersion().getVersionName();
			themeName = font.getFontName();

			setEnabled(fontDetailStatus.isFavorite());
			refreshOnlineInfo(font, mfontData.getResType());
			List<String> screenNames = getScreenShotUrls(font);
			setScreenShots(screenNames);
			showHotComment(new CommentableResource(font, presenter.getFontPayType()));
			showSameDesignerFonts(font.getFontId());
		} else if ((object instanceof LocalFont)) {
			LocalFont font = (LocalFont) object;
			update = font.getDescriptionXML() != null ? font.getDescriptionXML().getUpdateInfo() : null;
			descriptionStr = font.getDescriptionXML() != null ? font.getDescriptionXML().getDescription() : "";
			versionName = font.getDescriptionXML() != null ? font.getDescriptionXML().getVersionName() : null;
			// Like the three lines above, this one tolerates a missing description XML.
			themeName = font.getDescriptionXML() != null ? font.getDescriptionXML().getTitleCn() : null;
			// Passing null makes getScreenShotUrls use the presenter's local preview images.
			List<String> localVersionName = getScreenShotUrls(null);
			setScreenShots(localVersionName);
			// With null info and a non-online source, this hides the base info block.
			refreshOnlineInfo(null, mfontData.getResType());
		}
		setupResourceInfo(descriptionStr, versionName, update);

		setupToolbar(themeName);

		// positions 1..50 come from a rank list
		if (position <= 0 || position > 50) {
			// Outside the rank range, the generic detail-tap events are sent instead of a rank
			// click.
			presenter.trackFontEvent("TapFontDetailView", "TapFontDetailInfo");
			presenter.reportResourceEvent(4, "0");
		} else {
			presenter.trackRankEvent("rank_click", position, rankListType);
		}
	}

	/**
	 * Swaps the favorite icon between its selected and unselected drawables. The name comes from
	 * the view interface.
	 */
	@Override
	public void setEnabled(boolean isFavorite) {
		if (this.mfavoriteImage != null) {
			ThemeLog.debug("FontDetailActivity", "setFavoriteImage  isFavorite: " + isFavorite);
			if (isFavorite) {
				this.mfavoriteImage.setImageResource(R.drawable.nt_favorite_selected_icon);
			} else {
				this.mfavoriteImage.setImageResource(R.drawable.nt_favorite_unselected_icon);
			}
		}
	}

	/**
	 * (true, any) shows the more arrow and hides the shrink label. (false, true) makes the arrow
	 * invisible and hides the shrink label. (false, false) makes the arrow invisible but leaves
	 * the shrink label as it was.
	 */
	@Override
	public void onStateChanged(boolean showMoreArrow, boolean hideShrink) {
		mOnlineThemeButton.setFocusable(false);
		if (showMoreArrow) {
			more.setVisibility(View.VISIBLE);
		} else {
			more.setVisibility(View.INVISIBLE);
			if (!hideShrink) {
				return;
			}
		}
		shrinkLay.setVisibility(View.GONE);
	}

	/**
	 * Answers a favorite toggle. The static icon is set first, then a success plays the add or
	 * remove animation, and a failure shows a toast. For example, isAdd false with success true
	 * sets the unselected icon and plays the unfavorite animation. Nothing is drawn once the
	 * activity is finishing or destroyed.
	 */
	@Override
	public void updateState(boolean isAdd, boolean success) {
		if (!isFinishing() && !isDestroyed() && this.mfavoriteImage != null) {
			int failTextId;
			if (isAdd) {
				setEnabled(success);
				if (success) {
					CommonUtil.setAnimatedImageResource(this.mfavoriteImage, R.drawable.favorite_anim);
					return;
				}
				failTextId = R.string.add_favorite_fail;
			} else {
				setEnabled(!success);
				if (success) {
					CommonUtil.setAnimatedImageResource(this.mfavoriteImage, R.drawable.unfavorite_anim);
					return;
				}
				failTextId = R.string.cancel_favorite_fail;
			}
			ToastUtils.showToast(failTextId);
			return;
		}
		ThemeLog.infoAlways(TAG, "showFavIcon error finish or imageBadger is null");
	}

	/**
	 * All view clicks except the bottom button arrive here. The repeat-click guard runs first,
	 * then the view id picks the action.
	 */
	@Override
	public void onClick(View v) {
		if (clickGuard.isRepeatClick()) {
			ThemeLog.debug("FontDetailActivity", "onClick isFastClick");
			return;
		}
		int id = v.getId();
		if (id == R.id.goto_online_theme) {
			FontDetailIntentData fontDetailIntentData = buildGotoOnlineInfo();
			if (fontDetailIntentData != null) {
				CommonUtil.startFontDetail(this, fontDetailIntentData);
			} else {
				ToastUtils.showToast(R.string.no_online_theme);
			}
		} else if (id == R.id.delete_theme) {
			// When the presenter reports the font as unique, deletion is refused with an "in use"
			// toast.
			if (!this.presenter.isFontUnique()) {
				showConfirmDeleteDialog();
			} else {
				ToastUtils.showToast(R.string.font_is_using);
			}
		} else if (id == R.id.detail_favorite_img) {
			if (null != presenter) {
				presenter.toggleFavorite();
			}
		} else if (id == R.id.theme_not_found_button) {
			// Opens the home activity and closes this page, leaving the not-found screen.
			CommonUtil.startHomeActivity(this, 0);
			finish();
		} else if (id == R.id.more_arrow || id == R.id.resource_info) {
			resourceInfo.expand();
		} else if (id == R.id.shrink_lay) {
			resourceInfo.collapse();
		}
	}

	/**
	 * The protocol and permission checks can end setup early. In that case mfontData, the views,
	 * the presenter and the click guard stay unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CommonUtil.handleProtocol(this)) {
			return;
		}
		if (CommonUtil.checkAndRequestPermissions(this)) {
			return;
		}
		if (!parseIntent()) {
			return;
		}
		setContentView(R.layout.activity_font_detail);
		initViews();
		setTab(0);
		// The presenter gets the recreated flag, so it can treat a restored activity differently
		// from a fresh one.
		presenter = new FontDetailPresenter(this, this, mfontData, isRecreated());
		presenter.register();

		this.clickGuard = new RepeatClickGuard();
		registerScreenShotReceiver();
	}

	/**
	 * The menu inflated here supplies item 0, whose action view is replaced by a custom delete
	 * icon. This happens only for DOWNLOAD or IMPORT sources. Its tap checks isFontUnique before
	 * asking to confirm.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// only downloaded or imported fonts can be deleted
		if ((mfontData == null) || (mfontData.getResType() == null)
				|| ((mfontData.getResType() != ThemeDataTypes.ThemeSource.DOWNLOAD) && (mfontData.getResType() != ThemeDataTypes.ThemeSource.IMPORT))) {
			return super.onCreateOptionsMenu(menu);
		}
		getMenuInflater().inflate(R.menu.menu_delete, menu);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		deleteButton = ((ImageView) layoutInflater.inflate(R.layout.view_menu_delete, null));
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.onEvent(FontDetailActivity.this, "TapLocalThemeDetailDelete");
				if (FontDetailActivity.this.presenter.isFontUnique()) {
					ToastUtils.showToast(R.string.delete_using_theme);
				} else {
					showConfirmDeleteDialog();
				}
			}
		});
		menu.getItem(0).setActionView(deleteButton);
		return true;
	}

	/**
	 * releaseResources runs before super.onDestroy, so the receiver and dialog are released while
	 * the activity is still valid.
	 */
	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	@Override
	public String getPageName() {
		return this.mPageName;
	}

	/**
	 * Skipped on a recreated activity, so the recommendation fragment is added only on a fresh
	 * creation.
	 */
	public void showSameDesignerFonts(int fontId) {
		if (!isRecreated()) {
			FontHotRecommendationFragment.showInFragmentManager(this.getSupportFragmentManager(), fontId,
					R.id.fl_same_designer_fonts, 1);
		}
	}

	/**
	 * Asks for confirmation about using mobile data. On a tap, mustBuy cancels the download, and
	 * otherwise the download starts with isOrder and true.
	 */
	@Override
	public void updateFlags(final boolean isOrder, final boolean mustBuy) {
		DialogUtil.showMobileNetDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mustBuy) {
					presenter.cancelDownload();
				} else {
					presenter.startDownload(isOrder, true);
				}
			}
		});
	}

	/**
	 * The int is formatted into the valid-coupon count text. Tapping that text opens
	 * MyCouponsActivity.
	 */
	@Override
	public void onPageSelected(int position) {
		ThemeLog.debug(TAG, "showValidCouponCount count = " + position);
		TextView tvValidCoupon = ((TextView) findViewById(R.id.tv_valid_coupon));
		tvValidCoupon.setVisibility(View.VISIBLE);
		tvValidCoupon.setText(String.format(
				this.getResources().getString(R.string.detail_valid_coupon_count_format), position));
		tvValidCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FontDetailActivity.this, MyCouponsActivity.class));
			}
		});
	}

	/**
	 * The detail layout is always hidden here, and showContent brings it back. Codes other than 0,
	 * 1 and 2 show the error view without changing its state.
	 */
	@Override
	public void setTab(int errorType) {
		ThemeLog.info(TAG, "showEmptyPage errorCode = " + errorType);
		this.detailLayout.setVisibility(View.GONE);
		// 1: font not found, 0: loading, 2: error with refresh option
		if (1 == errorType) {
			notFoundLayout.setVisibility(View.VISIBLE);
			errorEmptyView.setVisibility(View.GONE);
		} else {
			notFoundLayout.setVisibility(View.GONE);
			errorEmptyView.setVisibility(View.VISIBLE);

			if (errorType == 0) {
				this.errorEmptyView.setState(EmptyErrorView.LOADING);
			} else if (2 == errorType) {
				setupErrorView(errorEmptyView);
			}
		}
	}

	@Override
	public void finishPage() {
		finish();
	}

	/**
	 * The presenter calls this to disable the delete icon. APPLY_INIT in onInfo enables it again.
	 */
	@Override
	public void onFinish() {
		ThemeLog.debug(TAG, "setDeleteButtonInValid");
		if (deleteButton != null) {
			deleteButton.setEnabled(false);
		}
	}

	/**
	 * Deletion runs only from the OK button of the confirmation dialog, which calls
	 * presenter.addToLocalFonts.
	 */
	public void showConfirmDeleteDialog() {
		ThemeLog.debug(TAG, "showConfirmDeleteDialog");
		DialogUtil.showResOkDialog(this, R.string.confirm_delete_font,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.addToLocalFonts();
					}
				});
	}

	@Override
	public void showError() {
		ToastUtils.showToast(this, R.string.load_more_toast, Toast.LENGTH_SHORT);
	}

	/**
	 * Only request code 10000 is handled, and it makes the presenter log out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (10000 == requestCode) {
			presenter.logout();
		}
	}

	/**
	 * When the presenter reports the font as valid, the back press is consumed and the page stays
	 * open.
	 */
	@Override
	public void onBackPressed() {
		if ((presenter != null) && (presenter.isFontValid())) {
			return;
		}

		if (fromMainSkip) {
			CommonUtil.goHome(this);
		}
		super.onBackPressed();
	}

	/**
	 * Bottom-button taps pass the repeat guard first. When the label equals the "download again"
	 * string, the state is set to LOCAL_FILE_INVALID before the presenter handles the button
	 * position. A spanned price label never matches that string.
	 */
	private class ButtonClickListener implements ThemeDetailButton.OnButtonClickListener {

		@Override
		public void onButtonClick(ThemeDetailButton.ButtonPosition buttonPosition, String text) {
			if (clickGuard.isRepeatClick()) {
				ThemeLog.debug(TAG, "isFast Click");
				return;
			}
			if (getResources().getString(R.string.download_again).equals(text)) {
				presenter.setDownloadState(ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID);
			}
			presenter.onButtonClick(buttonPosition);
		}
	}

	/**
	 * Acts only when the "ACTIVITY_HASH" extra equals this activity's toString(), so a banner
	 * broadcast for another detail page is ignored. A missing "INDEX" selects page 0.
	 */
	private class ScreenShotReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				ThemeLog.infoAlways("FontDetailActivity", "ScreenShot intent is null");
				return;
			}

			// only react to broadcasts addressed to this activity instance
			String activityFlag = intent.getStringExtra("ACTIVITY_HASH");
			if (!TextUtils.isEmpty(activityFlag) && activityFlag.equals(FontDetailActivity.this.toString())) {
				int index = intent.getIntExtra("INDEX", 0);
				if (FontDetailActivity.this.screenShotFragment != null) {
					FontDetailActivity.this.screenShotFragment.selectPage(index);
				}
			}
		}
	}
}
