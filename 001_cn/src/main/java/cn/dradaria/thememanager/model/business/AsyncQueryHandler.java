package cn.dradaria.thememanager.model.business;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.thememanager.model.data.CursorLoadable;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.ref.WeakReference;

/**
 * Runs ContentResolver operations on one shared background thread. Results come back on the looper
 * of the thread that built this handler, so that thread needs a Looper.
 */
public class AsyncQueryHandler extends Handler {
    private static Looper workerLooper;
    private Handler workerHandler;
    /**
     * Held weakly. Once the resolver has been collected, the worker drops requests and sends no
     * reply, so no completion method runs.
     */
    final WeakReference<ContentResolver> resolverRef;
    
	public AsyncQueryHandler(ContentResolver cr) {
		super();
		resolverRef = new WeakReference<ContentResolver>(cr);
        // One worker thread is started lazily for all instances. The class lock keeps concurrent
        // constructors from starting a second one, and the thread is never quit.
        synchronized (AsyncQueryHandler.class) {
            if (workerLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();
                workerLooper = thread.getLooper();
            }
        }
        workerHandler = createHandler(workerLooper);
    }
    
    /**
     * Subclasses may override this to run requests through a different handler on the same looper.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }
    
    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentResolver resolver = resolverRef.get();
            if (resolver == null)
                return;
            // The token travels in what and the operation kind in arg1. Both are copied into the
            // reply unchanged.
            WorkerArgs args = (WorkerArgs) msg.obj;

            int token = msg.what;
            int event = msg.arg1;

            switch (event) {
            case EVENT_ARG_QUERY:
                Cursor cursor = null;
                try {
                    cursor = resolver.query(args.uri, args.projection,
                            args.selection, args.selectionArgs, args.orderBy);
                    if (cursor != null) {
                        // Calling getCount() causes the cursor window to be
                        // filled,
                        // which will make the first access on the main thread
                        // a lot faster
                        cursor.getCount();
                        // The callback reads the cursor here on the worker thread. The reply
                        // carries the loaded callback, not a usable cursor.
                        if (args.queryCallback != null)
                            args.queryCallback.loadFromCursor(cursor);
                    }
                } catch(Exception e) {
                    ThemeLog.warnAlways("AsyncQuery", "Exception thrown during handling EVENT_ARG_QUERY Exception: " + e.getMessage());
                    if(cursor != null) {
                        cursor.close();
                    }
                    cursor = null;
                }

                // result refers to a cursor that is closed just below. Consumers must use the data
                // loaded into queryCallback.
                args.result = cursor;
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                break;

            // Insert, update, delete and bulk insert store the resolver's return value directly.
            // On an exception, insert stores null and the others store a count of 0.
            case EVENT_ARG_INSERT:
                try {
                    args.result = resolver.insert(args.uri, args.values);
                } catch (Exception e) {
                    ThemeLog.warnAlways("AsyncQuery", "Exception thrown during handling EVENT_ARG_INSERT Exception: " + e.getMessage());
                    args.result = null;
                }
                break;
                
            case EVENT_ARG_UPDATE:
                try {
                    args.result = resolver.update(args.uri, args.values,
                            args.selection, args.selectionArgs);
                } catch (Exception e) {
                    ThemeLog.warnAlways("AsyncQuery", "Exception thrown during handling EVENT_ARG_UPDATE Exception: " + e.getMessage());
                    args.result = 0;
                }
                break;
            case EVENT_ARG_DELETE:
                try {
                    args.result = resolver.delete(args.uri, args.selection,
                            args.selectionArgs);
                } catch (Exception e) {
                    ThemeLog.warnAlways("AsyncQuery", "Exception thrown during handling EVENT_ARG_DELETE Exception: " + e.getMessage());
                    args.result = 0;
                }
                break;
            case EVENT_ARG_BULK_INSERT:
                try {
                    args.result = resolver.bulkInsert(args.uri, args.valuesArray);
                } catch (Exception e) {
                    ThemeLog.warnAlways("AsyncQuery", "Exception thrown during handling EVENT_ARG_BULK_INSERT Exception: " + e.getMessage());
                    args.result = 0;
                }
                break;
            }

            // passing the original token value back to the caller
            // on top of the event values in arg1.
            Message reply = args.replyHandler.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;

            reply.sendToTarget();
        }
    }

    /**
     * Called when an asynchronous query is completed.
     * 
     * @param token
     *            the token to identify the query, passed in from
     *            {@link #startQuery}.
     * @param cookie
     *            the cookie object passed in from {@link #startQuery}.
     * @param callback
     *            the loader filled from the query's cursor, passed in from
     *            {@link #startQuery}.
     */
    protected void onQueryComplete(int token, Object cookie,
            CursorLoadable callback) {
        // Only a cookie that implements ResultCallback is notified. It gets the loader, even when
        // the query failed and the loader was never filled.
        if (cookie instanceof ResultCallback) {
            ResultCallback resultCallback = (ResultCallback) cookie;
            if (resultCallback != null)
                resultCallback.onSuccess(callback);
        }
    }
    
