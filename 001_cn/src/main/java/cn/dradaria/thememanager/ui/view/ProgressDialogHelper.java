/*
 * Wraps one reusable bottom progress dialog. The constructor inflates its content and adds extra
 * padding on two specific device models. The setters store a message and the cancel flags. show()
 * builds the Dialog only on its first call, then sets its width and bottom gravity. Because the
 * Dialog is cached, cancel flags changed after the first show() do not reach it.
 */
package cn.dradaria.thememanager.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

/**
 * 底部弹出带进度的自定义对话框样式
 */
public class ProgressDialogHelper {

	private Context context;
	private View contentView;
	private Dialog dialog;

	private TextView progressText;
	
	/**
	 * Defaults to false, so unless setCancelable(true) is called the back key cannot dismiss the
	 * dialog and outside touches are ignored.
	 */
	private boolean cancelable;

	private boolean canceledOnTouchOutside = true;

	/**
	 * Set by show() and cleared by dismiss(); isShowing() reports this flag rather than asking the
	 * Dialog.
	 */
	private boolean shown;

	public ProgressDialogHelper(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.theme_dialog_progress, null);

		progressText = (TextView) contentView
				.findViewById(R.id.tv_progress_text);
		FrameLayout layout = (FrameLayout) contentView
				.findViewById(R.id.fm_dialog_bg);
		// Build.MODEL must match one of the two strings exactly; on those models the background
		// frame gets 10dp top and 16dp bottom padding.
		if ("NX629J".equals(Build.MODEL) || "NX627J".equals(Build.MODEL)) {
			layout.setPadding(0, CommonUtil.dipToPx(context, 10.0F), 0,
					CommonUtil.dipToPx(context, 16.0F));
		}
	}

	private Dialog createDialog() {
		Dialog dialog = new Dialog(context, R.style.ThemeDialogStyle_Bottom);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
		dialog.setContentView(contentView);
		return dialog;
	}

	public ProgressDialogHelper setMessage(int textId) {
		return setMessage(context.getResources().getString(textId));
	}

	public ProgressDialogHelper setMessage(CharSequence message) {
		// A null or empty message leaves the previous text in place instead of clearing it.
		if (!TextUtils.isEmpty(message)) {
			progressText.setText(message);
		}
		return this;
	}

	public ProgressDialogHelper setCancelable(boolean flag) {
		this.cancelable = flag;
		return this;
	}

	/**
	 * Read with cancelable when the Dialog is first built: an outside touch cancels only a
	 * cancelable dialog.
	 */
	public ProgressDialogHelper setCanceledOnTouchOutside(boolean cancel) {
		this.canceledOnTouchOutside = cancel;
		return this;
	}

	public boolean isShowing() {
		return shown;
	}

	public Dialog show() {
		// Built lazily once; later calls reuse the same Dialog and the flags captured at that
		// time.
		if (dialog == null) {
			dialog = createDialog();
		}

		dialog.show();
		shown = true;
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDimensionPixelOffset(
				R.dimen.nt_340_dp);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		return dialog;
	}

	public ProgressDialogHelper setProgress(int progress) {
		ThemeLog.debugArgs("setProgress progress = " + progress);
		return this;
	}

	public ProgressDialogHelper setIndeterminate(boolean isIndeterminate) {
		ThemeLog.debugArgs("setIndeterminate isIndeterminate = "
				+ isIndeterminate);
		return this;
	}

	public void dismiss() {
		// Calling dismiss before the first show() does nothing and leaves shown unchanged.
		if (dialog != null) {
			dialog.dismiss();
			shown = false;
		}
	}
}
