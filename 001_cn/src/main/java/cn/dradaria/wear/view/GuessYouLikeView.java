/*
 * Shows a recommendation panel of apps four at a time, filled from paged recommendation results
 * that arrive over EventBus. Construction inflates the layout, registers this view with the
 * default EventBus and requests page 1. getGuessYouLikeData shows or hides the panel, shows the
 * first four items while pageNo is 1, and appends every non-empty page to mList. Each tap on the
 * change label calls changeGuessList, which moves mPageIndex through mList in blocks of four and
 * wraps to the start when no items remain. It asks for the next page once four or fewer items are
 * left after the shown block, and tapping an app opens its detail screen.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewadapter.HorizontalAppAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class GuessYouLikeView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mRootLayout;
    /**
     * Last page number requested. It starts at 1 and only grows in changeGuessList, and
     * getGuessYouLikeData compares it with 1 to decide whether a response replaces or extends the
     * list.
     */
    private int pageNo = 1;
    /**
     * Zero-based index of the block of four items of mList that is currently shown.
     */
    private int mPageIndex;
    private Context mContext;
    private HorizontalAppAdapter mAdapter;
    private TextView mTvMoreRelate;
    /**
     * All items received so far, page after page; null until the first non-empty response.
     */
    private ArrayList<AppItem> mList;
    private List<AppItem> mBackup;
    private List<AppItem> mShownList;

    public GuessYouLikeView(Context context) {
        super(context);
        initView(context);
    }

    public GuessYouLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuessYouLikeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Passes the same tag that getGuessYouLikeData subscribes to, so that method is the one this
     * request's result is matched to.
     */
    private void requestRecommend(int pageNo) {
        AppStoreModel.getInstance().requestRecommendUserApps(pageNo, 13,
                "request_recommend_guess_like", null);
    }

    /**
     * init view
     */
    private void initView(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_app_detail_recommend, this);
        mRootLayout = view.findViewById(R.id.root_linear);
        // Hidden until a non-empty result arrives in getGuessYouLikeData.
        mRootLayout.setVisibility(View.GONE);
        view.findViewById(R.id.gray_line).setVisibility(View.VISIBLE);
        TextView tvRelateTab = (TextView) view
                .findViewById(R.id.tv_relate_recommend);
        tvRelateTab.setText(R.string.str_recommend);
        mTvMoreRelate = (TextView) view.findViewById(R.id.tv_more_relate);
        mTvMoreRelate.setText(R.string.change_once);
        mTvMoreRelate.setOnClickListener(this);

        MyGridView mGridView = (MyGridView) view.findViewById(R.id.app_list);
        // Starts with no app list, which setAdapterData supplies later. The hook carries the
        // GUESS_YOU_LIKE exhibition name, the same one openApp passes on.
        mAdapter = new HorizontalAppAdapter(mContext, null, new Hook(
                ExhibitionType.GUESS_YOU_LIKE.name()));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // Registers for events and requests page 1, so every constructor starts loading at once.
        init();
    }

    private void openApp(Context context, AppInfoBean appInfo) {
        ActivityAppDetailPresenter.startAppDetail(context, appInfo, new Hook(
                ExhibitionType.GUESS_YOU_LIKE.name()));
    }

    private void setMoreVisible(boolean visible) {
        mTvMoreRelate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the adapter's list and redraws the grid; used both for the first page and for each
     * change.
     */
    private void setAdapterData(DefaultAppListSource dataSource) {
        mAdapter.setAppList(dataSource);
        mAdapter.notifyDataSetChanged();
    }

    public void init() {
        NeoStoreLog.infoWithTag("GuessYouLikeView", "init()");
        // Registered before the request goes out, so a response posted at any later time finds
        // this subscriber.
        EventBus.getDefault().register(this);
        requestRecommend(pageNo);
    }

    /**
     * 一次更换四个
     */
    public void changeGuessList() {
        NeoStoreLog.debugWithTag("GuessYouLikeView", "change");
        // Four or fewer items fit in one block, so there is nothing to change to.
        if (mList == null || mList.size() <= 4) {
            return;
        }
        NeoStoreLog.debugWithTag("GuessYouLikeView", "change  enter");
        int total = mList.size();
        // Counts the items after the block now shown. With 10 items and mPageIndex 0, left is 6
        // and the next block is items 4 to 7. With mPageIndex 1, left is 2 and the block is items
        // 8 and 9. With mPageIndex 2, left is -2 and the view wraps to items 0 to 3.
        int left = total - 4 * (mPageIndex + 1);
        NeoStoreLog.debugWithTag("GuessYouLikeView", "total:" + total
                + "-----left:" + left);
        // mShownList is a subList view over this copy, not over mList. Later appends to mList
        // therefore leave the displayed view valid.
        mBackup = new ArrayList<AppItem>();
        mBackup.addAll(mList);
        if (left > 0) {
            mPageIndex++;
            int start = 4 * mPageIndex;
            // A last block may hold fewer than four items.
            int leftNum = left > 4 ? 4 : left;
            int end = start + leftNum;
            mShownList = mBackup.subList(start, end);
        } else {
            // Nothing lies past the current block, so the first block is shown again.
            mPageIndex = 0;
            mShownList = mBackup.subList(0, 4);
        }
        setAdapterData(new DefaultAppListSource(mShownList));
        // 剩余数据不足一屏时请求下一页
        left = total - 4 * (mPageIndex + 1);
        NeoStoreLog.debugWithTag("GuessYouLikeView", "left:" + left);
        if (left <= 4) {
            pageNo++;
            requestRecommend(pageNo);
            NeoStoreLog.debugWithTag("GuessYouLikeView", "change:" + pageNo);
        }

    }

    /**
     * Receives results posted with the request tag. Before use, the list goes through the helper's
     * downloadManagerList and through selectItems with no size cap.
     */
    @Subscriber(tag = "request_recommend_guess_like")
    public void getGuessYouLikeData(PagedModel<AppItem> info) {
        NeoStoreLog.debugWithTag("GuessYouLikeView", "getGuessYouLikeData");
        if (info == null) {
            NeoStoreLog.debugWithTag("GuessYouLikeView", "info is null");
            return;
        }
        List<AppItem> data = CommonUtils.selectItems(AppStoreModel.getInstance().getHelper()
                .downloadManagerList(info).getList(), Integer.MAX_VALUE);
        if (!CommonUtils.isListEmpty(data)) {
            mRootLayout.setVisibility(View.VISIBLE);
            // While pageNo is 1, a response replaces everything: the first four items are shown,
            // the index resets, an exposure is reported, and earlier items are cleared before this
            // page is added.
            if (pageNo == 1) {
                NeoStoreLog.debugWithTag("GuessYouLikeView", "mPageNo == 1");
                // The change label appears only when there is a second block to show.
                if (data.size() > 4) {
                    mShownList = data.subList(0, 4);
                    setMoreVisible(true);
                } else {
                    setMoreVisible(false);
                    mShownList = data;
                }
                mPageIndex = 0;
                setAdapterData(new DefaultAppListSource(mShownList));
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("where", "下载管理_猜你喜欢");
                BigDataReporter.reportPositionExposure(params);
                if (mList != null) {
                    mList.clear();
                    NeoStoreLog.debugWithTag("GuessYouLikeView", "clear");
                }
            }
            if (mList == null) {
                mList = new ArrayList<AppItem>();
            }
            NeoStoreLog.debugWithTag("GuessYouLikeView", "addAll---page:"
                    + pageNo);
            mList.addAll(data);

        } else {
            // An empty first page hides the panel. An empty later page keeps it visible with the
            // items already shown.
            if (pageNo == 1) {
                mRootLayout.setVisibility(View.GONE);
            } else {
                mRootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_more_relate:
            changeGuessList();
            break;

        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Items in the grid are cast to AppInfoBean, and openApp passes the item on with the
        // GUESS_YOU_LIKE hook.
        AppInfoBean appInfo = (AppInfoBean) parent
                .getItemAtPosition(position);
        openApp(mContext, appInfo);

    }
}
