/*
 * Moves files between this device and a peer as serialized packs over a connection. As receiver it
 * writes incoming chunks to category folders on external storage, verifies them and registers them
 * with the media store; as sender it streams local files out in fixed-size chunks. Incoming packs
 * enter through readNewPack, which sends Confirm packs into the shared confirm field and
 * everything else into doAction. Outgoing work enters through doWork, which calls writeNewPack for
 * a FileInfo, a FileDataChunk and an End in turn. The fields carry state between calls, so on
 * either side a FILE_TRANSFER_BEGIN must precede its chunks and end.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.connection.ChecksumUtils;
import cn.dradaria.fitapp.wifidirect.connection.FileUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.FileDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfoByFileSuffix;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.Pack.Action;
import cn.dradaria.fitapp.wifidirect.pack.Pack.Type;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class FileTransfer implements IDataHandler {
    /**
     * Reserve subtracted from free space in checkEnoughSpace; 52428800 is 50 × 1024 × 1024 bytes.
     */
    private static final long LOW_STORAGE_SIZE = 52428800L;
    public static final String TAG = "FileTransfer";
    private final Context context;
    private final WifiDirectManager.ResultHandler handler;
    private Socket socket;
    /**
     * Metadata of the current transfer, set both by an incoming FILE_TRANSFER_BEGIN in doAction
     * and by an outgoing one in writeNewPack, so receive and send share it; checkFileData and the
     * chunk code read its session id, size and MD5.
     */
    private FileInfo fileInfo = null;
    /**
     * Stream to the file being received: opened by initFileWrite, written by each incoming chunk,
     * flushed, closed and cleared by endFileWrite.
     */
    private FileOutputStream outputStream = null;
    /**
     * Destination of the current incoming file, reset to null at each initFileWrite and checked at
     * FILE_TRANSFER_END.
     */
    private File file = null;
    /**
     * Local source for the current outgoing transfer, set while writeNewPack handles
     * FILE_TRANSFER_BEGIN and read by the FILE_TRANSFER_CHUNK that follows.
     */
    private File fileToTranser = null;
    /**
     * Last Confirm read from the peer; a failed one makes writeNewPack refuse every further pack,
     * and waitPeerResponse reads it after waking.
     */
    private Confirm confirm = null;
    // names of received files that failed the integrity check
    private ArrayList<String> filesNeedToResend;
    private final boolean FILE_CHUNK_DATA_CHECK_ENABLED = false;
    /**
     * Gates the whole-file MD5 comparison in checkFileData.
     */
    private final boolean WHOLE_FILE_DATA_CHECK_ENABLED = true;
    /**
     * Root for every received file and for the free-space check.
     */
    private final File EXTERNAL_STORAGE_DIR = Environment
            .getExternalStorageDirectory();

    public FileTransfer(final Context context, final WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Registers a finished file with the media store, choosing the collection from its MIME type:
     * image and video types get their own collections, audio keeps the audio default, and anything
     * else, including an unknown type, goes to the generic external files collection. For example
     * "song.mp3" maps to audio/mpeg and stays in the audio collection.
     */
    private void addFileToMediaStore(final File file) {
        if (file == null) {
            return;
        }
        LogUtils.info(TAG, "addFileToMediaStore path = " + file.getAbsolutePath());
        // The calling identity is cleared so the insert runs as this process even inside a binder
        // call, and it is restored in finally so an exception from the insert cannot leave it
        // cleared.
        long token = Binder.clearCallingIdentity();
        try {
            ContentResolver resolver = context.getContentResolver();
            String type = getTypeForName(file.getName());
            Uri mediaUri = Media.EXTERNAL_CONTENT_URI;
            if (type != null && type.contains("image")) {
                mediaUri = Images.Media.EXTERNAL_CONTENT_URI;
            } else if (type != null && type.contains("video")) {
                mediaUri = Video.Media.EXTERNAL_CONTENT_URI;
            } else if (type == null || !type.contains("audio")) {
                mediaUri = Files.getContentUri("external");
            }
            ContentValues values = new ContentValues();
            values.put(Media.TITLE, file.getName());
            values.put(Media.MIME_TYPE, type);
            values.put(Media.DATA, file.getAbsolutePath());
            values.put(Media.DISPLAY_NAME, file.getName());
            resolver.insert(mediaUri, values);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Refuses when the available bytes minus the reserve cannot hold the announced size. Example:
     * 100 MiB available leaves 50 MiB, so a 60 MiB file is refused and a 40 MiB file passes; with
     * 50 MiB or less available, freeBytes is zero or negative and every file is refused.
     */
    private boolean checkEnoughSpace(final FileInfo fileInfo) {
        StatFs mStatFs = new StatFs(EXTERNAL_STORAGE_DIR.getPath());
        long availableBytes = mStatFs.getAvailableBytes();
        long freeBytes = availableBytes - LOW_STORAGE_SIZE; // 预留50M
        LogUtils.debug(TAG, "initFileWrite availableBytes= " + availableBytes
                + " file size :" + fileInfo.getSize());
        if (freeBytes <= 0 || freeBytes < fileInfo.getSize()) {
            LogUtils.debug(TAG, "sd card free space is not enough.");
            return false;
        }
        return true;
    }

    /**
     * Verifies a received file against the fileInfo field set at FILE_TRANSFER_BEGIN. A declared
     * size of zero skips the size check and an empty MD5 skips the content check, so a pack
     * carrying neither always passes.
     */
    private boolean checkFileData(File writedFile) {
        boolean sizeMatched = true;
        boolean md5Matched = true;
        if (fileInfo.getSize() != 0) {
            // check file size
            sizeMatched = MediaPathUtils.getFileSize(writedFile).equals(
                    fileInfo.getSize());
        }
        if (!TextUtils.isEmpty(fileInfo.getMd5()) && WHOLE_FILE_DATA_CHECK_ENABLED) {
            // check file content if possible
            md5Matched = fileInfo.getMd5().equals(
                    ChecksumUtils.getMd5(writedFile));
        }
        return sizeMatched && md5Matched;
    }

    // free space is reported as "<value> <unit>"; less than 50 MB counts as not enough
    private boolean checkSW1002Space() {
        // The avail string is split on a single space: "120 MB" gives 120 and MB and passes; "30
        // MB" and "50 MB" fail because the value must exceed 50; any KB value fails; any other
        // unit, such as GB, passes without looking at the number.
        String space = SyncManager.getInstance().getAvail().split(" ")[0];
        String unit = SyncManager.getInstance().getAvail().split(" ")[1];
        LogUtils.debug(TAG, " checkSW1002Space = " + space + "  sw1002spaceunit " + unit);

        if (unit != null && unit.equals("MB")) {
            if (Integer.parseInt(space) > 50) {
                return true;
            } else {
                return false;
            }
        } else if (unit != null && unit.equals("KB")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Closes quietly; an IOException is printed and not rethrown.
     */
    private void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the received Confirm in the shared confirm field before looking at its action, so
     * writeNewPack and waitPeerResponse see it whatever the action. For FILE_TRANSFER_BEGIN, CHUNK
     * and END the Confirm's own success flag is returned; any other action returns true.
     */
    private boolean confirm(final ConnectionHolder clientInfo,
                            final Object object) {
        Action action = ((Pack) object).getAction();
        confirm = (Confirm) object;
        switch (action) {
            case FILE_TRANSFER_BEGIN:
                break;
            case FILE_TRANSFER_CHUNK:
                break;
            case FILE_TRANSFER_END:
                break;
            default:
                return true;
        }
        LogUtils.info(TAG, "return value : " + confirm.isSuccess());
        return confirm.isSuccess();
    }

    /**
     * Copies in 204800-byte reads until read returns -1, then closes both streams; an IOException
     * while copying or closing returns false.
     */
    private boolean copyFile(InputStream inputStream, OutputStream out) {
        byte buffer[] = new byte[204800];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            inputStream.close();
        } catch (IOException e) {
            LogUtils.debug(TAG, e.toString());
            return false;
        }
        return true;
    }

    /**
     * Creates missing parent directories and an empty file, then opens it for writing; on
     * IOException it logs and returns null, which leaves outputStream null so later chunks are not
     * written.
     */
    private static FileOutputStream createFile(Context context, File file) {
        File parentFile = new File(file.getParent());
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            file.createNewFile();
            return new FileOutputStream(file);
        } catch (IOException e) {
            LogUtils.debug(TAG, e.toString());
        }
        return null;
    }

    /**
     * Handles non-Confirm packs from the peer by action. BEGIN prepares the destination through
     * initFileWrite and answers with a Confirm; CHUNK appends data to outputStream; END verifies
     * and closes the file through endFileWrite and answers with its result. A pack whose class
     * does not match its action, and any other action, is ignored, and every path returns true.
     */
    private boolean doAction(final ConnectionHolder clientInfo,
                             final Object object) {
        LogUtils.info(TAG, "clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        Action action = ((Pack) object).getAction();
        Confirm respond = null;
        PackWriter writer = clientInfo.getWriter();
        boolean result = false;
        switch (action) {
            case FILE_TRANSFER_CHUNK:
                if (object instanceof FileDataChunk) {
                    FileDataChunk fileChunk = (FileDataChunk) object;
                    if (outputStream != null) {
                        writeFileToLocal(fileChunk.getData(),
                                fileChunk.getSize(), outputStream);
                        result = true;
                    }
                    respond = new Confirm(fileInfo.getSessionId(), action, result);
                    if (!result) {
                        respond.setErrorCode(-1000);
                    }
                }
                // chunks are not confirmed to the peer
                return true;
            case FILE_TRANSFER_BEGIN:
                if (object instanceof FileInfo) {
                    fileInfo = (FileInfo) object;
                    int value = initFileWrite(fileInfo);
                    // initFileWrite returns 0 on success and a negative code otherwise; that code
                    // goes into the Confirm, for example -1000 when space is short.
                    boolean ret = value >= 0;
                    respond = new Confirm(fileInfo.getSessionId(), action, ret);
                    if (!ret) {
                        respond.setErrorCode(value);
                    }
                } else {
                    return true;
                }
                break;
            case FILE_TRANSFER_END:
                if (object instanceof End) {
                    boolean ret = true;
                    // file is null when BEGIN stopped before choosing a destination; the END is
                    // then confirmed as successful without any check.
                    if (file != null) {
                        ret = endFileWrite(file);
                    }
                    respond = new Confirm(((End) object).getSessionId(),
                            action, ret);
                } else {
                    return true;
                }
                break;
            default:
                return true;
        }
        // Only BEGIN and END reach this write, each sending one Confirm.
        writer.writeObject(respond);
        return true;
    }

    /**
     * Verifies the received file; on mismatch its name is recorded for resend and the file is
     * deleted. The stream is then flushed, closed and cleared so the next BEGIN starts fresh, and
     * the file is passed to addFileToMediaStore in both outcomes.
     */
    private boolean endFileWrite(File file) {
        boolean isCopySuccess = true;
        if (checkFileData(file)) {
            LogUtils.info(TAG, "Copy file successful");
            isCopySuccess = true;
        } else {
            if (filesNeedToResend == null) {
                filesNeedToResend = new ArrayList<>();
            }
            filesNeedToResend.add(file.getName());
            LogUtils.error(TAG, "Copy file fail");
            isCopySuccess = false;
            if (FileUtils.deleteFile(file)) {
                LogUtils.info(TAG, "Delete file successful");
            } else {
                LogUtils.error(TAG, "Delete file fail");
            }
        }
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        addFileToMediaStore(file);
        return isCopySuccess;
    }

    /**
     * Lists image media-store rows whose MIME type equals either of the two values from
     * getFileSuffix, which fill the two placeholders of the selection, ordered by DATE_MODIFIED.
     * Each row becomes a FILE_TRANSFER_BEGIN FileInfo with the request's session id, a path, no
     * URI and an empty MD5. Null is returned when storage is not mounted, no row matches, or the
     * query throws.
     */
    private List<FileInfo> getLocalFilesByFileSuffix(Context context, MultipleFileInfoByFileSuffix multipleFileInfo) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        Uri mediaUri = Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(mediaUri, null,
                    Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                    multipleFileInfo.getFileSuffix(), Media.DATE_MODIFIED);
            if (cursor != null && cursor.getCount() > 0) {
                List<FileInfo> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    long size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
                    FileInfo fileInfoTmp = new FileInfo(multipleFileInfo.getSessionId(), Action.FILE_TRANSFER_BEGIN, name, path, null, size, "");
                    list.add(fileInfoTmp);
                }
                return list;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up the MIME type from the text after the last dot, lowercased: "IMG.JPG" gives "jpg"
     * and image/jpeg. A name without a dot or with an unknown extension gives null.
     */
    private static String getTypeForName(String name) {
        String type = null;
        int idx = name.lastIndexOf('.');
        if (idx >= 0) {
            String ext = name.substring(idx + 1).toLowerCase();
            String temp = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(ext);
            if (temp != null) {
                type = temp;
            }
        }
        return type;
    }

    /**
     * Chooses where an incoming file goes and opens it. Returns -1000 when space is short; -1 for
     * an empty name, an unknown type, a type outside the five categories, or a name resolving
     * outside its folder; 0 otherwise. Types are tested in order, so one containing "zip" goes to
     * the theme folder first; "song.mp3" maps to audio/mpeg and becomes /phone_music/song.mp3
     * under external storage.
     */
    private int initFileWrite(FileInfo fileInfo) {
        // Clearing file first keeps a failed BEGIN from leaving the previous destination for
        // FILE_TRANSFER_END.
        file = null;
        if (!TextUtils.isEmpty(fileInfo.getName())) {
            if (!checkEnoughSpace(fileInfo)) {
                LogUtils.info("jsmith", "sd card free space is not enough.");
                return -1000;
            }
            String type = getTypeForName(fileInfo.getName());
            if (type != null) {
                if (type.contains("zip")) { // theme
                    file = resolveTarget("/alpha_theme/", fileInfo.getName());
                } else if (type.contains("audio")) {// music
                    file = resolveTarget("/phone_music/", fileInfo.getName());
                } else if (type.contains("image")) {// pic
                    file = resolveTarget("/DCIM/Camera/", fileInfo.getName());
                } else if (type.contains("video")) {// video
                    file = resolveTarget("/DCIM/Camera/Video/", fileInfo.getName());
                } else if (type.contains("vnd.android.package-archive")) {// app
                    file = resolveTarget("/phone_apk/", fileInfo.getName());
                }
                if (file == null) {
                    LogUtils.info(TAG, "invalid file name : " + fileInfo.getName());
                    return -1;
                }
                outputStream = createFile(context, file);
            } else {
                LogUtils.info(TAG, "not get type for file name !!!");
                return -1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Returns the file only if its canonical path stays inside the canonical folder. The appended
     * separator stops "/DCIM/CameraX/a.jpg" from matching folder "/DCIM/Camera/", and a name such
     * as "../a.jpg" resolves to "/DCIM/a.jpg" and gives null. An IOException also gives null.
     */
    private File resolveTarget(String folder, String name) {
        File dir = new File(EXTERNAL_STORAGE_DIR + folder);
        File target = new File(EXTERNAL_STORAGE_DIR + folder + name);
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(dirPath)) {
                return target;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, e.toString());
        }
        return null;
    }

    /**
     * Tries to read one serialized object and reports whether that worked; the stream is consumed
     * in the attempt and any failure gives false.
     */
    private boolean isObjectStream(InputStream inputStream) {
        ObjectInputStream is;
        try {
            is = new ObjectInputStream(inputStream);
            Object o = is.readObject();
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses destination as a URI, opens it for writing through the content resolver and copies
     * the input into it with copyFile.
     */
    private boolean readFile(Context context, InputStream inputStream,
                             String destination) throws FileNotFoundException {
        return copyFile(inputStream, context.getContentResolver()
                .openOutputStream(Uri.parse(destination)));
    }

    /**
     * Blocks on the connection reader's monitor until another thread notifies it, then returns the
     * success flag of the confirm field, which readNewPack sets when a Confirm arrives. An
     * interrupt gives false.
     */
    private boolean waitPeerResponse(Action action, ConnectionHolder clientInfo) {
        boolean result = false;
        try {
            synchronized (clientInfo.getReader()) {
                LogUtils.info(TAG, "waitPeerResponse start wait.");
                clientInfo.getReader().wait();
                LogUtils.info(TAG, "waitPeerResponse exit wait.");
            }
            result = confirm.isSuccess();
        } catch (InterruptedException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Streams the content at destination to the peer as FileDataChunk packs of up to 204800 bytes,
     * each carrying the read length and an MD5 of just those bytes. A failed write ends the loop
     * early; failing to open or read the input returns false.
     */
    private boolean writeFileDataViaObject(Context context,
                                           PackWriter peerWriter, FileInfo fileInfo, Uri destination) {
        try {
            InputStream inputStream = context.getContentResolver()
                    .openInputStream(destination);
            byte[] bytes = new byte[204800];
            int len;
            try {
                while ((len = inputStream.read(bytes)) != -1) {
                    if (!peerWriter.writeObject(new FileDataChunk(fileInfo.getSessionId(), fileInfo.getName(), len, bytes, ChecksumUtils.getMd5(bytes, len)))) {
                        break;
                    }
                }
                inputStream.close();
            } catch (IOException e) {
                LogUtils.debug(TAG, e.toString());
                return false;
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Appends the first len bytes; on IOException the stream is closed and false returned.
     */
    private boolean writeFileToLocal(byte[] bytes, int len, OutputStream stream) {
        try {
            if (stream != null)
                stream.write(bytes, 0, len);
        } catch (IOException e) {
            closeStream(stream);
            LogUtils.error(TAG, "writeFileToLocal exception " + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean doWork(Type type, ConnectionHolder clientInfo, Object object) {
        switch (type) {
            case FILE_TRANSFER:
                if (object instanceof FileInfo) {
                    FileInfo fileInfo = (FileInfo) object;
                    // The remote free space reported through SyncManager must pass
                    // checkSW1002Space; otherwise a failed Confirm with -1000 and an End go to the
                    // local handler and nothing is written to the peer.
                    if (!checkSW1002Space()) {
                        Confirm confirm = new Confirm(fileInfo.getSessionId(), Action.FILE_TRANSFER_END, false);
                        confirm.setErrorCode(-1000);
                        handler.sendPack(confirm);

                        LogUtils.info(TAG, "File transfer fail. Space not enough");
                        handler.sendPack(new End(fileInfo.getSessionId(), Action.FILE_TRANSFER_END));
                    } else {
                        // The FileDataChunk passed here only carries the session id; writeNewPack
                        // fills it from fileToTranser, which the preceding BEGIN set.
                        if (!writeNewPack(clientInfo, object)
                                || !writeNewPack(clientInfo, new FileDataChunk(fileInfo.getSessionId()))
                                || !writeNewPack(clientInfo, new End(fileInfo.getSessionId(), Action.FILE_TRANSFER_END))) {
                            handler.sendPack(new Confirm(fileInfo.getSessionId(), Action.FILE_TRANSFER_END, false));
                            LogUtils.info(TAG, "File transfer fail.");
                        } else {
                            handler.sendPack(new Confirm(fileInfo.getSessionId(), Action.FILE_TRANSFER_END, true));
                            LogUtils.info(TAG, "File transfer success.");
                        }
                        handler.sendPack(new End(fileInfo.getSessionId(), Action.FILE_TRANSFER_END));
                    }
                } else if (object instanceof MultipleFileInfo) {
                    MultipleFileInfo multipleFileInfo = (MultipleFileInfo) object;
                    List<FileInfo> list = multipleFileInfo.getFileInfoList();
                    // Files go one at a time; the loop stops at the first file that lacks space or
                    // fails to send, and later files are not attempted.
                    for (FileInfo fileInfo : list) {
                        if (!checkSW1002Space()) {
                            Confirm confirm = new Confirm(fileInfo.getSessionId(), Action.FILE_TRANSFER_END, false);
                            confirm.setErrorCode(-1000);
                            handler.sendPack(confirm);

                            break;
                        }

                        if (!writeNewPack(clientInfo, fileInfo)
                                || !writeNewPack(clientInfo, new FileDataChunk(fileInfo.getSessionId()))
                                || !writeNewPack(clientInfo, new End(fileInfo.getSessionId(), Action.FILE_TRANSFER_END))) {
                            handler.sendPack(new Confirm(fileInfo.getSessionId(), Action.FILE_TRANSFER_END, false));
                            LogUtils.info(TAG, "Transfer File " + fileInfo.getName() + " fail.");
                            break;
                        }
                        handler.sendPack(new Confirm(fileInfo.getSessionId(), Action.FILE_TRANSFER_END, true));
                        LogUtils.info(TAG, "Transfer File " + fileInfo.getName() + " success.");
                    }
                    // One End for the whole batch is posted after 2000 ms, then the request's own
                    // list is emptied.
                    handler.sendPackDelayed(new End(multipleFileInfo.getSessionId(), Action.FILE_TRANSFER_END), 2000);
                    list.clear();
                } else if (object instanceof MultipleFileInfoByFileSuffix) {
                    MultipleFileInfoByFileSuffix multipleFileInfo = (MultipleFileInfoByFileSuffix) object;
                    long sessionId = multipleFileInfo.getSessionId();
                    // Null means nothing to send, so only an End goes to the peer.
                    List<FileInfo> list = getLocalFilesByFileSuffix(context, multipleFileInfo);
                    if (list == null) {
                        writeNewPack(clientInfo, new End(sessionId, Action.FILE_TRANSFER_END));
                        break;
                    }
                    // A failed file is followed by an extra End to the peer and the loop moves on
                    // to the next file; results here are only logged, not sent to the handler.
                    for (FileInfo fileInfo : list) {
                        if (!writeNewPack(clientInfo, fileInfo)
                                || !writeNewPack(clientInfo, new FileDataChunk(sessionId))
                                || !writeNewPack(clientInfo, new End(sessionId, Action.FILE_TRANSFER_END))) {
                            writeNewPack(clientInfo, new End(sessionId, Action.FILE_TRANSFER_END));
                            LogUtils.info(TAG, "Transfer File " + fileInfo.getName() + " fail.");
                        } else {
                            LogUtils.info(TAG, "Transfer File " + fileInfo.getName() + " success.");
                        }
                    }
                    list.clear();
                }
                break;
            default:
                return true;

        }
        return true;
    }

    /**
     * May be null when no received file has failed verification.
     */
    public ArrayList<String> getFilesNeedToResend() {
        return filesNeedToResend;
    }

    @Override
    public boolean readNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        if (object instanceof Confirm) {
            return confirm(clientInfo, object);
        }
        return doAction(clientInfo, object);
    }

    /**
     * Writes fileInfo, the data from destination and an End in that order, stopping at the first
     * failure; the outcome is logged and the method returns true either way.
     */
    public boolean writeFileToPeer(Context context,
                                   ConnectionHolder clientInfo, FileInfo fileInfo, String path,
                                   Uri destination) {
        PackWriter peerWriter = clientInfo.getWriter();
        boolean result = peerWriter.writeObject(fileInfo)
                && writeFileDataViaObject(context, peerWriter, fileInfo, destination)
                && peerWriter.writeObject(new End(fileInfo.getSessionId(), Action.FILE_TRANSFER_END));
        LogUtils.info(TAG, result ? "Successful send file." : "Send file fail.");
        return true;
    }

    @Override
    public boolean writeNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        Action action = ((Pack) object).getAction();
        boolean result = false;
        PackWriter peerWriter = clientInfo.getWriter();
        if (confirm != null && !confirm.isSuccess()) {
            return result;
        }
        switch (action) {
            case FILE_TRANSFER_BEGIN:
                if (object instanceof FileInfo) {
                    fileInfo = (FileInfo) object;
                    String path = fileInfo.getPath();
                    // Path lookup order: the given path first, then the content resolver for the
                    // URI, then getPath on the URI string.
                    if (!SystemUtils.isNotBlank(path)) {
                        Uri destination = Uri.parse(fileInfo.getUri());
                        if (destination != null) {
                            path = MediaPathUtils
                                    .getPathFromContentResolver(context,
                                            destination);
                            if (!SystemUtils.isNotBlank(path)) {
                                path = MediaPathUtils.getPath(context,
                                        destination.toString());
                            }
                        }
                    }
                    // Without a path the FileInfo is not sent and the call returns false.
                    if (SystemUtils.isNotBlank(path)) {
                        fileToTranser = new File(path);
                        result = true;
                    } else {
                        result = false;
                        break;
                    }
                    // The pack goes out only after fileToTranser is set, so the CHUNK that follows
                    // has a file to read.
                    result &= peerWriter.writeObject(fileInfo);
                } else {
                    return result;
                }
                break;

            case FILE_TRANSFER_END:
                result = peerWriter.writeObject(object);
                break;
            case FILE_TRANSFER_CHUNK:
                FileInputStream stream = null;
                try {
                    FileDataChunk chunk = (FileDataChunk) object;
                    stream = new FileInputStream(fileToTranser);
                    byte[] bytes = new byte[204800];
                    int len;
                    // Session id and name come from the fileInfo stored at BEGIN, and the
                    // per-chunk MD5 is left empty.
                    chunk.setSessionId(fileInfo.getSessionId());
                    chunk.setFilename(fileInfo.getName());
                    chunk.setMD5("");
                    try {
                        while ((len = stream.read(bytes)) != -1) {
                            LogUtils.info(TAG, "len = " + len);
                            // The same chunk and buffer are reused for every read; size marks how
                            // many leading bytes of data are valid, e.g. 204800 for full reads and
                            // the remainder, say 1234, for the last.
                            chunk.setSize(len);
                            chunk.setData(bytes);
                            if (peerWriter.writeObject(chunk)) {
                                continue;
                            }
                            // A failed write returns false at once; finally still closes the file.
                            return false;
                        }
                    } catch (IOException e) {
                        LogUtils.debug(TAG, e.toString());
                        return false;
                    }
                } catch (IOException e) {
                    LogUtils.error(TAG, e.getMessage());
                    return false;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reaching here means every chunk was written.
                result = true;
                break;
            default:
                return false;
        }
        return result;
    }

}
