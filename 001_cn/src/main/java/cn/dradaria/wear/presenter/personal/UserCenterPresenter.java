/*
 * Runs the user-center screen: the account header, the sign and score labels, avatar and nickname
 * editing, and navigation to account pages. The constructor fills the avatar and nickname for a
 * verified account, and EventBus handlers keep those labels current as login, logout, sign, score
 * and upload events arrive. Avatar editing is a chain of steps. onActivityCreated stores the
 * activity and opens the name dialog, and message 1 on handler opens the avatar dialog. Camera
 * results (request 1) and gallery results (request 2) are cropped into tempAvatarPath (request 3),
 * and the crop result triggers uploadAvatar. The fields activity, avatarPath and tempAvatarPath
 * carry state between those steps.
 */
package cn.dradaria.wear.presenter.personal;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.lifecycle.LifecycleCallbacks;
import cn.dradaria.thememanager.ui.activity.HelpFeedbackActivity;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.model.stats.ScanCounter;
import cn.dradaria.wear.model.stats.ScanDetail;
import cn.dradaria.wear.model.stats.ScanRank;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.ui.appdetail.GuessYouLikeListActivity;
import cn.dradaria.wear.ui.gift.MyGiftActivity;
import cn.dradaria.wear.ui.usercenter.FavoriteActivity;
import cn.dradaria.wear.ui.usercenter.HeadNameModifyActivity;
import cn.dradaria.wear.ui.usercenter.HistoryRecordActivity;
import cn.dradaria.wear.ui.usercenter.MyAppointmentActivity;
import cn.dradaria.wear.ui.usercenter.MyCouponActivity;
import cn.dradaria.wear.ui.usercenter.ScoreMarketActivity;
import cn.dradaria.wear.ui.usercenter.ScoreZoneActivity;
import cn.dradaria.wear.ui.usercenter.SettingActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.Startup;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.callback.UserCenterView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class UserCenterPresenter extends BasePresenter implements
		LifecycleCallbacks {

	private static final String TAG = "UserCenterPresenter";
	/**
	 * Request code for the camera permission; onRequestPermissionsResult acts only on this value.
	 */
	private static final int REQUEST_PERMISSION = 20;

	public static final String tempAvatarPath = ImageLoaderManager
			.getCacheDirPath() + "/temp_acme_store_avatar.jpg";

	private UserCenterView view;
	/**
	 * Set by startCrop, which always returns tempAvatarPath, and read by uploadAvatar; while it is
	 * null or empty no upload happens. The gallery branch assigns it from a background thread.
	 */
	private String avatarPath;
	/**
	 * Stored in onActivityCreated and used when handler opens the avatar dialog; it is null until
	 * that call.
	 */
	private Activity activity;

	public UserCenterPresenter(UserCenterView Aview) {
		this.view = Aview;

		if (AccountManager.getInstance().isVerified()) {
			if (CommonUtils.isPptvModel()) {
				Aview.setAvatarBitmap(AccountManager.getInstance().getAvatarBitmap());
			} else
				Aview.setAvatarUrl(false, AccountManager
						.getInstance().getAvatarUrl());
			Aview.setNickname(AccountManager
					.getInstance().getNickname());
			// sync the collected apps only once
			if (!AppContext.peekInstance().isCollectSynced()) {
				// The flag is set before the sync starts, so later presenters in the same
				// AppContext skip it even if this sync fails. loginSuccess syncs again on each
				// login regardless of the flag.
				AppContext.peekInstance().setCollectSynced(true);
				AppStoreModel.getInstance().syncCollectList();
				AppStoreModel.getInstance().getHistoryRecordManager().scheduleLocalScan();
			}
		}
	}

	/**
	 * Builds the system crop intent that reads inputFile and writes the
	 * cropped image to outputFile.
	 */
	private Intent createCropIntent(File inputFile, File outputFile, int aspectX,
			int aspectY, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// These flags let the receiving crop activity read the input URI and write the output URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Uri fileUri = CommonUtils.getFileUri(AppContext.getApplication(),
				inputFile);
		intent.setDataAndType(fileUri, "image/*");
		intent.putExtra("scaleUpIfNeeded", true); // 支持放大截取区域
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);

		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);

		Uri outputUri = CommonUtils.getFileUri(AppContext.getApplication(),
				outputFile);
		intent.putExtra("output", outputUri);
		// Putting the output URI in ClipData makes the grant flags apply to it as well, not only
		// to the data URI.
		intent.setClipData(ClipData.newRawUri("output", outputUri));
		return intent;
	}

	private String startCrop(Activity activity, String path, int aspectX, int aspectY,
			int width, int code) {
		File outFile = new File(tempAvatarPath);
		// A missing output file is created first; a failure is only logged and the crop intent is
		// still sent.
		if (!outFile.exists())
			try {
				outFile.createNewFile();
			} catch (IOException e) {
				NeoStoreLog.debugWithTag(TAG, e.getMessage());
			}
		File inputFile = new File(path);
		String outPath = tempAvatarPath;
		File outputFile = new File(outPath);
		// Height keeps the requested aspect ratio. Callers pass 1, 1 and 500, so the height is 1f
		// / 1 * 500 = 500 and the crop is 500x500; aspectX must be nonzero.
		int height = (int) ((float) aspectY / aspectX * width);
		Intent intent = createCropIntent(inputFile, outputFile, aspectX, aspectY, width,
				height);
		// The result comes back to onActivityResult under code, which both callers set to 3 so
		// that the upload follows.
		activity.startActivityForResult(intent, code);
		return outPath;
	}

	private String getImagePath(Context mContext, Uri uri) {
		if (uri == null)
			return null;
		String path = null;
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(uri, column, null,
				null, null);
		if (cursor != null) {
			try {
				// If the provider lacks the DATA column, getColumnIndexOrThrow throws
				// IllegalArgumentException and path stays null, so the gallery branch falls back
				// to copying the stream.
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		} else {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Copies the picked image's bytes into tempAvatarPath in 8 KB chunks and returns that path. A
	 * null stream from the resolver returns null, and an IOException reaches the caller after both
	 * streams are closed.
	 */
	private String copyToTempFile(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null)
			return null;
		OutputStream out = null;
		try {
			out = new FileOutputStream(tempAvatarPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
		return tempAvatarPath;
	}

	private void scanMediaFile(File file){
		// Passing null MIME types lets the scanner infer the type from the file extension; the
		// completion callback only logs.
		MediaScannerConnection.scanFile(
				AppContext.getApplication(),
				new String[] { file.getAbsolutePath() },
				null,
				new MediaScannerConnection.OnScanCompletedListener(){
					@Override
					public void onScanCompleted(String path, Uri uri) {
						NeoStoreLog.debugWithTag(TAG,"Scan Media File Success!!");
					}
				});
	}
	
	private void updateSignButton(boolean isSigned) {
		String string = isSigned ? AppContext.getAppResources().getString(
				R.string.has_signed) : AppContext.getAppResources().getString(
				R.string.sign);
		view.setSignText(string);
	}

	private void uploadAvatar() {
		// Skips the upload when no crop has set avatarPath. This class learns the outcome only
		// through its request_update_avatar handlers.
		if (!TextUtils.isEmpty(avatarPath)) {
			if (view != null)
				view.showUploading();
			AccountManager.getInstance().updateAvatar(
					avatarPath);
		}
	}
	/**
	 * Message 1 opens the avatar dialog for the stored activity on a later message-loop turn,
	 * after the name dialog's click handling has returned; other message codes are ignored. new
	 * Handler() binds to the looper of the thread that builds the presenter.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1)
			showModifyAvatarDialog(activity);
		}
	};
	private void showModifyNameDialog(final Activity activity) {
		final int marginSpace = activity.getResources().getDimensionPixelSize(R.dimen.ns_default_bottom_margin);

		View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_modify_user_info_dialog, null);
		com.orhanobut.dialogplus.DialogPlus dialogPlus = com.orhanobut.dialogplus.DialogPlus.newDialog(activity)
				.setContentHolder(new com.orhanobut.dialogplus.ViewHolder(headerView))
                .setMargin(marginSpace, marginSpace, marginSpace, marginSpace)
				.setCancelable(true)
				.setContentBackgroundResource(android.R.color.transparent)
				.setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
					@Override
					public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
						int id = view.getId();
						// content_id1 closes this dialog and queues the avatar dialog, content_id2
						// opens the nickname editor with the current name, and cancel only closes.
						if (id == R.id.content_id1) {
							dialog.dismiss();
							handler.obtainMessage(1).sendToTarget();
						} else if (id == R.id.content_id2) {
							Intent intent = new Intent(activity, HeadNameModifyActivity.class);
							intent.putExtra("name",AccountManager.getInstance().getNickname());
							activity.startActivity(intent);
							dialog.dismiss();
						}else if(id ==R.id.cancel){
							dialog.dismiss();
						}
					}
				}).create();
		dialogPlus.show();


	}
	private void showModifyAvatarDialog(final Activity activity) {
		NeoStoreLog.errorWithTag(TAG,"showModifyAvatarDialog");
		final int marginSpace = activity.getResources().getDimensionPixelSize(R.dimen.ns_default_bottom_margin);

		View headerView = LayoutInflater.from(activity).inflate(R.layout.header_modify_img, null);
		com.orhanobut.dialogplus.DialogPlus dialogPlus = com.orhanobut.dialogplus.DialogPlus.newDialog(activity)
				.setContentHolder(new com.orhanobut.dialogplus.ViewHolder(headerView))
				.setMargin(marginSpace, marginSpace, marginSpace, marginSpace)
				.setCancelable(true)
				.setContentBackgroundResource(android.R.color.transparent)
				.setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
					@Override
					public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
						switch (view.getId()) {
						case R.id.content1:
							// Both picture options need a network; without one a toast appears and
							// the early return leaves the dialog open.
							if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
								ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_LONG);
								return;
							}
							checkCameraPermission(activity);
							break;
						case R.id.content2:
							if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
								ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_LONG);
								return;
							}
							pickImageFromGallery(activity);
							break;
						default:
							return;
						}
						dialog.dismiss();
					}
				}).create();
		dialogPlus.show();
	}

	private void pickImageFromGallery(final Activity activity) {
		try {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 routes the picked image to the gallery branch of onActivityResult;
			// any launch failure is only printed.
			activity.startActivityForResult(galleryIntent, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_get_user_sign")
	private void getUserScoreInfoSuccess(ScanRank scanRank) {
		// A rank of 1 shows the has_signed label, and any other rank shows the plain sign label.
		updateSignButton(scanRank.getRank() == 1);
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_sign")
	private void getRecordUserScoreResult(ScanCounter counter) {
		// A count of 0 means the sign succeeded, the same rule SignPresenter uses. onCreate then
		// onDestroy re-request score info and the sign flag, both only when isScoreAccess.
		updateSignButton(counter.getCount() == 0);
		onCreate();
		onDestroy();
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_get_user_info")
	private void getUserScoreInfoSuccess(ScanDetail scoreInfo) {
		// The score text is the body followed by a fixed suffix; a null event leaves the text
		// unchanged.
		if (scoreInfo != null)
			view.setScoreText(scoreInfo.getBody() + "积分");
	}

	private void checkCameraPermission(Activity activity) {
		// With the permission already granted, the camera opens now. Otherwise the system prompt
		// runs, and onRequestPermissionsResult opens the camera if the first result is granted.
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera(activity);
		} else {
			String[] permissions = new String[] { Manifest.permission.CAMERA };
			ActivityCompat.requestPermissions(activity, permissions,
					REQUEST_PERMISSION);
		}
	}

	private void openCamera(Activity activity) {
		File outFile = new File(tempAvatarPath);
		// Creates the output file first so its URI can be handed to the camera; a creation failure
		// is only logged.
		if (!outFile.exists())
			try {
				outFile.createNewFile();
			} catch (IOException e) {
				NeoStoreLog.debugWithTag(TAG,e.getMessage());
			}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri fileUri = CommonUtils.getFileUri(activity, outFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The camera writes the photo straight into tempAvatarPath, and request code 1 sends
			// the result to the crop step.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_check_logout")
	private void logOut(boolean flag) {
		// The flag is only logged; every logout resets the nickname, avatar, score and sign labels
		// to their logged-out texts.
		NeoStoreLog.verbose("manage log Out:" + flag);
		view
				.setNickname(AppContext.getAppResources().getString(
						R.string.log_in_out));
		view.setAvatarUrl(false, null);
		view.setScoreText(AppContext.getAppResources().getString(
				R.string.log_to_get_scores));
		view.setSignText(AppContext.getAppResources().getString(
				R.string.sign));
	}

	/**
	 * loginFail and loginSuccess share this tag and the bus routes by event type, so an
	 * AppException comes here and a LoginInfo goes to loginSuccess.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
	private void loginFail(AppException exception) {
		NeoStoreLog.verbose("loginFail:" + exception.getDescription());
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
	private void loginSuccess(LoginInfo info) {

		NeoStoreLog.verboseWithTag(TAG,"loginSuccess, info" + info);
		if (info != null) {
			
			if (info.checkEnvironment()) {
				view.setAvatarBitmap(info.getAvatarBitmap());
			} else
				view.setAvatarUrl(false, info.getAvatar());

			view.setNickname(info.getNickname());
			// Runs on each login, unlike the one-time sync that the collect flag gates in the
			// constructor.
			AppStoreModel.getInstance().syncCollectList();
			AppStoreModel.getInstance().getHistoryRecordManager().scheduleLocalScan();
		} else {
			NeoStoreLog.verbose("loginSuccess: info is null");
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "get_redirect_avatar_url")
	private void redirectAvatarUrlSuccess(LoginInfo info) {
		NeoStoreLog.verboseWithTag(TAG,"redirectAvatarUrlSuccess, receive event");
		if (info != null) {
			view.setAvatarUrl(false, info.getAvatar());
		}
	}

	/**
	 * The upload outcome arrives under one tag: an AppException comes here and a LoginInfo goes to
	 * updateAvatarSuccess.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "request_update_avatar")
	private void updateAvatarFail(AppException exception) {
		if (view == null)
			return;
		view.showUploadError(exception.getDescription());
		NeoStoreLog.verbose("updateAvatarFail:" + exception.getDescription());
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_update_avatar")
	private void updateAvatarSuccess(LoginInfo info) {
		NeoStoreLog.infoWithTag(TAG,"updateAvatarSuccess");
		if (info != null) {
			// Shows the just-cropped local file rather than a server URL, with the first argument
			// true where every other call here passes false.
			view.setAvatarUrl(true, "file://" + tempAvatarPath);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_update_nickname")
	private void updateNicknameFail(AppException exception) {
		NeoStoreLog.verbose("updateNicknameFail:" + exception.getDescription());
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_update_nickname")
	private void updateNicknameSuccess(LoginInfo info) {
		NeoStoreLog.verbose("updateNicknameSuccess:" + info.getNickname() + ","
				+ info.getAvatar());

		// info must be non-null; unlike the other LoginInfo handlers, this one has no null check.
		view.setNickname(info.getNickname());

	}

	@Override
	public void onCreate() {
		// Score info is requested only when isScoreAccess.
		if (ModelDelegate.getInstance().isScoreAccess())
			ScoreManager.INSTANCE.getUserScoreInfo();
	}

	@Override
	public void onActivityCreated(Activity activity) {
		this.activity = activity;

		// A verified account opens the name dialog unless isPptvModel holds, in which case nothing
		// opens; an unverified account goes to the login page.
		if (AccountManager.getInstance().isVerified()) {
			if (CommonUtils.isPptvModel()) {
				return;
			}
			showModifyNameDialog(activity);
		} else {
			openLoginPage(activity);
		}
	}

	@Override
	public void onActivityResult(final Activity activity, final int requestCode,
			int resultCode, final Intent data) {
		NeoStoreLog.infoWithTag(TAG,"onPickPhotoReturn(" + requestCode + ", "
				+ resultCode + ")");
		// Cancelled camera, gallery or crop results stop here, so a cancelled crop uploads
		// nothing.
		if (resultCode != Activity.RESULT_OK)return;
		switch (requestCode) {
		case 1: // photo taken by the camera
			// The photo is indexed by the media scanner, then cropped in place, because
			// tempAvatarPath is both the crop input and the crop output.
			scanMediaFile(new File(tempAvatarPath));
			avatarPath =  startCrop(activity, tempAvatarPath, 1, 1, 500, 3);
			break;
		case 2: // image picked from the gallery
			// Resolving and copying the picked image use the content resolver and storage, so they
			// run off the calling thread; startCrop is launched from that background thread as
			// well.
			new BackgroundThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (data == null)return;
						String fileName = getImagePath(activity, data.getData());
						// When no path is found, the image bytes are copied into tempAvatarPath.
						// If that also yields null, new File(null) inside startCrop throws
						// NullPointerException, the catch swallows it, and no crop starts.
						if (fileName == null && data.getData() != null)
							fileName = copyToTempFile(activity, data.getData());
						avatarPath = startCrop(activity, fileName, 1, 1,500,3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case 3: // crop finished
			uploadAvatar();
			break;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		if(requestCode == REQUEST_PERMISSION){
			// An empty grantResults array, which occurs when the request is interrupted, counts as
			// a denial.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				openCamera(activity);
			}else
				ToastUtils.showToast(R.string.decline_permission,Toast.LENGTH_SHORT);
		}
	}
	
	public void openLoginPage(Context context) {
		Startup.init(context);
	}

	@Override
	public void onDestroy() {
		if (ModelDelegate.getInstance().isScoreAccess())
			ScoreManager.INSTANCE.getUserSignFlag();
	}

	@Override
	public void openScoreZone(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				ScoreZoneActivity.class),30);
	}

	@Override
	public void openGifts(Context context) {
		// Account pages open only for a verified user; otherwise the login dialog shows the
		// look_after_login text. openAppoints, openCoupons, openFavorite and openHistory use the
		// same gate.
		if (AccountManager.getInstance().isVerified()) {
			context.startActivity(new Intent(context, MyGiftActivity.class));
		} else {
			CommonUtils.showLoginDialog(context, AppContext.getAppResources()
					.getString(R.string.look_after_login));
		}
	}

	@Override
	public void openScoreMarket(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				ScoreMarketActivity.class),30);
	}

	@Override
	public void openAppoints(Context context) {
		if (AccountManager.getInstance().isVerified()) {
			context.startActivity(new Intent(context,
					MyAppointmentActivity.class));
		} else {
			CommonUtils.showLoginDialog(context, AppContext.getAppResources()
					.getString(R.string.look_after_login));
		}
	}

	@Override
	public void openFeedback(Activity activity) {
		try {
			  Intent intent = new Intent();
              intent.setClass(activity,HelpFeedbackActivity.class);
              activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openCoupons(Context context) {
		if (AccountManager.getInstance().isVerified()) {
			context.startActivity(new Intent(context, MyCouponActivity.class));
		} else {
			CommonUtils.showLoginDialog(context, AppContext.getAppResources()
					.getString(R.string.look_after_login));
		}
	}

	@Override
	public void openFavorite(Context context) {

		if (AccountManager.getInstance().isVerified()) {
			context.startActivity(new Intent(context, FavoriteActivity.class));
		} else {
			CommonUtils.showLoginDialog(context, AppContext.getAppResources()
					.getString(R.string.look_after_login));
		}

	}

	@Override
	public void openHistory(Context context) {
		if (AccountManager.getInstance().isVerified()) {
			context.startActivity(new Intent(context,
					HistoryRecordActivity.class));
		} else {
			CommonUtils.showLoginDialog(context, AppContext.getAppResources()
					.getString(R.string.look_after_login));
		}
	}

	@Override
	public void openSettings(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	@Override
	public void openGuess(Context context) {
		context.startActivity(new Intent(context,
				GuessYouLikeListActivity.class));
	}

	@Subscriber(tag = "request_recommend_guess_like")
	public void getGuessYouLikeData(PagedModel<AppItem> listDetail) {
		// The guess section is shown only for a non-null model with a non-empty list; null, a null
		// list or zero items hide it.
		boolean isShow = true;
		if (listDetail == null || listDetail.getList() == null
				|| listDetail.getList().size() <= 0)
			isShow = false;
		NeoStoreLog.debug("checkGuessYouLikeData-getGuessYouLikeData-isShow:"+isShow);
		if (view != null)
			view.showGuessYouLike(isShow);
	}
	
}
