/*
 * Builds a bottom-anchored dialog from one layout inflated in the constructor. The setters record
 * a title, list items, button text, listeners and flags. show() turns that state into a new Dialog
 * whose title, list and buttons are shown or hidden to match. Button text is written straight into
 * the view, while the other values wait until createDialog reads them. Each button or item click
 * dismisses the dialog before calling its listener.
 */
package cn.dradaria.thememanager.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.R;

/**
 * 底部弹出对话框样式
 */
public class BottomDialogBuilder {

	private Context context;
	private View contentView;
	private TextView titleView;
	private View titleDivider;
	private ListView listView;
	private Button positiveButton;
	private Button negativeButton;
	private View divider;
	private View buttonLayout;
	
	/**
	 * These flags record which setters were called. createDialog reads them to choose which views
	 * are visible and which backgrounds they get.
	 */
	private boolean hasPositive = false;
	private boolean hasNegative = false;
	private boolean hasItems = false;
	private boolean cancelable = true;

	private CharSequence title;
	/**
	 * Zero means "keep the layout's text color", so a fully transparent color value of 0 cannot be
	 * applied.
	 */
	private int itemTextColor;

	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener itemListener;
	private String[] items;
	
	/**
	 * The one cancelable flag controls both the back key and touches outside the dialog.
	 */
	public BottomDialogBuilder(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
		initViews();
	}
	
	/**
	 * The listener always receives 0 as "which", so one listener shared by both buttons cannot
	 * tell them apart from that argument.
	 */
	private View.OnClickListener createButtonClickListener(
			final Dialog dialog,
			final DialogInterface.OnClickListener listener) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, 0);
				}
			}
			
		};
	}
	
	private AdapterView.OnItemClickListener createItemClickListener (
			final Dialog dialog,
			final DialogInterface.OnClickListener listener) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is passed as "which"; with items {"A","B"}, tapping "B" calls
				// listener.onClick(dialog, 1).
				dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
			}
			
		};
	}

	private void initViews() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.theme_dialog_bottom, null);
		listView = (ListView) contentView.findViewById(R.id.lv_item);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		titleDivider = contentView.findViewById(R.id.title_divider);
		positiveButton = (Button) contentView.findViewById(R.id.btn_positive);
		negativeButton = (Button) contentView.findViewById(R.id.btn_negative);
		buttonLayout = contentView.findViewById(R.id.ll_button);
		divider = contentView.findViewById(R.id.divider);
	}

	/**
	 * Gives each row a rounded background that depends on its position and on whether a title sits
	 * above the list.
	 */
	private class BottomItemAdapter extends ArrayAdapter<String> {

		public BottomItemAdapter(Context context, String[] objects) {
			super(context, R.layout.view_dialog_item, R.id.tv_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) super.getView(position, convertView,
					parent);
			int bgRes;
			// A single item gets the fully rounded background. With three items and no title, rows
			// 0, 1 and 2 get top, center and bottom backgrounds. With a title, row 0 gets center,
			// because the title takes the top corners.
			if (getCount() == 1) {
				bgRes = R.drawable.bg_bottom_dialog_button_single;
			} else if (position == 0 && TextUtils.isEmpty(title)) {
				bgRes = R.drawable.bg_bottom_dialog_item_top;
			} else if (position == getCount() - 1) {
				bgRes = R.drawable.bg_bottom_dialog_item_bottom;
			} else {
				bgRes = R.drawable.bg_bottom_dialog_item_center;
			}
			textView.setBackgroundResource(bgRes);
			
			if (itemTextColor != 0) {
				textView.setTextColor(itemTextColor);
			}
			return textView;
		}
	}

	private Dialog createDialog() {
		Dialog dialog = new Dialog(context, R.style.ThemeDialogStyle_Bottom);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		// contentView is reused on every show(), and a view can have only one parent. It is
		// detached from the previous dialog first, or setContentView would throw
		// IllegalStateException.
		if (contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		dialog.setContentView(contentView);
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			titleDivider.setVisibility(View.VISIBLE);
		}

		if (hasItems) {
			listView.setVisibility(View.VISIBLE);
			// Items are read only here, so they must be set before show(). A null itemListener
			// leaves the rows without a click handler, so tapping one does not dismiss the dialog.
			listView.setAdapter(new BottomItemAdapter(context, items));
			if (itemListener != null) {
				listView.setOnItemClickListener(createItemClickListener(
						dialog, itemListener));
			}
		} else {
			listView.setVisibility(View.GONE);
		}

		if (hasPositive) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setOnClickListener(createButtonClickListener(
					dialog, positiveListener));
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		
		if (hasNegative) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(createButtonClickListener(
					dialog, negativeListener));				
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		
		// With exactly one button, that button takes the single rounded background and the divider
		// between buttons is hidden. With no buttons, the whole button row is hidden. With both,
		// the layout defaults stay.
		if (hasPositive && !hasNegative) {
			positiveButton.setBackgroundResource(
					R.drawable.bg_bottom_dialog_button_single);
			divider.setVisibility(View.GONE);
		} else if (!hasPositive && hasNegative) {
			negativeButton.setBackgroundResource(
					R.drawable.bg_bottom_dialog_button_single);
			divider.setVisibility(View.GONE);
		} else if (!hasPositive && !hasNegative) {
			buttonLayout.setVisibility(View.GONE);
		}
		
		return dialog;
	}

	public Dialog show() {
		Dialog dialog = createDialog();
		dialog.show();
		// The window attributes are adjusted after dialog.show(). This pins the dialog to the
		// bottom at a fixed width taken from a dimension resource.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDimensionPixelOffset(R.dimen.nt_340_dp);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		return dialog;
	}
	
	public BottomDialogBuilder setItemTextColor(int color) {
		this.itemTextColor = color;
		return this;
	}
	
	public BottomDialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		// Unlike the title, the text is applied to the button view immediately. The listener and
		// flag are only read when show() builds the dialog.
		negativeButton.setText(textId);
		negativeListener = listener;
		hasNegative = true;
		return this;
	}

	public BottomDialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public BottomDialogBuilder setItems(String[] items,
			DialogInterface.OnClickListener listener) {
		hasItems = true;
		this.items = items;
		this.itemListener = listener;
		return this;
	}
}
