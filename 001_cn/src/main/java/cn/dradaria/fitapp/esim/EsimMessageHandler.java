/*
 * Receives watch messages for the "esim" command and republishes them as EventCenter event 11.
 * handle reads the "data" object: a message of type "all" is forwarded as-is, and any other goes
 * through dispatch. dispatch first passes it to EsimServiceClient.handleResponse and publishes the
 * event only if no TlvException is thrown. The constructor builds the client with a Handler on the
 * application's main looper.
 */
package cn.dradaria.fitapp.esim;

import android.os.Handler;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.esim.tlv.TlvErrors;
import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import org.json.JSONObject;

public class EsimMessageHandler extends CommandListener {
    private EsimServiceClient parser;
    public EsimMessageHandler() {
        initialize();
    }

    private void dispatch(String code) {
        try {
            // A TlvException skips the dispatch below, so the screens never see a message that
            // failed to parse; other exceptions reach handle's catch.
            parser.handleResponse(code);
            EventCenter.dispatchEvent(11, code);
        } catch (TlvErrors.TlvException e) {
            LogUtils.debug("esim", "parse receive data fail");
        }
    }

    public void initialize() {
        Handler handler = new Handler(FitAppApplication.getInstance().getMainLooper());
        parser = new EsimServiceClient(FitAppApplication.getInstance(), handler);
    }

    @Override
    public boolean handle(String body) {
        try {
            // A body without a "data" object throws and makes handle return false.
            JSONObject json = new JSONObject(body).getJSONObject("data");
            body = json.optString("message");
            String msgtype = json.optString("type");
            // "all" messages carry the JSON with imei and eid and skip the TLV parser.
            if ("all".equals(msgtype)) {
                EventCenter.dispatchEvent(11, body);
                return true;
            }
            dispatch(body);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getCommand() {
        return "esim";
    }
}
