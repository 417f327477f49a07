/*
 * Singleton that reads every contact with a phone number from the contacts provider and streams
 * them through SyncManager, reacting to replies that arrive through handle. startManualSync runs
 * startQuery on the thread pool. It collects contact ids, then raw contacts with versions, then
 * name and phone Data rows, filling ContactRecord objects that sendToWatch splits into packets.
 * Each later reply advances the shared fields packetIndex, baseProgress, syncProgress and packets.
 * Progress goes to the caller's Handler as what 1000 with arg1 percent, and failure as what 1001.
 */
package cn.dradaria.fitapp.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.sync.CommandListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Syncs contacts over SyncManager under the "contact" command: sync_begin or sync_clear, then
 * JSON packets of at most 100 records, each one confirmed by progress reports, then sync_end.
 */
public class ContactManager extends CommandListener{

    private static final String TAG = "ContactManager";
    private static volatile ContactManager instance;
    /**
     * Column order matters: the index constants from dataRawContactIdColumn to mimetypeColumn, and
     * the literal 0 for the data id, address this projection.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.Data._ID,
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
            ContactsContract.Data.DATA_VERSION,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.Data.MIMETYPE,
    };
    public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * Overall percent, shared by all instances: 0 means idle or failed, 5 a started sync, 100 a
     * finished one.
     */
    public static int syncProgress;
    private Handler progressHandler;
    private final String hasPhoneNumberSelection = "has_phone_number > 0";
    /**
     * idColumn indexes the Contacts query and rawIdColumn the RawContacts query; both are column
     * 0.
     */
    private final int idColumn = 0;
    private final int rawContactIdColumn = 1;
    private final int rawIdColumn = 0;
    private final int dataRawContactIdColumn = 1;
    private final int dataVersionColumn = 2;
    private final int data1Column = 3;
    private final int data2Column = 4;
    private final int data3Column = 5;
    private final int mimetypeColumn = 6;
    /**
     * A TypeToken subclass keeps the List<ContactRecord> element type at runtime, so Gson writes
     * each element with ContactRecordAdapter.
     */
    private Type listType = new TypeToken<List<ContactRecord>>(){}.getType();//必须这样写
    private final List<ContactRecord> records = new ArrayList<>();
    /**
     * Sent one at a time. packetIndex is the packet last sent, packetSize its length, and
     * baseProgress the overall percent reached before it.
     */
    private List<List<ContactRecord>> packets = new ArrayList<>();
    private int totalCount;
    private int packetSize;
    private int packetIndex;
    private int baseProgress;
    private ContentResolver resolver;
    private Gson gson;

