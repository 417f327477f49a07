/*
 * Keeps a grid of locally stored wallpapers in step with both the wallpaper database and the
 * wallpaper folder on disk. register subscribes to the event bus and to a content observer on the
 * wallpaper info URI. A change there, or a call to showLoading or hideLoading, asks
 * LocalWallpaperCollection for the list, and the result arrives through onGetLocalWallpapers.
 * refreshList then sorts that result into the shared wallpapers list, hands it to the adapter and
 * view, and starts a background scan that deletes records for missing files and imports files that
 * have no record. Item clicks open a detail screen over the same list, and the in-use wallpaper's
 * MD5 marks the selected item; unregister must mirror register to detach both listeners.
 */
package cn.dradaria.thememanager.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.localfile.WallpaperFileFilter;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter2.WallpaperAdapter;
import cn.dradaria.thememanager.ui.viewinterface.DetailView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.widget.BackgroundExecutor;
import cn.dradaria.wear.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LocalWallpaperPresenter implements GridPresenter {
    private static final String tag = "MyWallpaperPresenter";

    private Context context;
    /**
     * Last MD5 reported as in use; it is null until the first report, so the first non-empty MD5
     * received always applies.
     */
    private String usingWallpaperMd5 = null;
    private LocalWallpaperCollection dataSource;
    private WallpaperAdapter adapter;
    /**
     * Sorted copy of the data source; the adapter shows it and onItemClick indexes it by grid
     * position, so both rely on the same order.
     */
    private List<LocalWallpaper> wallpapers;
    private DetailView view;
    private LocalFileManager.WallpaperImportResultListener importListener;
    /**
     * Built with a main-looper Handler, so onChange runs on the UI thread whichever thread changed
     * the data.
     */
    private WallpaperObserver observer = new WallpaperObserver(new Handler(Looper.getMainLooper()), this);

    public LocalWallpaperPresenter(Context mContext, DetailView view) {
        this.context = mContext;
        this.view = view;
        adapter = new cn.dradaria.thememanager.ui.adapter2.WallpaperAdapter();
        wallpapers = new ArrayList<>();
        importListener = new ImportListener(this);
    }

    private void registerObserver(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Passing true also notifies for descendant URIs below the wallpaper info URI, so changes
        // to single rows trigger a reload as well.
        resolver.registerContentObserver(
                Uri.parse(ThemeProvider.wallpaperInfosUri),
                true, observer
        );
    }

    private void deleteWallpaper(LocalWallpaper wallpaper) {
        if (wallpaper == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        list.add(wallpaper);
        // With a null listener nothing here reacts to the outcome; any refresh of the grid has to
        // come from the content observer.
        DeleteManager.getInstance(context.getApplicationContext()).deleteFiles(list, (DeleteManager.DeleteListener) null);
    }

    private void unregisterObserver(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(observer);
    }

    private void refreshList() {
        // dataSource must already be set here; onGetLocalWallpapers is the only caller and assigns
        // it just before.
        wallpapers.clear();
        if (dataSource.getDataCollection().size() != 0) {
            wallpapers.addAll(dataSource.getDataCollection());
        }
        // Sorting uses the natural ordering of LocalWallpaper, so that ordering decides the grid
        // order and the positions used on click.
        Collections.sort(wallpapers);
        if (wallpapers.size() > 0) {
            view.hideLoading();
        } else {
            view.showEmpty();
        }
        adapter.setItems(wallpapers);
        view.setAdapter(adapter);
        // Each refresh ends with a directory scan, so records are re-synced after every load; if
        // the scan inserts or deletes records the observer can fire again and reload until disk
        // and records agree.
        loadNextPage();
    }

    /**
     * 扫描壁纸目录并更新本地壁纸
     */
    private void scanWallpaperDirectory() {
        // Snapshot taken on the calling thread, so the background task works on a fixed list even
        // if refreshList clears and refills wallpapers meanwhile.
        final List<LocalWallpaper> currentWallpapers = new ArrayList<>(wallpapers);
        BackgroundExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // An empty snapshot means there are no records yet, so everything on disk is
                // loaded and inserted instead of being compared.
                if (currentWallpapers.size() == 0) {//从文件取到数据库
                    LocalFileManager.getInstance().getLocalWallpapers(new LocalFileManager.WallpapersListener() {
                        @Override
                        public void onWallpapersLoaded(List<LocalWallpaper> wallpapers) {
                            ThemeLog.info(tag, "get wallpaper list onSuccess");
                            LocalDatabaseManager.getInstance().insertLocalWallpapers(wallpapers, null);
                        }

                        @Override
                        public void onError() {
                            ThemeLog.error(tag, "get wallpaper list onError");
                        }
                    });
                } else {//同步文件和数据库
                    String wallpaperPath = FileManagerHelper.getWallpapersPath();
                    ThemeLog.info(tag, "scanWallpaperDirectory  wallpaperPath: " + wallpaperPath);
                    String tip = "";
                    if (TextUtils.isEmpty(wallpaperPath)) {
                        tip = "scanWallpaperDirectory  wallpaperPath is empty";
                    } else {
                        File wallpaperFile = new File(wallpaperPath);
                        if (wallpaperFile.exists()) {
                            File[] files = wallpaperFile.listFiles(new WallpaperFileFilter());
                            // A folder with no matching files means every recorded wallpaper is
                            // gone, so all records in the snapshot are removed.
                            if (files == null || files.length == 0) {
                                deleteAllWallpapers(currentWallpapers);
                                return;
                            }

                            List<String> wallpaperFilePathListOld = new ArrayList<>();//数据库里的文件路径列表
                            List<String> wallPaperFilePathListFileDeleted = new ArrayList<>();//数据库里的文件路径列表-该列表文件在文件系统已被删除
                            List<String> wallpaperFilePathListFileInserted = new ArrayList<>();//文件系统的文件路径列表-该列表文件在数据库中未记录，需要插入

                            //收集数据库里的文件路径
                            for (int i = 0; i < currentWallpapers.size(); i++) {
                                LocalWallpaper wallpaper = currentWallpapers.get(i);
                                wallpaperFilePathListOld.add(wallpaper.getFilePath());
                                wallPaperFilePathListFileDeleted.add(wallpaper.getFilePath());
                            }

                            //收集文件系统里的文件路径
                            for (int i = 0; i < files.length; i++) {
                                wallpaperFilePathListFileInserted.add(files[i].getAbsolutePath());
                            }

                            //计算该列表文件路径在数据库和文件系统都存在，并删除元素
                            wallpaperFilePathListOld.retainAll(wallpaperFilePathListFileInserted);
                            wallpaperFilePathListFileInserted.removeAll(wallpaperFilePathListOld);    //得到该列表文件路径在文件系统存在，但是在数据库未插入或数据库记录不全
                            wallPaperFilePathListFileDeleted.removeAll(wallpaperFilePathListOld);   //得到该列表文件路径在文件系统已经删除，但是在数据库未删除或数据库记录不全

                            //删除该列表文件路径在数据库存在，但是在文件系统丢失的数据库记录
                            DeleteManager.getInstance(context.getApplicationContext()).deleteFilesByPathList(currentWallpapers, wallPaperFilePathListFileDeleted);

                            //更新该列表文件路径在文件系统存在，但是在数据库未插入或数据库记录不全，并将其导入到本地数据库中
                            LocalFileManager.getInstance().importWallpapers(wallpaperFilePathListFileInserted, importListener);
                            // Returns so the handling for an empty path or a missing folder below
                            // does not also run.
                            return;
                        } else {
                            tip = "scanWallpaperDirectory  wallpaperFile is not exist";
                        }
                    }
                    ThemeLog.error(tag, tip);
                    // An empty path setting or a missing folder is treated like an empty folder:
                    // every record in the snapshot is deleted.
                    deleteAllWallpapers(currentWallpapers);
                }
            }
        });
    }

    private void deleteAllWallpapers(List<LocalWallpaper> wallpapers) {
        // Reuses the user delete path, so on completion the view is also told the number of
        // removed wallpapers.
        onFilterChanged(new HashSet(wallpapers));
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
        // The application context is used here and in unregister, so the same resolver
        // registration is removed later.
        registerObserver(context.getApplicationContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Assumes every adapter item is a ResSortableBean; items that are not LocalWallpaper fall
        // through and the click does nothing.
        ResSortableBean sortableBean = (ResSortableBean) adapter.getItem(position);
        if (sortableBean == null) {
            return;
        }
        if (sortableBean instanceof LocalWallpaper) {
            LocalWallpaper wallpaper = (LocalWallpaper) sortableBean;
            String path = wallpaper.getFilePath();
            ThemeLog.debug(tag, "onGridViewItemClick()  path: " + path);
            // A missing path and a missing file both stop the click with a toast, but only a
            // record that has a path whose file is gone gets deleted; a record with no path is
            // left in place.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                ThemeLog.error(tag, "onGridViewItemClick  file is not exist!");
                ToastUtils.showToast(R.string.local_wallpaper_file_not_exist);
                if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                    deleteWallpaper(wallpaper);
                }
                return;
            }
            // Reads wallpapers at the adapter's position, relying on the adapter holding this very
            // list in this order.
            LocalWallpaper item = wallpapers.get(position);
            // The detail screen receives the whole sorted list and the clicked index rather than
            // the single item.
            WallpaperDetailEntity data = new WallpaperDetailEntity(
                    cn.dradaria.thememanager.util.WallpaperDetailManager.DataType.LOCAL,
                    position, wallpapers, null, 0, 0);
            data.setResInfo(item.getResInfoBean());
            data.setResSetInfo(item.getResSetInfoBean());
            data.setResWhere(item.getResWhereBean());
            CommonUtil.startWallpaperDetail(context, data);
        }
    }

    @Override
    public void onFilterChanged(final Set<Object> set) {
        if (set == null) {
            return;
        }
        final List<Object> list = new ArrayList<>();
        // Copied into a list because DeleteManager takes a List; its size is the count later
        // passed to the view in onComplete.
        list.addAll(set);
        DeleteManager.getInstance(context.getApplicationContext()).deleteFiles(list, new DeleteManager.DeleteListener() {
            @Override
            public void onProgress(int currentIndex, int totalCount) {

            }

            @Override
            public void onComplete() {
                ThemeLog.verbose(tag, "delete wallpapers success");
                view.onWallpapersDeleted(list.size());
            }

            @Override
            public void onEmpty() {
                // Only logged; the view is not told when nothing was deleted.
                ThemeLog.error(tag, "delete wallpapers error");
            }
        });
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterObserver(context.getApplicationContext());
    }

    @Override
    public void showLoading() {
        // Only requests a reload; the view's loading state is not touched here.
        requestLocalWallpapers();
    }

    @Override
    public void hideLoading() {
        // Puts the view into its loading state before reloading; refreshList later hides it or
        // shows the empty state.
        view.showLoading();
        requestLocalWallpapers();
    }

    @Override
    public void loadFirstPage() {
    }

    @Override
    public void loadNextPage() {
        // There is no paging: asking for the next page rescans the wallpaper folder, and
        // loadFirstPage does nothing.
        scanWallpaperDirectory();
    }

    public void requestLocalWallpapers() {
        // The loaded collection is posted on the event bus under this tag, which
        // onGetLocalWallpapers subscribes to.
        LocalWallpaperCollection.loadWallpaperList("GET_LOCAL_WALLPAPER_LIST");
    }

    @Subscriber(tag = "GET_LOCAL_WALLPAPER_LIST")
    public void onGetLocalWallpapers(LocalWallpaperCollection queryLocalWallpapers) {
        ThemeLog.info(tag, "get local wallpapers " + queryLocalWallpapers.getDataCollection().size() + " " +
                Thread.currentThread().getName());
        dataSource = queryLocalWallpapers;
        refreshList();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MyWallpaperPresenter_GET_IS_USING_WALLPAPER")
    public void onGetUsingWallpaperComplete(String md5) {
        // Ignores empty values and repeats of the stored MD5, so the view is redrawn only when the
        // in-use wallpaper actually changes.
        if (TextUtils.isEmpty(md5) || md5.equals(usingWallpaperMd5)) {
            return;
        }

        ThemeLog.debug(tag, "onGetUsingWallpaperComplete  md5: " + md5 + ", " + usingWallpaperMd5);
        usingWallpaperMd5 = md5;
        adapter.setSelectedMd5(md5);

        view.refresh();
    }


    /**
     * Static and holding a weak reference, so a pending import callback does not keep the
     * presenter reachable.
     */
    private static class ImportListener implements LocalFileManager.WallpaperImportResultListener {
        private WeakReference<LocalWallpaperPresenter> presenterRef;

        public ImportListener(LocalWallpaperPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onWallpapersImported(List<LocalWallpaper> list) {
            // Inserts only while the presenter is still reachable and the import produced
            // something; otherwise the imported result is dropped.
            if (presenterRef.get() != null && list != null && list.size() > 0) {
                ThemeLog.info(tag, "ImportListener  insertLocalWallpapers");
                LocalDatabaseManager.getInstance().insertLocalWallpapers(list, null);
            }
        }
    }

    private static class WallpaperObserver extends ContentObserver {
        private WeakReference<LocalWallpaperPresenter> presenterRef;

        public WallpaperObserver(Handler handler, LocalWallpaperPresenter presenter) {
            super(handler);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Also reacts to changes made from this process, which include the inserts and deletes
            // the presenter's own scan causes.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.info(tag, "++ onChange ++");
            // The observer stays registered until unregister, so it can outlive the presenter; a
            // collected presenter means there is nothing to reload.
            if (presenterRef.get() == null) {
                return;
            }
            presenterRef.get().showLoading();
        }
    }
}
