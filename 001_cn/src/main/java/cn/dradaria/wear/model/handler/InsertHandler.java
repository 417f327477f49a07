package cn.dradaria.wear.model.handler;

import android.content.ContentResolver;
import android.net.Uri;

import cn.dradaria.thememanager.model.business.AsyncQueryHandler;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.utils.NeoStoreLog;

/**
 * Single process-wide instance bound to the application's content resolver.
 */
public class InsertHandler extends AsyncQueryHandler {

    private static InsertHandler instance = null;

    private InsertHandler(ContentResolver cr) {
        super(cr);
    }

    public static InsertHandler getInstance() {
        // The class lock ensures the instance is created only once. WorkerHandler takes the same
        // lock.
        synchronized (InsertHandler.class) {
            if (instance == null) {
                NeoStoreLog.debug(" AsyncDownloadHandler synchronized  null ");

                instance = new InsertHandler(AppContext.getApplication().getContentResolver());
            }
        }

        return instance;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        super.onUpdateComplete(token, cookie, result);
    }

    /**
     * Stores the id of the inserted row on the download task passed as cookie.
     *
     * @param token  The token of the operation.
     * @param cookie The object passed with the insert.
     * @param uri    The uri returned from the insert operation.
     */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        super.onInsertComplete(token, cookie, uri);

        // A null uri leaves the task's id unchanged.
        if (uri == null) {
            return;
        }

        // The last path segment is read as the row id, so a uri ending in /42 gives id 42. A
        // non-numeric segment throws NumberFormatException.
        long id = Long.parseLong(uri.getLastPathSegment());
        // Only download tasks receive the id. Other cookies are ignored.
        if (cookie != null && cookie instanceof AppDownloadTask) {
            ((AppDownloadTask) cookie).setId(id);
        }
    }

    /**
     * Discards the download task passed as cookie once the delete is done.
     *
     * @param token  The token of the operation.
     * @param cookie The object passed with the delete.
     * @param result The result of the delete operation.
     */
    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
        if (cookie != null && cookie instanceof AppDownloadTask) {
            ((AppDownloadTask) cookie).discard();
        }
    }

}
