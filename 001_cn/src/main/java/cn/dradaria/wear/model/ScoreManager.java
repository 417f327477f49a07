/*
 * Single-instance enum in front of the points and sign-in server calls, passing the current
 * account token with each request. The two user queries run only for a verified account and
 * rebroadcast their parsed result on the event bus under the request's tag. The score query also
 * saves its body to user preferences first. The enum builds a list model for the points-zone app
 * list and offers calls to record earned points.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.model.stats.ScanDetail;
import cn.dradaria.wear.model.stats.ScanRank;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.PreferenceUtils;

public enum ScoreManager {
	
	INSTANCE;

	/**
	 * Score record type for sign-in; recordSign sends this type.
	 */
	public static final int TYPE_SIGN = 1;

	public static final int TYPE_OPEN = 2;

	public void getScoreMallUrl(ApiCallback callback){
		RequestProxy.getInstance().requestMallUrl(AccountManager.getInstance().getToken(), callback);
	}


    public void getSignTask() {
        // Sent without a callback, so nothing here receives the result.
        RequestProxy.getInstance().requestSignTask(AccountManager.getInstance().getToken(), null);
    }

	public BaseListModel<ScoreZone> getSocreZoneAppList() {
		// Each call returns a new anonymous model whose loadData requests the zone apps with that
		// model's own listener.
		return new BaseListModel<ScoreZone>(){

			@Override
			public void loadData(int newCount) {
				super.loadData(newCount);
				RequestProxy.getInstance().requestSocrezoneAppList(AccountManager.getInstance().getToken(), getRequestListener());
			}

			@Override
			protected JSONObject generateGroupHeritedProperty(JSONObject json) {
				try {
					// The child count is added only once it differs from INVALID_VALUE.
					if (childCount != INVALID_VALUE) {
						json.put("couponChildrenCount", childCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json;
			}
		};
	}

    public void getUserScoreInfo(){
        // Skipped without any callback or event for an unverified account.
        if (!AccountManager.getInstance().isVerified()) {
            return;
        }
        RequestProxy.getInstance().requestUserInfo(AccountManager.getInstance().getToken(), new ApiCallback() {
            @Override
            public void onSuccess(Object obj, String extraData) {
                if (obj != null) {
                    ScanDetail score = (ScanDetail) obj;
                    // The body is saved under the key "score" before the event is posted, so it is
                    // stored by the time subscribers run.
                    PreferenceUtils.putUserString(AppContext.getApplication(), "score", score.getBody());
                    EventBus.getDefault().post(score, extraData);
                }

            }

            @Override
            public void onError(AppException e, String extraData) {

            }
        });
    }

    public void getUserSignFlag(){
        if (!AccountManager.getInstance().isVerified()) {
            return;
        }
        RequestProxy.getInstance().requestSignTask(AccountManager.getInstance().getToken(), new ApiCallback() {
            @Override
            public void onSuccess(Object obj, String extraData) {
                // The response is posted as a ScanRank under the request's tag; errors are
                // ignored.
                ScanRank scanData = (ScanRank) obj;
                EventBus.getDefault().post(scanData, extraData);

            }

            @Override
            public void onError(AppException e, String extraData) {

            }
        });
    }

    public void recordUserScore(final int type, String sourceInfo, ApiCallback apiCallback) {
        RequestProxy.getInstance().recordUserScore(AccountManager.getInstance().getToken(), type, sourceInfo, null, apiCallback);
    }

    public void recordSign(String apps) {
        // Records a sign-in with the given app list, no source info and no callback.
        RequestProxy.getInstance().recordUserScore(AccountManager.getInstance().getToken(), ScoreManager.TYPE_SIGN, null, apps, null);

    }
}
