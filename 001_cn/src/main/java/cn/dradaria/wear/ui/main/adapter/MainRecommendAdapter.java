/*
 * The list adapter for the recommendation feed. Its constructor registers fourteen row delegates,
 * covering banners, topic rows in several layouts, appointments, ads and single apps. Each
 * delegate claims items through its own isForViewType. Only SingleSoftAdapterDelegate receives
 * this adapter and the source page. setItems replaces the whole item list at once.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import cn.dradaria.wear.view.adapterdelegates.listview.DelegateAdapter;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

import java.util.List;

public class MainRecommendAdapter extends DelegateAdapter {

    public MainRecommendAdapter(Context context, String sourcePage) {
        super(context);
        addDelegate(new SingleSoftAdapterDelegate(context, this, sourcePage));
        addDelegate(new RecommendBannerImageDelegate(context));
        addDelegate(new RecommendBannerDelegate(context));
        addDelegate(new HorizontalTopicBgDelegate(context));
        addDelegate(new HorizontalTopicDelegate(context));
        addDelegate(new BannerAdapterDelegate(context));
        addDelegate(new HorizontalBannerDelegate(context));
        addDelegate(new TopicAppListDelegate(context));
        addDelegate(new TopicTitleAdapterDelegate(context));
        addDelegate(new TopicGridDelegate(context));
        addDelegate(new AppointDelegate(context));
        addDelegate(new TopicBgDelegate(context));
        addDelegate(new HorizontalTopicRecommendDelegate(context));
        addDelegate(new BannerAdAdapterDelegate(context));
    }

    @Override
    public DelegateAdapter addDelegate(ViewAdapterDelegate adapterDelegate) {
        // Forwards to DelegateAdapter unchanged and returns what it returns.
        return super.addDelegate(adapterDelegate);
    }

    public void setItems(List<Object> appItemHolder) {
        // Clearing first makes this a replace rather than an append; an empty list leaves the
        // adapter with no items.
        clearItems();
        addItems(appItemHolder);
    }

}