    /**
     * Called when an asynchronous insert is completed.
     * 返回插入的Uri
     */
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (cookie != null && cookie instanceof ResultCallback) {
            ResultCallback resultCallback = (ResultCallback) cookie;
            if (resultCallback != null)
                resultCallback.onSuccess(uri);
        }
    }
    
    /**
     * Called when an asynchronous update is completed.
     * 返回更新的记录条数
     */
    protected void onUpdateComplete(int token, Object cookie, int result) {
    }
    
    /**
     * Called when an asynchronous delete is completed.
     * 返回删除的记录条数
     */
    protected void onDeleteComplete(int token, Object cookie, int result) {
    }
    
    /**
     * Called when an asynchronous buulk insert is completed.
     * 返回插入的记录条数
     */
    protected void onBulkInsertComplete(int token, Object cookie, int result) {
        // result is the row count returned by bulkInsert.
        if (cookie != null && cookie instanceof ResultCallback) {
            ResultCallback resultCallback = (ResultCallback) cookie;
            if (resultCallback != null)
                resultCallback.onSuccess(result);
        }
    }

    /**
     * Begins an asynchronous query with a callback cookie object. When the
     * operation is complete, {@link #onQueryComplete(int, Object, CursorLoadable)} is
     * called with the supplied cookie.
     * 
     * @param token
     *            A token passed into {@link #onQueryComplete} to identify the
     *            query.
     * @param cookie
     *            An object that gets passed into {@link #onQueryComplete}
     * @param uri
     *            The URI, using the content:// scheme, for the content to
     *            retrieve.
     * @param projection
     *            A list of which columns to return. Passing null will return all
     *            columns, which is inefficient.
     * @param selection
     *            A filter declaring which rows to return, formatted as an SQL
     *            WHERE clause (excluding the WHERE itself). Passing null will
     *            return all rows for the given URI.
     * @param selectionArgs
     *            You may include ?s in selection, which will be replaced by the
     *            values from selectionArgs, in order that they appear in the
     *            selection. The values will be bound as Strings.
     * @param orderBy
     *            How to order the rows, formatted as an SQL ORDER BY clause
     *            (excluding the ORDER BY itself). Passing null will use the
     *            default sort order, which may be unordered.
     */
    public void startQuery(int token, Object cookie, CursorLoadable callback,
            Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {

        // Each request builds a fresh WorkerArgs with this handler as the reply target. Requests
        // run in the order they were sent, one at a time.
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_QUERY;

        WorkerArgs args = new WorkerArgs();
        args.replyHandler = this;
        args.uri = uri;
        args.projection = projection;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        args.orderBy = orderBy;
        args.cookie = cookie;
        args.queryCallback = callback;
        msg.obj = args;
        workerHandler.sendMessage(msg);
    }
    
    /**
     * Begins an asynchronous insert with a callback cookie object. The
     * statement is executed asynchronously and
     * {@link #onInsertComplete(int, Object, Uri)} is called when the insert is
     * complete.
     *
     * @param token         A token passed into {@link #onInsertComplete} to identify
     *                      the insert.
     * @param cookie        An object that gets passed into
     *                      {@link #onInsertComplete}
     * @param uri           The URI to insert the data into.
     * @param initialValues A map from column names to new column values. null is a
     *                      valid argument to create an empty row.
     */
    public final void startInsert(int token, Object cookie, Uri uri,
            ContentValues initialValues) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_INSERT;

        WorkerArgs args = new WorkerArgs();
        args.replyHandler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.values = initialValues;

        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * Begins an asynchronous update with a callback cookie object. The statement
     * is executed asynchronously and
     * {@link #onUpdateComplete(int, Object, int)} is called when the update is
     * complete.
     *
     * @param token         A token passed into {@link #onUpdateComplete} to identify
     *                      the update.
     * @param cookie        An object that gets passed into
     *                      {@link #onUpdateComplete}
     * @param uri           The URI to update the data is specified at.
     * @param values        A map from column names to new column values. null is a
     *                      valid argument to create an empty row.
     * @param selection     Which rows to update, formatted as an SQL WHERE clause
     *                      (excluding the WHERE itself). Passing null will update all
     *                      columns for the given URI.
     * @param selectionArgs You may include ?s in whereClause, which will be replaced
     *                      by the values from selectionArgs, in order that they appear
     *                      in the selection. The values will be bound as Strings.
     */
    public final void startUpdate(int token, Object cookie, Uri uri,
            ContentValues values, String selection, String[] selectionArgs) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UPDATE;

        WorkerArgs args = new WorkerArgs();
        args.replyHandler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.values = values;
        args.selection = selection;
        args.selectionArgs = selectionArgs;

        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * Begins an asynchronous delete with a callback cookie object. The
     * statement is executed asynchronously and
     * {@link #onDeleteComplete(int, Object, int)} is called when the delete is
     * complete.
     *
     * @param token         A token passed into {@link #onDeleteComplete} to identify
     *                      the delete.
     * @param cookie        An object that gets passed into
     *                      {@link #onDeleteComplete}
     * @param uri           The URI to delete the data is specified at.
     * @param selection     Which rows to delete, formatted as an SQL WHERE clause
     *                      (excluding the WHERE itself). Passing null will delete all
     *                      columns for the given URI.
     * @param selectionArgs You may include ?s in whereClause, which will be replaced
     *                      by the values from selectionArgs, in order that they appear
     *                      in the selection. The values will be bound as Strings.
     */
    public final void startDelete(int token, Object cookie, Uri uri,
            String selection, String[] selectionArgs) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_DELETE;

        WorkerArgs args = new WorkerArgs();
        args.replyHandler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.selection = selection;
        args.selectionArgs = selectionArgs;

        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    /**
     * Begins an asynchronous bulk insert with a callback cookie object. The
     * statement is executed asynchronously and
     * {@link #onBulkInsertComplete(int, Object, int)} is called when the insert is
     * complete.
     *
     * @param token         A token passed into {@link #onBulkInsertComplete} to identify
     *                      the bulk insert.
     * @param cookie        An object that gets passed into
     *                      {@link #onBulkInsertComplete}
     * @param uri           The URI to insert the data into.
     * @param values A array of ContentValues objects.
     */
    public final void startBulkInsert(int token, Object cookie, Uri uri,
                                   ContentValues[] values) {
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_BULK_INSERT;

        WorkerArgs args = new WorkerArgs();
        args.replyHandler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.valuesArray = values;

        msg.obj = args;

        workerHandler.sendMessage(msg);
    }

    // Events sent from the handler to the UI
    private static final int EVENT_ARG_QUERY = 1;
    private static final int EVENT_ARG_INSERT = 2;
    private static final int EVENT_ARG_UPDATE = 3;
    private static final int EVENT_ARG_DELETE = 4;
    private static final int EVENT_ARG_BULK_INSERT = 5;
    
    /**
     * Carries a request to the worker and its result back. One instance serves each request,
     * handled first by the worker and then by the reply thread.
     */
    protected static final class WorkerArgs {
        public Handler replyHandler;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public Object result;
        public Object cookie;
        public ContentValues values;
        public ContentValues[] valuesArray;
        public CursorLoadable queryCallback;
    }

	@Override
	public void handleMessage(Message msg) {
		// Runs on this handler's own looper thread, after the worker has filled args.result.
		WorkerArgs args = (WorkerArgs) msg.obj;

		int token = msg.what;
		int event = msg.arg1;

		switch (event) {
		case EVENT_ARG_QUERY:
			onQueryComplete(token, args.cookie, args.queryCallback);
			break;
		case EVENT_ARG_INSERT:
		    onInsertComplete(token, args.cookie, (Uri)args.result);
		    break;
        case EVENT_ARG_UPDATE:
            // These unbox result to int. The worker always sets an Integer for these events,
            // because those resolver methods return int.
            onUpdateComplete(token, args.cookie, (Integer)args.result);
            break;
        case EVENT_ARG_DELETE:
            onDeleteComplete(token, args.cookie, (Integer)args.result);
            break;
        case EVENT_ARG_BULK_INSERT:
            onBulkInsertComplete(token, args.cookie, (Integer)args.result);
		}
	}
}
