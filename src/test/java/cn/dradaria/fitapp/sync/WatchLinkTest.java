package cn.dradaria.fitapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.calendar.CalendarPrefs;
import cn.dradaria.fitapp.device.DeviceInfoActivity;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.settings.SyncManagementActivity;
import cn.dradaria.fitapp.mms.transaction.SmsReceiverService;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.EventListener;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.watch.StandInWatch;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The Bluetooth link to the stand-in watch, from the link service's start: framing, the send
 * queue's acknowledgement and resend, the search for a lost watch, the watch's messages reaching
 * their handlers, and what rides on the link (call state, SMS, MMS, contacts, calendar, thumbnails).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private ServiceController<FitAppService> service;
    private Application app;

    @Before
    public void startLink() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = startLink(watch);
    }

    /** A signed-in user's paired watch behind the host's RFCOMM socket, and the link service connected to it. */
    public static ServiceController<FitAppService> startLink(StandInWatch watch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("SW100");
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        // a signed-in user who has paired this watch
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", ADDRESS);
        // the host's RFCOMM socket to the watch, with the stand-in behind it
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        watch.info.put("battery", "55");
        ServiceController<FitAppService> service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> SyncManager.getInstance().getBattery() == 55);
        // the network state follows the device info
        await(() -> hasCommand(watch, "message"));
        return service;
    }

    @After
    public void stopLink() {
        service.destroy();
    }

    @Test
    public void linkServiceConnectsAndReadsTheWatchInfo() {
        assertEquals(3, SocketUtils.getState());
        assertTrue(SyncManager.getInstance().isConnected());
        assertEquals("2 GB", SyncManager.getInstance().getAvail());
        assertTrue(watch.settings.containsKey("message/networkinfo"));
    }

    @Test
    public void deviceInfoScreenShowsTheWatch() {
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("Stand-in watch", text(screen, R.id.device_info_name));
        assertEquals(app.getString(R.string.connected), text(screen, R.id.device_info_state));
        assertEquals("55%", text(screen, R.id.device_info_current_battery));
        assertEquals("2 GB", text(screen, R.id.device_info_current_storage));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sentMessageIsAcknowledgedAndKeptByTheWatch() {
        int[] state = {-1};
        SyncManager.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("bright=3"), s -> state[0] = s);
        await(() -> state[0] != -1 && watch.settings.containsKey("account/setting"));
        assertEquals(0, state[0]);
        assertTrue(watch.settings.get("account/setting").contains("bright=3"));
    }

    @Test
    public void unansweredFrameIsSentAgainUntilAcknowledged() {
        int[] state = {-1};
        watch.framesToIgnore = 2;
        SyncManager.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("a"), s -> state[0] = s);
        await(() -> state[0] != -1);
        assertEquals(0, state[0]);
        assertEquals(0, watch.framesToIgnore);
    }

    @Test
    public void frameNeverAnsweredFailsAfterThreeSends() {
        int[] state = {-1};
        watch.framesToIgnore = 3;
        SyncManager.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("b"), s -> state[0] = s);
        await(() -> state[0] != -1);
        assertEquals(1, state[0]);
        assertEquals(0, watch.framesToIgnore);
        // the queue moves on: the next message goes through
        int[] next = {-1};
        SyncManager.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("c"), s -> next[0] = s);
        await(() -> next[0] != -1);
        assertEquals(0, next[0]);
    }

    @Test
    public void lostWatchIsSoughtAgainWithGrowingPauses() {
        List<Long> tries = connectTries();
        watch.leave();
        await(() -> tries.size() >= 3);
        // 1 s, 2 s, then 4 s before each try, each plus the second in which connect requests are gathered
        assertEquals(3000, tries.get(1) - tries.get(0), 300);
        assertEquals(5000, tries.get(2) - tries.get(1), 300);
    }

    @Test
    public void bluetoothOffStopsTheSearchAndOnStartsItAfresh() {
        List<Long> tries = connectTries();
        watch.leave();
        await(() -> tries.size() >= 1 && SocketUtils.getState() == 4);
        bluetooth(false);
        long off = SystemClock.uptimeMillis();
        await(() -> SystemClock.uptimeMillis() - off > 4000);
        assertEquals(1, tries.size());
        bluetooth(true);
        await(() -> tries.size() >= 3);
        // tried again when Bluetooth came on, then after the shortest pause
        assertEquals(2000, tries.get(2) - tries.get(1), 300);
    }

    /** The times at which the link starts connecting. */
    private static List<Long> connectTries() {
        List<Long> tries = new CopyOnWriteArrayList<>();
        EventCenter.addListenerForEvent((event, args) -> {
            if ((int) args[0] == 2) {
                tries.add(SystemClock.uptimeMillis());
            }
        }, 2);
        return tries;
    }

    /** The user turns Bluetooth on or off; the host tells the apps. */
    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        shadowOf(BluetoothHelper.getInstance().getAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    @Test
    public void timeChangeMakesThePhoneReadTheWatchAgain() {
        watch.info.put("battery", "40");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        await(() -> SyncManager.getInstance().getBattery() == 40);
    }

    @Test
    public void watchRecordsReachTheSportsHandler() throws Exception {
        watch.addRecord("sport", new JSONObject().put("time", 5000).put("steps", 1234));
        watch.addRecord("sport", new JSONObject().put("time", 90000).put("steps", 1));
        List<Object[]> events = new ArrayList<>();
        EventListener listener = (event, args) -> events.add(args);
        EventCenter.addListenerForEvent(listener, 12);
        SyncManager.getInstance().sendRangeWithCallback("sport", 0, 10000, "s1", s -> { });
        await(() -> !events.isEmpty());
        EventCenter.removeListener(listener);
        assertEquals("sportdata", events.get(0)[0]);
        assertEquals("s1", events.get(0)[1]);
        assertTrue(((String) events.get(0)[2]).contains("1234"));
        assertTrue(!((String) events.get(0)[2]).contains("90000"));
    }

    @Test
    public void watchFrameLongerThanOneReadIsJoined() throws Exception {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            name.append("watch").append(i);
        }
        watch.info.put("name", name.toString());
        SyncManager.getInstance().sendContactsRequest();
        await(() -> SyncManager.getInstance().getName().equals(name.toString()));
    }

    @Test
    public void thumbnailComesBackAsAFileFrame() {
        byte[] picture = new byte[1500];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) i;
        }
        watch.media.put(3, picture);
        List<Object[]> digests = new ArrayList<>();
        EventListener listener = (event, args) -> digests.add(args);
        EventCenter.addListenerForEvent(listener, 15);
        byte[][] received = {null};
        SyncManager.getInstance().sendFile("IMG_3.jpg", 3, (type, name, data) -> received[0] = data);
        await(() -> received[0] != null && !digests.isEmpty());
        EventCenter.removeListener(listener);
        assertEquals(1, digests.get(0)[0]);
        assertTrue(java.util.Arrays.equals(picture, received[0]));
    }

    @Test
    public void contactsAreSyncedToTheWatchFromTheSyncScreen() throws Exception {
        HostProvider.setup = new String[]{
                "CREATE TABLE contacts (_id INTEGER, has_phone_number INTEGER)",
                "CREATE TABLE raw_contacts (_id INTEGER, contact_id INTEGER, version INTEGER)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, data_version INTEGER,"
                        + " data1 TEXT, data2 INTEGER, data3 TEXT, mimetype TEXT)",
                "INSERT INTO contacts VALUES (1, 1), (2, 0)",
                "INSERT INTO raw_contacts VALUES (1, 1, 1), (2, 2, 1)",
                "INSERT INTO data (raw_contact_id, data_version, data1, mimetype) VALUES (1, 1, 'Ada', '"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'), (2, 1, 'Bob', '"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')",
                "INSERT INTO data (raw_contact_id, data_version, data1, data2, mimetype) VALUES (1, 1, '10086', 2, '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')"};
        Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the user taps the contacts row of the sync screen
        SyncManagementActivity screen = Robolectric.buildActivity(SyncManagementActivity.class).setup().get();
        screen.findViewById(R.id.contacts_sync_view).performClick();
        await(() -> screen.getString(R.string.sync_manager_complete).equals(text(screen, R.id.contacts_sync_tv_complete)));
        assertEquals(1, watch.contacts.size());
        JSONObject ada = watch.contacts.get(0);
        assertEquals("Ada", ada.getString("name"));
        assertEquals("10086", ada.getJSONArray("numbers").getJSONObject(0).getString("number"));
    }

    @Test
    public void calendarIsSentToTheWatchFromTheSyncScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostProvider.setup = new String[]{
                "CREATE TABLE calendars (_id INTEGER, name TEXT)",
                "CREATE TABLE events (_id INTEGER, calendar_id INTEGER, title TEXT, dtstart INTEGER, rrule TEXT, rdate TEXT)",
                "INSERT INTO calendars VALUES (1, 'Personal')",
                "INSERT INTO events VALUES (7, 1, 'Dentist', " + (System.currentTimeMillis() + 86400000L) + ", NULL, NULL)"};
        Robolectric.setupContentProvider(HostProvider.class, "com.android.calendar");
        // the user taps the calendar row of the sync screen
        SyncManagementActivity screen = Robolectric.buildActivity(SyncManagementActivity.class).setup().get();
        screen.findViewById(R.id.calendar_sync_view).performClick();
        await(() -> screen.getString(R.string.sync_manager_complete).equals(text(screen, R.id.calender_sync_tv_complete))
                && watch.files.containsKey("calendar.xml"));
        assertTrue(new String(watch.files.get("calendar.xml")).contains("Dentist"));
        // the watch's receipt marks the calendar as sent
        await(() -> CalendarPrefs.isRefreshed(app));
    }

    /** The host's content provider (contacts, calendar): SQL tables, any column the program asks for. */
    public static class HostProvider extends ContentProvider {
        public static String[] setup;
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String sql : setup) {
                db.execSQL(sql);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = uri.getPathSegments().get(0);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER, event_id INTEGER)");
            for (String column : projection) {
                try {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
                } catch (android.database.SQLException e) {
                    // the column is there already
                }
            }
            return db.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** Stores the row and tells the observers, as the phone's own providers do. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void watchRingsThePhoneUntilTheUserLooks() throws Exception {
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        watch.sendText(new JSONObject().put("command", "message").put("data", new JSONObject().put("type", "ring")).toString());
        await(vibrator::isVibrating);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> watch.settings.containsKey("message/ring"));
        assertTrue(watch.settings.get("message/ring").contains("ringstop"));
        assertTrue(!vibrator.isVibrating());
    }

    @Test
    public void watchRingingTwiceIsStoppedOnceAndLaterScreenChangesTellItNothing() throws Exception {
        String ring = new JSONObject().put("command", "message").put("data", new JSONObject().put("type", "ring")).toString();
        watch.sendText(ring);
        watch.sendText(ring);
        // the watch's rings reach the phone before its acknowledgement of this message does
        int[] state = {-1};
        SyncManager.getInstance().sendWithCallback(SyncMessageBuilder.buildSettingMessage("r"), s -> state[0] = s);
        await(() -> state[0] == 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> ringStops() >= 1);
        // the user turns the screen off and on again later
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        long sent = SystemClock.uptimeMillis();
        await(() -> SystemClock.uptimeMillis() - sent > 2000);
        assertEquals(1, ringStops());
    }

    private int ringStops() {
        int n = 0;
        for (JSONObject json : watch.received) {
            JSONObject data = json.optJSONObject("data");
            if (data != null && "ringstop".equals(data.optString("function"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void watchClearingItsPairingUnbindsThePhone() throws Exception {
        watch.sendText(new JSONObject().put("command", "message").put("data", new JSONObject().put("type", "clearmacaddress")).toString());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString("nubia_bonded_device_addr"));
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().equals(FitAppService.class.getName()));
    }

    @Test
    public void watchPictureListMakesThePhoneAskForTheNewest() throws Exception {
        watch.sendText(new JSONObject().put("command", "picture").put("data", new JSONObject().put("type", "picturelist")
                .put("picturelist", new org.json.JSONArray().put("IMG_1.jpg").put("IMG_2.jpg"))).toString());
        await(() -> watch.settings.containsKey("picture/filename"));
        assertEquals("IMG_2.jpg", new JSONObject(watch.settings.get("picture/filename")).getString("filename"));
    }

    @Test
    public void callStateIsPushedToTheWatch() throws Exception {
        allowPush("com.android.contacts");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultContacts", "com.android.contacts").apply();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086"));
        await(() -> watch.settings.containsKey("phone"));
        JSONObject data = new JSONObject(watch.settings.get("phone"));
        assertEquals("10086", data.getString("contact_name"));
        assertEquals(TelephonyManager.CALL_STATE_RINGING, data.getInt("phone_state"));
    }

    @Test
    public void receivedSmsIsRelayedToTheWatch() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        allowPush("com.android.mms");
        // SMS-DELIVER from 10086, GSM 7-bit text "hello"
        byte[] pdu = hex("000405810180F6000062214112000023" + "05E8329BFD06");
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        runStartedService(SmsReceiverService.class);
        await(() -> watch.settings.containsKey("mms/sms"));
        JSONObject data = new JSONObject(watch.settings.get("mms/sms"));
        assertEquals("10086", data.getString("address"));
        assertEquals("hello", data.getString("body"));
    }

    @Test
    public void incomingMmsNoticeIsRelayedToTheWatch() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        allowPush("com.android.mms");
        // M-Notification.ind: transaction id, version, From 10086, class, size, expiry, content location
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(hex("8C82" + "98543100" + "8D90" + "891180"));
        pdu.write("10086/TYPE=PLMN\0".getBytes());
        pdu.write(hex("8A80" + "8E0110" + "880381013C" + "83"));
        pdu.write("http://mmsc/1\0".getBytes());
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION)
                .setType("application/vnd.wap.mms-message").putExtra("data", pdu.toByteArray());
        // the system hands the push to the manifest's receiver (the host registers that one by its action
        // alone, so a push carrying its MIME type is handed over here)
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(push.getAction()))) {
            receiver.onReceive(app, push);
        }
        await(() -> watch.settings.containsKey("mms/mms"));
        JSONObject data = new JSONObject(watch.settings.get("mms/mms"));
        assertEquals("10086", data.getString("address"));
        assertEquals("application/vnd.wap.mms-message", data.getString("mms_message"));
    }

    @Test
    public void watchAsksThePhoneToSendAnSms() throws Exception {
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        watch.sendText(new JSONObject().put("command", "mms").put("data", new JSONObject()
                .put("type", "sms").put("address", "10086").put("body", "on my way").put("_id", 7).put("sub_id", -1)).toString());
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        await(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("10086", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // the radio reports the message sent; the result goes back to the watch
        sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send();
        runStartedService(SmsReceiverService.class);
        await(() -> watch.settings.containsKey("mms/sms_send_result"));
        assertEquals(7, new JSONObject(watch.settings.get("mms/sms_send_result")).getInt("msg_id"));
    }

    private void allowPush(String packageName) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(packageName, true).apply();
    }

    /** The host starts the service of this type that the program asked for. */
    public static void runStartedService(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = {null};
        await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static boolean hasCommand(StandInWatch watch, String command) {
        for (JSONObject json : watch.received) {
            if (command.equals(json.optString("command"))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, and with it the program's clock at the pace of real time, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
