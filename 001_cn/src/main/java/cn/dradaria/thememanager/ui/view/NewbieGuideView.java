/*
 * Overlay that walks the user through guide steps for the module set with setModule. Each press of
 * the button either shows another step inside the overlay or hides the overlay and reports the
 * module to the listener with status 0x8. For HOME, a true preference stored under the
 * HOME_NO_MAIN_TAB name (true when unset) adds a step-1 page before closing. WALLPAPER first swaps
 * in a scroll hint and closes on the next press.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.R;

public class NewbieGuideView extends LinearLayout implements View.OnClickListener {

	/**
	 * Each constant carries an int code. getType maps a code back, for example 2 gives WALLPAPER
	 * and any unmatched value such as 7 gives ERROR.
	 */
	public static enum GuideModule {
		
		ERROR(0x0),
		
		HOME(0x1),
		
		WALLPAPER(0x2),
		
		HOME_NO_MAIN_TAB(0x3);
		
		private int mType;

		private GuideModule(int type) {
			mType = type;
		}

		public static GuideModule getType(int value) {
			for (GuideModule item : GuideModule.values()) {
				if (item.getValue() == value) {
					return item;
				}
			}

			return ERROR;
		}

		public int getValue() {
			return mType;
		}
	}

	public static interface GuideListener {
		public void onModuleAction( GuideModule module, int status );
	}

	private ImageView wallpaperImage;
	private TextView wallpaperText;
	private GuideModule module;
	private View guideView;
	private GuideListener listener;
	private View homeModule;
	private View wallpaperModule;
	private View homeStep1;
	private View homeStep2;

	public NewbieGuideView(Context context) {
		super(context);
		initView(context);
	}

	public NewbieGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NewbieGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NewbieGuideView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView(context);
	}

	private void initView( Context context ) {
		LayoutInflater inflater = ( LayoutInflater ) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true returns this view itself, so hiding guideView hides the
		// whole guide.
		guideView = inflater.inflate(R.layout.newbie_guide, this, true);
		// Makes the overlay clickable so touches don't reach the views below.
		guideView.setOnClickListener(null);

		findViewById(R.id.btn).setOnClickListener(this);

		homeModule = findViewById(R.id.module_home);
		homeStep1 = findViewById(R.id.home_step_1);
		homeStep2 = findViewById(R.id.home_step_2);

        // The font_list view is hidden until the protocol has been agreed.
        if(!ThemeApplication.isAgreedProtocol()) {
            findViewById(R.id.font_list).setVisibility(View.GONE);
        }

		wallpaperModule = findViewById(R.id.module_wallpaper);
		wallpaperText = (TextView) findViewById(R.id.wallpaper_txt);
		wallpaperImage = (ImageView) findViewById(R.id.wallpaper_img);
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.btn ) {
			if (getModule() == GuideModule.HOME) {
				// The key is the constant's name, and the value is treated as true when it has
				// never been stored.
				boolean hasPreShowedTabs = ThemePreferences.getInstance().getBoolean(GuideModule.HOME_NO_MAIN_TAB.name(), true);
				if (hasPreShowedTabs) {
					// If step 1 is already showing, this press closes the overlay. Otherwise the
					// press switches from step 2 to step 1 and keeps the overlay open.
					if (homeStep1.getVisibility() == View.VISIBLE) {
						guideView.setVisibility(View.GONE);
						if (listener == null) return;

					} else {// step1
						homeStep2.setVisibility(View.GONE);
						homeStep1.setVisibility(View.VISIBLE);
						return;
					}
				} else {
					guideView.setVisibility(View.GONE);
					if (listener == null) return;
				}
			} else if (getModule() == GuideModule.HOME_NO_MAIN_TAB) {
				homeStep2.setVisibility(View.GONE);
				homeStep1.setVisibility(View.GONE);
				guideView.setVisibility(View.GONE);
				if (listener == null) return;
			} else if (getModule() == GuideModule.WALLPAPER){
				CharSequence text = wallpaperText.getText();
				CharSequence targets = getResources().getText(R.string.guide_scroll);
				// Compares the shown text with the scroll-hint string. The first press swaps in
				// the hint text and image; once the hint is showing, the next press closes the
				// overlay.
				if (!TextUtils.equals(text, targets)) {
					wallpaperText.setText(R.string.guide_scroll);
					wallpaperImage.setImageResource(R.drawable.nt_scroll);
					return;
				} else {
					guideView.setVisibility(View.GONE);
					if (listener == null) return;
				}
			} else {
				// ERROR, or no module set, makes the press do nothing.
				return;
			}


			// Reached only after the overlay has been hidden and a listener is set.
			listener.onModuleAction(module, 0x8);
		}
	}

	public GuideModule getModule() {
                return module;
        }
	
	public void setListener( GuideListener listener ) {
		this.listener = listener;
	}

	public void setModule(GuideModule module) {
		this.module = module;
	}
}
