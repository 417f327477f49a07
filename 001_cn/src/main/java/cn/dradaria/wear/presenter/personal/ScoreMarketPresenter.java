/*
 * Drives the score-market page state: onResume shows loading, and a String posted on the main
 * thread under the tag request_get_mall_url is passed to view.showMessage.
 */
package cn.dradaria.wear.presenter.personal;

import cn.dradaria.wear.contract.lifecycle.LifecycleResumeView;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.viewinterface.callback.ScoreMarketView;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ScoreMarketPresenter extends BasePresenter implements LifecycleResumeView {

	private ScoreMarketView view;


	public ScoreMarketPresenter(ScoreMarketView view) {
		this.view = view;
	}


	@Subscriber(mode = ThreadMode.MAIN, tag = "request_get_mall_url")
	private void getScoreMarketUrl(String url){
		view.showMessage(url);
	}


	@Override
	public void onResume() {
		view.showLoading();
	}
	
	
}
