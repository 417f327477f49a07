/*
 * Asks the manual server about the latest user manual and turns its XML reply into a map.
 * checkManualVersion is the entry point. It calls requestManualVersion, which posts the manual
 * folder, device and UI version and returns the reply text. A missing reply or the literal
 * "response_error" becomes a one-entry marker map. Any other reply goes through parseResponse and
 * readManualEntries, which keep the text of the code, version, file_size and zip_file elements.
 * Every method is synchronized on the single instance, so only one check or parse runs at a time.
 */
package cn.dradaria.fitapp.home.settings.manual.download;

import android.text.TextUtils;
import android.util.Xml;

import cn.dradaria.fitapp.home.settings.manual.ManualPrefs;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.http.HttpManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Read user manual version info from server
 */

public class UserManualChecker {
    private static final String TAG = "DownloadFiles";
    /**
     * A null namespace in require matches an element in any namespace.
     */
    private static final String ns = null;
    private static UserManualChecker instance;

    private UserManualChecker () {
    }
    
    public synchronized static UserManualChecker getInstance() {
        if (instance == null) {
            instance = new UserManualChecker();
        }
        return instance;
    }

    /**
     * Parse response body
     * @param response http response body
     * @return Map<String, String> code = , version = , ...
     */
    private synchronized Map<String, String> parseResponse(String response) {
        // Stays null when the parser cannot be set up or the root tag cannot be reached;
        // checkManualVersion returns that null unchanged.
        Map<String, String> map = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            // Moves to the root start tag, so readManualEntries begins inside the root element.
            parser.nextTag();
            map = readManualEntries(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Read content from response body
     * @param parser parser
     * @return entry info, or null if reading failed
     */
    private synchronized Map<String, String> readManualEntries(XmlPullParser parser) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Each read method leaves the parser on its element's end tag, so the next END_TAG
            // that next() lands on closes the root. For example,
            // <r><code>0</code><version>2</version></r> gives {code=0, version=2}.
            while (parser.next() != XmlPullParser.END_TAG) {
                String value = null;
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("code")) {
                    value = readCode(parser);
                } else if (name.equals("version")) {
                    value = readVersion(parser);
                } else if (name.equals("update_date")) {
                    // skipTag consumes the whole element so its content is not seen by this loop.
                    skipTag(parser);
                    continue;
                } else if (name.equals("file_size")) {
                    value = readFileSize(parser);
                } else if (name.equals("zip_file")) {
                    value = readZipFile(parser);
                } else {
                    continue;
                }
                // A repeated tag overwrites the earlier value. A value can be null if its read
                // method caught an exception.
                map.put(name, value);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }

    private synchronized String readCode(XmlPullParser parser) {
        String value = null;
        try {
            parser.require(XmlPullParser.START_TAG, ns, "code");
            value = readText(parser);
            parser.require(XmlPullParser.END_TAG, ns, "code");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Builds the POST parameters and returns the server's reply as text. name and device both come
     * from ManualPrefs.getManualFolder.
     */
    private synchronized String requestManualVersion() {
        SyncManager syncManager = SyncManager.getInstance();
        String name = ManualPrefs.getManualFolder();
        String device = ManualPrefs.getManualFolder();
        String uiVersion = "1.0";
        String romWatchVersion = syncManager.getRomVersion();
        // For example, a ROM version of "V2.3.1" sends uiVersion "2.3.1". An empty version, or one
        // without a leading V, keeps "1.0".
        if (!TextUtils.isEmpty(romWatchVersion) && romWatchVersion.startsWith("V")) {
            // strip leading V character
            uiVersion = romWatchVersion.substring(1);
            LogUtils.debug(TAG, "romWatchVersion= " + romWatchVersion);
            LogUtils.debug(TAG, "uiVersion= " + uiVersion);
        }

        String model = ManualPrefs.getManualFolder();
        String imei = SocketUtils.getBondedAddress();

        // A TreeMap keeps the parameters ordered by key: device, name, then uiVersion.
        Map<String,String> parms = new TreeMap<String,String>();
        parms.put("name", name);
        parms.put("device", device);
        LogUtils.debug(TAG, "phone message : name = " + name + " ; uiVersion = " + uiVersion
                + " ; model : " + model + " ; imei : " + imei);

        HttpManager httpManager = new HttpManager();
        parms.put("uiVersion", uiVersion);
        // The manual server's address can be set with the property cn.dradaria.fitapp.manual.host.
        return httpManager.requestPostPlain(System.getProperty("cn.dradaria.fitapp.manual.host",
                "http://platform.server.example") + "/userManual/getUserManualDataV1.action", parms);
    }

    private synchronized String readVersion(XmlPullParser parser) {
        String value = null;
        try {
            parser.require(XmlPullParser.START_TAG, ns, "version");
            value = readText(parser);
            parser.require(XmlPullParser.END_TAG, ns, "version");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    private synchronized String readFileSize(XmlPullParser parser) {
        String value = null;
        try {
            parser.require(XmlPullParser.START_TAG, ns, "file_size");
            value = readText(parser);
            parser.require(XmlPullParser.END_TAG, ns, "file_size");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    private synchronized String readZipFile(XmlPullParser parser) {
        String value = null;
        try {
            parser.require(XmlPullParser.START_TAG, ns, "zip_file");
            value = readText(parser);
            parser.require(XmlPullParser.END_TAG, ns, "zip_file");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * For <code>5</code>, next() returns TEXT "5" and nextTag moves onto </code>. For
     * <code></code>, next() is already the end tag, so "" is returned. In both cases the caller's
     * require(END_TAG) finds the parser where it expects.
     */
    private synchronized String readText(XmlPullParser parser) {
        String text = "";
        try {
            if (parser.next() == XmlPullParser.TEXT) {
                text = parser.getText();
                parser.nextTag();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    private synchronized void skipTag(XmlPullParser parser) {
        try {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                return;
            }

            // Depth counts open elements. For <update_date><a/></update_date>, depth goes 1, 2, 1,
            // 0 and stops on update_date's own end tag.
            int depth = 1;

            while (depth != 0) {
                switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers should look for the "error" or "response_error" keys before reading code or version.
     * Besides these two marker maps, the result may also be null when the XML cannot be opened.
     */
    public synchronized Map<String, String> checkManualVersion() {
        String result = requestManualVersion();
        LogUtils.debug(TAG, "usermanual 4: downloadManualVer--result=" + result);
        if (result == null) {
            Map<String, String> response = new HashMap<String, String>();
            response.put("error", "server error");
            return response;
        }
        if (TextUtils.equals(result, "response_error")) {
            Map<String, String> response = new HashMap<String, String>();
            response.put("response_error", "response_error_msg");
            return response;
        }
        return parseResponse(result);
    }
}
