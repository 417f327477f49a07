/*
 * Reads isRunning and the switchs bitmask from one custom action and stores a game-mode
 * restriction on AppContext. The restriction is true only when isRunning is true and bits 0x020
 * and 0x001 are both set: switchs 0x21 gives true and 0x20 gives false. It then starts
 * DownloadService with action_game_mode_switch so the service sees the new flag.
 */
package cn.dradaria.wear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.NeoStoreLog;

public class GameModeGameAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(), "cn.dradaria.action.GAME_MODE_GAME_APP")) {
            boolean isRunning = intent.getBooleanExtra("isRunning", false);
            int switchs = intent.getIntExtra("switchs", 0);
            boolean isGameModeNoNetWorkRunning = (switchs & 0x020) != 0;
            boolean isGameKeyOpen = (switchs & 0x001) != 0;
            NeoStoreLog.infoWithTag("GameModeGameAppReceiver", "onReceive: isGameMode Running =%s switch status %s isGameModeNoNetWorkRunning %s ;isGameKeyOpen %s", isRunning, switchs, isGameModeNoNetWorkRunning, isGameKeyOpen);
            // The flag must be stored before the service is started below, because the service
            // runs after this line.
            AppContext.peekInstance().setGameModeRestricted(isRunning && isGameModeNoNetWorkRunning && isGameKeyOpen);
            Intent startIntent = new Intent(context, DownloadService.class);
            startIntent.setAction("action_game_mode_switch");
            context.startService(startIntent);
        }

    }
}
