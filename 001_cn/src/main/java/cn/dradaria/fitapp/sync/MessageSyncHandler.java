/*
 * Handles incoming "message" commands by reading the type field of the JSON "data" object and
 * branching on it. File-transfer results go to CalendarSender, and several replies become
 * EventCenter events. A "clearmacaddress" command forgets the bonded watch and restarts on the
 * guide or login screen. "ring" and "unring" start and stop a loud ringtone-and-vibrate alert on
 * the phone. While it rings, a screen on/off broadcast stops the alert, tells the watch, and waits
 * for its reply. The volume read in init is stored in ringId and put back by stopRing, so init
 * must run before any ring.
 */
package cn.dradaria.fitapp.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.calendar.CalendarSender;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SyncTaskForwarder;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.VolumeController;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSyncHandler extends CommandListener {

    private String type;
    /**
     * Holds the volume read in init, not an id; -1 means none was read, and stopRing then leaves
     * the volume unchanged.
     */
    private int ringId = -1;
    /**
     * Fraction of the maximum volume used while ringing; for a maximum of 15, (int) (15 * 0.618) =
     * (int) 9.27 = 9.
     */
    private float ringFactor = 0.618f;
    private Context context;
    /**
     * Set only while a ring is active; it is not cleared on unregister, so a later unregister
     * tries again and the catch below logs the failure.
     */
    private ScreenReceiver screenReceiver;

    public MessageSyncHandler() {
        init();
    }

    private void registerScreenReceiver(Context context) {
        // Drops any receiver left from an earlier "ring", so repeated ring commands keep at most
        // one receiver registered.
        unregisterScreenReceiver(context);
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver(Context context) {
        if (screenReceiver != null) {
            try {
                // The platform throws when the receiver is no longer registered, for example after
                // the screen receiver has already removed itself; that case is only logged.
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                LogUtils.error("message", e.getMessage());
            }
        }
    }

    private void startRing() {
        VolumeController controller = VolumeController.getInstance(context);
        controller.setVolume((int) (controller.getMaxVolume() * ringFactor));
        VolumeController.releaseInstance();
        SystemUtils.playRingtone(context);
        SystemUtils.vibrate(context, new long[]{1000, 1000, 1000, 1000},
                0);
    }

    private void stopRing() {
        SystemUtils.stopRingtone();
        // Restores the volume captured in init only if one was read.
        if (ringId != -1) {
            VolumeController.getInstance(context).setVolume(ringId);
            VolumeController.releaseInstance();
        }
        SystemUtils.vibrateOnly(context);
    }

    /**
     * Sends the ring-stop message to the watch and keeps a forwarder registered until a
     * "ringreply" arrives, at which point it removes itself. It is registered before the send so
     * that a quick reply is not missed. Replies of any other type, and unparsable ones, leave it
     * registered.
     */
    private void listenRingReply() {
        SyncManager manager = SyncManager.getInstance();
        SyncTaskForwarder forwarder = new SyncTaskForwarder(manager, "message");
        forwarder.setListener((command, data) -> {
            if (SystemUtils.isNotBlank(data)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    JSONObject infoData = json.getJSONObject("data");
                    String msgType = infoData.getString("type");
                    if (SystemUtils.isNotBlank(msgType) && msgType.equalsIgnoreCase("ringreply")) {
                        manager.removeMsgListener(forwarder);
                        LogUtils.info("message", "get notify watch already found phone reply");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        manager.addMsgListener(forwarder);
        manager.send(SyncMessageBuilder.buildRingStopMessage());
    }


    /**
     * Public and also run by the constructor; each call captures the current volume again as the
     * value stopRing restores.
     */
    public void init() {
        context = FitAppApplication.getInstance();
        VolumeController controller = VolumeController.getInstance(context);
        ringId = controller.getVolume();
        VolumeController.releaseInstance();
    }

    @Override
    public boolean handle(String msgContent) {
        // Returns true for every message that parses and has a "data" object, including unknown
        // types. Returns false only when parsing throws. A missing type becomes "" through
        // optString and takes the final else branch.
        try {
            JSONObject data = new JSONObject(msgContent);
            JSONObject dataItem = data.getJSONObject("data");
            type = dataItem.optString("type");
            LogUtils.debug("message", "msgRecv message type:" + type);
            if (type.equals("binrecvfilefail")) {
                CalendarSender.onSendResult(false);
                return true;
            } else if (type.equals("binrecvfilesuccess")) {
                CalendarSender.onSendResult(true);
                return true;
            } else if (type.equals("setmarqueereply")) {
                EventCenter.dispatchEvent(13, dataItem);
                return true;
            } else if (type.equals("factoryresetreply")) {
                EventCenter.sendEvent(14);
                return true;
            } else if (type.equals("ring")) {
                startRing();
                // The screen receiver is registered after the ring starts, so pressing the power
                // button (screen on or off) can end the alert.
                registerScreenReceiver(context);
                return true;
            } else if (type.equals("unring")) {
                stopRing();
                unregisterScreenReceiver(context);
                return true;
            } else if (type.equals("setbtnetreply")) {
                EventCenter.dispatchEvent(16, dataItem);
                return true;
            } else if (type.equals("clearmacaddress")){
                LogUtils.info("message", "msgRecv clearmacaddress message :" + msgContent);
                // Clearing the stored address and the bonded flag makes SocketUtils refuse later
                // connects until the device is bonded again.
                PreferenceUtils.putString("nubia_bonded_device_addr", "");
                PreferenceUtils.putBoolean("nubia_guide_bonded", false);
                FitAppApplication.getInstance().getApplicationContext().stopService(new Intent(FitAppApplication
                        .getInstance().getApplicationContext(), FitAppService.class));
                Intent intent = null;
                if (UserCenterMgr.isLogin()){
                    LogUtils.debug("message", "is login to guide");
                    intent = new Intent(FitAppApplication.getInstance(), GuideActivity.class);
                }else {
                    LogUtils.debug("message", "not login to guide");
                    intent = new Intent(FitAppApplication.getInstance(), LoginHomeActivity.class);
                }
                // NEW_TASK is needed because the start comes from the application context;
                // CLEAR_TASK replaces whatever screens were open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FitAppApplication.getInstance().startActivity(intent);
                return true;
            }else {
                LogUtils.info("message", "msgRecv message :" + msgContent);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getCommand() {
        return "message";
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRing();
            unregisterScreenReceiver(MessageSyncHandler.this.context);
            listenRingReply();
        }
    }
}
