package com.zendalia.ssp.base.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Asks before an ad's APK is downloaded, with the file name editable. */
public class DownloadDialog extends Dialog {

	public interface YesOnclickListener {
		void onYesClick(String fileName);
	}

	public interface NoOnclickListener {
		void onNoClick();
	}

	private final EditText mName;
	private final Button mYes;
	private final Button mNo;

	public DownloadDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(context);
		title.setText("下载文件");
		root.addView(title);
		mName = new EditText(context);
		mName.setSingleLine(true);
		root.addView(mName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		mNo = new Button(context);
		mYes = new Button(context);
		buttons.addView(mNo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mYes, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/** The file name shown for editing. */
	public void setMessage(String message) {
		mName.setText(message);
	}

	public void setYesOnclickListener(String text, final YesOnclickListener listener) {
		mYes.setText(text);
		mYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onYesClick(mName.getText().toString());
				}
			}
		});
	}

	public void setNoOnclickListener(String text, final NoOnclickListener listener) {
		mNo.setText(text);
		mNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNoClick();
				}
			}
		});
	}
}