    /**
     * Takes the content resolver from FitAppApplication.getInstance, so the singleton must first
     * be requested after the application's onCreate.
     */
    private ContactManager(){
        resolver = FitAppApplication.getInstance().getContentResolver();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ContactRecord.class, new ContactRecordAdapter());
        gson = gsonBuilder.create();
    }

    private ContactRecord findRecord(long rawId){
        for(ContactRecord item : records){
            if(item == null){
                continue;
            }
            if(item.getRawContactId() == rawId){
                return item;
            }
        }
        return null;
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static ContactManager getInstance(){
        if(null == instance){
            synchronized (ContactManager.class){
                if(null == instance){
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    // Scales the current packet's progress into the overall progress; at 100 the next packet is sent
    private void handleProgress(int progress){
        // The check avoids dividing by zero. Example with 250 contacts split 100, 100, 50: during
        // the second packet baseProgress is 40, and a report of 50 gives 40 + 100*50/250 = 60. A
        // report of 100 gives 80, which becomes the base for the last packet, which ends at 100.
        if(totalCount > 0){
            syncProgress = baseProgress + Math.round(packetSize * progress / totalCount);
        }
        if(progress == 100){
            // When packets is empty and packetIndex is still -1, this test also holds, so the
            // first report of 100 sends sync_end.
            if(packetIndex == packets.size() - 1){
                syncProgress = 100;
                packets.clear();
                sendCommand("sync_end");
            }else{
                baseProgress = syncProgress;
                sendNextPacket();
            }
        }
        LogUtils.info(TAG, "[handleProgressMsg] packets progress: " + progress + " | total progress: " + syncProgress);
    }

    /**
     * Copies the references into a new list, so clearing records after the split leaves the
     * packets intact.
     */
    private void addPacket(int start,int end){
        List<ContactRecord> packet = new ArrayList<>(end - start);
        for(int i = start; i < end; i++){
            ContactRecord record = records.get(i);
            packet.add(record);
        }
        packets.add(packet);
    }

    /**
     * Only the first matching key is handled, checked in the order shown. Progress values arrive
     * as strings. Malformed JSON or a non-numeric value reports failure through the catch.
     */
    private void onMessageReceived(String msg){
        boolean notifyNeeded = true;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if(jsonObject.has("sync_ready")){
                logControlVersion(jsonObject.getString("sync_ready"));
                notifyNeeded = false;
                // sendToWatch left packetIndex at -1, so this sends packet 0. Later packets follow
                // each report of 100.
                sendNextPacket();
            }else if(jsonObject.has("sync_insert_progress")){
                String progress = jsonObject.getString("sync_insert_progress");
                handleProgress(Integer.parseInt(progress));
            }else if(jsonObject.has("sync_update_progress")){
                String progress = jsonObject.getString("sync_update_progress");
                syncProgress = Integer.parseInt(progress);
            }else if(jsonObject.has("sync_failed")){
                notifyNeeded = false;
                notifyFailed();
                syncProgress = 0;
                packets.clear();
            }else {
                notifyNeeded = false;
                LogUtils.debug(TAG,"[onMessageReceived] " + msg);
            }

            if(notifyNeeded){
                notifyProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailed();
        }
    }

    private void sendCommand(String cmd){
        LogUtils.info(TAG, "[sendCommand] " + cmd);
        // Commands go out as plain bytes in the platform default charset, while packets go out as
        // JSON arrays.
        SyncManager.getInstance().sendBytes(cmd.getBytes());
    }

    public static boolean isInProgress(){
        return syncProgress > 0 && syncProgress < 100;
    }

    /**
     * Synchronized so that two manual syncs cannot clear and refill records at the same time. A
     * null filter ends the query early; with no contacts, buildContactIdFilter has already sent
     * sync_clear. A null RawContacts cursor sends nothing, and any exception reports failure.
     */
    private synchronized void startQuery() {
        LogUtils.debug(TAG,"[startQuery]");
        records.clear();
        Cursor cursor = null;
        try {
            String in = buildContactIdFilter();
            if (TextUtils.isEmpty(in)) return;
            cursor = resolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION},
                    in,
                    null, ContactsContract.RawContacts._ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactRecord record = new ContactRecord();
                    record.setRawContactId(cursor.getLong(rawIdColumn));
                    // dataVersionColumn - 1 is index 1, the VERSION column of this two-column
                    // projection.
                    record.setVersion(cursor.getInt(dataVersionColumn - 1));
                    records.add(record);
                }
                if(!records.isEmpty()){
                    loadContactDetails();
                }
                sendToWatch();
            }
        }catch (Exception e){
            LogUtils.error(TAG, e.getMessage());
            notifyFailed();
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    private void logControlVersion(String version){
        LogUtils.info(TAG, "Fit Version: 20190517 | Control Version: " + version);
    }

    /**
     * Builds a selection such as CONTACT_ID IN (4,9) from ids 4 and 9. Each id is appended with a
     * comma, and the last comma becomes the closing parenthesis. With zero contacts it calls
     * sendToWatch, which sends sync_clear because startQuery just emptied records, then returns
     * null. A null cursor returns null without sending anything.
     */
    private String buildContactIdFilter() throws Exception{
        Cursor contactCur = null;
        try {
            contactCur = resolver.query(contactsUri, new String[]{ContactsContract.Contacts._ID},
                    hasPhoneNumberSelection, null, null);
            if (contactCur == null) {
                return null;
            }
            if (contactCur.getCount() == 0) {
                LogUtils.debug(TAG,"[getContactIds] no contacts!");
                sendToWatch();
                return null;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(ContactsContract.RawContacts.CONTACT_ID).append(" IN (");
            while (contactCur.moveToNext()) {
                final String id = contactCur.getString(idColumn);
                builder.append(id).append(",");
            }
            builder.replace(builder.length() - 1, builder.length(), ")");
            return builder.toString();
        }finally {
            if(null != contactCur){
                contactCur.close();
            }
        }
    }

    /**
     * Data rows come back ordered by raw contact id, so findRecord's linear scan runs only when
     * the id changes. Rows for ids with no record are skipped. A StructuredName row sets the name
     * from DATA1, a Phone row adds a PhoneNumber, and other MIME types are ignored.
     */
    private void loadContactDetails() throws Exception {
        ContactRecord currentContact = null;
        long lastRawContactId = -1;
        Cursor c = null;
        try {
            c = resolver.query(ContactsContract.Data.CONTENT_URI,
                    PROJECTION, buildRawContactIdFilter(),
                    null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            if (c != null) {
                while (c.moveToNext()) {
                    final long currentId = c.getLong(dataRawContactIdColumn);
                    if (lastRawContactId != currentId) {
                        lastRawContactId = currentId;
                        currentContact = findRecord(lastRawContactId);
                    }
                    if (null == currentContact) {
                        continue;
                    }
                    String mime = c.getString(mimetypeColumn);
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                        currentContact.setName(c.getString(data1Column));
                    }else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                        PhoneNumber number = new PhoneNumber();
                        number.setDataId(c.getLong(0));
                        number.setVersion(c.getInt(dataVersionColumn));
                        number.setNumber(c.getString(data1Column));
                        number.setPhoneType(c.getInt(data2Column));
                        number.setCustomLabel(c.getString(data3Column));
                        currentContact.addNumber(number);
                    }
                }
            }
        }finally {
            if (null != c) {
                c.close();
            }
        }
    }

    /**
     * Called only when records is non-empty, so there is always a trailing comma to turn into the
     * closing parenthesis.
     */
    private String buildRawContactIdFilter(){
        StringBuilder builder = new StringBuilder();
        builder.append(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID).append(" IN (");
        for (ContactRecord rc : records){
            if(null == rc) continue;
            builder.append(rc.getRawContactId()).append(",");
        }

        builder.replace(builder.length() - 1, builder.length(), ")");
        return builder.toString();
    }

    /**
     * Reports 5 percent before any reply and resets packetIndex to -1. Packets are not sent here,
     * only after the reply to sync_begin.
     */
    private void sendToWatch(){
        LogUtils.debug(TAG, "[sendToWatch]");
        try {
            baseProgress = 0;
            syncProgress = 5;
            notifyProgress();
            packetIndex = -1;
            String cmd;
            if(records.isEmpty()){
                cmd = "sync_clear";
            }else {
                splitIntoPackets();
                records.clear();
                cmd = "sync_begin";
            }
            sendCommand(cmd);
        }catch (Exception e){
            e.printStackTrace();
            notifyFailed();
        }
    }

    // Splits the records into packets of at most 100 contacts each
    private void splitIntoPackets(){
        packets.clear();
        totalCount = records.size();
        if(totalCount == 0){
            return;
        }
        if(totalCount <= 100){
            addPacket(0, totalCount);
        }else{
            // Example: 250 records give size 2 and last 50, so the packets are [0,100), [100,200)
            // and [200,250). Exactly 200 gives two full packets and no remainder.
            int size = totalCount / 100;
            int last = totalCount % 100;
            for(int i = 0; i < size; i++){
                addPacket(100 * i, 100 * (i + 1));
            }
            if(last > 0){
                addPacket(totalCount - last, totalCount);
            }
            LogUtils.info(TAG, "[split] totalCount: " + totalCount + " packetsSize: " + packets.size());
        }
    }

    /**
     * Past the last packet it sends nothing. packetSize is stored so that handleProgress can scale
     * reports for this packet.
     */
    private void sendNextPacket(){
        ++packetIndex;
        int packetsSize = packets.size();
        if(packetIndex < packetsSize){
            LogUtils.info(TAG, "[sendNextPackets] packets index: " + packetIndex);
            List<ContactRecord> packet = packets.get(packetIndex);
            packetSize = packet.size();
            String jstr = gson.toJson(packet, listType);
            SyncManager.getInstance().sendBytes(jstr.getBytes());
        }
    }

    private void notifyProgress(){
        // The threshold of 5 keeps reset values such as 0 from showing as progress.
        if(progressHandler != null && syncProgress >= 5){
            Message msg = progressHandler.obtainMessage(1000);
            msg.arg1 = syncProgress;
            progressHandler.sendMessage(msg);
        }
    }

    private void notifyFailed(){
        // Progress is reset even when no handler is set, so isInProgress becomes false.
        syncProgress = 0;
        if(progressHandler != null){
            progressHandler.sendEmptyMessage(1001);
        }
    }

    public void setProgressHandler(Handler progressHandler) {
        this.progressHandler = progressHandler;
    }

    /**
     * The handler is stored before the query starts, so failures during the query reach the
     * caller. The query itself runs on the thread pool, not on the calling thread.
     */
    public void startManualSync(Handler handler){
        progressHandler = handler;
        LogUtils.debug(TAG,"[manualSyncContacts]");
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                startQuery();
            }
        });
    }

    @Override
    public boolean handle(String message) {
        onMessageReceived(message);
        return true;
    }

    @Override
    public String getCommand() {
        return "contact";
    }
}
