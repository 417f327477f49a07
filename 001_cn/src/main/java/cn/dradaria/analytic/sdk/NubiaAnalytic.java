package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.util.Log;

import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.trafficcontrol.interfaces.WhiteSheetCallback;

import java.util.List;

/**
 * Entry of the ROM's analytics relay (the vendor traffic-control service). Initialisation tells
 * whether the relay may be used (deny where the service is absent); data for an absent relay is
 * dropped.
 */
public class NubiaAnalytic {
    private static final String TAG = "NubiaAnalytic";

    public static void initialize(Context context, String appKey, String keyName, String channel,
            WhiteSheetCallback callback, boolean isSystemUid) {
        boolean available = AppUtil.isNubiaRom(context) && AppUtil.canTransferDataToTrafficControl(context);
        if (callback != null) {
            callback.onResult(!available, available ? "" : "traffic control service absent");
        }
    }

    public static void sendData(Context context, List<String> data) {
        if (!(AppUtil.isNubiaRom(context) && AppUtil.canTransferDataToTrafficControl(context))) {
            Log.w(TAG, "relay absent, " + (data == null ? 0 : data.size()) + " records dropped");
        }
    }
}
