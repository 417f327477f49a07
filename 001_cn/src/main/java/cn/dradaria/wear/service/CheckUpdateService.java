package cn.dradaria.wear.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Runs one update check (CheckUpdateWorkUtil), started directly or by the repeating alarm that
 * InitDataService arms.
 */
public class CheckUpdateService extends IntentService {

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, CheckUpdateService.class));
    }

    public static void startCheck(Context context) {
        start(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CheckUpdateWorkUtil.getInstance().startCheckUpdate(this);
    }
}
