/*
 * Passes a BeautyView, arguments and an activity to ActivityPresenter and keeps its onItemReady
 * behaviour unchanged.
 */
package cn.dradaria.wear.presenter;

import android.app.Activity;
import android.os.Bundle;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.viewinterface.BeautyView;

public class ItemPresenter extends ActivityPresenter {
	

	public ItemPresenter(BeautyView view, Bundle args, final Activity activity) {
		super(view, args,activity);
	}

	
	@Override
	protected void onItemReady(AppItem dataModel) {
		super.onItemReady(dataModel);
	};


}
