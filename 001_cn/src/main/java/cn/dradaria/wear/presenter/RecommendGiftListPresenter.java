/*
 * Paged presenter for the recommended gift list. Pages of 30 come from GiftManager's recommend
 * gift model and reach the view unchanged, and bindContext picks a screen by account state.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.wear.contract.ContextView;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.ui.gift.MyGiftActivity;
import cn.dradaria.wear.viewinterface.RankListView;

import java.util.List;

public class RecommendGiftListPresenter extends PagedListPresenter implements ContextView {

	/**
	 * The same view passed to super, kept as a RankListView so bindContext can call showRankList.
	 */
	private RankListView rankListView;


	public RecommendGiftListPresenter(RankListView view) {
		// The arguments are null here; createModel does not read them.
		super(view, null);
		this.rankListView = view;
		
	}
	
	@Override
	protected int pageSize() {
		return 30;
	}
	

	@Override
	protected ListDataSource<AppItem> createModel(Bundle arguments) {
		return GiftManager.INSTANCE.getRecommendGiftModel();
	}
	
	
	protected List<AppItem> processItems(List<AppItem> items){
		return items;
	}

	@Override
	public void bindContext(Context context) {
		// An unverified account stays on the rank list. A verified one opens MyGiftActivity from
		// the given context.
		if (!AccountManager.getInstance().isVerified()) {
			rankListView.showRankList();;
		} else {
			Intent intent = new Intent();
			intent.setClass(context, MyGiftActivity.class);
			context.startActivity(intent);
		}
	}

	
	

	@Override
	protected Object toViewData(List items) {
		return processItems(items);
	}
}
