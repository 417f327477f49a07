/*
 * Paged list presenter for a recommendation list. It builds its data source from the "appType"
 * argument and takes its page size from ModelDelegate. Each loaded page goes to the view
 * unchanged, and openBeauty starts a detail screen for a chosen item.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.ui.everyday.EverydayBestBeautyDetailActivity;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class BeautyListPresenter extends PagedListPresenter implements BeautyView{

	public BeautyListPresenter(BaseListView view, Bundle arguments) {
		super(view, arguments);
	}


	@Override
	protected int pageSize() {
		// The page size here is whatever getSoftEvaluatingPageSize returns.
		return ModelDelegate.getInstance().getSoftEvaluatingPageSize();
	}
	
	@Override
	protected ListDataSource<BeautyNode> createModel(Bundle arguments) {
		try {
			// appType arrives as a string, so "5" gives 5. Null arguments or a missing or
			// non-numeric value throw here; the catch prints the trace and the method returns
			// null.
			int appType = Integer.parseInt(arguments.getString("appType"));
			return AppStoreModel.getInstance().newRecommendPager(appType);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	protected List<BeautyNode> processItems(List<BeautyNode> items){
		return items;
	}
	
	@Override
	public void openBeauty(Context context, BeautyBean bean) {
		Intent intent = new Intent();  
        Bundle bundle = new Bundle();  
        // The bean travels as a Parcelable extra under the key "beauty_bean".
        bundle.putParcelable("beauty_bean", bean);
        intent.putExtras(bundle);
        intent.setClass(context, EverydayBestBeautyDetailActivity.class);  
        context.startActivity(intent);
	}

	
	@Override
	protected Object toViewData(List items) {
		return processItems(items);
	}
	
}
