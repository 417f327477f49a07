/*
 * Shows ringtone search results in a RingAdapter and feeds it the play and download events for
 * those rows. Typed search results come in through appendResults and rank results through
 * showRankResults. Each path filters its input down to ResourceItem objects, tags them with
 * searchParams and hands the list to the adapter. A RingPresenter created in onCreate takes this
 * fragment as its callback view, so its play, download and local-resource events come back here
 * and update rows by resource number. getAdapter gives that presenter to the adapter's
 * CustomRingListener, so the adapter must be built after onCreate or the listener gets null.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.presenter.RingPresenter;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.ui.adapter.RingAdapter;
import cn.dradaria.thememanager.ui.viewinterface.ItemCallbackView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CustomRingListener;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ResourceItem search results. Through ItemCallbackView, it also receives download progress and
 * local-resource callbacks from the ring presenter.
 */
public class SearchRingResultFragment extends BaseSearchResultItemFragment<ResourceItem>
        implements ItemCallbackView<ResourceItem> {

    private RingAdapter adapter;
    private RingPresenter ringPresenter;

    /**
     * Writes the keyword, search source and search id under the same three keys the theme and
     * wallpaper fragments use. keyWordBean and its getResInfo() must be non-null, or a
     * NullPointerException is thrown here.
     */
    public static SearchRingResultFragment newInstance(KeyWordBean keyWordBean) {
        SearchRingResultFragment fragment = new SearchRingResultFragment();
        Bundle args = new Bundle();
        args.putString("keyWord", keyWordBean.getKeyWord());
        args.putString("search_src", keyWordBean.getResInfo().getSearchSrc());
        args.putInt("search_id", keyWordBean.getResInfo().getSearchId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the view routes the presenter's ItemCallbackView callbacks into this
        // fragment's methods.
        ringPresenter = new RingPresenter(getActivity(), this);
        ringPresenter.register();
    }

    @Override
    public void onDestroy() {
        if (ringPresenter != null) {
            // Pairs with register in onCreate. The model alone is released in onStop, so
            // registration outlives a stop.
            ringPresenter.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (ringPresenter != null) {
            ringPresenter.releaseModel();
        }
        super.onStop();
    }

    @Override
    protected ResourceType getSearchType() {
        return ResourceType.RINGTONE;
    }

    @Override
    protected GenericAdapter<ResourceItem> getAdapter() {
        // Built once and cached, so the listener holds whatever ringPresenter was at first call;
        // later calls return the same instance.
        if (adapter == null) {
            adapter = new RingAdapter(getActivity());
            adapter.setListener(new CustomRingListener(getActivity(), ringPresenter));
        }
        return adapter;
    }

    @Override
    public void showConfirmDownloadDialog(final ResourceItem ringtone) {
        // ringtone is final so the dialog's click listener can start the download for exactly that
        // item.
        DialogUtil.showMobileNetDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ringPresenter.startDownload(ringtone);
            }
        });
    }

    @Override
    public void updatePlayState(String resNo, int status) {
        // adapter is dereferenced without a check, so this and the other presenter callbacks need
        // getAdapter to have run first.
        adapter.loadImage(resNo, status);
    }

    @Override
    public void notifyStartDownload(String resNo, String name) {
        ThemeLog.debug("SearchRingResultFragment", "notifyStartDownload name: " + name
                + ", status: 1");
        // A new download is drawn as status 1 with progress 0.0, the same form
        // refreshDownloadStatus later receives.
        adapter.loadImage(resNo, 1, 0.0F);
    }

    @Override
    public void refreshDownloadStatus(String resNo, String name, int status, float progress) {
        ThemeLog.debug("SearchRingResultFragment", "refreshDownloadStatus name: " + name
                + ", status: " + status + ", progress: " + progress);
        // Status 0 adds a failure toast, but the adapter is still told, so the row is redrawn in
        // every case.
        if (status == 0) {
            ToastUtils.showToast(R.string.download_fail);
        }
        adapter.loadImage(resNo, status, progress);
    }

    public void onResultsLoaded(ArrayList<ResourceItem> data) {
    }

    @Override
    public void onPageEmpty(int pageNo) {

    }

    @Override
    public void onGetLocalRes(Object localRes) {
        ThemeLog.infoAlways("SearchRingResultFragment", "onGetLocalRes");
        // Only a LocalRingCollection is handled; any other object, or a null list inside it,
        // leaves the adapter untouched. Example: local rings with resNo "a" and "b" become the
        // list ["a", "b"] passed to loadImages.
        if (localRes instanceof LocalRingCollection) {
            LocalRingCollection localRingCollection = (LocalRingCollection) localRes;
            List<LocalRing> downloaded = localRingCollection.getDataCollection();
            if (downloaded != null) {
                ArrayList<String> downloadedKeys = new ArrayList<>();
                for (LocalRing localRing : downloaded) {
                    downloadedKeys.add(localRing.getResNo());
                }
                adapter.loadImages(downloadedKeys);
            }
        }
    }

    public void onLocalResDeleted(ArrayList<String> result) {
    }

    @Override
    protected void appendResults(List<TypedData> data) {
        // setItems receives null whenever data is null or empty.
        adapter.setItems(formatResultData(data));
    }

    @Override
    protected void showRankResults(List<Object> result) {
        // Search info is attached and the recommend-set exposure is reported before the items
        // reach the adapter.
        super.attachSearchInfo(result);
        BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetSearchMap(null,
                createRecommendSetInfo(ResourceType.RINGTONE), searchParams));
        adapter.setItems(formatRankData(result));
    }

    private ArrayList<ResourceItem> formatResultData(List<TypedData> result) {
        ThemeLog.info("SearchRingResultFragment", "formatResultData");
        // Returns null, not an empty list, for null or empty input. Entries not tagged RINGTONE or
        // not holding a ResourceItem are dropped, so the result can be empty even when the input is
        // not.
        if (result == null || result.isEmpty()) {
            return null;
        }
        ThemeLog.info("SearchRingResultFragment", "formatResultData1");
        ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
        for (TypedData typedData : result) {
            // Example: input of a RINGTONE entry holding a ResourceItem and a THEME entry holding
            // something else yields a one-item list.
            if (ResourceType.RINGTONE == typedData.getType() && typedData.getData() instanceof ResourceItem) {
                ResourceItem ringtone = (ResourceItem) typedData.getData();
                // The items are changed in place: each gets its res info initialised, its search
                // params set and resWhereBean attached before being added.
                ringtone.initResInfoBean();
                ringtone.getResInfoBean().setSearchInfoBean(searchParams);
                ringtone.setResWhereBean(resWhereBean);
                list.add(ringtone);
            }
        }
        ThemeLog.info("SearchRingResultFragment",
                "formatResultData: size = " + list.size());
        return list;
    }

    /**
     * Unlike formatResultData, this takes untyped objects, keeps any ResourceItem and does not set
     * resWhereBean; it also returns null for null or empty input.
     */
    private ArrayList<ResourceItem> formatRankData(List<Object> result) {
        ThemeLog.infoAlways("SearchRingResultFragment", "formatRankData");
        if (result != null) {
            ThemeLog.info("SearchRingResultFragment", "formatRankData: list.size = " + result.size());
        }
        if (result == null || result.isEmpty()) {
            return null;
        }
        ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
        for (Object object : result) {
            if (object instanceof ResourceItem) {
                ResourceItem ringtone = (ResourceItem) object;
                ringtone.initResInfoBean();
                ringtone.getResInfoBean().setSearchInfoBean(searchParams);
                list.add(ringtone);
            }
        }
        return list;
    }

}
