package cn.dradaria.fitapp.mms.transaction;

import android.content.Context;
import android.content.Intent;

/**
 * Receiver variant that passes true as the privilege flag to the base class's shared receive path.
 */
public class PrivilegedSmsReceiver extends SmsReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, true);
    }
}
