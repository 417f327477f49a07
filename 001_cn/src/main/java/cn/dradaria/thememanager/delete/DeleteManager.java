/*
 * Deletes theme, font, ring, wallpaper, LocalDial and LocalAod resources by removing their rows
 * from the app's content providers and, for local items, their files. A lazily created singleton
 * owns one background HandlerThread. The public batch methods post their work to that thread, so
 * batches run one after another in the order they were posted, and most listener callbacks are
 * posted back to the main looper. Inside a batch, each element is dispatched by its runtime type
 * to deleteResourceById, deleteResourceItem, the ring helpers, deleteFileItem or
 * DownloadComponent. For wallpapers, helpers then build IN-clause selections to remove rows in
 * bulk. Selections are written as quoted SQL literals, and string values pass through escapeQuotes
 * or an inline quote-doubling replace.
 */
package cn.dradaria.thememanager.delete;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.business.localfile.DialResourceDeleter;
import cn.dradaria.thememanager.model.business.localfile.FontDeleter;
import cn.dradaria.thememanager.model.business.localfile.FontInfoDeleter;
import cn.dradaria.thememanager.model.business.localfile.ThemeDeleter;
import cn.dradaria.thememanager.model.business.localfile.WallpaperDeleter;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.db.RingRestoreProvider;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reached only through getInstance because the constructor is private; the first getInstance call
 * therefore also starts the delete thread.
 */
public class DeleteManager {

    /**
     * Callbacks for the batch methods. onEmpty takes the place of onComplete when the input is
     * null or empty. onProgress is sent only when notify is true.
     */
    public interface DeleteListener {
        /**
         * total is the input list size, counting elements the batch skips, and progress counts
         * handled elements, so the last report can stay below total.
         */
        void onProgress(int total, int progress);

        void onComplete();

        void onEmpty();
    }

    /**
     * Handler on the single delete thread; every posted job runs there serially, in post order.
     */
    private Handler mWorkHandler;
    /**
     * Handler on the main looper, used to deliver listener callbacks.
     */
    private Handler mMainHandler;
    /**
     * Application context taken in the constructor and kept for the singleton's whole life, so no
     * caller Activity is retained.
     */
    private Context mContext;
    private static DeleteManager sInstance;

