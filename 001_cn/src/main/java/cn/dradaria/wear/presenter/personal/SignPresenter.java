/*
 * Records a sign action through ScoreManager when the view pauses and shows the outcome. onPause
 * shows loading and calls recordUserScore with 1 and a callback wrapped, together with this
 * presenter, in WeakApiCallback. A no-connection error shows content and other errors show the
 * error view. A ScanCounter with count 0 is a success: a toast, hidden loading, the counter posted
 * on EventBus under the request tag and the user id reported. Any other count shows failure, and
 * refresh reruns onPause.
 */
package cn.dradaria.wear.presenter.personal;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.WeakApiCallback;
import cn.dradaria.wear.contract.lifecycle.LifecyclePauseView;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.model.stats.ScanCounter;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.callback.ScoreSignView;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class SignPresenter extends BasePresenter implements LifecyclePauseView {

	private ScoreSignView view;

	public SignPresenter(ScoreSignView view) {
		this.view = view;
	}

	@Override
	public void onPause() {
		view.showLoading();
		ScoreManager.INSTANCE.recordUserScore(1,null,
				new WeakApiCallback<>(this, new ApiCallback() {
					@Override
					public void onError(AppException e, String tag) {
						if(e.getType() == 1 && e.getCause() instanceof com.android.volley.NoConnectionError){
							view.showContent();
						}else
							view.showError();
					}

					@Override
					public void onSuccess(Object object, String tag) {
						// A null or non-ScanCounter result changes nothing, so the loading state
						// shown above stays on screen.
						if (object != null && object instanceof ScanCounter) {
							ScanCounter counter = (ScanCounter) object;
							if (counter.getCount() == 0) {
								ToastUtils.showToast(R.string.sign_successed, 0);
								view.hideLoading();
								EventBus.getDefault().post(object, tag);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("uId", AccountManager.getInstance().getUserId());
								BigDataReporter.reportSign(map);
							} else {
								ToastUtils.showToast(R.string.sign_failed, 0);
								view.showError();
							}
						}
					}
				}));
	}

    @Override
    public void refresh(String tag) {
        super.refresh(tag);
        onPause();
    }
}
