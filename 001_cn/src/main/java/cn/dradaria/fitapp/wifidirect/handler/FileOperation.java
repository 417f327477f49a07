/*
 * Carries out file deletion requested by a peer over a Wi-Fi Direct connection, and relays the
 * results on the requesting side. readNewPack sends Confirm packs to confirm() and other packs to
 * doAction. For FILE_DELETE_BEGIN, doAction deletes one path or a list of paths, answering with a
 * FILE_DELETING result per listed file and one FILE_DELETE_END pack. Incoming FILE_DELETING and
 * FILE_DELETE_END packs are handed to the ResultHandler, deletion is limited to paths inside
 * external storage, and writeNewPack writes only the three deletion actions.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;
import cn.dradaria.fitapp.wifidirect.pack.FileOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.FileOperationResult;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileOperation implements IDataHandler {
    public static final String TAG = "FileOperation";
    private final Context context;
    private final WifiDirectManager.ResultHandler handler;
    private Confirm confirm = null;

    public FileOperation(Context context, WifiDirectManager.ResultHandler resultHandler) {
        this.context = context;
        this.handler = resultHandler;
    }

    /**
     * Returns the stored Confirm's success flag for the three deletion actions, and true for any
     * other action.
     */
    private boolean confirm(ConnectionHolder connectionHolder, Object object) {
        Pack.Action action = ((Pack) object).getAction();
        this.confirm = ((Confirm) object);
        LogUtils.info(TAG, this.confirm.isSuccess() ? "last cmd execute success." : "last cmd execute fail.");
        switch (action) {
            default:
                return true;
            case FILE_DELETE_BEGIN:
            case FILE_DELETING:
            case FILE_DELETE_END:
        }
        LogUtils.info(TAG, "return value.");
        return this.confirm.isSuccess();
    }

    /**
     * Returns true when the path is not blank, lies inside external storage and names no file
     * afterwards, so a path that never existed counts as deleted. The result is read from
     * file.exists() after the attempt, so a file removed from disk counts as deleted even when no
     * audio MediaStore row matched.
     */
    private boolean deleteFileByPath(String filePath) {
        if (SystemUtils.isNotBlank(filePath)) {
            boolean isDeleteSuccess = true;
            File file = new File(filePath);
            if (!isInSharedStorage(file)) {
                LogUtils.error(TAG, "file is outside shared storage.");
                return false;
            }
            try {
                if (file.exists()) {
                    // The MediaStore row, matched in the audio table by its _data path, is removed
                    // only if the file delete succeeded, and the scan broadcast is sent only when
                    // both succeed.
                    if (file.delete() && context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
                            new String[]{filePath}) > 0) {
                        Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        scannerIntent.setData(Uri.fromFile(file));
                        context.sendBroadcast(scannerIntent);
                    }
                    isDeleteSuccess = !file.exists();
                }
                return isDeleteSuccess;
            } catch (Exception exception) {
                LogUtils.error(TAG, "delete file fail.");
                return false;
            }
        }
        return false;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * check; e.g. with root /storage/emulated/0/, the path /storage/emulated/0/../1/a.jpg becomes
     * /storage/emulated/1/a.jpg and is rejected. The trailing separator keeps a sibling such as
     * /storage/emulated/00/a.jpg from matching, and also rejects the root itself. An IOException
     * while resolving either path gives false.
     */
    private boolean isInSharedStorage(File file) {
        try {
            String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean doAction(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        FileOperationEnd fileOperationEnd;
        Pack.Action action = ((Pack) object).getAction();
        PackWriter writer = connectionHolder.getWriter();
        String str = null;
        switch (action) {
            default:
                return true;
            case FILE_DELETE_BEGIN:
                // A single FileInfo is checked first: one Confirm, one delete, and a
                // FILE_DELETE_END whose flag is the delete result, with no FILE_DELETING pack.
                if ((object instanceof FileInfo)) {
                    FileInfo fileInfo = (FileInfo) object;
                    writer.writeObject(new Confirm(fileInfo.getSessionId(), action, true));
                    fileOperationEnd = new FileOperationEnd(fileInfo.getSessionId(), Pack.Action.FILE_DELETE_END, deleteFileByPath(fileInfo.getPath()));
                    boolean isWrite = writeNewPack(connectionHolder, fileOperationEnd);
                    str = isWrite ? "Get multiple picture info success." : "Get multiple picture info fail." ;
                    LogUtils.info(TAG, str);
                    return true;
                }

                // Packs with this action that are neither FileInfo nor MultipleFileInfo are
                // ignored.
                if (!(object instanceof MultipleFileInfo)) {
                    return true;
                }
                int i =0;
                long sessionId = ((MultipleFileInfo)object).getSessionId();
                List<FileInfo> fileInfoList = ((MultipleFileInfo)object).getFileInfoList();

                // Each file gets its own Confirm and its own FILE_DELETING result, in list order,
                // so the peer sees both for every file before the end pack.
                for (FileInfo eachFileInfo : fileInfoList){
                    writer.writeObject(new Confirm(sessionId, action, true));
                    boolean isDeleteSuccess = deleteFileByPath(eachFileInfo.getPath());
                    if (isDeleteSuccess) {
                        i++;
                        LogUtils.info(TAG, "delete picture success.");
                    }else {
                        LogUtils.error(TAG, "delete picture fail.");
                    }

                    FileOperationResult fileOperationResult = new FileOperationResult(sessionId, Pack.Action.FILE_DELETING, Pack.FileOperationType.DELETE, isDeleteSuccess);
                    boolean isWrite = writeNewPack(connectionHolder, fileOperationResult);
                    str = isWrite ? "send file operation result success." : "end file operation result fail." ;
                    LogUtils.info(TAG, str);
                }

                // The end pack reports success only when every file was deleted, e.g. 2 of 3 gives
                // false; an empty list gives 0 == 0 and so true, with no Confirm sent.
                fileOperationEnd = new FileOperationEnd(sessionId,Pack.Action.FILE_DELETE_END,i == fileInfoList.size());
                boolean isWrite = writeNewPack(connectionHolder,fileOperationEnd);
                str = isWrite ? "send file operation end success." : "send file operation end fail.";
                LogUtils.info(TAG, str);
                return true;
            // On the requesting side, per-file results and end packs are forwarded to the
            // ResultHandler; other pack types with these actions fall through and are dropped.
            case FILE_DELETING:
                if (object instanceof FileOperationResult) {
                    this.handler.sendPack((FileOperationResult) object);
                    return true;
                }
                break;
            case FILE_DELETE_END:
                if ((object instanceof FileOperationEnd)) {
                    this.handler.sendPack((FileOperationEnd) object);
                    return true;
                }
                break;
        }
        return true;
    }

    /**
     * Blocks on the connection reader's monitor until another thread calls notify on it, then
     * returns the success flag of the last stored Confirm; an interrupt gives false.
     */
    private boolean waitPeerResponse(Pack.Action action, ConnectionHolder handler) {
        boolean result = false;
        try {
            synchronized (handler.getReader()) {
                LogUtils.info(TAG, "waitPeerResponse start wait.");
                handler.getReader().wait();
                LogUtils.info(TAG, "waitPeerResponse exit wait.");
            }
            result = this.confirm.isSuccess();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only FILE_OPERATION work is passed on, and it is written only if writeNewPack accepts its
     * action; true is returned for every type.
     */
    @Override
    public boolean doWork(Pack.Type type, ConnectionHolder connectionHolder, Object object) {
        switch (type) {
            default:
                break;
            case FILE_OPERATION:
                boolean success = writeNewPack(connectionHolder, object);
                LogUtils.info(TAG, success ? "Send file discovery message success." : "Send file discovery message fail.");
                break;
        }
        return true;
    }

    /**
     * Confirm packs update the stored confirmation; every other pack goes to doAction as a request
     * or a reply.
     */
    @Override
    public boolean readNewPack(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        if (!(object instanceof Confirm)) {
            return doAction(connectionHolder, object);
        }

        return confirm(connectionHolder, object);
    }

    /**
     * Each of the three deletion actions is written and the writer's result is returned; any other
     * action returns false without writing.
     */
    @Override
    public boolean writeNewPack(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        PackWriter writer;
        switch (((Pack) object).getAction()) {
            default:
                return false;
            case FILE_DELETE_BEGIN:
                writer = connectionHolder.getWriter();
                return writer.writeObject(object);
            case FILE_DELETING:
                writer = connectionHolder.getWriter();
                return writer.writeObject(object);
            case FILE_DELETE_END:
                writer = connectionHolder.getWriter();
                return writer.writeObject(object);
        }
    }
}
