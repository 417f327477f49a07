/*
 * Loads topic lists for a paged view and pushes them to it whenever an observed model changes.
 * When getTopicType() is 133 it requests two topics from AppStoreModel and stores the event-bus
 * answers as recommendTopic and secondRecommendTopic; for any other type it builds one category
 * topic itself. Each model is registered with this presenter as its observer, so its changes
 * arrive in update(). That method posts the topics, reports exposures through the abstract report
 * methods, or asks the view to refresh when the topics are empty. Failed requests set
 * hasPendingLoad, which makes the next refresh(tag) call load() again.
 */
package cn.dradaria.wear.ui.main.topic;

import android.content.Context;

import cn.dradaria.wear.adapter.AppListHolder;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.ui.main.AppManagerPresenter;
import cn.dradaria.wear.ui.main.PagedDataView;
import cn.dradaria.wear.ui.main.adapter.TopicItemList;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Topic列表Presenter
 */
public abstract class TopicListPresenter<T extends PagedDataView<AppListHolder>> extends
			  BasePresenter implements AppManagerPresenter {

	protected T view;
	private Vector<Object> tagQueue = new Vector<>();
	/**
	 * Keyed by each model's getBaseList() value; a model with an equal key replaces the earlier
	 * entry.
	 */
	protected HashMap<Object, ListDataSource> baseListMap = new HashMap<>();
	protected TopicModel recommendTopic, secondRecommendTopic;
	protected TopicModel typeTopic;
	protected String pageSource;
	protected boolean needsRefresh;

	public TopicListPresenter(T view,
			String pageSource) {
		this.view = view;
		this.pageSource = pageSource;
	}

	/**
	 * Set by either error handler and cleared when a topic arrives.
	 */
	private boolean hasPendingLoad;

	protected abstract TopicType getRecommendSource();

	protected abstract TopicType getSecondTopicSource();

	private void loadTopicList(TopicType appType, String tag) {
		AppStoreModel.getInstance()
					 .requestTopicByType(appType, tag);
	}

	protected abstract int getTopicType();

	private boolean isRecommendTopic(TopicModel topicModel) {
		return topicModel.equals(recommendTopic);
	}

	public void load() {
		// 133: recommend page with two topic lists
		if (getTopicType() == 133) {
			// A topic already received only reloads its programs; a missing one is requested again
			// with a tag that appends this presenter's toString() to the request name.
			if (recommendTopic != null) {
				recommendTopic.loadPrograms(ModelDelegate.getInstance()
														 .getFixTopicSoftFetch());

			} else {
				loadTopicList(getRecommendSource(),
						"request_get_topic_by_type_app_hot_recommend" + toString());
			}
			if (secondRecommendTopic != null) {
				secondRecommendTopic.loadPrograms(ModelDelegate.getInstance()
															   .getFixTopicSoftFetch());
			} else {
				loadTopicList(getSecondTopicSource(),
						"request_get_topic_by_type_app_hot_recommend2" + toString());
			}
		} else {
			// Created once with theme id 0, this presenter's topic type and the wear-category
			// source, then registered; later loads reuse it.
			if (typeTopic == null) {
				TopicBean bean = new TopicBean();
				bean.setThemeId(0);
				bean.setTopicType(getTopicType());
				bean.setSourceType(TopicType.WEAR_CATEGORY_TOPIC.getType());

				typeTopic = new TopicModel(bean);
				registerTopic(typeTopic);
			}
			typeTopic.loadAlternatePrograms(ModelDelegate.getInstance()
														.getFixTopicSoftFetch());
		}
	}

	/**
	 * Each registered model holds this presenter as observer until unregisterTopic removes it,
	 * which onDetach does for all three topic fields.
	 */
	protected void registerTopic(BaseListModel baseListModel) {
		baseListMap.put(baseListModel.getBaseList(), baseListModel);
		baseListModel.addObserver(this);
	}

	protected void unregisterTopic(BaseListModel baseListModel) {
		baseListMap.remove(baseListModel.getBaseList());
		baseListModel.deleteObserver(this);
	}


	@Override
	public void showLoading() {
		// Only the first recommended topic is refreshed here.
		if (recommendTopic != null) {
			recommendTopic.refreshPrograms(ModelDelegate.getInstance()
														.getFixTopicSoftFetch());
		}
	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void installApp(Context context, AppInfoBean appItemInfo) {
		ActivityAppDetailPresenter.startAppDetail(context, appItemInfo, new Hook(ExhibitionType.RECOMMEND.name()));
	}

	@Override
	public void startDownload(Context context, Banner banner) {
		CommonRouteActivityUtils.openBanner(context, banner,
				ExhibitionType.BANNER_COMMON.name());
	}

	protected void postTopics(TopicModel firstTopic, TopicModel secondTopic) {
		view.showData(new TopicItemList(firstTopic, secondTopic));
	}

	@Override
	public void onRefresh() {
		NeoStoreLog.debugWithTag("MainPresenter", "forceRefresh");
		needsRefresh = true;
		load();
	}

	protected void dispatchTopic(TopicModel model) {
		reportHotTopic(model, pageSource);
	}

	protected void limitAndReport(TopicModel model) {
		try {
			// Topics under a Banner parent, and null or empty lists, are neither trimmed nor
			// reported. Other topics are cut to getItemLimit and then reported; for example, a
			// uiType 1 topic with 20 items keeps its first 12. Any exception is printed and
			// swallowed.
			boolean isBannerParent = model.getParent() != null && model.getParent() instanceof Banner;
			List items = model.getList();
			if (items == null) {
				return;
			}

			if (items.size() == 0) {
				return;
			}

			int listSize = items.size();

			if (!isBannerParent && listSize > 0) {
				int limit = getItemLimit(model);
				if (listSize > limit) {
					model.setList(items.subList(0, limit));
				}
				reportNormalTopic(model, pageSource);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void reportHotTopic(TopicModel model, String pageSource);

	protected abstract void reportNormalTopic(TopicModel model, String pageSource);

	/**
	 * uiType 1 allows 12 items and uiType 3 allows 6, except that recommendTopic, like every other
	 * type, uses ModelDelegate's fixed soft size.
	 */
	protected int getItemLimit(TopicModel model) {
		int type = model.getTopic().getUiType();
		switch (type) {
			case 1:
				return 12;
			case 3:
				if (isRecommendTopic(model)) {
					return ModelDelegate.getInstance().getFixTopicSoftSize();
				} else {
					return 6;
				}
			default:
				return ModelDelegate.getInstance().getFixTopicSoftSize();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (recommendTopic != null) {
			unregisterTopic(recommendTopic);
		}
		if (secondRecommendTopic != null) {
			unregisterTopic(secondRecommendTopic);
		}
		if (typeTopic != null) {
			unregisterTopic(typeTopic);
		}
	}

	@Subscriber(tag = "request_get_topic_by_type_app_hot_recommend", mode = ThreadMode.MAIN, singlePost = true)
	public void getAppHotRecommandTopicByException(AppException exception) {
		// Shows a message only when neither recommended topic has items, so a failure while data
		// is already displayed stays silent.
		hasPendingLoad = true;
		boolean noData = true;
		if (recommendTopic != null && recommendTopic.getList() != null && !recommendTopic.getList()
																						 .isEmpty()) {
			noData = false;
		} else if (secondRecommendTopic != null && secondRecommendTopic.getList() != null
				&& !secondRecommendTopic.getList()
										.isEmpty()) {
			noData = false;
		}
		if (noData) {
			// A type-1 exception caused by a no-connection error becomes a warning; any other
			// failure becomes an error.
			if (exception.getType() == 1 && exception.getCause() instanceof com.android.volley.NoConnectionError) {
				view.showWarning(exception.getMessage());
			} else {
				view.showError(exception.getMessage());
			}
		}
	}

	@Subscriber(tag = "request_get_topic_by_type_app_hot_recommend2", mode = ThreadMode.MAIN, singlePost = true)
	public void getAppHotRecommandTopicByException2(AppException exception) {
		// Same handling as the first error handler, for the second request's tag.
		hasPendingLoad = true;
		boolean noData = true;
		if (recommendTopic != null && recommendTopic.getList() != null && !recommendTopic.getList()
																						 .isEmpty()) {
			noData = false;
		} else if (secondRecommendTopic != null && secondRecommendTopic.getList() != null
				&& !secondRecommendTopic.getList()
										.isEmpty()) {
			noData = false;
		}
		if (noData) {
			if (exception.getType() == 1 && exception.getCause() instanceof com.android.volley.NoConnectionError) {
				view.showWarning(exception.getMessage());
			} else {
				view.showError(exception.getMessage());
			}
		}
	}

	@Subscriber(tag = "request_get_topic_by_type_app_hot_recommend",
			mode = ThreadMode.MAIN,
			singlePost = true)
	public void getRecommandTopic(TopicModel baseList) {
		// The old model is unregistered before being replaced, so the presenter never observes two
		// first topics; a null result asks the view to refresh.
		hasPendingLoad = false;
		if (this.recommendTopic != null) {
			unregisterTopic(this.recommendTopic);
		}
		this.recommendTopic = baseList;
		if (this.recommendTopic == null) {
			view.onRefresh();
			return;
		}

		registerTopic(this.recommendTopic);

		// Registration precedes loadNextPage so a notification from it already finds this
		// presenter observing.
		this.recommendTopic.loadNextPage(ModelDelegate.getInstance()
													  .getFixTopicSoftFetch());
	}

	@Subscriber(tag = "request_get_topic_by_type_app_hot_recommend2",
			mode = ThreadMode.MAIN,
			singlePost = true)
	public void getRecommandTopic2(TopicModel baseList) {
		// Mirrors getRecommandTopic for the second topic.
		hasPendingLoad = false;
		if (secondRecommendTopic != null) {
			unregisterTopic(secondRecommendTopic);
		}
		this.secondRecommendTopic = baseList;
		if (this.secondRecommendTopic == null) {
			view.onRefresh();
			return;
		}

		registerTopic(secondRecommendTopic);
		secondRecommendTopic.loadNextPage(ModelDelegate.getInstance()
													   .getFixTopicSoftFetch());
	}

	@Override
	public void refresh(String tag) {
		super.refresh(tag);

		// load() is repeated only after a failed request left hasPendingLoad set.
		if (hasPendingLoad) {
			load();
		}
	}

	@Override
	public void update(Observable observable, Object o) {
		super.update(observable, o);
		NeoStoreLog.verboseWithTag("MainPresenter", "update()" + observable + " data " + o);

		// Load-more is completed on every update, before any early return.
		view.loadMoreComplete();
		if (getTopicType() == 133) {
			// The view refreshes only when both topics exist and are empty; if one is still null,
			// postTopics receives that null.
			if (recommendTopic != null && recommendTopic.noData() && secondRecommendTopic != null
					&& secondRecommendTopic.noData()) {
				view.onRefresh();
				return;
			}
			postTopics(recommendTopic, secondRecommendTopic);

			// Exposure goes out only for topics that have data.
			if (recommendTopic != null && !recommendTopic.noData()) {
				dispatchTopic(recommendTopic);
			}
			if (secondRecommendTopic != null && !secondRecommendTopic.noData()) {
				dispatchTopic(secondRecommendTopic);
			}

		} else {
			// The category topic is posted first, then, if it has data, trimmed and reported by
			// limitAndReport.
			if (typeTopic != null && typeTopic.noData()) {
				view.onRefresh();
				return;
			}
			postTopics(typeTopic, null);
			if (typeTopic != null && !typeTopic.noData()) {
				limitAndReport(typeTopic);
			}
		}
		// Not reached on the early returns that ask the view to refresh.
		view.hideLoading();
	}
}
