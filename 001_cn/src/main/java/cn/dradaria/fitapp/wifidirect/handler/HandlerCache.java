/*
 * Creates data handlers on demand by reflection and caches them by simple class name in a static
 * map that every HandlerCache instance shares. Each lookup, clear and initialisation locks
 * ServerThread.class. A cached handler keeps the Context and ResultHandler of whichever instance
 * first missed on that name. clearCachedHandlers sets the map to null, so getHandlerByName may
 * only be called after a new HandlerCache has been constructed to recreate it.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.socket.ServerThread;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class HandlerCache {
    public static final String TAG = "HandlerCache";
    /**
     * Static, so one map serves all instances; it is null before the first construction and again
     * after clearCachedHandlers.
     */
    private static Map<String, IDataHandler> cachedDataHandler;
    private final WifiDirectManager.ResultHandler handler;
    private final Context context;

    public HandlerCache(Context context, WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        initCachedDataHandler();
    }

    private void initCachedDataHandler() {
        // Same monitor as clear and lookup, so an existing map is never replaced.
        synchronized (ServerThread.class) {
            if (cachedDataHandler == null) {
                cachedDataHandler = new HashMap<>();
            }
        }
    }

    public void clearCachedHandlers() {
        synchronized (ServerThread.class) {
            if (cachedDataHandler != null) {
                cachedDataHandler.clear();
                cachedDataHandler = null;
            }
        }
    }

    public IDataHandler getHandlerByName(String name) {
        synchronized (ServerThread.class) {
            if (!cachedDataHandler.containsKey(name)) {
                try {
                    LogUtils.info(TAG, "miss cache " +name);
                    // The name must be a simple class name in this package, e.g. "MessageTransfer"
                    // resolves to cn.dradaria.fitapp.wifidirect.handler.MessageTransfer, and that
                    // class needs a public (Context, ResultHandler) constructor.
                    Class<?> clazz = Class.forName("cn.dradaria.fitapp.wifidirect.handler." + name);
                    Constructor<?> con = clazz.getConstructor(Context.class, WifiDirectManager.ResultHandler.class);
                    IDataHandler handler = (IDataHandler) con.newInstance(context, this.handler);
                    cachedDataHandler.put(name, handler);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return cachedDataHandler.get(name);
        }
    }
}
