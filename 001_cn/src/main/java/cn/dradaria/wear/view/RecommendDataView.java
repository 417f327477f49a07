/*
 * Shows a block of up to eight recommended apps for a given soft id in a grid. A caller starts it
 * with requestInstallAgainData or refreshInstallAgain. Each sets the title mode and asks
 * AppStoreModel's helper to load data, with this view as the ApiCallback. onSuccess turns the
 * returned page into AppItems, tags each with where, source id and parent type, hands them to the
 * adapter and reports an exposure. Tapping a cell opens that app's detail screen tagged with
 * whereTag. The root layout stays hidden until a non-empty result arrives.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewadapter.HorizontalAppAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendDataView extends LinearLayout implements AdapterView.OnItemClickListener, ApiCallback {
    private TextView secondTitle;
    private Context context;
    private TextView recommendTitle;
    /**
     * Apps from the latest response in the merge branch of onSuccess, filtered down to at most
     * four whose app ids are not already in lastAppList.
     */
    private List<AppItem> currentAppList;
    /**
     * Apps kept from the response before. onSuccess moves currentAppList here before taking in new
     * data, so the grid can show new and previous picks together.
     */
    private List<AppItem> lastAppList;
    /**
     * Combined list that onSuccess builds from currentAppList followed by lastAppList; it is
     * cleared and refilled on each response.
     */
    private List<AppItem> resultAppList;
    private HorizontalAppAdapter adapter;

    private View grayLine;
    private View bottomLine;
    private AlphaAnimation alphaAnimation;
    private LinearLayout rootLayout;
    /**
     * Id passed to the latest request. onSuccess stamps it on each shown item as source_soft_id
     * and puts it in the exposure report.
     */
    private int softId;
    /**
     * Stamped as where on items, on exposure reports and on the detail Hook.
     * requestInstallAgainData resets it to an empty string, and refreshInstallAgain then sets it
     * from RecommendTitles.
     */
    private String whereTag;

    public RecommendDataView(Context context) {
        super(context);
        initView(context);
    }

    public RecommendDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecommendDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public RecommendDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * View初始化。
     */
    private void initView(Context context) {
        // 初始化透明度渐变效果
        alphaAnimation = new AlphaAnimation(0f, 1f);
        // The fade goes from fully transparent to opaque in 500 ms; onSuccess plays it on the root
        // layout when the short list is shown.
        alphaAnimation.setDuration(500);

        currentAppList = new ArrayList<AppItem>();
        lastAppList = new ArrayList<AppItem>();
        resultAppList = new ArrayList<AppItem>();
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_app_install_again, this);

        recommendTitle = (TextView) view.findViewById(R.id.tv_relate_recommend);
        secondTitle = (TextView) view.findViewById(R.id.tv_relate_recommend_4);
        grayLine = view.findViewById(R.id.gray_line);
        bottomLine = view.findViewById(R.id.bottom_line);

        GridView appList = (MyGridView) view.findViewById(R.id.app_list);
        Hook where = new Hook(ExhibitionType.INSTALL_AGAIN.name());
        // The adapter starts with no list; setAdapterData fills it once a response arrives. The
        // Hook carries the INSTALL_AGAIN exhibition type name to the adapter.
        adapter = new HorizontalAppAdapter(context, null, where);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(this);

        rootLayout = (LinearLayout) view.findViewById(R.id.view_root);
        // Kept hidden until onSuccess has at least one app, so the block takes no space before
        // data arrives.
        rootLayout.setVisibility(View.GONE);
    }

    private void installApp(final Context context, AppInfoBean item) {
        Hook hook = new Hook(whereTag);
        ActivityAppDetailPresenter.startAppDetail(context, item, hook);
    }

    /**
     * true hides the gray line and main title and shows the bottom line and second title; false
     * does the reverse. Each call sets all four views, so the result does not depend on the
     * previous mode.
     */
    private void setRecommendTitle(boolean isSecondTitle) {
        if (isSecondTitle) {
            grayLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
            recommendTitle.setVisibility(GONE);
            secondTitle.setVisibility(VISIBLE);
        } else {
            grayLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
            secondTitle.setVisibility(GONE);
            recommendTitle.setVisibility(VISIBLE);
        }
    }

    /**
     * Picks the onSuccess branch. true shows at most four apps from the response alone; false
     * merges the new and previous responses into up to eight. requestInstallAgainData sets it to
     * true.
     */
    private boolean isRequestGuessLike = false;

    public void requestInstallAgainData(int softId) {
        NeoStoreLog.debugWithTag("RecommendDataView", "requestInstallAgainData()-softId:" + softId);
        this.softId = softId;
        whereTag = "";
        isRequestGuessLike = true;
        setRecommendTitle(true);
        // The result comes back through onSuccess or onError on this view.
        AppStoreModel.getInstance().getHelper().requestInstallAgain(softId, this);
    }

    public void refreshInstallAgain(int softId, boolean isStartAnim, String where) {
        // Passing null empties the grid first, so apps from the previous soft id do not stay on
        // screen.
        setAdapterData(null);
        requestInstallAgainData(softId);
        // requestInstallAgainData has just switched to the second-title layout. This hides the
        // bottom line unless the animation is wanted, and then the second title; onSuccess shows
        // the second title again once apps are shown.
        if (!isStartAnim) {
            bottomLine.setVisibility(View.GONE);
        }
        secondTitle.setVisibility(View.GONE);
        // Set after the request call, which cleared whereTag to an empty string; onSuccess uses
        // whatever whereTag holds when it runs.
        whereTag = RecommendTitles.getRecommendTitle(where);
    }

    @Override
    public void onError(AppException e, String tag) {
        // Failures are only logged; the root layout keeps its visibility and the grid keeps its
        // data.
        NeoStoreLog.debugWithTag("RecommendDataView", "onError()");
    }

    @Override
    public void onSuccess(Object data, String tag) {
        boolean hasData = true;
        // A null page and a page reporting noData() both count as no data.
        PagedModel pagedModel = (PagedModel) data;
        if (pagedModel == null || pagedModel.noData()) {
            hasData = false;
        }

        List<AppItem> list = null;

        NeoStoreLog.debugWithTag("RecommendDataView", "onSuccess()-hasData:" + hasData + " mAppInfoListL.size:" + lastAppList.size() + " mAppInfoListC.size:" + currentAppList.size());

        if (isRequestGuessLike) {
            if (hasData) {
                // Example: a selection of six items is cut to the first four below, while a
                // selection of two is shown as it is.
                list = CommonUtils.selectItems(pagedModel.getList(), 4);
                if (list.size() < 1) {
                    rootLayout.setVisibility(GONE);
                } else {
                    for (AppItem appItem : list) {
                        // Stamps each shown item with the same where and source id that go into
                        // the exposure report below.
                        appItem.appendProperty("where", whereTag);
                        appItem.appendProperty("source_soft_id", softId);
                        appItem.appendProperty("appParentType", "DownloadRecommend");

                        appItem.requestLayout();
                    }
                    if (list.size() > 3) {
                        setAdapterData(new DefaultAppListSource(list.subList(0, 4)));
                    } else {
                        setAdapterData(new DefaultAppListSource(list));
                    }

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("where", whereTag);
                    map.put("source_soft_id", softId);
                    BigDataReporter.reportPositionExposure(map);

                    // The fade-in, the second title and the block itself appear only when at least
                    // one app is shown.
                    rootLayout.startAnimation(alphaAnimation);
                    secondTitle.setVisibility(VISIBLE);
                    rootLayout.setVisibility(View.VISIBLE);
                }
            } else {
                rootLayout.setVisibility(GONE);
            }
        } else {
            // The previous response becomes lastAppList only if it held something; otherwise
            // lastAppList keeps the older list.
            if (!CommonUtils.isListEmpty(currentAppList)) {
                lastAppList.clear();
                lastAppList.addAll(currentAppList);
                currentAppList.clear();
            }

            list = null;
            if (hasData) {
                list = CommonUtils.selectItems(pagedModel.getList(), 8);

            }
            // When the new response is empty, currentAppList stays empty, so the result below
            // holds only the previous apps.
            if (!CommonUtils.isListEmpty(list)) {
                currentAppList.clear();
                currentAppList.addAll(list);
            }

            resultAppList.clear();

            int sizeC = currentAppList.size();

            NeoStoreLog.debugWithTag("RecommendDataView", "onSuccess()-mAppInfoListL.size():" + lastAppList.size());
            NeoStoreLog.debugWithTag("RecommendDataView", "onSuccess()-mAppInfoListC.size():" + sizeC);

            List<AppItem> templist = new ArrayList<AppItem>();

            AppItem ci = null;

            boolean hasOldOne = false;
            // Keeps, in order, apps whose app id is absent from lastAppList, and stops once four
            // are collected. Example: of six new apps where the second and fifth match old ids,
            // the first, third, fourth and sixth are kept.
            for (int i = 0; i < sizeC; i++) {

                hasOldOne = false;
                ci = currentAppList.get(i);

                for (AppItem li : lastAppList) {
                    if (li.getAppInfo().getAppId() == ci.getAppInfo().getAppId()) {
                        hasOldOne = true;
                        break;
                    }
                }

                if (!hasOldOne) {
                    templist.add(ci);
                    if (templist.size() > 3) {
                        break;
                    }
                }
            }

            currentAppList.clear();
            currentAppList.addAll(templist);

            // Takes four new plus four old when both lists hold at least four; otherwise
            // everything from both. Example: two new and ten old give twelve, which the adapter
            // step below cuts to the first eight.
            if (currentAppList.size() > 3 && lastAppList.size() > 3) {
                resultAppList.addAll(currentAppList.subList(0, 4));
                resultAppList.addAll(lastAppList.subList(0, 4));
            } else {
                resultAppList.addAll(currentAppList);
                resultAppList.addAll(lastAppList);
            }

            NeoStoreLog.debugWithTag("RecommendDataView", "onSuccess()-mAppInfoListR.size():" + resultAppList.size());

            if (resultAppList.size() < 1) {
                rootLayout.setVisibility(GONE);
            } else {

                for (AppItem appItem : resultAppList) {
                    appItem.appendProperty("where", whereTag);
                    appItem.appendProperty("source_soft_id", softId);
                    appItem.appendProperty("appParentType", "DownloadRecommend");

                    appItem.requestLayout();
                }

                rootLayout.setVisibility(View.VISIBLE);
                if (resultAppList.size() > 7) {
                    setAdapterData(new DefaultAppListSource(resultAppList.subList(0, 8)));
                } else {
                    setAdapterData(new DefaultAppListSource(resultAppList));
                }

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("where", whereTag);
                map.put("source_soft_id", softId);

                BigDataReporter.reportPositionExposure(map);
            }
        }

    }

    /**
     * 填充适配器，填充后刷新界面。
     */
    private void setAdapterData(DefaultAppListSource defaultAppListSource) {
        // notifyDataSetChanged makes the GridView redraw from the list just set.
        adapter.setAppList(defaultAppListSource);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects the adapter to return AppInfoBean items from getItemAtPosition. The
        // detail screen opens with a Hook built from the current whereTag.
        installApp(context, (AppInfoBean) parent.getItemAtPosition(position));
    }
}
