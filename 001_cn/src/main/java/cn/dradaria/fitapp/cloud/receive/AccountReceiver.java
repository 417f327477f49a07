/*
 * Ends the local session when an account broadcast arrives. It reads an integer exception state
 * from the intent extras, clears the stored bonded-device preferences and stops the background
 * service. It then opens the login screen in a fresh task carrying that state, and logs the user
 * out. Nothing happens when no user is logged in.
 */
package cn.dradaria.fitapp.cloud.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;

public class AccountReceiver extends BroadcastReceiver{
	private void goToLogin(Context context,int exceptionState) {
        LogUtils.debug("AccountReceiver", "goTologin()");

        // Returning early when already logged out means repeated broadcasts do not reopen the
        // login screen or touch preferences again.
        if(!UserCenterMgr.isLogin()) {
            LogUtils.debug("AccountReceiver", "goTologin() has logout ");
            return;
        }
        PreferenceUtils.putString("nubia_bonded_device_addr", "");
        PreferenceUtils.putBoolean("nubia_guide_bonded",false);
        
        FitAppApplication.getInstance().getApplicationContext().stopService(new Intent(FitAppApplication.getInstance().getApplicationContext(), FitAppService.class));
        Intent intent = new Intent(context, LoginHomeActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK drops
        // the app's existing activities so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("NUBIA_ACCOUNT_EXCEPTION",exceptionState);
        context.startActivity(intent);
        UserCenterMgr.logout();

    }
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.debug("AccountReceiver", "onReceive()");
		if (null == context) {
			return;
		}
		Bundle b = intent.getExtras();
		// -1 is passed on only when the intent carries no extras; if extras exist but lack the
		// key, Bundle.getInt yields 0 instead.
		int exceptionState = -1;
		if (null != b) {
		     exceptionState = b.getInt("NUBIA_ACCOUNT_EXCEPTION");
		}
		goToLogin(context,exceptionState);
	}

}
