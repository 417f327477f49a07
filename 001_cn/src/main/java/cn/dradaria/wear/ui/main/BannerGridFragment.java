/*
 * Shows banners in a grid that stays hidden until the presenter tells it to show them. onCreate
 * reads the "type" argument and starts a BannerClickPresenter. showSubjects then fills or hides
 * the root view and reports each shown banner. Taps are passed back to the presenter together with
 * that same type.
 */
package cn.dradaria.wear.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.contract.LoginView;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.presenter.BannerClickPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.MyGridView;
import cn.dradaria.wear.viewadapter.BannerAdapter;
import cn.dradaria.wear.viewinterface.SubjectView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerGridFragment extends BaseFragment<LoginView> implements SubjectView {

    private BannerAdapter adapter;
    private String type;

    /**
     * Each BANNER position gets its own exposure event with its bannerId. Other types are ignored,
     * and an unknown page type leaves out the "where" key.
     */
    private void reportBanners(List<ExhibitionPosition> exhibitionPositions) {
        if (exhibitionPositions != null && exhibitionPositions.size() > 0) {
            for (ExhibitionPosition position : exhibitionPositions) {
                if (position.getPositionType() == ExhibitionPositionType.BANNER) {
                    Banner banner = (Banner) position.getContent();
                    Map<String, Object> map = new HashMap<>();
                    if ("recommend".equals(type)) {
                        map.put("where", "acme穿戴应用中心banner");
                    } else if ("app".equals(type)) {
                        map.put("where", "应用页轮播banner");
                    } else if ("game".equals(type)) {
                        map.put("where", "游戏页轮播banner");
                    }
                    map.put("bannerId", banner.getBannerId());
                    BigDataReporter.reportPositionExposure(map);
                }
            }
        }
    }

    @Override
    public void showSubjects(boolean show, List<ExhibitionPosition> exhibitionPositions) {
        View view = getView();
        // The callback can come before the view is created or after it is destroyed, and then
        // nothing is done.
        if (view == null) {
            return;
        }
        NeoStoreLog.debugWithTag(tag, ": onDataLoadSuccess ");
        if (show) {
            view.setVisibility(View.VISIBLE);
            // Clearing first makes each call replace the grid's items rather than add to them; the
            // exposures are then reported for the new list only.
            adapter.clearItems();
            adapter.addItems(exhibitionPositions);
            adapter.notifyDataSetChanged();
            reportBanners(exhibitionPositions);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public View createRootView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        NeoStoreLog.debugWithTag(tag, ": onCreateLayoutView " + this);
        View view = inflater.inflate(R.layout.layout_banner_gridview, container, false);
        MyGridView gridView = view.findViewById(R.id.banner_grid);
        adapter = new BannerAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The item at that grid position is passed along with the page type, so the
                // presenter can tell the pages apart.
                presenter.onBannerClick(getContext(), adapter.getItem(position), type);
            }
        });


        // Hidden at first; only showSubjects(true) makes the grid visible.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs arguments here: a fragment created without them would throw on this
        // line.
        type = getArguments().getString("type");
        presenter = new BannerClickPresenter(BannerGridFragment.this, type);
        presenter.onAttach();
        presenter.onLoginStart();
    }
}
