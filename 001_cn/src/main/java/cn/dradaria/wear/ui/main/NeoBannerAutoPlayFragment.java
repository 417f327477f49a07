/*
 * Shows a swipeable carousel of exhibition positions (ad slots, banners and topics) that pages
 * itself forward, and hides itself when there is nothing to show. createRootView builds the
 * presenter, the pager and the lists. Loaded data arrives through showSubjects, which calls
 * showBanners to rebuild every page and then the subclass hook bindBanners. With two or more
 * banners, the page list is padded with a copy of the last banner in front and a copy of the first
 * banner at the end. onPageSelected and onPageScrollStateChanged then jump from a copy to its real
 * page without animation. Auto-play is a 4.5 second delayed runnable that posts message 1, and it
 * is cancelled while the user drags and while the fragment is paused.
 */
package cn.dradaria.wear.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.contract.LoginView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.ResourceType;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.presenter.BannerClickPresenter;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.ui.BaseLazyFragment;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.utils.ad.BannerAdCache;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.bannerview.EnableChildScrollViewPager;
import cn.dradaria.wear.view.bannerview.ScaleYTransformer;
import cn.dradaria.wear.viewinterface.SubjectView;

import com.zendalia.ssp.sdk.normal.BannerAd;
import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class NeoBannerAutoPlayFragment extends BaseLazyFragment<LoginView> implements ViewPager.OnPageChangeListener,SubjectView {
	protected boolean				 onlyShowSingleGame;
	private String                   logTag           = "BannerAutoPlayFragment";
	private EnableChildScrollViewPager viewPager;

	private BannerPagerAdapter       pagerAdapter;
	private RadioGroup               radioGroup;
	private ArrayList<RadioButton>   radioButtons;
	private ArrayList<View>          itemViews;
	private AutoPlayRunnable         autoPlayRunnable;
	
	/**
	 * Message 1 comes from AutoPlayRunnable and advances one page; message 3 clears and hides the
	 * carousel. The handler uses the looper of the thread that creates the fragment.
	 */
	private Handler					 handler		  = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				scrollToNext();
				break;
			case 3:
				NeoStoreLog.verboseWithTag(logTag, "handleMessage!fail");
				showBanners(null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The key has the form appId:versionCode:packageName:position, so the same app in the leading
	 * copy and on its real page gets a separate install presenter per pager slot; e.g. appId 12,
	 * version 3 at slot 1 gives "12:3:<package>:1".
	 */
	private String					  buildPresenterKey(AppInfoBean appInfoBean,int position){
		 StringBuilder sb = new StringBuilder();
	        sb.append(appInfoBean.getAppId()).append(":")
	                    .append(appInfoBean.getVersionInfo().getVersionCode())
	                    .append(":")
	                    .append(appInfoBean.getPackageName())
	                    .append(":")
	                    .append(position);
	        return sb.toString();
	 }
	
	/**
	 * Set when the pager lands on, or is sent toward, a padding copy; the next idle scroll state
	 * then jumps to currentIndex without animation.
	 */
	private boolean                  pendingWrap      = false;
	private boolean                  isShow           = false;
	/**
	 * A pager position, not a banner index: with n > 1 banners the real pages are 1..n, position 0
	 * is the copy of the last banner and position n+1 the copy of the first.
	 */
	private int                      currentIndex     = 0;
	/**
	 * Lets the first selection of a real page pass without rescheduling auto-play, because
	 * showBanners has already scheduled it.
	 */
	private boolean                  skipFirstPlay    = true;
	private String                   type;
	private Context                  context;
	
	/**
	 * Install presenters looked up by buildPresenterKey, so each app and pager slot gets one
	 * presenter; showBanners detaches them all before rebuilding.
	 */
	private HashMap<String,AppListView> bannerPresenters = new HashMap<>();

	private void initViews(View view) {

		// A null view leaves viewPager null, so showBanners then returns early.
		if (view == null) {
			return;
		}

		viewPager = (EnableChildScrollViewPager) view
				.findViewById(R.id.image_viewpager);
		
		radioGroup = (RadioGroup) view.findViewById(R.id.page_btn_layout);
		pagerAdapter = new BannerPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Rebuilds the whole page list from scratch; null or empty input hides the fragment and leaves
	 * the pager with zero pages.
	 */
	private void showBanners(final List<ExhibitionPosition> bannerBeans) {

		// Stops auto-play first so that no scroll fires while itemViews is cleared and refilled.
		cancelAutoPlay();

		/* 验证数据的有效性 */
		if (viewPager == null) {
			return;
		}
		if (context == null) {
			return;
		}

		radioButtons.clear();
		radioGroup.removeAllViews();
		itemViews.clear();

		destroyPresenters();

		int beanSize = (bannerBeans != null) ? bannerBeans.size() : 0;
	
		if (0 == beanSize) {
			NeoStoreLog.debugWithTag(logTag,"initViewPager show fragment is false");
			showFragment(false);
			pagerAdapter.notifyDataSetChanged();
			return;
		} else {
			NeoStoreLog.debugWithTag(logTag,"initViewPager show fragment is true");
			showFragment(true);
		}

		ScaleYTransformer aTransformer;
		// The dot group is filled and checked below but stays hidden.
		radioGroup.setVisibility(View.GONE);
		// A single banner gets no margins and clipped children, so no neighbouring page shows at
		// the edges; two or more banners get the vertical-scale transformer.
		if (beanSize < 2) {
			ViewGroup.MarginLayoutParams params =
					(ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
			params.setMargins(0,0,0,0);
			viewPager.setLayoutParams(params);
			((ViewGroup)getRootView()).setClipChildren(true);
		} else {
			aTransformer = new ScaleYTransformer();
			viewPager.setPageTransformer(false, aTransformer);
		}

		// With three banners A, B, C the pages become [C, A, B, C, A], so positions 1 to 3 are
		// real and positions 0 and 4 are copies.
		if (beanSize > 1) {
			/** 队列开始处插入最后一个Adimage，实现循环滚动 */
			addBannerItem(bannerBeans, beanSize - 1, 0);
		}
		
		if (currentIndex >= beanSize) {
			currentIndex = 0;
		}

		/** 队列中间插入数据，生成实际要显示的页面 */
		for (int i = 0; i < beanSize; i++) {
			addBannerItem(bannerBeans, i, i+1);
			// One 20x20 px dot per real banner, in the same order as the real pages.
			RadioButton dot = new RadioButton(context);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
			dot.setButtonDrawable(null);
			dot.setBackgroundResource(R.drawable.ns_nubia_dot);
			params.setMargins(0, 0,
					context.getResources().getDimensionPixelSize(R.dimen.focus_point_space), 0);
			radioButtons.add(dot);
			radioGroup.addView(dot, params);
		}

		// Read before the trailing copy is added and before notifyDataSetChanged, so this is the
		// pager's position in the previous page list.
		int saveCurrentIndex = viewPager.getCurrentItem();
		if (beanSize > 1) {
			/** Adimage list结束处插入最前一个Adimage，实现循环滚动 */
			addBannerItem(bannerBeans, 0, beanSize);
		}

		pagerAdapter.notifyDataSetChanged();
		// Keeps every page instantiated, so paging never has to rebuild one.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

		// A previous position above the new page count, or position 0 (the leading copy), falls
		// back to 1, the first real banner; e.g. 6 after shrinking to 5 pages becomes 1.
		if (saveCurrentIndex > pagerAdapter.getCount()) {
			saveCurrentIndex = 1;
		}
		if (0 == saveCurrentIndex) {
			saveCurrentIndex = 1;
		}
		currentIndex = saveCurrentIndex;
		
		viewPager.setCurrentItem(currentIndex, true);

		// Records an ad impression for the page now shown and syncs the dots before auto-play is
		// scheduled.
		notifyCurrentItemShown();
		updateIndicator();

		scheduleAutoPlay();

	}

	protected abstract void bindBanners(List<ExhibitionPosition> banners,String type);
	
	/**
	 * Inflates one page for list.get(selection) and appends it to itemViews; position is the pager
	 * slot it will occupy and is used only in the presenter key. An out-of-range selection, or an
	 * ad with no cached BannerAd or no native response, adds no page.
	 */
	private void addBannerItem(List<ExhibitionPosition> list,
	                           int selection, int position) {

		if (list  == null || list.size() < 1 || list.size() <= selection) {
			NeoStoreLog.debugWithTag(logTag,"addExtraImageForCycle,bannerBeans.size()<1,no need to cycle");
			return;
		}

		View itemview = LayoutInflater.from(context).inflate(
				R.layout.item_banner_carousel, null, false);

		final ImageView imageView = (ImageView) itemview
				.findViewById(R.id.iv_banner_carousel);
		TextView tv_tag = (TextView) itemview.findViewById(R.id.tv_banner_ad);
		final ExhibitionPosition bean = list.get(selection);
		RelativeLayout mLayout_bg = (RelativeLayout) itemview.findViewById(R.id.game_bg);
		Object posContent = bean.getContent();
		String imageUrl = null;
		mLayout_bg.setVisibility(View.GONE); //隐藏游戏专区背景
		boolean isFill;
		int displayMode;
		// 广告的情况
		if (bean.getPositionKind() == ExhibitionPositionType.ADPOSITION) {
			// 此处应该判断是图文广告还是互动banner广告
			final AdPosition adPosition = (AdPosition) posContent;
			int adId = adPosition.getAdId();
			
			// With status 2 the page hosts the cached SDK banner view, which fills the frame with
			// its close button hidden; any other status goes through the native-ad image binding
			// below.
			if (adPosition.getStatus() == 2) {
				
				BannerAd ad = BannerAdCache.INSTANCE.getBannerAd(getActivity(), String.valueOf(adId));
				
				if (ad == null) {
					return;
				}
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				BannerAd.BannerAdView view =  (BannerAd.BannerAdView) ad.getAdView();
				view.setCloseBtnVisible(false);//do not show close button
				((FrameLayout) itemview).addView(view, params);
				// notifyCurrentItemShown looks for this AdPosition tag to record impressions.
				itemview.setTag(adPosition);
				
			} else {
				if (adPosition.getNativeResponse() == null) {
					return;
				}
				tv_tag.setVisibility(View.VISIBLE);
				// The SDK supplies the image URLs; only the first is loaded into this page's image
				// view, and that view is returned as the bound view.
				adPosition.setBindDataProxy(new NativeAd.BindDataProxy<View[],String[]>(){
					@Override
					public View[] BindData(String[] proxyParams) {
						return bindImages(proxyParams);
					}

					public View[] bindImages(String[] imgUrls) {
						if (imgUrls != null && imgUrls.length > 0) {
							NeoStoreLog.debugWithTag(logTag,"BindData: "+imgUrls[0]+" "+imageView.getId());
							ImageLoaderManager.getInstance().displayImage(imgUrls[0], imageView, CommonUtils.createRoundedImageOptions(R.drawable.ns_default_img));
						}
						return new View[] { imageView };
					}
				});
				itemview.setTag(adPosition);
				// Clicks on native-ad pages go to the ad itself, not to the banner presenter.
				itemview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adPosition.handleClick(itemview);
					}
				});
			}
		} else {
			boolean isInstallType  = false;
			if (bean.getPositionKind() == ExhibitionPositionType.BANNER) {
				
				Banner banner = (Banner) posContent;
				imageUrl = banner.getIcon();
				displayMode = banner.getDisplayMode();
				NeoStoreLog.debugFormat(logTag,displayMode);
				// Only Banner entries can carry the install overlay, and only when the subclass
				// accepts this fragment's type and the banner points at an app.
				isFill = isInstallableType(type) &&
						banner.getBannerType() == ResourceType.APP_INFO;
				isInstallType = isFill ;
			} else if (bean.getPositionKind() == ExhibitionPositionType.TOPIC) {// 专题
				TopicModel topic = (TopicModel) posContent;
				imageUrl = topic.getTopic().getImageUrl();
				// Topics and any other kind use display mode 1, so they never show the install
				// overlay; the other kind passes a null URL to the image loader.
				displayMode = 1;
			} else {
				displayMode = 1;
			}

			//显示图片
			ImageLoaderManager.getInstance().displayImage(imageUrl, imageView, CommonUtils.createRoundedImageOptions(R.drawable.ns_default_img));
			//可安装的应用且显示模式为2时显示应用信息和安装按钮
			if(isInstallType && displayMode == 2){
				mLayout_bg.setVisibility(View.VISIBLE);
				ImageBadger iconBadger = (ImageBadger) mLayout_bg.findViewById(R.id.image_badger);
				TextView tv = (TextView)mLayout_bg.findViewById(R.id.tv_app_name) ;
				HorizontalProgressInstallButton mInstallButton = (HorizontalProgressInstallButton) mLayout_bg.findViewById(R.id.btn_app_install);
				Hook hook = createHook(type);
				mInstallButton.setHook(hook);  //设置埋点到下载按钮上

				// Reached only when isInstallType holds, that is for a Banner of type APP_INFO,
				// whose product is cast to AppItem.
				final AppInfoBean appInfoBean = ((AppItem)(((Banner) posContent).getProduct())).getAppInfo();

				// Looks up the presenter for this app and slot, and creates and stores one on
				// first use.
				AppListView installPresenter =  bannerPresenters.get(buildPresenterKey(appInfoBean,position));
				if(installPresenter == null) {
					installPresenter = new InstallButtonPresenter(appInfoBean);
					bannerPresenters.put(buildPresenterKey(appInfoBean,position), installPresenter);
				}

				mInstallButton.setInstallPresenter(installPresenter);
				//游戏专区更换样式
				if (onlyShowSingleGame){
					mInstallButton.setRootBgResource(R.drawable.ns_button_install_main_bg_gp_selector);
					mInstallButton.setRootDownloadingBgResource(R.drawable.red_process);
					mInstallButton.setButtonDownloadingBgResource(R.drawable.ns_button_install_main_progress_downloading_gp);
					mInstallButton.setIsGamePlace(true);
				}

				tv.setText(appInfoBean.getAppName());
                tv.setTextColor(context.getResources().getColor(R.color.color_white_100));
				ImageLoaderManager.getInstance().displayImage(appInfoBean.getIconUrl(), iconBadger.getAppIcon(), CommonUtils.getDefaultImageOptions(context));
			}

			// Non-ad pages send clicks to the click presenter together with this fragment's type.
			itemview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NeoStoreLog.debugWithTag(logTag,"bannerClick");
					presenter.onBannerClick(context, bean, type);
				}
			});
		}

		itemViews.add(itemview);
	}
	
	
	protected abstract boolean isInstallableType(String type);
	
	/**
	 * Stores the requested visibility even when the view does not exist yet, so onActivityCreated
	 * can apply it later; the change itself is posted to the view's queue and not applied at once.
	 */
	private void showFragment(final boolean isShow) {
		this.isShow = isShow;
		final View view = getView();
		if (view == null) {
			NeoStoreLog.debugWithTag(logTag,"showFragment():view is null;mIsShow is "+this.isShow);
			return;
		}
		NeoStoreLog.debugWithTag(logTag,"showFragment():mIsShow is " + this.isShow);
		view.post(isShow?new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		}:new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Must run after initViews: showBanners needs viewPager and both lists, and with null data it
	 * starts the fragment hidden with an empty pager.
	 */
	private void initLists() {
		radioButtons = new ArrayList<RadioButton>();
		itemViews = new ArrayList<View>();
		showBanners(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NeoStoreLog.debugWithTag(logTag,"onActivityCreated;mIsShow is "+isShow);
		// Reapplies the visibility chosen by showSubjects or showBanners before the view existed.
		showFragment(isShow);
	}

	@Override
	public void onAttach(Activity activity) {
		// Keeps the activity as context; createRootView later sets it again from getActivity().
		this.context = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Runs on the handler's thread once the auto-play delay expires, and turns into message 1
	 * instead of scrolling directly.
	 */
	private class AutoPlayRunnable implements Runnable {
		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	private void notifyCurrentItemShown() {
		int count = itemViews.size();
		//防止越界
		int index = (count == 1) ? 0 : currentIndex;
		if (index < count) {
			View view = itemViews.get(index);
			Object tag = view.getTag();
			if(tag != null && tag instanceof AdPosition){
				((AdPosition)tag).recordImpression(view);
			}
		}
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (itemViews != null) {
				return itemViews.size();
			}

			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page,
			// which showBanners relies on after it replaces itemViews.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The list may have been rebuilt, so the page's own object is removed.
			if (null != object){
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (itemViews == null)
				return null;

			View view = itemViews.get(position % itemViews.size());
			// At position 0, and at a position equal to the size (which the modulo maps back to
			// 0), the view is first removed from the pager so it is not added while it is still a
			// child.
			if((itemViews.size() == position)||(position == 0)) {
				((ViewPager) container).removeView(view);
			}
			((ViewPager) container).addView(view);
			return view;
		}

	}

	/**
	 * Removes any queued message 1 and pending AutoPlayRunnable; the data-failure message 3 is
	 * left alone.
	 */
	public void cancelAutoPlay() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeCallbacks(autoPlayRunnable);
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentIndex = 0;
		cancelAutoPlay();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops every pending message and runnable, message 3 included, once the fragment leaves
		// its activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When the pager settles, a pending wrap jumps from a copy to its real page without
		// animation, and then the 4.5 second timer starts over; while the user drags or the pager
		// settles, auto-play is stopped.
		if (ViewPager.SCROLL_STATE_IDLE == state) {

			if (pendingWrap) {
				pendingWrap = false;
				viewPager.setCurrentItem(currentIndex, false);
			}
			/** 重新开始计时 */
			scheduleAutoPlay();

		} else if ((ViewPager.SCROLL_STATE_DRAGGING == state)
				|| (ViewPager.SCROLL_STATE_SETTLING == state)) {
			cancelAutoPlay();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (itemViews == null) {
			return;
		}
		int size = itemViews.size();

		// With pages [C, A, B, C, A] (size 5), selecting 4 sets currentIndex to 1 and selecting 0
		// sets it to 3; both mark pendingWrap so the jump happens only when scrolling ends.
		if (size - 1 == position) {
			currentIndex = 1;
			pendingWrap = true;
		} else if (0 == position) {
			currentIndex = size - 2;
			pendingWrap = true;
		} else {
			currentIndex = position;
			
			// showBanners already schedules auto-play, so the first real selection does not
			// schedule it again.
			if (skipFirstPlay) {
				skipFirstPlay = false;
			} else {
				scheduleAutoPlay();
			}
		}

		NeoStoreLog.debugWithTag(logTag,"onPageSelected: mCurrentImgIndex %d", currentIndex);
		
		notifyCurrentItemShown();
		updateIndicator();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelAutoPlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		scheduleAutoPlay();
	}

	private void scrollToNext() {
		if (pagerAdapter == null) {
			return;
		}
		int count = pagerAdapter.getCount();
		// A page count of 2 or less never auto-scrolls; a single banner has a count of 1.
		if (count <= 2) {
			return;
		}
		if (viewPager == null) {
			return;
		}
		// With 5 pages, current position 3 gives next 4, the copy of the first banner, which
		// onPageSelected then wraps; if the pager still sits on 4, next is 5, equal to the count,
		// so it scrolls to 1 and marks a wrap.
		int next = viewPager.getCurrentItem() % count + 1;
		if (count != next) {
			currentIndex = next;
		} else {
			currentIndex = 1;
			pendingWrap = true;
		}

		viewPager.setCurrentItem(currentIndex, true);
	}

	/**
	 * Posts AutoPlayRunnable 4500 ms later; each expiry scrolls one page, and
	 * onPageScrollStateChanged schedules the next one when the pager goes idle.
	 */
	public void scheduleAutoPlay() {
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(null);
		handler.postDelayed(autoPlayRunnable, 4500);
	}

	private void updateIndicator() {
		if (radioButtons.size() < 1) {
			return;
		}

		// Real pages 1..n map to dots 0..n-1; an index past the last dot falls back to dot 0.
		int selection = (currentIndex - 1 < radioButtons.size()) ? (currentIndex - 1)
				: 0;
		radioButtons.get(selection).setChecked(true);
	}


	@Override
	public void showSubjects(boolean success,List<ExhibitionPosition> banners) {
		NeoStoreLog.debugWithTag(logTag,"onDataLoadSuccess: "+success);
		showFragment(success);
		if (success) {
			// The game-zone mode keeps only app banners, and only when the subclass accepts the
			// type, so an unaccepted type gives an empty list and hides the carousel.
			if (onlyShowSingleGame){
				List<ExhibitionPosition>  appBanners = new ArrayList<>() ;
				for(int i=0;i<banners.size();i++){
					if(banners.get(i).getPositionType() == ExhibitionPositionType.BANNER
							&& isInstallableType(type) &&
							((Banner) banners.get(i).getContent()).getBannerType() ==
									ResourceType.APP_INFO){
						appBanners.add(banners.get(i)) ;
					}
				}
				showBanners(appBanners);
				bindBanners(appBanners,type);
			}else{
				showBanners(banners);
				bindBanners(banners,type);
			}
		}
	}
	
	@Override
	public View createRootView(LayoutInflater inflater, ViewGroup container,
	                           Bundle savedInstanceState) {
		// The arguments must hold "type"; the presenter starts loading before the pager exists,
		// and initViews must run before initLists, whose showBanners needs the pager.
		context=getActivity();
		final View view = inflater.inflate(R.layout.banner_auto_play_fragment,
				container, false);
		type = getArguments().getString("type");
		logTag = logTag +type ;
		NeoStoreLog.debugWithTag(logTag,"onCreateLayoutView: ");
		onlyShowSingleGame = this.getArguments().getBoolean("onlyShowSingleGame", false);
		presenter = new BannerClickPresenter(this,type,onlyShowSingleGame);
		presenter.onAttach();
		autoPlayRunnable = new AutoPlayRunnable();
		presenter.onLoginStart();
		initViews(view);
		initLists();
		return view;
	}

	/**
	 * Does nothing before createRootView has created the presenter.
	 */
	public void reload() {
		if (presenter != null) {
			presenter.refresh(null);
		}
	}

	protected abstract Hook createHook(String moudle);

	private void destroyPresenters(){
		for (AppListView p:bannerPresenters.values()){
			p.onDetach();
		}
	}
}
