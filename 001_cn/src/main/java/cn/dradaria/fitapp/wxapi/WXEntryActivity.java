package cn.dradaria.fitapp.wxapi;

import android.os.Bundle;

import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.utils.LogUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Describe 微信认证跳转
 *
 */

public class WXEntryActivity extends AppBaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	public interface AuthCodeCallback {
		void onAuthCode(String code);
	}

	/**
	 * Static, so it outlives the activity. onResp skips it while it is null, so a response that
	 * arrives before it is set is not delivered.
	 */
	public static AuthCodeCallback callback;

	public static void setCallback(AuthCodeCallback callback) {
		WXEntryActivity.callback = callback;
	}

	@Override
	protected void initData(Bundle bundle) {
	}

	@Override
	public void onReq(BaseReq req) {

		switch (req.getType()) {
		// Only request types 3 and 4 are logged. Any other type is ignored.
		case 3:
			LogUtils.debug("WXEntryActivity", "onReq COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4:
			LogUtils.debug("WXEntryActivity", "onReq COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		}

	}

	@Override
	public void onResp(BaseResp re) {

		LogUtils.debug("WXEntryActivity", "onResp BaseResp re : " + re.errCode);

		String code = null;
		switch (re.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast happens only on ERR_OK. A successful response that is not a SendAuth.Resp
			// throws ClassCastException here.
			code = ((SendAuth.Resp) re).code;
			break;
		case -4:
			LogUtils.debug("WXEntryActivity", "onResp BaseResp AUTH_DENIED ");
			break;
		case -2:
			LogUtils.debug("WXEntryActivity", "onResp BaseResp user CANCEL ");
			break;
		case -5:
			LogUtils.debug("WXEntryActivity", "onResp BaseResp UNSUPPORT ");
			break;
		default:
			LogUtils.debug("WXEntryActivity", "onResp BaseResp ERRCODE_UNKNOWN ");
			break;
		}
		// finish() does not stop this method, so the callback still runs when set. Every outcome
		// reaches it, with code null unless errCode was ERR_OK.
		finish();
		if (callback != null) {
			callback.onAuthCode(code);
		}
		LogUtils.debug("WXEntryActivity", "onResp BaseResp code received : " + (code != null));
	}

	@Override
	protected void initView(Bundle bundle) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// A failed handleIntent is only logged. The activity then stays open, because finish() is
		// reached only from onResp.
		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			LogUtils.debug("WXEntryActivity", "handleIntent Exception e : " + e.getMessage());
		}
	}

	@Override
	protected void initListener(Bundle bundle) {
	}

}
