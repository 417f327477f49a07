/*
 * Lets the user write a feedback message with contact details and attached pictures, then submit
 * it through FeedbackDetailPresenter. onCreate reads the title and feedback type from the intent
 * and calls initData, which binds the views before creating and registering the presenter. The
 * presenter calls back into the view methods to add picture thumbnails, show the progress dialog,
 * report success or failure and close the screen. The submit button is enabled only while the
 * content has at least four characters and the presenter accepts the contact text, and a back
 * press with unsaved input asks for confirmation first.
 */
package cn.dradaria.thememanager.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.FeedbackDetailPresenter;
import cn.dradaria.thememanager.ui.view.DeleteImageView;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.FeedbackDetailView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackDetailActivity extends BaseFragmentActivity<FeedbackDetailPresenter> implements View.OnClickListener,
		FeedbackDetailView {
	private EditText contentEdit, contactEdit;
	private TextView editPrompt, textNum, qqJumpView;
	private LinearLayout picturesLayout;
	private View addPicView;
	private Button submitButton;
	private Context context;
	private ProgressDialogHelper loadingDialog;
	/**
	 * Consulted at the start of onClick; a click it reports as a repeat is ignored entirely.
	 */
	private RepeatClickGuard clickFilter;
	/**
	 * Read from the intent extra, 0 when absent, and passed unchanged with each submission.
	 */
	private int feedbackType;

	private void addInputFilter(EditText edit) {
		InputFilter filter = new InputFilter() {

			/**
			 * 只接受完全由英文字母（不区分大小写）、阿拉伯数字、下划线、汉字组成的输入，
			 * 或者含有所列中英文标点符号的输入
			 */
			Pattern filterPattern = Pattern
					.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$|[\uFF0C\u3002\uFF1F\uFF01\uFF1A\uFF1B\u00b7\u2026\u007E&@#,.?!:;\u3001\u2026\u2026\uFF5E\uFF06\uFF20\uFF03\u201C\u201D\u2018\u2019\u301D\u301E \"\'\uFF02\uFF07\u00B4\uFF07\uFF08\uFF09\u3010\u3011\u300A\u300B\uFF1C\uFF1E\uFE5D\uFE5E<>()\u3014\u3015\u3008\u3009{}\uFF3B\uFF3D\u300C\u300D\uFF5B\uFF5D\u3016\u3017\u300E\u300F/|\\\uFF0F\uFF5C\uFF3C]|\\[|\\]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			/**
			 * @param source 输入的文字
			 * @param dest   输入之前文本框内容
			 */
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// find() is used, not matches(). The first alternative must cover the whole
				// inserted text, but the punctuation alternatives match anywhere, so "a,b" passes
				// because it contains a listed comma.
				Matcher matcher = filterPattern.matcher(source);
				if (!matcher.find()) {
					// An empty string discards the inserted text. For a deletion the source is
					// already empty, so deletions still go through.
					return "";
				}
				// null keeps the source as typed.
				return null;
			}
		};
		// The character filter runs first, then the 400-character cap that the counter displays.
		edit.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(400) });
	}

	private void initData() {
		initViews();
		// Views are bound before the presenter exists. The text watchers read presenter only when
		// text changes.
		presenter = new FeedbackDetailPresenter(context, this);
		presenter.register();
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.et_feedback_comment);
		editPrompt = (TextView) findViewById(R.id.tv_feedback_editPrompt);
		textNum = (TextView) findViewById(R.id.tv_feedback_textnum);
		picturesLayout = (LinearLayout) findViewById(R.id.ll_feedback_pictures);
		addPicView = findViewById(R.id.bv_feedback_addpic);
		contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
		qqJumpView = (TextView) findViewById(R.id.tv_feedback_jump2qq);
		submitButton = (Button) findViewById(R.id.btn_feedback_submit);
		addPicView.setOnClickListener(this);
		qqJumpView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		bindTextWatchers();
		addInputFilter(contentEdit);
		clickFilter = new RepeatClickGuard();
	}

	private void bindTextWatchers() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// One to three characters show the prompt and disable submit. An empty box hides
				// the prompt, but the length check below still yields false at 0, so submit stays
				// disabled.
				if (text.length() < 4 && text.length() > 0) {
					editPrompt.setVisibility(View.VISIBLE);
					submitButton.setEnabled(false);
				} else {
					editPrompt.setVisibility(View.INVISIBLE);
					submitButton.setEnabled(text.length() >= 4
							&& presenter.isValidContact(contactEdit.getText().toString()));
				}
				// Produces a counter such as "12/400".
				textNum.setText(text.length() + "" + "/400");
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		contactEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Both conditions are rechecked because either field may change last; the content
				// length is read from the other box.
				if (presenter.isValidContact(text.toString()) && contentEdit.getText().length() >= 4) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	@Override
	public void showMessage(String str) {
		// The new thumbnail is inserted at childCount - 1, just before the current last child, so
		// that child stays last. When there were already four children before this insert, the
		// add-picture view is hidden.
		int index = picturesLayout.getChildCount();
		final DeleteImageView pic = new DeleteImageView(this);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				CommonUtil.dipToPx(this, 59.0F), CommonUtil.dipToPx(this, 59.0F));
		params.setMarginStart(CommonUtil.dipToPx(this, 16.0F));
		params.setMarginEnd(CommonUtil.dipToPx(this, 12.0F));
		pic.setLayoutParams(params);
		final ImageView imagePic = pic.getFeedbackPic();
		// The tag holds the image path, so the delete handler can tell the presenter which image
		// to drop.
		pic.setTag(str);
		ImageLoaderHelper.getInstance().displayImage("file://" + str, imagePic);
		pic.setDeleteListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Removing any picture frees a slot, so the add view is shown again.
				picturesLayout.removeView(pic);
				presenter.removeImage((String) pic.getTag());
				addPicView.setVisibility(View.VISIBLE);
			}
		});
		if (index == 4) {
			addPicView.setVisibility(View.GONE);
		}

		picturesLayout.addView(pic, index - 1);
	}

	public void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 2 is the one onActivityResult checks for.
		startActivityForResult(intent, 2);
	}

	@Override
	public void showLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		ToastUtils.showToast(R.string.feedback_success);
	}

	@Override
	public void hideLoading() {
		// Built once and then reused. It is not cancelable, so it stays up until showLoading or
		// showError dismisses it.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialogHelper(this);
			loadingDialog.setMessage(getString(R.string.feedback_uploading));
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	@Override
	public void showError() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		ToastUtils.showToast(R.string.feedback_fail);
	}

	@Override
	public void dismiss() {
		// Closes without the confirmation that the overridden onBackPressed would show.
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			presenter.onImagePicked(data);
		}
	}

	@Override
	public void onBackPressed() {
		// Confirmation is needed if either box has text or any picture is attached; otherwise the
		// screen closes directly.
		if ((!TextUtils.isEmpty(contentEdit.getText()) || !TextUtils.isEmpty(contactEdit.getText())) || presenter.getImageCount() != 0) {
			DialogUtil.showSingleItemDialog(context, getString(R.string.feedback_back_message), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Calls the superclass version, because calling onBackPressed here would show
					// the dialog again.
					FeedbackDetailActivity.super.onBackPressed();
				}

			});
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (!clickFilter.isRepeatClick()) {
			switch (view.getId()) {
			case R.id.bv_feedback_addpic:
				// Without storage permission, request it with code 10 and stop.
				// onRequestPermissionsResult opens the picker once it is granted.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
					return;
				}
				openImagePicker();
				break;
			case R.id.tv_feedback_jump2qq:
				// If no activity can open the link, the exception is caught and a toast is shown
				// instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("http://wpa.b.qq.com/cgi/wpa.php?ln=1&key=YOUR_QQ_WPA_KEY")));
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(getString(R.string.please_check_qq));
				}
				break;
			case R.id.btn_feedback_submit:
				String content = contentEdit.getText().toString();
				// Only the contact is trimmed; the content is submitted as typed.
				String contact = contactEdit.getText().toString().trim();
				presenter.submitFeedback(content, contact, feedbackType);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		setTitle(getIntent().getStringExtra("title"));
		context = this;
		feedbackType = getIntent().getIntExtra("feedbackType", 0);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null)
			presenter.unregister();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10: {
				// An empty result array counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openImagePicker();
				} else {
					ToastUtils.showToast("permission denied");
				}
				break;
			}
		}
	}

}
