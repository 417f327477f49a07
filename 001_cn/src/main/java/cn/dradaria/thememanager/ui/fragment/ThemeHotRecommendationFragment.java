package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.presenter.HotRecommendationPresenter;
import cn.dradaria.thememanager.presenter.ThemeHotRecommendationPresenter;
import cn.dradaria.thememanager.ui.adapter.ItemViewBinder;
import cn.dradaria.thememanager.ui.viewinterface.ActionView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import java.util.List;

/**
 * The theme detail page's recommendation block: type 1 lists themes of the same designer, type 2
 * related themes, at most three, each opening its own detail page. The block removes itself when
 * the list fails or comes back empty.
 */
public class ThemeHotRecommendationFragment extends HotRecommendationFragment implements ActionView {

    private LinearLayout themeContainer;
    private TextView moreButton;
    private View rootView;
    private List<WebThemeModel> themes;

    public ThemeHotRecommendationFragment() {
        super();
    }

    public ThemeHotRecommendationFragment(int themeId, int type) {
        super(themeId, type);
    }

    public static void showInActivity(final FragmentManager manager, int themeId, int idRes, int type) {
        final ThemeHotRecommendationFragment fragment = new ThemeHotRecommendationFragment(themeId, type);
        fragment.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                ActivityStack.getInstance().removeFragment(manager, fragment);
            }
        });
        ActivityStack.getInstance().addFragment(manager, fragment, idRes);
    }

    @Override
    public HotRecommendationPresenter createPresenter() {
        return new ThemeHotRecommendationPresenter(getActivity(), this, recommendationType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_hot_recommendation, container, false);
        setRecommendTitle((TextView) rootView.findViewById(R.id.tv_recommendation_title));
        themeContainer = (LinearLayout) rootView.findViewById(R.id.ll_themes);
        moreButton = (TextView) rootView.findViewById(R.id.tv_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ThemeHotRecommendationPresenter) presenter).openMoreRecommended(resourceId);
            }
        });
        presenter.loadByType(resourceId);
        return rootView;
    }

    @Override
    public void showItems(List<WebThemeModel> list) {
        themes = list;
        themeContainer.removeAllViews();
        for (WebThemeModel theme : list) {
            final ThemeBean bean = theme.getThemeVersion();
            if (bean == null) {
                continue;
            }
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.fav_theme_gridview_item, themeContainer, false);
            ((TextView) item.findViewById(R.id.title)).setText(bean.getThemeName());
            ImageLoaderHelper.getInstance().displayImage(bean.getVersion().getIconUrl(),
                    (ImageView) item.findViewById(R.id.image));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ThemeHotRecommendationPresenter) presenter).applyTheme(bean);
                }
            });
            themeContainer.addView(item);
        }
        loadData();
    }

    @Override
    public void showMoreButton() {
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Binds each shown theme's price, or its in-use, downloaded or update state in its place.
     */
    @Override
    public void loadData() {
        if (themes == null) {
            return;
        }
        int index = 0;
        for (WebThemeModel theme : themes) {
            ThemeBean bean = theme.getThemeVersion();
            if (bean == null) {
                continue;
            }
            View item = themeContainer.getChildAt(index++);
            TextView price = (TextView) item.findViewById(R.id.grid_item_price);
            TextView originPrice = (TextView) item.findViewById(R.id.grid_item_origin_price);
            ItemViewBinder.bindPrice(price, originPrice, bean);
            ItemViewBinder.bindStatus(price, originPrice, presenter.isUsingResId(bean.getID()),
                    presenter.containsResId(bean.getID()), UpdateInfoCollection.getInstance().hasThemeUpdate(bean.getID()));
        }
    }
}