    /**
     * Starts the delete thread at once; nothing in this class stops it, so it lives with the
     * process.
     */
    private DeleteManager(Context context) {
        this.mContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("delete thread");
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The fast path returns an existing instance without locking; otherwise the null check is
     * repeated under the lock so that racing first calls build only one instance. The lock is
     * DownloadComponent's class object, and the context argument matters only on the first call.
     */
    public static DeleteManager getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (DownloadComponent.class) {
            if (sInstance == null) {
                sInstance = new DeleteManager(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeQuotes(Object value) {
        // Example: it's becomes it''s, and a null value becomes the text null because of
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Variant with no listener that handles only LocalTheme and LocalFont elements, through
     * deleteResourceItem. Unlike deleteThemes and deleteFonts, it neither calls deleteResourceById
     * nor clears pending update info.
     */
    public void deleteThemesAndFonts(List<Object> themes) {
        if (null == themes) {
            return;
        } else if (themes.size() == 0) {
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                // The caller's list is not copied and is read only when the job runs on the delete
                // thread, so changes the caller makes before then are seen here.
                for (Object o : themes) {

                    if (o instanceof LocalTheme || o instanceof LocalFont) {
                        deleteResourceItem(o);
                    }
                }
            }
        });
    }

    /**
     * 根据Id删除Resource表，只有付费类型为1的资源使用其Id，其余使用-1
     */
    private void deleteResourceById(Object o) {
        // Example: a LocalTheme with payType 1 and themeId 42 gives res_id = '42'; the same theme
        // with payType 0, or an object of any other type, gives res_id = '-1'.
        long id = -1;
        if (o instanceof DownloadBean && 1 == ((DownloadBean) o).getPayType()) {
            id = ((DownloadBean) o).getNetId();
        } else if (o instanceof LocalTheme && 1 == ((LocalTheme) o).getPayType()) {
            id = ((LocalTheme) o).getThemeId();
        } else if (o instanceof LocalFont && 1 == ((LocalFont) o).getPayType()) {
            id = ((LocalFont) o).getFontId();
        }

        // Unlike the selections in deleteResourceItem, this one does not filter by res_type.
        String where = "res_id = '" + id + "'";
        mContext.getContentResolver().delete(Uri.parse(ThemeProvider.authInfosUri), where, null);
    }

    /**
     * Removes the provider rows for one element of a known type and, for the local types, its
     * files as well; other types are ignored. Each branch deletes its download row by net_id plus
     * a type code: '0' in the theme branches, '2' in the font branches, '4' for LocalAod and '5'
     * for LocalDial.
     */
    private void deleteResourceItem(Object o) {
        // ThemeBean and FontInfo branches match rows by online id and leave files on disk
        // alone.
        if (o instanceof ThemeBean) {
            ThemeBean info = (ThemeBean) o;
            // Online entries are matched by their web id, while the local branches below match the
            // info row by file path.
            String where = "web_theme_id ='" + info.getID() + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.themeInfosUri), where, null);
            where = "res_id ='" + info.getID() + "'" + " and "
                    + "res_type='" + ThemeDataTypes.ResourceType.THEME.getType() + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.authInfosUri), where, null);
            where = "net_id ='" + info.getID() + "' and "
                    + "type ='0'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);
        } else if (o instanceof LocalTheme) {
            LocalTheme item = (LocalTheme) o;
            // The path is a string and goes through escapeQuotes, while numeric ids are
            // concatenated directly.
            String where = "file_path ='"
                    + escapeQuotes(item.getThemeInfosPath()) + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.themeInfosUri), where, null);
            where = "res_id ='" + item.getThemeId() + "'"
                    + " and " + "res_type ='" + ThemeDataTypes.ResourceType.THEME.getType()
                    + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.authInfosUri), where, null);
            where = "net_id = '" + item.getThemeId() + "' and "
                    + "type ='0'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);

            // Rows are removed first and the files last, by handing ThemeDeleter a one-element
            // list.
            ThemeDeleter deleter = new ThemeDeleter();
            List<LocalTheme> dels = new ArrayList<>();
            dels.add(item);
            deleter.deleteThemes(dels);
        } else if (o instanceof FontInfo) {
            FontInfo item = (FontInfo) o;
            String where = "web_font_id = '" + item.getFontId() + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.fontInfosUri), where, null);

            where = "res_id ='" + item.getFontId() + "'"
                    + " and " + "res_type ='" + ThemeDataTypes.ResourceType.FONT.getType() + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.authInfosUri), where, null);

            where = "net_id = '" + item.getFontId() + "' and "
                    + "type ='2'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);
        } else if (o instanceof LocalFont) {
            LocalFont item = (LocalFont) o;
            String where = "file_path ='"
                    + escapeQuotes(item.getFontInfosPath()) + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.fontInfosUri), where, null);

            where = "res_id ='" + item.getFontId() + "'"
                    + " and " + "res_type ='" + ThemeDataTypes.ResourceType.FONT.getType() + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.authInfosUri), where, null);

            where = "net_id = '" + item.getFontId() + "' and "
                    + "type='2'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);

            // Font files are removed through FontInfoDeleter with a one-element list, after all
            // three row deletes.
            FontInfoDeleter deleter = new FontInfoDeleter();
            List<LocalFont> dels = new ArrayList<>();
            dels.add(item);
            deleter.deleteFonts(dels);
        } else if (o instanceof LocalAod) {
            LocalAod item = (LocalAod) o;

            String where = "file_path ='"
                    + escapeQuotes(item.getFilePath()) + "'";
            // This branch deletes no auth row; only the AOD list row and the download row go
            // before the files.
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.aodListUri), where, null);
            where = "net_id = '" + item.getAodId() + "' and "
                    + "type='4'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);
            // The files are removed by passing the same path to FontDeleter.deleteResource.
            new FontDeleter().deleteResource(item.getFilePath());
        } else if (o instanceof LocalDial) {
            LocalDial item = (LocalDial) o;
            String where = "file_path ='"
                    + escapeQuotes(item.getFilePath()) + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.dialListUri), where, null);
            where = "net_id = '" + item.getDialId() + "' and "
                    + "type='5'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);
            // The dial files are removed through DialResourceDeleter, using the same path that
            // matched the row.
            new DialResourceDeleter().deleteResource(item.getFilePath());
        }
    }

    /**
     * Deletes only the files of a LocalWallpaper, through WallpaperDeleter on a one-element list.
     * Other types are ignored, and provider rows are left to deleteFileEntries or
     * deleteFileEntryList.
     */
    private void deleteFileItem(Object o) {

        if (o instanceof LocalWallpaper) {

            WallpaperDeleter deleter = new WallpaperDeleter();
            List<LocalWallpaper> dels = new ArrayList<>();
            dels.add((LocalWallpaper) o);
            deleter.deleteWallpapers(dels);
        }
    }

    /**
     * Builds two IN selections over the same wallpapers: one by file_path for the wallpaper table
     * and one by file_md5 for the download table. It then issues both deletes. Elements that are
     * null or are not a LocalWallpaper are skipped.
     */
    private void deleteFileEntries(List<Object> objList) {
        if (objList == null || objList.isEmpty()) {
            return;
        }

        StringBuilder filePathBuilder = new StringBuilder();
        StringBuilder fileMd5Builder = new StringBuilder();

        String filePathColName = "file_path";
        String fileMd5ColName = "file_md5";

        filePathBuilder.append(filePathColName);
        fileMd5Builder.append(fileMd5ColName);

        filePathBuilder.append(" in (");
        fileMd5Builder.append(" in (");

        for (int index = 0; index < objList.size(); index++) {
            if (objList.get(index) == null) {
                continue;
            }

            // Testing for '(' as the last character works because each appended value ends with a
            // quote, so only the first kept value still sees the opening bracket.
            if (objList.get(index) instanceof LocalWallpaper) {
                // A comma is added before every kept value except the first one.
                if (filePathBuilder.charAt(filePathBuilder.length() - 1) != '(') {
                    filePathBuilder.append(",");
                    fileMd5Builder.append(",");
                }
                filePathBuilder.append("'" + escapeQuotes(((LocalWallpaper) objList.get(index)).getFilePath()) + "'");
                fileMd5Builder.append("'" + escapeQuotes(((LocalWallpaper) objList.get(index)).getFileMd5()) + "'");
            }
        }

        // Example: wallpapers at /w/a.jpg and /w/b.jpg give file_path in ('/w/a.jpg','/w/b.jpg'),
        // and their MD5 values form the file_md5 list in the same way.
        filePathBuilder.append(")");
        fileMd5Builder.append(")");

        // Wallpaper rows are matched by path and download rows only by MD5, so any download row
        // with a listed MD5 is removed whatever its path.
        mContext.getContentResolver().delete(Uri.parse(ThemeProvider.wallpaperInfosUri), filePathBuilder.toString(),
                null);
        mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), fileMd5Builder.toString(),
                null);
    }

    /**
     * Performs the same two deletes as deleteFileEntries, but over a typed list. Every non-null
     * element is included without a type check, and a comma follows each value whose index is not
     * the last.
     */
    private void deleteFileEntryList(List<LocalWallpaper> objList) {
        if (objList == null || objList.isEmpty()) {
            return;
        }

        StringBuilder filePathBuilder = new StringBuilder();
        StringBuilder fileMd5Builder = new StringBuilder();

        String filePathColName = "file_path";
        String fileMd5ColName = "file_md5";

        filePathBuilder.append(filePathColName);
        fileMd5Builder.append(fileMd5ColName);

        filePathBuilder.append(" in (");
        fileMd5Builder.append(" in (");

        for (int index = 0; index < objList.size(); index++) {
            if (objList.get(index) == null) {
                continue;
            }


            filePathBuilder.append("'" + escapeQuotes(objList.get(index).getFilePath()) + "'");
            fileMd5Builder.append("'" + escapeQuotes(objList.get(index).getFileMd5()) + "'");
            if (index < objList.size() - 1) {
                filePathBuilder.append(",");
                fileMd5Builder.append(",");
            }

        }

        filePathBuilder.append(")");
        fileMd5Builder.append(")");

        mContext.getContentResolver().delete(Uri.parse(ThemeProvider.wallpaperInfosUri), filePathBuilder.toString(),
                null);
        mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), fileMd5Builder.toString(),
                null);
    }

    /**
     * notify is false here, so the listener receives only onEmpty or onComplete.
     */
    public void deleteThemes(List<Object> themes, DeleteListener listener) {
        deleteThemes(themes, listener, false);
    }

    /**
     * Handles DownloadBean and LocalTheme elements. Any other element counts toward total, and its
     * only effect is the deleteResourceById call.
     */
    public void deleteThemes(final List<Object> themes, final DeleteListener listener, final boolean notify) {
        if (null == themes || themes.size() == 0) {
            if (null != listener) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEmpty();
                    }
                });
            }
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // total is read when the job runs, from the caller's list, which this method does
                // not copy.
                final int total = themes.size();
                int progress = 0;

                for (final Object o : themes) {

                    // Runs for every element before the type checks, so even an element of another
                    // type issues a delete for res_id '-1'.
                    deleteResourceById(o);

                    if (o instanceof DownloadBean) {
                        final DownloadBean download = (DownloadBean) o;
                        progress++;
                        // For a DownloadBean, the rest of the removal is left to
                        // DownloadComponent; this class adds only the earlier deleteResourceById
                        // call.
                        DownloadComponent.getInstance(mContext).deleteDownload(download);
                        // Each progress runnable captures its own final copy, because the counter
                        // keeps changing after the post.
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    } else if (o instanceof LocalTheme) {
                        LocalTheme localTheme = (LocalTheme) o;
                        // The theme's pending update entry is dropped before its rows and files
                        // are removed.
                        UpdateInfoCollection.getInstance().removeThemeUpdate(localTheme.getThemeId());
                        deleteResourceItem(o);
                        progress++;
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    }
                }

                // Posted after every progress post from this job, so the main looper delivers
                // onComplete last. The null check sits inside the runnable, so this post happens
                // even when there is no listener.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as the three-argument deleteFonts with notify set to false.
     */
    public void deleteFonts(List<Object> themes, DeleteListener listener) {
        deleteFonts(themes, listener, false);
    }

    /**
     * Follows the same steps as deleteThemes, but for fonts: LocalFont takes the place of
     * LocalTheme, and its update entry is removed by font id together with the font resource type.
     */
    public void deleteFonts(final List<Object> themes, final DeleteListener listener, final boolean notify) {
        if (null == themes || themes.size() == 0) {
            if (null != listener) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEmpty();
                    }
                });
            }
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final int total = themes.size();
                int progress = 0;

                for (final Object o : themes) {

                    deleteResourceById(o);

                    if (o instanceof DownloadBean) {
                        final DownloadBean download = (DownloadBean) o;
                        progress++;
                        DownloadComponent.getInstance(mContext).deleteDownload(download);
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    } else if (o instanceof LocalFont) {
                        LocalFont localFont = (LocalFont) o;
                        UpdateInfoCollection.getInstance().removeUpdate(localFont.getFontId(), ThemeDataTypes.ResourceType.FONT.getType());
                        deleteResourceItem(o);
                        progress++;
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    }
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    public void deleteRings(List<Object> rings, DeleteListener listener) {
        deleteRings(rings, listener, false);
    }

    /**
     * Only LocalRing elements are processed. deleteRingFiles removes the ring-info row, the
     * restore row, the media entry and the file, and then deleteMd5Records removes the download
     * row keyed by the ring's resNo. There is no DownloadBean branch and no deleteResourceById
     * call.
     */
    public void deleteRings(final List<Object> rings, final DeleteListener listener, final boolean notify) {
        if (null == rings || rings.size() == 0) {
            if (null != listener) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEmpty();
                    }
                });
            }
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final int total = rings.size();
                int progress = 0;

                for (final Object o : rings) {

                    if (o instanceof LocalRing) {
                        //delLocalRing
                        deleteRingFiles(o);
                        deleteMd5Records(o);
                        progress++;
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    }
                }

                // Here the listener null check comes before posting, so nothing is posted when
                // there is no listener.
                if (null != listener) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });
                }
            }
        });
    }

    public void deleteFiles(List<Object> files, DeleteListener listener) {
        deleteFiles(files, listener, false);
    }

    /**
     * Before posting, copies the element references into a new list, so adding or removing items
     * in the caller's list afterwards does not change what the job sees; the elements themselves
     * are shared.
     */
    public void deleteFiles(final List<Object> objList,
                            final DeleteListener listener, final boolean notify) {
        if (null == objList || objList.size() == 0) {
            if (null != listener) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEmpty();
                    }
                });
            }
            return;
        }

        final List<Object> temps = new ArrayList<Object>();
        for (int i = 0; i < objList.size(); i++) {
            temps.add(objList.get(i));
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final int total = temps.size();
                int progress = 0;

                // Files are deleted one element at a time, with progress reports. The rows for all
                // wallpapers are then removed in one pass by deleteFileEntries.
                for (final Object o : temps) {

                    if (o instanceof LocalWallpaper) {
                        //delFileItem
                        deleteFileItem(o);
                        progress++;
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    }
                }

                deleteFileEntries(temps);

                if (null != listener) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });
                }
            }
        });
    }


    /**
     * Passes straight through to deleteFilesByPath.
     */
    public void deleteFilesByPathList(List<LocalWallpaper> files, final List<String> needFilterPaths) {
        deleteFilesByPath(files, needFilterPaths);
    }

    /**
     * Deletes files only for wallpapers whose path appears in needFilterPaths, but
     * deleteFileEntryList then removes rows for every wallpaper in files. A null or empty filter
     * list returns before anything is copied or posted.
     */
    public void deleteFilesByPath(List<LocalWallpaper> files, final List<String> needFilterPaths) {
        if (needFilterPaths == null) {
            return;
        } else if (needFilterPaths.isEmpty()) {
            return;
        }

        final List<LocalWallpaper> objList = new ArrayList<LocalWallpaper>();
        for (int i = 0; i < files.size(); i++) {
            objList.add(files.get(i));
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object o : objList) {
                    LocalWallpaper localFile = (LocalWallpaper) o;
                    if (needFilterPaths.contains(localFile.getFilePath())) {
                        deleteFileItem(o);
                    }
                }
                deleteFileEntryList(objList);
            }
        });
    }

    public void deleteDialList(List<Object> objList, DeleteListener listener) {
        deleteDialList(objList, listener, false);
    }

    public void deleteAodList(List<Object> objList, DeleteListener listener) {
        deleteAodList(objList, listener, false);
    }

    /**
     * Deletes a ring known only by its resNo and path: the ring-info and restore rows by resno,
     * the download row whose file_md5 equals resNo, and the MediaStore audio entry whose DATA
     * column equals ringPath. The file on disk is not touched here, unlike in deleteRingFiles.
     */
    public void deleteLocalRingByPath(final String resNo, final String ringPath,
                                      final DeleteListener listener) {

        // With an empty path, onEmpty is called at once on the caller's thread instead of being
        // posted to the main looper.
        if (TextUtils.isEmpty(ringPath)) {
            ThemeLog.infoAlways("DeleteManager", "deleteLocalRingByPath ringPath is null");
            listener.onEmpty();
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                String where = "resno = '" + escapeQuotes(resNo) + "'";
                mContext.getContentResolver().delete(Uri.parse(ThemeProvider.ringInfosUri), where, null);

                // The same resno selection is reused for the restore provider.
                mContext.getContentResolver().delete(Uri.parse(RingRestoreProvider.CONTENT_URI), where, null);

                where = "file_md5 = '" + escapeQuotes(resNo) + "'";
                mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);

                String mediaWhere = MediaStore.Audio.AudioColumns.DATA
                        + "= '" + ringPath.replace("'", "''") + "'";
                mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaWhere, null);
                // onComplete is called directly on the delete thread, without going through
                // mMainHandler.
                listener.onComplete();

            }
        });
    }

    /**
     * The rows are deleted by resno before the path check, so a ring with an empty path still
     * loses its rows while any media entry or file is left in place.
     */
    private void deleteRingFiles(Object o) {
        if (o instanceof LocalRing) {
            String where = "resno = '" + escapeQuotes(((LocalRing) o).getResNo()) + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.ringInfosUri), where, null);

            mContext.getContentResolver().delete(Uri.parse(RingRestoreProvider.CONTENT_URI), where, null);

            String ringPath = ((LocalRing) o).getRingPath();

            if (TextUtils.isEmpty(ringPath)) {
                ThemeLog.infoAlways("DeleteManager", "deleteDbAndRingFiles path is empty");
                return;
            }

            // Quotes in the path are doubled inline, the same way escapeQuotes does.
            String mediaWhere = MediaStore.Audio.AudioColumns.DATA
                    + "= '" + ringPath.replace("'", "''") + "'";

            mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaWhere, null);
            File delRingFile = new File(ringPath);

            // A failed or refused delete is only logged; the rows removed above stay removed.
            try {
                if (delRingFile.exists()) {
                    boolean bRet = delRingFile.delete();
                    if (bRet) {
                        ThemeLog.debug("DeleteManager", "deleteDbAndRingFiles delete " + ringPath + " success");
                    } else {
                        ThemeLog.infoAlways("DeleteManager", "deleteDbAndRingFiles delete " + ringPath + " error");
                    }
                } else {
                    ThemeLog.debug("DeleteManager", "file is not exist, path is " + ringPath);
                    ThemeLog.infoAlways("DeleteManager", "deleteDbAndRingFiles file is not exist");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the ring's resNo as the file_md5 value, the same key deleteLocalRingByPath uses.
     */
    private void deleteMd5Records(Object o) {
        if (o instanceof LocalRing) {
            String where = "file_md5 = '" + escapeQuotes(((LocalRing) o).getResNo()) + "'";
            mContext.getContentResolver().delete(Uri.parse(ThemeProvider.downloadUri), where, null);
        }
    }


    /**
     * Handles DownloadBean through DownloadComponent and LocalDial through deleteResourceItem. The
     * only caller is the two-argument deleteDialList, so notify is false and no progress is
     * reported.
     */
    private void deleteDialList(final List<Object> objList, final DeleteListener listener, final boolean notify) {
        if (null == objList || objList.size() == 0) {
            if (null != listener) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEmpty();                    }
                });
            }
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final int total = objList.size();
                int progress = 0;

                for (final Object o : objList) {
                    if (o instanceof DownloadBean) {
                        final DownloadBean download = (DownloadBean) o;
                        progress++;
                        ThemeLog.debug("DeleteManager", "deleteDialList deleteDownload");
                        DownloadComponent.getInstance(mContext).deleteDownload(download);
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    } else if (o instanceof LocalDial) {
                        ThemeLog.debug("DeleteManager", "deleteDialList delResourceItem");
                        deleteResourceItem(o);
                        progress++;
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    }
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same steps as deleteDialList, with LocalAod in place of LocalDial. The only
     * caller is the two-argument deleteAodList, so notify is false.
     */
    private void deleteAodList(final List<Object> objList, final DeleteListener listener, final boolean notify) {
        if (null == objList || objList.size() == 0) {
            if (null != listener) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEmpty();
                    }
                });
            }
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final int total = objList.size();
                int progress = 0;

                for (final Object o : objList) {
                    if (o instanceof DownloadBean) {
                        final DownloadBean download = (DownloadBean) o;
                        progress++;
                        ThemeLog.debug("DeleteManager", "deleteAodList deleteDownload");
                        DownloadComponent.getInstance(mContext).deleteDownload(download);
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    } else if (o instanceof LocalAod) {
                        ThemeLog.debug("DeleteManager", "deleteAodList delResourceItem");
                        deleteResourceItem(o);
                        progress++;
                        final int curProgress = progress;

                        if (notify && listener != null) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(total, curProgress);
                                }
                            });
                        }
                    }
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }
}
