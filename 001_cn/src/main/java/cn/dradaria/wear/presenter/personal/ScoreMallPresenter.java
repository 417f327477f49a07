/*
 * Fetches the score-mall URL and forwards it. onStart first calls view.onCancel, then asks
 * ScoreManager for the URL, and the callback picks one of three view methods by outcome. A
 * non-empty URL is posted on the default EventBus under the request tag, so subscribers for that
 * tag receive the string. refresh repeats the whole fetch after the base refresh.
 */
package cn.dradaria.wear.presenter.personal;

import android.text.TextUtils;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.contract.lifecycle.LifecycleStartView;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.viewinterface.callback.StateListener;

import org.simple.eventbus.EventBus;

public class ScoreMallPresenter extends BasePresenter implements LifecycleStartView {


    private StateListener view;
    
	public ScoreMallPresenter(StateListener view) {
		this.view = view;
	}

	@Override
	public void onStart() {
		view.onCancel();
		ScoreManager.INSTANCE.getScoreMallUrl(new ApiCallback() {
			@Override
			public void onError(AppException e, String tag) {
				// Type 1 with a cause of class m goes to onLoaded. Every other error goes to
				// onComplete.
				if(e.getType() == 1 && e.getCause() instanceof com.android.volley.NoConnectionError){
					view.onLoaded();
				}else
					view.onComplete();
			}

			@Override
			public void onSuccess(Object object, String tag) {
				// The result must be a String; any other type throws ClassCastException here.
				String url = (String) object;
				if (TextUtils.isEmpty(url)) {
					view.onComplete();
				} else {
					view.hideEmpty();
					EventBus.getDefault().post(url, tag);
				}
			}
		});
	}
	
	@Override
	public void refresh(String tag) {
		super.refresh(tag);
		onStart();
	}
}
