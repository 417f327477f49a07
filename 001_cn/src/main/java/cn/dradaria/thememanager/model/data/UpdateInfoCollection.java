/*
 * Keeps a map of pending updates keyed by resource type and id, filled in bulk from a database
 * cursor or one entry at a time by putUpdate, and queried by type for counts, ids, lists and
 * presence. The map is a static field, so it is shared by every instance, though getInstance hands
 * out one lazily created object. Keys are built by makeKey and split back apart by matchesType and
 * parseResId, so those three must agree on the type_id format. requestThemeList empties the map,
 * asks LocalDatabaseManager for all stored update infos, and posts the outcome on the EventBus
 * under the caller's tag.
 */
package cn.dradaria.thememanager.model.data;

import android.annotation.SuppressLint;
import android.database.Cursor;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.simple.eventbus.EventBus;

public class UpdateInfoCollection implements CursorLoadable {
    
    /** The static mCache list. */
    private static HashMap<String, UpdateInfo> mCache;
    
    /** The singleton instance. */
    private static UpdateInfoCollection sInstance;
    
    /** The Constant TAG. */
    private static String TAG = "UpdateInfoCollection";

    /**
     * Gets the only one instance.
     * 
     * @return the instance
     */
    public static UpdateInfoCollection getInstance() {
        // Returns without locking once the instance exists; only the first callers reach the
        // synchronized block.
        if (sInstance != null) {
            return sInstance;
        }
        
        // The lock is the LocalDatabaseManager class object, so it is shared with any code that
        // also synchronizes on that class.
        synchronized (LocalDatabaseManager.class) {
            // Checked again inside the lock so that two threads that both passed the first check
            // do not each create an instance.
            if (sInstance == null) {
                sInstance = new UpdateInfoCollection();
            }
        }
        return sInstance;
    }

    /**
     * Flag for whether it has been loaded.
     */
    private boolean mLoaded = false;

    /**
     * Flag for whether is allowed for updating.
     */
    private boolean mAllowUpdate = true;

    /**
     * Flag for notification enabled.
     */
    private boolean mNotifyEnabled = true;

    /**
     * Compares the whole prefix before the first underscore, not a startsWith match: key "1_42"
     * matches type 1 but not type 11. A key with no underscore makes substring throw, but every
     * key from makeKey has one.
     */
    private boolean matchesType(String key, int resType) {
        String resTypeString = key.substring(0, key.indexOf("_"));
        return resTypeString.equals(String.valueOf(resType));
    }

    /**
     * Takes the part after the underscore, so "1_42" gives 42.
     */
    private int parseResId(String key) {
        String[] idParts = key.split("_");
        return Integer.parseInt(idParts[1]);
    }

    /**
     * Type comes first and id second, so resId 42 with resType 1 gives "1_42". matchesType and
     * parseResId rely on this order.
     */
    private String makeKey(int resId, int resType) {
        StringBuffer builder = new StringBuffer();
        builder.append(resType).append("_").append(resId);
        return builder.toString();
    }
    
