/*
 * Wraps the download table behind ThemeProvider.downloadUri in a process-wide singleton. Inserts,
 * updates, deletes and most queries run on one background HandlerThread, and results come back on
 * the main looper. Because every task goes through the same workHandler, posted writes run one at
 * a time in the order they were posted, so an insert queued before an updateStatus for the same
 * URL reaches the provider first. Rows are matched either by file_url or by net_id and type.
 * Callers get cursors, DownloadBean objects, counts or deletion totals through the nested callback
 * interfaces, and every callback is invoked on the main thread.
 */
package cn.dradaria.thememanager.download.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.List;

public class DownloadDbManager {
    private Context context;

    private Handler mainHandler;
    private Handler workHandler;
    /**
     * Created lazily by getInstance and never reset afterwards; the HandlerThread it starts is
     * never quit in this class.
     */
    private static DownloadDbManager instance;

    private ContentResolver resolver;

    /**
     * Receives the raw cursor from queryAsync. The manager does not close it, so the
     * implementation owns it and must close it. It may be null when the provider returns none.
     */
    public interface CursorCallback {
        void onQueryComplete(Cursor cursor);
    }

    /**
     * Filled by queryUpdateCount from rows flagged update_flag = 1: updateCount counts rows at
     * status 2, 3 or 8, and pendingCount counts rows at 4, 5, 6 or 12.
     */
    public interface QueryUpdateCallback {
        void onResult(int updateCount, int pendingCount);
    }


    /**
     * Called with the first matching bean, or with null when nothing matched.
     */
    public interface DownloadBeanCallback {
        void onResult(DownloadBean bean);
    }

    /**
     * Gets the number of rows the provider reported as deleted, which is 0 when no row had the
     * URL.
     */
    public interface DeleteCallback {
        void onDeleted(int deletedCount);
    }

