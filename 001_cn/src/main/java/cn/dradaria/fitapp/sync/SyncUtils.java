/*
 * Builds and parses a binary sync packet laid out as an 18-byte header, an optional 110-byte
 * file-name field, and then the payload. The header holds the six marker bytes 0 to 5, a 4-byte
 * big-endian payload length, a type code repeated in four bytes, and a 4-byte packet id. The id
 * comes from a static counter shared by every buildPacket call. The parse methods read these same
 * offsets back. parsePriority reads the JSON command inside text or contact payloads and ranks it
 * through CommandPriority. saveFile writes a received file under the app data directory or, for
 * commonfile, hands it to EventCenter like sendText does.
 */
package cn.dradaria.fitapp.sync;

import android.text.TextUtils;

import cn.dradaria.fitapp.utils.CryptoUtils;
import cn.dradaria.fitapp.sync.message.CommandPriority;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.EventCenter;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SyncUtils {
    private static final String TAG = "SyncUtils";
    private static boolean debug = AppConstants.enabled;
    /**
     * Next packet id, starting at 1 and shared by all buildPacket calls in the process.
     */
    private static int sequence = 1;

    /**
     * Returns the current value and then increments it. When the counter reaches Integer.MAX_VALUE
     * it is reset to 0 first, so ids run 1, 2, …, MAX_VALUE-1, 0, 1, and MAX_VALUE itself is never
     * returned.
     */
    private static int nextSequence() {
        if (Integer.MAX_VALUE == sequence) {
            sequence = 0;
        }

        return sequence++;
    }

    /**
     * Builds no packet; the raw bytes go straight to the event dispatch with type "text" and an
     * empty file name.
     */
    public static void sendText(byte[] msgs) {
        dispatch("text", "", msgs);
    }


    /**
     * DataOutputStream writes the int big-endian in exactly four bytes, so 300 becomes 00 00 01
     * 2C.
     */
    public static byte[] intToBytes(int value) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(value);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        dataOutputStream.close();
        byteArrayOutputStream.close();
        return bytes;
    }

    /*packet format:
     * header info:-----------|||Data size(4 byte):-----------|||File Type:-----------|||Packet ID(4 byte):-----------||| file name
     * 0,1,2,3,4,5	6,7,8,9	10,11,12,13	14,15,16,17	filename length + 110
     * */
    public static byte[] buildPacket(String type, String fileName, byte[] payload) {
        //get Data size(4 bytes) and save them to array
        int dataSize = payload.length;
        // Stays null if the conversion throws; the following check rejects that case and any
        // result longer than the four header bytes.
        byte[] lengthArray = null;
        try {
            lengthArray = SyncUtils.intToBytes(dataSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lengthArray == null || lengthArray.length > 4) {
            LogUtils.error(TAG, "getSendByte invalid length=" + lengthArray.length);
            return null;
        }

        //check file name for file.
        if (!type.equals("text") && !type.equals("contact")) {
            // Only types other than text and contact must carry a name, and it is capped at 63
            // characters.
            if (TextUtils.isEmpty(fileName)) {
                LogUtils.error(TAG, "getSendByte invalid filename");
                return null;
            }
            if (fileName.length() > 63) {
                LogUtils.error(TAG, "getSendByte invalid filename length");
                return null;
            }
        }


        //add header
        byte[] header = new byte[18];
        // Marker bytes 00 01 02 03 04 05, which isValidHeader and hasValidHeader look for.
        for (int i = 0; i < 6; i++) {
            header[i] = (byte) i;
        }
        // Bytes 6 to 9 hold the payload length, read back by parseLength.
        for (int i = 0; i < 4; i++) {
            header[6 + i] = lengthArray[i];
        }
        // The type code is written to all four bytes 10 to 13: text 0, photo 1, mp3 2, bin 3,
        // contact 4, commonfile 5. An unlisted type leaves them zero, which parseType reads back
        // as text.
        if (type.equals("text")) {
            for (int i = 0; i < 4; i++) {
                header[10 + i] = 0;
            }
        } else if (type.equals("photo")) {
            for (int i = 0; i < 4; i++) {
                header[10 + i] = 1;
            }
        } else if (type.equals("mp3")) {
            for (int i = 0; i < 4; i++) {
                header[10 + i] = 2;
            }
        } else if (type.equals("bin")) {
            for (int i = 0; i < 4; i++) {
                header[10 + i] = 3;
            }
        } else if (type.equals("contact")) {
            for (int i = 0; i < 4; i++) {
                header[10 + i] = 4;
            }
        } else if (type.equals("commonfile")) {
            for (int i = 0; i < 4; i++) {
                header[10 + i] = 5;
            }
        }

        int packageID = SyncUtils.nextSequence();
        // If intToBytes throws, this zero-filled array is kept, so bytes 14 to 17 become an id of
        // 0.
        byte[] packageIdArray = new byte[4];
        try {
            packageIdArray = SyncUtils.intToBytes(packageID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < 4; i++) {
            header[14 + i] = packageIdArray[i];
        }


        byte[] finalByta;
        //fill all data
        int fileNameLenth = 0;
        byte[] fileNameByte = null;
        // The name field is added whenever a name is given, even for text or contact. It has a
        // fixed width of 110 bytes: byte 0 holds the name's byte count, the name follows, and the
        // rest stays zero. For "a.mp3" that is 5, then five name bytes, then 104 zeros.
        if (!TextUtils.isEmpty(fileName)) {

            fileNameLenth = 110;
            fileNameByte = new byte[fileNameLenth];
            byte[] fnarray = fileName.getBytes();
            int length = fnarray.length;
            fileNameByte[0] = (byte) length;
            int i = 0;
            while (i < length) {
                fileNameByte[i + 1] = fnarray[i];
                i++;
            }
            LogUtils.debug(TAG, "write fileNameLength:" + i);
        }


        // Total size is 18 + 110 (only when a name is present) + payload length; a named 1000-byte
        // payload gives 1128.
        finalByta = new byte[header.length + dataSize + fileNameLenth];

        // A single pass fills the header, then the name field if present, then the payload at
        // offset 18 or 128.
        for (int i = 0; i < finalByta.length; i++) {

            if (i < header.length) {
                finalByta[i] = header[i];
            } else if (fileNameLenth != 0 && i < header.length + fileNameLenth) {
                finalByta[i] = fileNameByte[i - header.length];
            } else {
                finalByta[i] = payload[i - header.length - fileNameLenth];
            }
        }

        if (type.equals("text")) {
            String msg = new String(payload);
            LogUtils.error(TAG, "msg write len:" + msg.length());
        }


        return finalByta;
    }


    /**
     * Returns the payload that follows the 18-byte header and, if present, the 110-byte file name field.
     */
    public static byte[] extractPayload(byte[] data, boolean hasFilenameField) {

        // The payload starts at offset 128 when a name field is present and at 18 otherwise. The
        // caller must know which case applies, because the header does not record it. It copies
        // the smaller of the declared length and the bytes actually present. A 500-byte unnamed
        // packet declaring 1000 yields 482 bytes, and a declared length of 0 or less yields null.
        int headerAndFilename = 18 + (hasFilenameField ? 110 : 0);
        int len = parseLength(data);
        if (len <= 0) {
            return null;
        }
        byte[] payload = new byte[Math.min(len, data.length - headerAndFilename)];
        for (int i = 0; i < len && i < data.length - headerAndFilename; i++) {
            payload[i] = data[headerAndFilename + i];
        }
        return payload;
    }

    /**
     * The commonfile type is handed to the event dispatch instead of being written. For other
     * types the canonical-path check rejects names that resolve outside the data directory, such
     * as "../x". An existing file is overwritten, write errors are only printed, and a failure to
     * close is ignored.
     */
    public static void saveFile(String type, String filename, byte[] data) {
        if ("commonfile".equals(type)) {
            dispatch(type, filename, data);
            return;
        }

        FileOutputStream fos = null;


        String mFilePath = "/data/data/cn.dradaria.fitapp/" + filename;
        LogUtils.debug(TAG, "write file mFilePath=" + mFilePath);

        File file = new File(mFilePath);
        try {
            String basePath = new File("/data/data/cn.dradaria.fitapp/").getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                LogUtils.error(TAG, "saveFile invalid filename");
                return;
            }
            fos = new FileOutputStream(file);

            fos.write(data, 0, data.length);
            fos.flush();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (fos != null) {

                try {
                    fos.close();

                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Expects at least six bytes and compares them one by one with 0 to 5. On a mismatch it logs
     * the whole packet decoded as text.
     */
    public static boolean isValidHeader(byte[] data) {
        boolean isValid = true;
        for (int i = 0; i < 6; i++) {
            if (data[i] != i) {
                isValid = false;
                break;
            }
        }
        if (!isValid) {
            LogUtils.error(TAG, "invalid data: " + new String(data));
        }
        return isValid;
    }

    /**
     * Reads bytes 6 to 9 as a big-endian int, so 00 00 01 2C gives 300; it returns 0 if the
     * conversion throws.
     */
    public static int parseLength(byte[] data) {
        byte[] lengthArray = new byte[4];
        for (int i = 0; i < 4; i++) {
            lengthArray[i] = data[6 + i];
        }
        int dataSize = 0;
        try {
            dataSize = SyncUtils.bytesToInt(lengthArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSize;
    }

    /**
     * Posts event 6 with the arguments packed as [type, filename, data] in that order.
     */
    private static void dispatch(final String type, final String filename, final byte[] data) {
        EventCenter.dispatchEvent(6, new Object[]{type, filename, data});
    }

    /**
     * Byte 18 is the name length and the name bytes start at 19, matching the field written by
     * buildPacket; decoding uses the platform default charset.
     */
    public static String parseFileName(byte[] data) {
        byte fileNameLength = data[18];
        byte[] fileNameArray = new byte[fileNameLength];
        for (int i = 0; i < fileNameLength; i++) {
            fileNameArray[i] = data[19 + i];
        }
        String FileName = new String(fileNameArray);
        LogUtils.debug(TAG, "parseFileName fileNameLength:" + fileNameLength + " " + FileName);
        return FileName;
    }

    /**
     * Returns "" for a bad marker. Otherwise a type is chosen only when all four code bytes agree;
     * mixed or unknown codes fall back to "text".
     */
    public static String parseType(byte[] data) {
        if (!SyncUtils.isValidHeader(data)) {
            return "";
        }

        int textType = 0;
        int photoType = 0;
        int mp3Type = 0;
        int binType = 0;
        int contactType = 0;
        int commonfileType = 0;
        for (int i = 0; i < 4; i++) {
            byte dataType = data[10 + i];
            if (dataType == 0) {
                textType++;
            } else if (dataType == 1) {
                photoType++;
            } else if (dataType == 2) {
                mp3Type++;
            } else if (dataType == 3) {
                binType++;
            } else if (dataType == 4) {
                contactType++;
            } else if (dataType == 5) {
                commonfileType++;
            }
        }

        String outType = "text";

        if (textType == 4) {
            outType = "text";
        } else if (photoType == 4) {
            outType = "photo";
        } else if (mp3Type == 4) {
            outType = "mp3";
        } else if (binType == 4) {
            outType = "bin";
        } else if (contactType == 4) {
            outType = "contact";
        } else if (commonfileType == 4) {
            outType = "commonfile";
        }

        return outType;
    }

    /**
     * Reads the first four bytes as a big-endian int; fewer than four bytes throw, and the callers
     * catch that.
     */
    public static int bytesToInt(byte[] bytes) throws Exception {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        return dataInputStream.readInt();
    }

    /**
     * Checks the same six marker bytes as isValidHeader, but returns false for null or short input
     * and does no logging. The hex prefix contains only digits, so letter case in the hex string
     * does not matter.
     */
    public static boolean hasValidHeader(byte[] packet) {
        if (packet == null || packet.length < 6) {
            return false;
        }

        String strPacket = CryptoUtils.bytesToHex(packet);
        if (strPacket.startsWith("000102030405")) {
            return true;
        }

        return false;
    }

    /**
     * Reads the packet id from bytes 14 to 17, returning -1 if the conversion throws.
     */
    public static int parseId(byte[] data) {
        byte[] lengthArray = new byte[4];
        for (int i = 0; i < 4; i++) {
            lengthArray[i] = data[14 + i];
        }
        int id = -1;
        try {
            id = bytesToInt(lengthArray);
        } catch (Exception e) {
            LogUtils.error(TAG, "parseID ,Exception e" + e.getMessage());
        }
        return id;
    }

    /**
     * Types other than text and contact, including "" from a bad header, get 99. For text and
     * contact the unnamed payload is parsed as JSON and its "command" field is ranked. A null
     * payload or bad JSON throws inside the try and also ends at 99, and only text failures are
     * logged.
     */
    public static int parsePriority(byte[] data) {
        String type = parseType(data);
        if (!type.equals("text") && !type.equals("contact")) {
            return 99;
        }
        byte[] payload = SyncUtils.extractPayload(data, false);

        String command = "";
        try {
            JSONObject string = new JSONObject(new String(payload));
            command = string.optString("command");

            return CommandPriority.getPriority(command);
        } catch (Exception e) {
            if (!type.equals("contact")) {
                LogUtils.error(TAG, "parseMessagePriority ,Exception e" + e.getMessage());
            }
        }

        return 99;
    }

}
