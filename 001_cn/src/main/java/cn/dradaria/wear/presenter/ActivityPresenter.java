/*
 * Presenter for a detail screen that loads a BeautyNode's detail and lets a verified user collect
 * or uncollect the shown item. onPackageChanged starts a detail request. The result comes back as
 * a "request_beauty_detail" event to getData, which stores item and asks CollectHandler to sync
 * the collect flag. CollectHandler runs the collect, cancel and sync calls on its own
 * HandlerThread, then posts the synced flag as "update_collect_status" for
 * updateCollectFromDatabase on the main thread. The item field is read by both threads, and
 * onDetach stops the background thread.
 */
package cn.dradaria.wear.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.BeautyView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ActivityPresenter extends BasePresenter implements
	ActivityCallbackView {

	/**
	 * Created in the constructor and set to null in onDetach; every sender checks for null, so
	 * messages after detach are dropped.
	 */
	private CollectHandler handler;
	private HandlerThread handlerThread;

	private BeautyView view;
	private Activity activity;
	private String packageName;
	private AppItem item;

	protected BeautyNode node;

	public ActivityPresenter(BeautyView view, Bundle bundle, Activity activity) {
		this.view = view;
		// The bundle must carry a BeautyBean under "beauty_bean"; a null bundle throws here.
		BeautyBean beauty = bundle.getParcelable("beauty_bean");
		node = new BeautyNode(beauty);
		this.activity = activity;

		if (handlerThread == null) {
			handlerThread = new HandlerThread(
				"EverydayBeauty", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			handler = new CollectHandler(handlerThread.getLooper());
		}
	}

	/**
	 * Receives the flag that CollectHandler posts after a sync, on the main thread, so the view is
	 * touched only there.
	 */
	@Subscriber(tag = "update_collect_status", mode = ThreadMode.MAIN)
	private void updateCollectFromDatabase(boolean isCollected) {
		view.setBeautyVisible(isCollected);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onStart(Context context) {
		// An unverified user gets a login prompt and nothing changes; a verified user toggles only
		// once item has loaded.
		if (!AccountManager.getInstance().isVerified()) {
			CommonUtils.showLoginDialog(context,
					context.getString(R.string.collect_after_login));
		} else {
			boolean isCollected;
			if (item != null) {
				// A collected item sends message 2 (cancel), otherwise message 3 (collect); the
				// toast and local flag change at once, before the background call runs.
				if (item.getUpdateItem().getVersionBean()
						.isCollected()) {
					// cancel collect
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
					isCollected = false;
					ToastUtils.showToast(R.string.un_collect_success,Toast.LENGTH_LONG);
				} else {
					// collect
					if (handler != null) {
						handler.sendEmptyMessage(3);
					}
					isCollected = true;
					ToastUtils.showToast(R.string.collect_success,Toast.LENGTH_LONG);
				}

				item.getUpdateItem().getVersionBean()
						.setCollected(isCollected);
				// The view and the onItemReady hook see the new flag right away.
				view.setBeautyEnabled(isCollected);
				onItemReady(item);
			}
		}
	}

	@Override
	public void setInstallView(View view) {
		if (CommonUtils.isDoubleClick()) {

		}
	}

	/**
	 * Empty hook for subclasses, called after each toggle with the updated item.
	 */
	protected void onItemReady(AppItem item) {

	}

	@Override
	public void onPackageChanged(String packageName) {
		this.packageName = packageName;
		view.hideBeautyLoading();
		node.loadDetail(packageName);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (handlerThread != null) {
			// Pending messages are dropped before the looper quits, and handler is nulled so later
			// events skip sending.
			handler.removeCallbacksAndMessages(null);
			handler = null;
			handlerThread.quit();
			handlerThread = null;
		}
	}

	@Subscriber(tag = "request_beauty_detail", mode = ThreadMode.MAIN)
	void getData(Object object) {
		if (object instanceof BeautyNode) {
			node = (BeautyNode) object;
			BeautyBean bean = node.getBeauty();
			item = node.getDetail();
			view.showBeauty(bean, item.getAppInfo());
			if (handler != null) {
				// Message 1 reloads the collect flag on the background thread after the detail is
				// shown.
				handler.sendEmptyMessage(1);
			}
		} else if (object instanceof AppException) {
			AppException e = (AppException) object;
			// Type 1 with a com.android.volley.NoConnectionError cause shows the empty state. Any other error
			// shows loading.
			if (e.getType() == 1
					&& e.getCause() instanceof com.android.volley.NoConnectionError) {
				view.showBeautyEmpty();
			} else {
				view.showBeautyLoading();
			}
		}
	}

	@Override
	public void refresh(String type) {
		super.refresh(type);
		// Reloads detail for the last package given to onPackageChanged.
		onPackageChanged(packageName);
	}

	@Subscriber(tag = "request_check_login")
	void updateCollect(LoginInfo info) {
		if (view != null) {
			if (node != null && item != null) {
				view.showBeauty(node.getBeauty(),item.getAppInfo());
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	@Subscriber(tag = "request_check_logout")
	void updateCollect(boolean isLogout) {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	private class CollectHandler extends Handler {

		public CollectHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Messages that arrive before the detail has loaded do nothing, since item is still
			// null.
			if (item == null) {
				return;
			}
			switch (message.what) {
				case 1:// 查询
					item.syncCollectFlag();
					EventBus.getDefault().post(
						item.getAppInfo().getVersion().isCollected(),
						"update_collect_status");
					break;
				case 2:// 取消收藏
					item.cancelCollect();
					break;
				case 3:// 收藏
					item.collect();
					break;
			}
		}
	}
}