    private DownloadDbManager(Context context) {
        // Only the application context is kept, since the instance is static and would otherwise
        // hold whatever context it was first given alive.
        this.context = context.getApplicationContext();

        resolver = this.context.getContentResolver();

        mainHandler = new Handler(Looper.getMainLooper());
        // One dedicated thread serialises all database work posted by this class and keeps
        // provider calls off the main thread.
        HandlerThread handlerThread = new HandlerThread("download_db");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * The unsynchronised check is the fast path; the locked re-check stops two threads racing on
     * the first call from each building an instance. The context passed on later calls is ignored.
     */
    public static DownloadDbManager getInstance(Context context) {
        if(instance != null) {
            return instance;
        }

        synchronized (DownloadDbManager.class) {
            if (instance == null) {
                instance = new DownloadDbManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Maps every bean field onto its column. added_time and last_mod both take the clock at the
     * moment of the call, not when the bean was built. The "title" column is filled from
     * getTitle(), and "is_trialed" stores isSelected() as 1 or 0.
     */
    private void fillValues(DownloadBean bean, ContentValues values) {
        values.put("added_time", System.currentTimeMillis());
        values.put("status", bean.getStatus());
        values.put("downloaded_size", bean.getDownloadedSize());
        values.put("file_name", bean.getFileName());
        values.put("file_size", bean.getFileSize());
        values.put("file_url", bean.getFileUrl());
        values.put("last_mod", System.currentTimeMillis());
        values.put("save_path", bean.getStoreFilePath());
        values.put("save_name", bean.getSaveName());
        values.put("suffix", bean.getSuffix());
        values.put("net_id", bean.getNetId());
        values.put("title", bean.getTitle());
        values.put("type",bean.getType());
        values.put("icon_url",bean.getIconUrl());
        values.put("icon_url_big",bean.getIconUrlBig());
        values.put("icon_url_bg",bean.getIconUrlBg());
        values.put("is_show_icon_bg",bean.getShowBg());
        values.put("net_item_id",bean.getNetItemId());
        values.put("file_md5",bean.getFileMd5());
        values.put("update_flag",bean.getUpdateDownload());
        values.put("pay_type", bean.getPayType());
        values.put("already_purchase", bean.getAlreadyPurchase());
        values.put("from_type",bean.getFromType());
        values.put("from_type_text",bean.getFromTypeText());
        values.put("is_lottery", bean.getLottery());
        values.put("task_id",bean.getTaskId());
        values.put("is_trialed", bean.isSelected() ? 1 : 0);
        values.put("hue",bean.getHue());
        values.put("aod_type",bean.getAodType());
        values.put("aod_style",bean.getAodStyle());
        values.put("aod_time_setting",bean.getAodTimeSetting());
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs synchronously on the calling thread with no selection arguments, so selection must
     * already contain its literals. The work-thread lookups below use it, and whoever calls it
     * must close the returned cursor.
     */
    public Cursor query(String[] projection, String selection, String sortOrder) {
        return resolver.query(Uri.parse(ThemeProvider.downloadUri), projection,
                selection, null,
                sortOrder);
    }

    /**
     * Moves every row whose status is 2, 3, 204, 5, 8 or 6 to status 4 in a single update, leaving
     * rows in any other status as they are. It runs on the work thread and reports nothing back.
     */
    public void resetDownloadingTasks() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status", 4);
                StringBuilder builder = new StringBuilder();
                builder.append("status").append("  in (")
                        .append("2, ")
                        .append("3, ")
                        .append("204, ")
                        .append("5,")
                        .append("8, ")
                        .append("6)");

                resolver.update(Uri.parse(ThemeProvider.downloadUri),
                        values, builder.toString(),
                        null);
            }
        });
    }

    /**
     * Looks up by net_id and type on the work thread, then delivers the first row on the main
     * thread. Both integers are wrapped in quotes, so themeId 12 and type 3 give the selection
     * net_id = '12' and type ='3'.
     */
    public void getDownloadBeanByThemeId(final int themeId, final int type, final DownloadBeanCallback callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeLog.debug("DownloadDbManager", "getDownloadBeanByThemeIdAsync themeId = " + themeId);
                String selection = "net_id = '" + themeId + "' and type" +
                        " ='"+type+"'";
                Cursor cursor = query(null, selection, null);
                final List<DownloadBean> list = DownloadUtil.createDownloadBeans(cursor);
                if (cursor != null) {
                    cursor.close();
                }

                // An empty or missing list still produces a callback, with null, so a caller
                // waiting on the result is always answered.
                if (list == null || list.size() == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                ThemeLog.infoAlways("DownloadDbManager", "getDownloadBeanByThemeIdAsync empty");
                                callback.onResult(null);
                            }
                        }
                    });
                    return;
                }

                ThemeLog.debug("DownloadDbManager", "getDownloadBeanByThemeIdAsync status = " + list.get(0).getStatus());

                // A row stored at status 7 whose file no longer exists on disk is reported as
                // status 1. Only the returned bean changes; the row in the table keeps status 7.
                if (list.get(0).getStatus() == 7
                        && !new File(list.get(0).getStoreFilePath()).exists()) {
                    list.get(0).setStatus(1);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            ThemeLog.debug("DownloadDbManager", "getDownloadBeanByThemeIdAsync count " + list.size());
                            callback.onResult(list.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Type 3 yields the selection status not in (7, 400, 401) and type = 3, sorted by added_time
     * ascending. The cursor reaches the callback on the main thread.
     */
    public void queryByType(int type, CursorCallback callback) {
        String typeSelection = " = " + type;
        queryAsync(null,
                "status not in (7, 400, 401) and type" + typeSelection,
                "added_time",
                callback);
    }

    /**
     * A null bean is dropped silently. Otherwise the row is built and inserted on the work thread,
     * after any task already queued there, and no callback reports the new row.
     */
    public void insert(final DownloadBean bean) {
        if (bean == null) {
            return;
        }
        ThemeLog.verbose("DownloadDbManager", "insertDownloadInfo  db manager insert db main");
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeLog.verbose("DownloadDbManager", "db manager insert db");
                ContentValues values = new ContentValues();
                fillValues(bean, values);
                resolver.insert(Uri.parse(ThemeProvider.downloadUri), values);
            }
        });
    }

    /**
     * Queries on the work thread but walks and closes the cursor on the main thread. With four
     * flagged rows at statuses 2, 3, 5 and 9, the callback gets updateCount 2 and pendingCount 1,
     * because status 9 falls in neither group.
     */
    public void queryUpdateCount(final QueryUpdateCallback callback) {
        if (callback == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeLog.info("DownloadDbManager","queryUpdateDownloadTask");

                Cursor cursor;
                String[] projection = new String[]{
                        "status",
                        "file_url",
                        "type"
                };

                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append("status")
                        .append(" not in (")
                        .append(7)
                        .append(", ")
                        .append(400)
                        .append(", ")
                        .append(401).append(")")
                        .append(" and ").append("update_flag")
                        .append(" = ").append(1);
                cursor = resolver.query(Uri.parse(ThemeProvider.downloadUri),
                        projection, selectionBuilder.toString(), null, null);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int updateCount = 0;
                        int pendingCount = 0;
                        // getCount() is checked before moveToFirst so the do-while body never
                        // reads from an empty cursor.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                int status = cursor.getInt(cursor.getColumnIndex("status"));
                                String fileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
                                int type = cursor.getInt(cursor.getColumnIndex("type"));
                                ThemeLog.info("DownloadDbManager","queryUpdateDownloadTask resourceType:"
                                        + type +",status:" + status + ",url:" + fileUrl);
                                if (status == 2
                                        || status == 8
                                        || status == 3) {
                                    updateCount++;
                                } else if (status == 5
                                        || status == 6
                                        || status == 4
                                        || status == 12) {
                                    pendingCount++;
                                }
                            } while (cursor.moveToNext());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        callback.onResult(updateCount, pendingCount);
                    }
                });
            }
        });

    }
    /**
     * Every row whose file_url equals the URL gets the new size. escapeSql lets a URL containing a
     * single quote still match its row.
     */
    public void updateDownloadedSize(final String fileUrl, final float downloadedSize) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("downloaded_size", downloadedSize);
                resolver.update(Uri.parse(ThemeProvider.downloadUri), values,
                        "file_url"
                                + " = '" + escapeSql(fileUrl) + "'"
                        , null);
            }
        });
    }

    /**
     * Fire-and-forget: the update is queued behind earlier work on the same thread, so the caller
     * cannot tell when the status has reached the table.
     */
    public void updateStatus(final String fileUrl, final int status) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status", status);
                resolver.update(Uri.parse(ThemeProvider.downloadUri), values,
                        "file_url"
                                + " = '" + escapeSql(fileUrl) + "'"
                        , null);
            }
        });
    }

    /**
     * Deletes on the work thread and reports the count on the main thread. The callback may be
     * null, in which case the delete still runs.
     */
    public void deleteByUrl(final String fileUrl, final DeleteCallback callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = resolver.delete(Uri.parse(ThemeProvider.downloadUri), "file_url"
                        + " = '" + escapeSql(fileUrl) + "'", null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDeleted(count);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as getDownloadBeanByThemeId but keyed by the escaped file_url, and a null first
     * element in the list is also treated as no result.
     */
    public void getDownloadBeanByUrl(final String url, final DownloadBeanCallback callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeLog.debug("DownloadDbManager", "getDownloadBeanFromUrlAsync url = " + url);
                String selection = "file_url = '" + escapeSql(url) + "'";
                Cursor cursor = query(null, selection, null);
                final List<DownloadBean> list = DownloadUtil.createDownloadBeans(cursor);
                if (cursor != null) {
                    cursor.close();
                }

                if (list == null || list.size() == 0 || list.get(0) == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                ThemeLog.infoAlways("DownloadDbManager", "getDownloadBeanFromUrlAsync empty");
                                callback.onResult(null);
                            }
                        }
                    });
                    return;
                }

                ThemeLog.debug("DownloadDbManager", "getDownloadBeanFromUrlAsync status = " + list.get(0).getStatus());

                if (list.get(0).getStatus() == 7
                        && !new File(list.get(0).getStoreFilePath()).exists()) {
                    list.get(0).setStatus(1);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            ThemeLog.infoAlways("DownloadDbManager", "getDownloadBeanFromUrlAsync count " + list.size());
                            callback.onResult(list.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Convenience overload that passes no selection arguments.
     */
    public void queryAsync(final String[] projection, final String selection, final String sortOrder,
                           final CursorCallback callback) {
        queryAsync(projection, selection, null, sortOrder, callback);
    }

    /**
     * Returns at once without querying when callback is null, since nothing would receive or close
     * the cursor. Otherwise the cursor is opened on the work thread and handed over, unclosed, on
     * the main thread.
     */
    public void queryAsync(final String[] projection, final String selection, final String[] selectionArgs,
                           final String sortOrder, final CursorCallback callback) {
        if (callback == null) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ThemeLog.info("DownloadDbManager", "db manager query db");
                final Cursor cursor = resolver.query(Uri.parse(ThemeProvider.downloadUri), projection,
                        selection, selectionArgs,
                        sortOrder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onQueryComplete(cursor);
                    }
                });
            }
        });
    }

    /**
     * Stores the total size for rows with this URL. DownloadModel calls it only while the bean's
     * file size is still zero or less.
     */
    public void updateFileSize(final String fileUrl, final float fileSize) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("file_size", fileSize);
                resolver.update(Uri.parse(ThemeProvider.downloadUri), values,
                        "file_url"
                                + " = '" + escapeSql(fileUrl) + "'"
                        , null);
            }
        });
    }
}
