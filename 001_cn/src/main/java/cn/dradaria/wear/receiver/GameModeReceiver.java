/*
 * Handles one custom action that carries isRunning and a switchs bitmask. It stores a game-mode
 * restriction on AppContext that needs three conditions: isRunning, bit 0x020, and a foreground
 * flag that is read through reflection when cn.dradaria.gamelauncher is installed. When isRunning
 * is false it also posts true on the EventBus under the action's tag. Afterward it starts
 * DownloadService with action_game_mode_switch.
 */
package cn.dradaria.wear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.lang.reflect.InvocationTargetException;

import org.simple.eventbus.EventBus;

public class GameModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(), "cn.dradaria.action.GAME_MODE")) {
            boolean isRunning = intent.getBooleanExtra("isRunning", false);
            int switchs = intent.getIntExtra("switchs", 0);
            boolean isGameModeNoNetWorkRunning = (switchs & 0x020) != 0;
            // Defaults to true. The value only changes when the package is present and the
            // reflective call succeeds, and any reflection failure keeps the default.
            boolean isGameAppOnForeground = true;
            if (CommonUtils.hasPackage("cn.dradaria.gamelauncher")) {
                NeoStoreLog.infoWithTag("GameModeReceiver", "has cn.dradaria.gamelauncher,get isGameAppOnForeground again.");
                try {
                    Class clazz = Class.forName("nubia.os.ApplicationManager$Trigger");
                    // The static method is called with the class itself as the target, which
                    // static invocation ignores. The boxed Boolean result is then unboxed.
                    isGameAppOnForeground = (Boolean) clazz.getDeclaredMethod("isGameAppOnForeground").invoke(clazz);
                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            NeoStoreLog.infoWithTag("GameModeReceiver", "onReceive: isGameMode Running =%s switch status %s isGameModeNoNetWorkRunning %s ;isGameAppOnForeground=%s", isRunning, switchs, isGameModeNoNetWorkRunning, isGameAppOnForeground);
            // Subscribers are notified only when game mode stops running.
            if (!isRunning) {
                EventBus.getDefault().post(true, "cn.dradaria.action.GAME_MODE");
            }
            // Example: isRunning true, switchs 0x20 and a foreground flag of false leave the
            // restriction false.
            AppContext.peekInstance().setGameModeRestricted(isRunning && isGameModeNoNetWorkRunning && isGameAppOnForeground);
            DownloadService.startAction(context, "action_game_mode_switch");
        }

    }
}
