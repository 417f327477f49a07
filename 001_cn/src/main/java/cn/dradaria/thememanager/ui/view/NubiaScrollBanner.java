/*
 * Horizontal strip of screenshots that snaps to one image at a time and loads images lazily.
 * setScreenShotList resets the inner RelativeLayout and loads up to three images. Each snap or
 * setCurrentIndex call then adds one more, placed to the right of the previous one. On release, a
 * drag longer than a third of an image width, or a last move speed above 3000 px/s, moves
 * currentIndex by one. A release within 50 px of the press counts as a tap and goes to the click
 * listener instead. The scroll listener, click listener and reloader are used without null checks,
 * so they must be set first.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageAutoReloader;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class NubiaScrollBanner extends HorizontalScrollView implements ImageAutoReloader.ReloadListener{
	private final String logTag = "THEME_DETAIL";
	private int downX;
	private int downY;
	/**
	 * Size of the last list given, used to clamp currentIndex on swipes.
	 */
	private int imageCount;
	private List<String> imageUrls;
	/**
	 * Pixel width of one image. It is set when the first image is created and stays 0 before that.
	 */
	private int itemWidth;
	private int leftMargin;
	private int midMargin;
	private int rightMargin;
	private RelativeLayout container;//内部容器 
	private ScrollBannerListener scrollListener;
	private ScreenShotClickListener clickListener;
	private ImageAutoReloader imageLoader;
	private int currentIndex;
	/**
	 * Id of the most recently added image, kept across loadImages calls as the RIGHT_OF anchor for
	 * the next one.
	 */
	private int lastViewId;
	// 已经load过的图片数
	private int loadedCount;
	/**
	 * Absolute horizontal speed in px/s from the latest move. It is reset to 0 on press.
	 */
	private int velocity;
	private VelocityTracker velocityTracker;
	// 图片大小
	private ImageSize imageSize;
	public interface ScrollBannerListener {
		public void onIndexSelected( int index );
	}
	
	public interface ScreenShotClickListener {
		public void onClick(int index);
	}

	public NubiaScrollBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemWidth = 0;
		velocity = 0;
		currentIndex = 0;
	}

	public NubiaScrollBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemWidth = 0;
		velocity = 0;
		currentIndex = 0;
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.ScrollBanner, 0, 0);
		int indexCount = typedArray.getIndexCount();
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		
		// Screen size is used as the target decode size for every image.
		imageSize = new ImageSize(width, height);
		
		// Only attributes present in XML are visited, so an absent margin stays 0 instead of
		// taking the dip default.
		for (int i = 0; i < indexCount; i++) {
			int attrId = typedArray.getIndex(i);
			if (attrId == R.styleable.ScrollBanner_scrollBannerLeftMargin) {
				leftMargin = typedArray.getDimensionPixelSize(attrId,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                getResources().getDisplayMetrics()));
			} else if (attrId == R.styleable.ScrollBanner_scrollBannerRightBanner) {
				rightMargin = typedArray.getDimensionPixelSize(attrId,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                                getResources().getDisplayMetrics()));
			} else if (attrId == R.styleable.ScrollBanner_scrollBannerMidMargin) {
				midMargin = typedArray.getDimensionPixelSize(attrId,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                getResources().getDisplayMetrics()));
			}
		}
	}
	/**
	 * Each snap also loads one more image, so the strip grows as the user moves along it.
	 */
	private void scrollToCurrent() {
		loadImages(false);
		this.smoothScrollTo(getScrollOffset(), 0);
		scrollListener.onIndexSelected(currentIndex);
		recycleVelocityTracker();
		postInvalidate();
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void loadImages(boolean init) {
		if (imageUrls == null) return;

		if (imageUrls.size() == 0) return;
		
		// Example: with 5 URLs and 3 already loaded, 2 are pending. An init load takes at most 3,
		// and any other call takes 1.
		int loadCount = imageUrls.size() - loadedCount;// 待load的图片数
		if (loadCount <= 0) {
			return;
		}
		if (init) {
			loadCount = 3 > loadCount ? loadCount : 3;// init阶段，最多load三张图片
		} else {
			loadCount = 1;// 其他情况，load一张图片
		}
		
		for (int i = loadedCount; i < loadedCount + loadCount; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_default_color));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// A unique id is needed so the RIGHT_OF chain can point at this view.
			int viewId = View.generateViewId();
			imageView.setId(viewId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					CommonUtil.dipToPx(getContext(), 232),
					CommonUtil.dipToPx(getContext(), 412));
			// 232 dp converted to pixels.
			itemWidth = params.width;
			// 如果是第一张，设置leftMargin
			if (i == 0) {
				params.setMargins(leftMargin, 0, 0, 0);
			} else if (i == imageUrls.size() - 1) {
				params.setMargins(midMargin, 0, rightMargin, 0);
			} else {
				params.setMargins(midMargin, 0, 0, 0);
			}
			if (i > 0) {
				params.addRule(RelativeLayout.RIGHT_OF, lastViewId);
			}
			this.lastViewId = viewId;
			imageView.setLayoutParams(params);
			container.addView(imageView);
			// Registered with the reloader so a failed load can be handed back to
			// onImageUnitsReload.
			imageLoader.addImageView(imageUrls.get(i), imageView);
			
			ImageLoaderHelper.getInstance().displayImage(
                    imageUrls.get(i),
                    new ImageViewAware(imageView),
                    getImageOption(),
                    imageSize,
                    new ImageAutoReloader.WeakImageLoadingListener(imageLoader),
                    null
            );

			ThemeLog.debug(logTag, "loading image, index = " + i);
		}
		loadedCount += loadCount;
	}

	private void recycleVelocityTracker() {
		if (this.velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void setImages(List<String> urls) {
		// 初始化UI
		if (getChildCount() == 0) {
			container = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.container.setLayoutParams(layoutParams);
			this.addView(container);
		} else {
			container.removeAllViews();
		}
		// setScreenShotList has already rejected null and empty lists at this point.
		this.imageCount = urls.size();
		if (this.imageUrls == null) {
			imageUrls = new ArrayList<String>();
		} else {
			imageUrls.clear();
		}
		if (urls != null) {
			imageUrls.addAll(urls);
		}
		// Resetting the count makes the next loadImages start from index 0.
		loadedCount = 0;
	}
	
	private DisplayImageOptions getImageOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        return options;
    }

	private int getScrollOffset() {
		if (currentIndex != 0) {
			// Example with leftMargin 48, itemWidth 696, midMargin 48 and index 2: 48 + 1392 + 48
			// = 1488. Index 0 always gives 0.
			return leftMargin + itemWidth * currentIndex + (currentIndex - 1) * midMargin;
		}
		return 0;
	}

	private int getXVelocity() {
		// The velocity is in pixels per second (1000 ms).
		this.velocityTracker.computeCurrentVelocity(1000);
		return (int) this.velocityTracker.getXVelocity();
	}
	
	@Override
	public void onImageUnitsReload(List<ImageAutoReloader.ImageUnit> newUnits) {
		if (newUnits != null) {
			// Shows each returned unit again with the same options and target size.
			for (ImageAutoReloader.ImageUnit unit : newUnits) {
				ImageLoaderHelper.getInstance().displayImage(
                        unit.url,
                        new ImageViewAware(unit.view),
                        getImageOption(),
                        imageSize,
                        new ImageAutoReloader.WeakImageLoadingListener(imageLoader),
                        null
                );
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Starts tracking at dispatch time. onTouchEvent adds the later events.
			trackVelocity(event);
		} 
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		// The base class still does its own scrolling, and the snap on release then sets the
		// resting position.
		boolean result = super.onTouchEvent(ev);
		int currentX;
		int currentY;
		switch (ev.getAction()) {
		//按下动作
		case MotionEvent.ACTION_DOWN:
			downX = (int)ev.getX();
			downY = (int)ev.getY();
			velocity = 0;
			break;
		//松开动作
		case MotionEvent.ACTION_UP:
			currentX = (int)ev.getX();
			currentY = (int)ev.getY();
			int xDistance = currentX - downX;
            int yDistance = currentY - downY;
			// Example with itemWidth 696: a left drag of 240 px passes -232 and advances, clamped
			// at the last image. A zero distance falls to the backward branch and moves back only
			// on speed.
			if (xDistance < 0) {
				if (xDistance < -itemWidth / 3 || velocity > 3000) {
					currentIndex++;
					if (currentIndex == imageCount) {
						currentIndex = imageCount - 1;
					}
				}
			} else {
				if (xDistance > itemWidth / 3  || velocity > 3000) {
					currentIndex--;
					if (currentIndex < 0) {
						currentIndex = 0;
					}
				}
			}
			// A straight-line distance under 50 px is treated as a tap. The tap reports an index
			// and skips the snap.
			int judgeDistance = (int) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
			if (judgeDistance < 50) {
			    int index = currentIndex;
			    if (index < imageCount - 1) {
			        // When the current image is not the last, a press right of the first image's
			        // width plus margins picks the next image. When it is the last, a press left
			        // of the screen width minus margins and one image width picks the previous
			        // one.
			        if (downX > itemWidth + leftMargin + rightMargin) {
			            index ++;
			        }
			    } else if (index == imageCount - 1){
			        if (index > 0 && downX < getResources().getDisplayMetrics().widthPixels - leftMargin - itemWidth - rightMargin) {
	                    index --;
	                }
			    }
                clickListener.onClick(index);
                break;
            }
			scrollToCurrent();
			break;
		//滑动动作
		case MotionEvent.ACTION_MOVE:
			velocity = Math.abs(getXVelocity());
			break;
		default:
			break;
		}
		return result;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		// Loads one image per pass until the target index exists or all are loaded. For target 5
		// with 3 loaded, images 3, 4 and 5 load, and scrollToCurrent then adds image 6.
		while (imageUrls != null && loadedCount <= index && loadedCount < imageUrls.size()) {
			loadImages(false);
		}
		scrollToCurrent();
	}
	
	public void setImageAutoReload(ImageAutoReloader loader) {
		imageLoader = loader;
		// Registers this banner as the reloader's callback target.
		imageLoader.setAdapter(this);
	}
	
	public void setOnScrollBanner(ScrollBannerListener listener) {
		this.scrollListener = listener;
	}
	
	public void setScreeShotClickListener(ScreenShotClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setScreenShotList(List<String> urls) {
		if (urls == null) {
			return;
		}
		if (urls.size() == 0) {
			return;
		}
		setImages(urls);
		// The first load is capped at three images.
		loadImages(true);
	}
}
