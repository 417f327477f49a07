package cn.dradaria.thememanager.presenter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.data.FeedbackImageModel;
import cn.dradaria.thememanager.model.data.FeedbackModel;
import cn.dradaria.thememanager.ui.viewinterface.FeedbackDetailView;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for FeedbackDetail
 */
public class FeedbackDetailPresenter implements Presenter{

	private Context context;
	private FeedbackDetailView view;
	/**
	 * Paths accepted by addImage in pick order; duplicates are not checked, and removeImage drops
	 * only the first match.
	 */
	private List<String> imagePaths = new ArrayList<String>();

	public FeedbackDetailPresenter(Context context, FeedbackDetailView view) {
		this.context = context;
		this.view = view;
	}

	/**
	 * Check whether the image is valid for the max size.
	 * @param fileSize the image size.
	 * @return whether is allowed.
	 */
	private Boolean isSizeAllowed(long fileSize) {
		// Inclusive limit: 5242880 = 5 × 1024 × 1024 bytes, so a file of exactly that size passes
		// and one byte more is refused.
		return fileSize <= 5242880L;
	}

	/**
	 * Query the image path from data.
	 * @param uri data path.
	 * @param selection condition for query.
	 * @return image path.
	 */
	private String queryImagePath(Uri uri, String selection) {
		if (uri == null) {
			return null;
		}

		String imagePath = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);

		// With a null cursor, the URI's own path is used instead.
		if (cursor != null) {
			try {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(columnIndex);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				imagePath = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			imagePath = uri.getPath();
		}

		return imagePath;
	}

	/**
	 * Add the image to the view.
	 * @param imagePath image path to be added.
	 */
	private void addImage(String imagePath) {
        // A null path fails this check, so every pick that could not be resolved ends in the
        // non-image toast.
        if (isImageFile(imagePath)) {
            long fileSize = fileSize(imagePath);
            if (isSizeAllowed(fileSize)) {
                imagePaths.add(imagePath);
                view.showMessage(imagePath);
            } else {
                ToastUtils.showToast(R.string.feedback_image_size);
            }
        } else {
            ToastUtils.showToast("请选择图片文件");
        }
    }

	/**
	 * Calculate the size of the image.
	 * @param path image path.
	 * @return file size of the image.
	 */
	private long fileSize(String path) {
		long size = 0;
		File file = new File(path);
		// A missing file counts as 0 bytes and so passes the size limit.
		if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * Check whether the file is a image.
	 * @param path file path.
	 * @return whether is a image.
	 */
	private Boolean isImageFile(String path) {
		// A case-sensitive suffix test without a dot: "a.PNG" is refused, while a path ending
		// "xpng" is accepted.
		return  path != null && (path.endsWith("bmp") || path.endsWith("jpg")
				|| path.endsWith("jpeg") || path.endsWith("png"));
	}

	@Override
	public void register() {
		EventBus.getDefault().register(this);
	}

	/**
	 * parse the image from intent.
	 * @param data intent for image.
	 */
	public void onImagePicked(Intent data) {
		String imagePath = null;
		Uri uri = data.getData();

		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				if (docId != null) {
					// Media document ids have the form type:id, e.g. "image:42" gives the
					// selection _id=42.
					String[] segments = docId.split(":");
					if (segments.length >= 2) {
						String id = segments[1];
						String selection = MediaStore.Images.Media._ID + "=" + id;
						imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
					}
				}
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// Download document ids are parsed as a number and appended to the public
				// downloads URI.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(docId));
				imagePath = queryImagePath(contentUri, null);
			}
		}  else if ("content".equalsIgnoreCase(uri.getScheme())) {
			imagePath = queryImagePath(uri, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			imagePath = uri.getPath();
		}

		addImage(imagePath);
	}

	/**
	 * Remove the file path of the image.
	 * @param path image path
	 */
	public void removeImage(String path) {
		imagePaths.remove(path);
	}

	/**
	 * Commit the feedback.
	 * @param contact contact info.
	 * @param content feedback content.
	 * @param type feedback type.
	 */
	public void submitFeedback(String contact,
    			String content,
    			int type) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			// Offline, a toast is shown and nothing is sent.
			ToastUtils.showToast(context.getString(R.string.feedback_no_network));
			return;
		}

		view.hideLoading();

		FeedbackModel.uploadFeedbackInfo(
				contact,
				content,
				type,
				"uploadFeedbackInfo" + toString(),
				"FeedbackDetailPresenter" + toString()
		);
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Check whether the contact info is efficient here
	 * @param info user contact info.
	 * @return whether is efficient.
	 */
	public boolean isValidContact(String info) {
		if (!TextUtils.isEmpty(info)) {
			int size = info.length();
			// Valid lengths are 5 to 15 characters inclusive; null or empty is invalid.
			return  size >= 5 && size <= 15 ;
		}
		return false;
	}

	public int getImageCount() {
		return imagePaths.size();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "uploadFeedbackInfo")
	public void onUploadFeedbackInfoError(ResultCode errorCode) {
		ThemeLog.debug("FeedbackDetailPresenter", "onUploadFeedbackInfoError errorCode = " + errorCode);
		view.showError();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "uploadFeedbackInfo")
	public void onUploadFeedbackInfoSuccess(FeedbackModel data) {
		ThemeLog.debug("FeedbackDetailPresenter", "onUploadFeedbackInfoSuccess " + data.toString());
		view.showLoading();
		// Images are attached by this feedback id, so they are uploaded only after the text upload
		// succeeds.
		int feedbackId = data.getFeedbackId();
		// Then upload the picked images for this feedback.
		if (imagePaths != null && imagePaths.size() != 0) {
			// An exception here is only printed; the view is dismissed either way.
			try {
				FeedbackImageModel.uploadFeedbackImage(
						imagePaths,
						feedbackId,
						"uploadFeedbackImage" + toString(),
						"FeedbackDetailPresenter" + toString()
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		view.dismiss();
	}
}