    /**
     * Creates the map on first use; putting a second entry under the same type and id replaces the
     * earlier one.
     */
    public synchronized void putUpdate(int id, int resType, UpdateInfo update) {
        String key = makeKey(id, resType);
        if(mCache == null) {
            mCache = new HashMap<String, UpdateInfo>();
        }
        mCache.put(key, update);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void loadFromCursor(Cursor c) {
        // A null cursor leaves the map untouched. Any non-null cursor empties it first, even when
        // parsing yields null, so stale entries never mix with the loaded rows.
        if (c != null) {
            List<UpdateInfo> updateList = ParseUtil.parseUpdateInfoCursor(c);

            if (mCache == null) {
                mCache = new HashMap<String, UpdateInfo>();
            } else {
                mCache.clear();
            }

            if (updateList != null) {
                int count = updateList.size();
                for (int index = 0; index < count; index++) {
                    UpdateInfo update = updateList.get(index);
                    // Each entry is keyed by its own id and type, so duplicate rows keep only the
                    // last one read.
                    putUpdate(update.getID(), update.getResType(), update);
                }
            }
        }
    }

    /**
     * Clears the cache before the query, so until the callback runs every lookup reports no
     * update.
     */
    public void requestThemeList(final String tag) {
        if(mCache != null) {
            mCache.clear();
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(ResultCode code, String message) {
                // A null code is replaced so that subscribers always receive a ResultCode under
                // the tag.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.verbose(TAG, "get theme list onError " + code.getClass().getName());
                EventBus.getDefault().post(code, tag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.verbose(TAG, "get theme list onSuccess " + (result == null ? "null" : result.getClass().getName()));
                if(result != null) {
                    // The result must be an UpdateInfoCollection, or this cast throws
                    // ClassCastException.
                    UpdateInfoCollection collection = (UpdateInfoCollection) result;
                    // The result is posted only when the shared map exists; otherwise nothing is
                    // posted and only the log line below runs.
                    if(mCache != null) {
                        EventBus.getDefault().post(result, tag);
                        return;
                    }
                }
                ThemeLog.verbose(TAG, "load theme from local xml");
            }
        };

        LocalDatabaseManager.getInstance().queryAllUpdateInfos(callback);
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public boolean hasThemeUpdate(int id) {
        return hasUpdate(id, ResourceType.THEME.getType());
    }

    /**
     * True only when a non-null value is stored under the key built from type and id; a missing
     * map counts as no update.
     */
    public synchronized boolean hasUpdate(int resId, int resType) {
        String key = makeKey(resId, resType);
        UpdateInfo info = null;
        boolean hasUpdate = false;
        if(mCache != null) {
            info = mCache.get(key);
        }
        if(info != null) {
            ThemeLog.verbose(TAG, key + " has update");
            hasUpdate = true;
        } else {
            ThemeLog.verbose(TAG, key + " has not update");
        }
        
        return hasUpdate;
    }

    /**
     * Counts entries of every type together; use countByType for one type.
     */
    public int getCount() {
        if (mCache != null) {
            return mCache.size();
        }
        return 0;
    }

    public UpdateInfo getThemeUpdate(int id) {
        return getUpdate(id, ResourceType.THEME.getType());
    }

    /**
     * Logs every stored key at debug level before the lookup. Returns null both when the map was
     * never created and when the key is absent.
     */
    public UpdateInfo getUpdate(int resId, int resType) {
        String key = makeKey(resId, resType);
        ThemeLog.debug(TAG, "get key is " + key);
        if(mCache != null) {
            ThemeLog.debug(TAG, "get mNewCacheList is not null");
            for(String itemKey : mCache.keySet()) {
                ThemeLog.debug(TAG, "itemKey = " + itemKey);
            }
            return mCache.get(key); 
        } else {
            ThemeLog.debug(TAG, "get mNewCacheList is null");
        }
       
        
        return null;
    }

    public void setAllowUpdate(boolean allowUpdate) {
        mAllowUpdate = allowUpdate;
    }

    /**
     * Decides the type from each key's prefix through matchesType, not from the stored UpdateInfo.
     */
    public synchronized int countByType(int resType) {
        int count = 0;
        if(mCache != null) {
            Set<String> keys = mCache.keySet();
            for(String key : keys) {
                if(matchesType(key, resType)) {
                    count++;
                }
            }
        }
        
        return count;
    }

    /**
     * Removing a key that is not present changes nothing.
     */
    public synchronized void removeUpdate(int resId, int resType) {
        if(mCache != null) {
            String key = makeKey(resId, resType);
            mCache.remove(key);
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        mNotifyEnabled = enabled;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void removeThemeUpdate(int resId) {
        removeUpdate(resId, ResourceType.THEME.getType());
    }

    public boolean isAllowUpdate() {
        return mAllowUpdate;
    }

    public synchronized void removeUpdatesByType(int resType) {
        if(mCache != null) {
            // Removes through the iterator, so the map can be changed while it is being walked
            // without a ConcurrentModificationException.
            Iterator<String> iterator = mCache.keySet().iterator();
            while(iterator.hasNext()) {
                if(matchesType(iterator.next(), resType)) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isNotifyEnabled() {
        return mNotifyEnabled;
    }

    public List<Integer> getThemeIds() {
        return getIdsByType(ResourceType.THEME.getType());
    }

    /**
     * Unlike countByType, this checks each stored UpdateInfo's own getResType rather than the key
     * prefix, and stops at the first match.
     */
    public synchronized boolean hasUpdateOfType(int resType) {
        boolean hasUpdate = false;
        if(mCache != null && mCache.size() > 0) {
            Set<Entry<String, UpdateInfo>> entries = mCache.entrySet();
            Iterator<Entry<String, UpdateInfo>> iterator = entries.iterator();
            while(iterator.hasNext()) {
                Entry<String, UpdateInfo> entry = iterator.next();
                UpdateInfo update = entry.getValue();
                if(update.getResType() == resType) {
                    hasUpdate = true;
                    break;
                }
            }
        }
        
        return hasUpdate;
    }

    public List<Integer> getFontIds() {
        return getIdsByType(ResourceType.FONT.getType());
    }

    /**
     * Ids come from parsing the keys, in HashMap order rather than insertion order. For example,
     * keys "1_42", "2_7" and "1_9" with type 1 give 42 and 9 in some order.
     */
    public synchronized List<Integer> getIdsByType(int resType) {
        List<Integer> ids = new ArrayList<Integer>();
        if(mCache != null) {
            String key;
            int id;
            for(Iterator<String> iterator = mCache.keySet().iterator(); iterator.hasNext();) {
                key = iterator.next();
                if(matchesType(key, resType)) {
                    id = parseResId(key);
                    ids.add(Integer.valueOf(id));
                }
            }
        }
        
        return ids;
    }

    public List<UpdateInfo> getThemeUpdates() {
        return getUpdatesByType(ResourceType.THEME.getType());
    }

    /**
     * Returns a new list each call, empty when nothing matches, but it holds the same UpdateInfo
     * objects as the map, so changing one changes the cached entry.
     */
    public synchronized List<UpdateInfo>getUpdatesByType(int resType) {
        List<UpdateInfo> updateList = new ArrayList<UpdateInfo>();
        if(mCache != null && mCache.size() > 0) {
            Set<Entry<String, UpdateInfo>> entries = mCache.entrySet();
            Entry<String, UpdateInfo> entry;
            Iterator<Entry<String, UpdateInfo>> iterator = entries.iterator();
            UpdateInfo update;
            while(iterator.hasNext()) {
                entry = iterator.next();
                update = entry.getValue();
                if(update.getResType() == resType) {
                    updateList.add(update);
                }
            }
        }
        
        return updateList;
    }

    public List<UpdateInfo> getFontUpdates() {
        return getUpdatesByType(ResourceType.FONT.getType());
    }
}
