/*
 * Base for presenters that load recommendation lists, where type 1 and type 2 select between two
 * query and naming variants. Subclasses supply the loading steps; register subscribes to the event
 * bus and immediately calls loadData, so a subclass must be ready to load by then. The class
 * lazily builds and caches the recommendation set description and the query, remembers which
 * resource id is in use from "queryUsingResource" events, and reports query errors to the view.
 * unregister detaches from the bus, cancels requests keyed by toString and unregisters the content
 * observer.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.viewinterface.LifecycleView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class HotRecommendationPresenter implements  Presenter {

    // Refreshes the presenter on content changes without keeping it alive
    private static class ResourceObserver extends ContentObserver {

        public ResourceObserver(Handler handler, HotRecommendationPresenter presenter) {
            super(handler);
            observedPresenter = new WeakReference<HotRecommendationPresenter>(presenter);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Does nothing once the presenter has been garbage collected.
            if (observedPresenter != null && observedPresenter.get() != null) {
                observedPresenter.get().refresh();
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true lets changes this observer itself triggers also reach onChange.
            return true;
        }

        private WeakReference<HotRecommendationPresenter> observedPresenter;
    }
    
    protected Context context;
    protected LifecycleView view;
    protected int type;
    protected ResourceObserver observer;
    protected List<Integer> resIds;

    public HotRecommendationPresenter(Context context, LifecycleView view, int type) {
        super();
        this.context = context;
        this.view = view;
        this.type = type;
        // The handler is bound to the main looper, so onChange, and therefore refresh, runs on the
        // main thread.
        this.observer = new ResourceObserver(new Handler(Looper.getMainLooper()), this);
        this.resIds = new ArrayList<Integer>();
    }
    
    private ResSetInfoBean buildResSet(ThemeDataTypes.ResourceType resType) {
        ResSetInfoBean resSetInfoBean = new ResSetInfoBean();
        // The set id is fixed at 1 and the category at "recommend"; only the type and the name
        // vary.
        resSetInfoBean.setResSetId(1);
        resSetInfoBean.setResSetType(resType.getType());
        resSetInfoBean.setResSetCategory("recommend");
        resSetInfoBean.setResSetName(resSetName(resType));
        return resSetInfoBean;
    }

    /**
     * Picks a set name from the resource type and this presenter's type; any other combination,
     * such as a font with type 3, returns null.
     */
    private String resSetName(ResourceType resType) {
        if (resType == ResourceType.THEME) {
            if (type == 1) {
                return "主题同设计师推荐";
            } else if (type == 2) {
                return "主题相关推荐";
            }
        } else if (resType == ResourceType.FONT) {
            if (type == 1) {
                return "字体同设计师推荐";
            } else if (type == 2) {
                return "字体相关推荐";
            }
        }
        return null;
    }
    
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        loadData();
    }

    private void unregisterObserver() {
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private ResWhereBean buildQuery() {
        ResWhereBean where = new ResWhereBean();
        // Other type values leave the where clause unset; position always starts at 0.
        if (type == 1) {
            where.setResWhere("41");
        } else if (type == 2) { 
            where.setResWhere("42");
        }
        where.setPosition(0);
        return where;
    }

    public ResSetInfoBean getResSet(ResourceType resType) {
        // Built on the first call only: later calls return the same bean even if they pass a
        // different resType.
        if (resSetCache == null) {
            resSetCache = buildResSet(resType);
        }
        return resSetCache;
    }

    public abstract void loadTypeOne(int resId);
    public abstract void loadTypeTwo(int resId);
    protected abstract void loadData();
    public abstract void refresh();
    public abstract void loadMore();

    /**
     * Dispatches to the subclass loader for this presenter's type; other type values load nothing.
     */
    public void loadByType(int resId) {
        if (type == 1) {
            loadTypeOne(resId);
        } else if (type == 2) {
            loadTypeTwo(resId);
        }
    }
    
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(this.toString());
        unregisterObserver();
    }

    @Subscriber(tag = "queryRecommendationList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryRecommendationListError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onQueryRecommendationListError errorCode: " + errorCode);
        view.showLoadError();
    }
    
    public boolean containsResId(int resId) {
        // False for a null or empty list; otherwise resId is boxed to Integer and matched by
        // value.
        return resIds != null && !resIds.isEmpty() && resIds.contains(resId);
    }
    
    public ResWhereBean getQuery() {
        // Built once, like the resource set, and reused for every later call.
        if (queryCache == null) {
            queryCache = buildQuery();
        }
        return queryCache;
    }
    
    @Subscriber(tag = "queryUsingResource", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetUsingResId(Integer resId) {
        ThemeLog.debug(TAG, "onGetUsingResId resId = " + resId);
        // Negative ids are ignored, leaving the last known id and the view untouched.
        if (resId < 0) {
            return;
        }
        usingResId = resId;
        view.onUsingResourceChanged();
    }
    
    public boolean isUsingResId(int resId) {
        // usingResId starts at 0, so resId 0 matches until the first accepted event sets it.
        return resId == usingResId;
    }
    
    protected static final String TAG = "HotRecommendationPresenter";
    private ResSetInfoBean resSetCache = null;
    private ResWhereBean queryCache = null;
    private int usingResId;
}
