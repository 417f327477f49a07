package cn.dradaria.wear.model.handler;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.model.business.AsyncQueryHandler;
import cn.dradaria.wear.AppContext;

/**
 * Single process-wide instance that keeps a reference to the handler the base class builds.
 */
public class WorkerHandler extends AsyncQueryHandler {
    private Handler handler = null;
    private static cn.dradaria.wear.model.handler.WorkerHandler instance = null;

    private WorkerHandler(ContentResolver cr) {
        super(cr);
    }

    public static cn.dradaria.wear.model.handler.WorkerHandler getInstance() {
        // shares its lock with InsertHandler
        synchronized (InsertHandler.class) {
            if (instance == null) {
                instance = new cn.dradaria.wear.model.handler.WorkerHandler(AppContext.getApplication().getContentResolver());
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
