package cn.dradaria.neopush.commons;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.message.ActiveAck;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;

/**
 * Hands the server's command answers to the app that sent the command, through the push
 * service's CLICK_SDK_APP_BROADCAST (message type = the answer's frame type, result code 0 = done).
 */
public class CommandMessageHandler {

    private static void deliver(Context context, String packageName, int type, int resultCode, String topics) {
        if (packageName == null) {
            return;
        }
        Intent intent = new Intent("CLICK_SDK_APP_BROADCAST");
        intent.setComponent(AppUtil.getPushServiceComponentName(context));
        intent.putExtra("package_name", packageName);
        intent.putExtra("message_type", type);
        intent.putExtra("result_code", resultCode);
        if (resultCode != 0) {
            intent.putExtra("reason", "server code " + resultCode);
        }
        intent.putExtra("topics", topics);
        context.startService(intent);
    }

    public static void onRegisterAck(Context context, RegisterMsg.RegAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.REGACK, ack.getReturnCode(), null);
    }

    public static void onUnRegisterAck(Context context, RegisterMsg.UnRegAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.UNREGACK, ack.getReturnCode(), null);
    }

    public static void onSetAliasAck(Context context, SettingMsg.SetAliasAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.SETALIASACK, ack.getReturnCode(), null);
    }

    public static void onSetTopicAck(Context context, SubScribeMsg.SubAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.SUBACK, ack.getReturnCode(), null);
    }

    public static void onUnsetTopicAck(Context context, SubScribeMsg.UnSubAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.UNSUBACK, ack.getReturnCode(), null);
    }

    public static void onGetTopicsAck(Context context, SubScribeMsg.GetSubAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.GETSUBACK, ack.getReturnCode(), ack.getTopics());
    }

    public static void onActiveAck(Context context, ActiveAck ack) {
        deliver(context, ack.getPackageName(), MessageHeader.ACTIVEACK, ack.getReturnCode(), null);
    }

    /**
     * A device the server has accepted needs no SetDevice on the next connect.
     */
    public static void onSetDeviceAck(Context context, SettingMsg.SetDeviceAck ack) {
        context.getSharedPreferences("SetDeviceTime", Context.MODE_PRIVATE).edit()
                .putBoolean("HasSetDevice", ack.getReturnCode() == 0).apply();
    }
}
