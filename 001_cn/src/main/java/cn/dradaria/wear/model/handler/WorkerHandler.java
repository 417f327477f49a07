package cn.dradaria.wear.model.handler;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.utils.AsyncOperationBase;

/**
 * Single process-wide instance that keeps a reference to the handler the base class builds.
 */
public class WorkerHandler extends AsyncOperationBase {
    private Handler handler = null;
    private static WorkerHandler instance = null;

    private WorkerHandler(ContentResolver cr) {
        super(cr);
    }

    public static WorkerHandler getInstance() {
        // shares its lock with InsertHandler
        synchronized (InsertHandler.class) {
            if (instance == null) {
                instance = new WorkerHandler(AppContext.getApplication().getContentResolver());
            }
        }

        return instance;
    }

    /**
     * Keeps the handler created by the base class.
     *
     * @param looper looper used in handler
     * @return the created handler
     */
    @Override
    protected Handler createHandler(Looper looper) {
        // Stored here and returned unchanged, so the base class still uses the same handler.
        handler = super.createHandler(looper);
        return handler;
    }

}
