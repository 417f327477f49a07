/*
 * Builds JSON command strings. Each static method fills an inner object whose "type" names the
 * request, nests it under "data" in an outer object carrying a "command" and, for some requests, a
 * millisecond "timestamp", a "sessionid" or a "timezone", and returns the outer object's
 * toString(). No method keeps state; the only outside value read is HomeActivity.isForeground. If
 * building throws, the stack trace is printed and an empty string is returned, so callers must
 * treat "" as no message.
 */
package cn.dradaria.fitapp.sync;

import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.TimeZone;

import org.json.JSONObject;

public class SyncMessageBuilder {

    /**
     * Adds the default time zone ID next to the millisecond timestamp. homevisible copies
     * HomeActivity.isForeground at the moment of the call, so a later change needs a new message.
     */
    public static String buildDeviceInfoMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "deviceinfo");
            dataJSON.put("homevisible", HomeActivity.isForeground);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "deviceinfo");
            mainJSON.put("timestamp", System.currentTimeMillis());
            mainJSON.put("timezone", TimeZone.getDefault().getID());
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Carries the same homevisible snapshot as the device-info message, but under "message" and
     * without any time fields.
     */
    public static String buildHomeMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "home");
            dataJSON.put("homevisible", HomeActivity.isForeground);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "message");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes no input and always writes goal type "walk", so every call gives the same text.
     */
    public static String buildSportGoalMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "sportgoal");
            dataJSON.put("goaltype", "walk");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "sports");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The data object has no fields besides its type.
     */
    public static String buildWechatAccountRequest() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "getwechataccount");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "wechatlogin");
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first argument is stored as "account" and userId as "password". A null argument drops
     * its key, because JSONObject.put with a null value removes the name.
     */
    public static String buildTransferAccountRequest(String data, String userId) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "transferaccount");
            dataJSON.put("account", data);
            dataJSON.put("password", userId);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "wechatlogin");
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * starttime and endtime are written as the given longs without conversion. sessionId sits on
     * the outer object, not inside data, and a null sessionId leaves the key out.
     */
    public static String buildSportsRequest(String type, long startTime, long endTime, String sessionId) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", type);
            dataJSON.put("starttime", startTime);
            dataJSON.put("endtime", endTime);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "sports");
            mainJSON.put("sessionid", sessionId);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matches buildSportsRequest except that the command is "sportsble".
     */
    public static String buildSportsBleRequest(String type, long startTime, long endTime, String sessionId) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", type);
            dataJSON.put("starttime", startTime);
            dataJSON.put("endtime", endTime);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "sportsble");
            mainJSON.put("sessionid", sessionId);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matches buildSportsBleRequest plus integer offset and length inside data. The finished JSON
     * is also logged at debug level under the tag "ClientUtils", and toString() runs twice.
     */
    public static String buildSportsBleIndexRequest(String type, long startTime, long endTime, int offset, int length, String sessionId) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", type);
            dataJSON.put("offset", offset);
            dataJSON.put("length", length);
            dataJSON.put("starttime", startTime);
            dataJSON.put("endtime", endTime);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "sportsble");
            mainJSON.put("sessionid", sessionId);
            LogUtils.debug("ClientUtils", "getSportsNewAndIndexMsg data = " + mainJSON.toString());
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The type is fixed to "filecontent" and the action is carried in "function". The file is
     * named by both its numeric id and its name.
     */
    public static String buildMediaThumbnailRequest(int fileId, String fileName) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "filecontent");
            dataJSON.put("function", "mediathumbnail");
            dataJSON.put("fileid", fileId);
            dataJSON.put("filename", fileName);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "filetransferbinary");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The text goes in as "marquee". Quotes or newlines in it are escaped by toString().
     */
    public static String buildMarqueeMessage(String data) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "setmarquee");
            dataJSON.put("marquee", data);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "message");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * currentTimeMillis is read twice, so data.time and the outer timestamp can differ by a
     * millisecond.
     */
    public static String buildSettingMessage(String data) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "setting");
            dataJSON.put("msg", data);
            dataJSON.put("time", System.currentTimeMillis());

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "account");
            mainJSON.put("timestamp", System.currentTimeMillis());
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * networkType and state are copied as given, with no check on either value.
     */
    public static String buildNetworkInfoMessage(String networkType, int state) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "networkinfo");
            dataJSON.put("networktype", networkType);
            dataJSON.put("state", state);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "message");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Has no parameters; only the "factoryreset" type identifies the request.
     */
    public static String buildFactoryResetMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "factoryreset");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "message");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The caller supplies the type, so this one builder covers every "input" request. The text
     * goes under "inputstring", and a timestamp is added.
     */
    public static String buildInputMessage(String type, String data) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", type);
            dataJSON.put("inputstring", data);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "input");
            mainJSON.put("timestamp", System.currentTimeMillis());
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * type is supplied by the caller and filename is placed inside data. No timestamp is added.
     */
    public static String buildPictureMessage(String type, String name) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", type);
            dataJSON.put("filename", name);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "picture");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores data under "httpdata" and socketId under "socketID", with that exact capitalisation.
     * The outer object also gets a timestamp.
     */
    public static String buildPostDataMessage(String data, int socketId) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "postdata");
            dataJSON.put("httpdata", data);
            dataJSON.put("socketID", socketId);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "postdata");
            mainJSON.put("timestamp", System.currentTimeMillis());
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Has the same shape as buildSettingMessage with type "setupwizard": msg and a time inside
     * data, and a timestamp outside under "account".
     */
    public static String buildSetupWizardMessage(String msg) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "setupwizard");
            dataJSON.put("msg", msg);
            dataJSON.put("time", System.currentTimeMillis());

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "account");
            mainJSON.put("timestamp", System.currentTimeMillis());
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Like the setup-wizard message, but the text key is "message" rather than "msg", and the
     * command is "esim".
     */
    public static String buildEsimMessage(String msg) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "esim");
            dataJSON.put("message", msg);
            dataJSON.put("time", System.currentTimeMillis());

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "esim");
            mainJSON.put("timestamp", System.currentTimeMillis());
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Query with no parameters; the JSON is logged before it is returned.
     */
    public static String buildWifiStateQuery() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "wifistate");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "wifimanager");
            LogUtils.debug("ClientUtils", "data = " + mainJSON.toString());
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The "ring" type plus the "ringstop" function select the action, the same type/function
     * pairing the thumbnail request uses.
     */
    public static String buildRingStopMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "ring");
            dataJSON.put("function", "ringstop");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "message");
            LogUtils.debug("ClientUtils", "data = " + mainJSON.toString());
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * true produces type "openwifi" and false produces "closewifi".
     */
    public static String buildWifiToggleMessage(boolean turnOn) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", turnOn ? "openwifi" : "closewifi");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "wifimanager");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * actionType passes through unchanged, and switchState is written as a JSON boolean.
     */
    public static String buildBtNetSwitchMessage(int actionType, boolean switchState) {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "setbtnet");
            dataJSON.put("actiontype", actionType);
            dataJSON.put("switchstate", switchState);

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "message");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same "wechatlogin" command as buildWechatAccountRequest, with no fields besides the
     * type.
     */
    public static String buildDeleteWechatAccountRequest() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "deletewechataccount");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "wechatlogin");
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Has no parameters, like the factory-reset message; only the type differs.
     */
    public static String buildClearWearMacMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "clearwearmacaddress");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("command", "message");
            mainJSON.put("data", dataJSON);
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The only builder that uses the "music" command.
     */
    public static String buildMusicListRequest() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "musiclist");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "music");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shares "wifimanager" with the Wi-Fi query and toggle builders; only the "wakeup" type tells
     * it apart.
     */
    public static String buildWakeupMessage() {
        try {
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("type", "wakeup");

            JSONObject mainJSON = new JSONObject();
            mainJSON.put("data", dataJSON);
            mainJSON.put("command", "wifimanager");
            return mainJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
