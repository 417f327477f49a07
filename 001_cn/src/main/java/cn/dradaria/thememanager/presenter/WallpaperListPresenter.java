/*
 * Builds the mixed wallpaper list for a banner-style screen: a system section with a title, a
 * gallery entry and up to two system wallpapers, then a downloaded section with either each
 * downloaded wallpaper or a placeholder. refresh starts two event-bus queries, and each answer,
 * success or error, fills one of the two lists. updateItemList rebuilds items only once both lists
 * are set. Clicks are routed by item type to the full system list, the device gallery or a detail
 * screen, and each completed deletion reruns the downloaded query.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.data.ParamsBuilder;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.SystemWallpaperCollection;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.activity.SystemWallpaperListActivity;
import cn.dradaria.thememanager.ui.viewinterface.BannerView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WallpaperListPresenter implements Presenter {
    private static final String tag = "MyWallpaperPresenterNew";
    private Context context;
    private BannerView view;
    /**
     * Both lists stay null until their first answer; updateItemList uses null as the signal to
     * keep waiting.
     */
    private List<LocalWallpaper> downloadedWallpapers;
    private List<LocalWallpaper> systemWallpapers;
    /**
     * Flattened rows in display order; onItemClick indexes it directly by the clicked position.
     */
    private List<cn.dradaria.thememanager.model.data.TypedDataHolder> items;
    /**
     * Shared by every delete in this class; completion reloads the downloaded list, whose answer
     * then rebuilds the rows.
     */
    private DeleteManager.DeleteListener deleteCallback = new DeleteManager.DeleteListener() {
        @Override
        public void onProgress(int currentIndex, int totalCount) {
        }

        @Override
        public void onComplete() {
            queryDownloadedWallpapers();
        }

        @Override
        public void onEmpty() {
        }
    };

    public WallpaperListPresenter(Context context, BannerView view) {
        this.context = context;
        this.view = view;
    }

    private void deleteWallpaper(LocalWallpaper wallpaper) {
        if (wallpaper == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        list.add(wallpaper);
        DeleteManager.getInstance(context).deleteFiles(list, deleteCallback);
    }

    private void queryDownloadedWallpapers() {
        ThemeLog.debug(tag, "queryDownloadedWallpaperList");
        // The tag is the base name followed by this instance's toString().
        LocalWallpaperCollection.loadWallpaperList("queryDownloadedWallpaperList" + toString());
    }

    private void querySystemWallpapers() {
        ThemeLog.debug(tag, "querySystemWallpaperList");
        SystemWallpaperCollection.querySystemWallpaperOriginalList("querySystemWallpaperThumbnailList" + toString());
    }

    // item types: 0 title, 1 gallery entry, 2 wallpaper, 3 no downloaded wallpapers
    private void updateItemList() {
        // Waits until both queries have answered; whichever of the pair arrives first changes
        // nothing on screen.
        if (downloadedWallpapers == null || systemWallpapers == null) {
            return;
        }
        items = new ArrayList();
        ParamsBuilder systemTitle = new ParamsBuilder();
        systemTitle.setName(context.getResources().getString(R.string.system_wallpaper));
        // Enabled only when there are more system wallpapers than the two shown inline, that is
        // three or more.
        systemTitle.setEnabled(systemWallpapers.size() > 2);
        // The count marks which section a title heads, 0 for system and 1 for downloaded;
        // onItemClick opens the full list only for 0.
        systemTitle.setCount(0);
        items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(0, systemTitle));
        items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(1, null));
        // At most two system wallpapers are shown inline; the offset for downloaded rows in
        // onItemClick depends on this cap.
        if (!systemWallpapers.isEmpty()) {
            items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(2, systemWallpapers.get(0)));
        if (systemWallpapers.size() > 1) {
            items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(2, systemWallpapers.get(1)));
        }
        }

        ParamsBuilder dloadTitle = new ParamsBuilder();
        dloadTitle.setName(context.getResources().getString(R.string.downloaded_wallpaper));
        dloadTitle.setEnabled(false);
        dloadTitle.setCount(1);
        items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(0, dloadTitle));

        if (downloadedWallpapers.isEmpty()) {
            // Code 3 is a placeholder row with no data, shown only when there are no downloads.
            items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(3, null));
        } else {
            for (LocalWallpaper wallpaper : downloadedWallpapers) {
                items.add(new cn.dradaria.thememanager.model.data.TypedDataHolder(2, wallpaper));
            }
        }
        view.showBanners(items);
        view.hideLoading();
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void onItemClick(int position) {
        cn.dradaria.thememanager.model.data.TypedDataHolder holder = items.get(position);
        int type = holder.getCode();
        if (type == 0) {
            ParamsBuilder params = (ParamsBuilder) holder.getData();
            // Only the system title opens the full system list; the downloaded title does nothing
            // on click.
            if (params.getCount() == 0) {
                SystemWallpaperListActivity.launch(context, systemWallpapers);
            }
        } else if (type == 1) {
            // Opens the shared external image collection in whichever app handles viewing it, then
            // reports the gallery click.
            Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            context.startActivity(intent);
            cn.dradaria.thememanager.util.BigDataReporter.reportGalleryEntranceClick();
        } else if (type == 2) {
            LocalWallpaper wallpaper = (LocalWallpaper) holder.getData();
            ThemeLog.debug(tag, "clickItem position = " + position);
            List<LocalWallpaper> list = new ArrayList<>();
            int realPosition;
            if (wallpaper.getWallpaperType() == 1) {    // system wallpaper
                // System rows start right after the title and the gallery entry, so positions 2
                // and 3 map to indices 0 and 1 of systemWallpapers.
                realPosition = position - 1 - 1;    //system,empty,
                list.addAll(systemWallpapers);
            } else {
                String path = wallpaper.getFilePath();
                // A missing path and a missing file both stop the click with a toast, but only a
                // record with a path whose file is gone is deleted.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    ThemeLog.error(tag, "clickItem wallpaper is not exist!");
                    ToastUtils.showToast(R.string.local_wallpaper_file_not_exist);
                    if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                        deleteWallpaper(wallpaper);
                    }
                    return;
                }
                // Example: with two system wallpapers the rows are title, gallery, two wallpapers,
                // title, so the first download at position 5 gives 5 - 3 - 2 = 0; with none it
                // sits at 3 and gives 3 - 3 - 0 = 0.
                realPosition = position - 2 - 1 - (systemWallpapers.size() < 2 ? systemWallpapers.size() : 2);    //system,download,empty,
                list.addAll(downloadedWallpapers);
            }
            ThemeLog.debug(tag, "clickItem realPosition = " + realPosition);
            // The detail screen gets the clicked section's whole list and the index within it, not
            // the combined rows.
            WallpaperDetailEntity data = new WallpaperDetailEntity(
                    cn.dradaria.thememanager.util.WallpaperDetailManager.DataType.LOCAL,
                    realPosition, list, null, 0, 0);
            data.setResInfo(wallpaper.getResInfoBean());
            data.setResSetInfo(wallpaper.getResSetInfoBean());
            data.setResWhere(wallpaper.getResWhereBean());
            CommonUtil.startWallpaperDetail(context, data);
        }
    }

    public void deleteSelectedWallpapers(ArrayMap<Object, LocalWallpaper> wallpaperSelected) {
        if (wallpaperSelected == null) {
            ThemeLog.error(tag, "deleteWallpaper wallpaperSelected is null");
            return;
        }
        // Only the map's values are deleted; its keys play no part.
        List<Object> list = new ArrayList<>(wallpaperSelected.values());
        DeleteManager.getInstance(context).deleteFiles(list, deleteCallback);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        // Both queries start together and their answers may arrive in either order; updateItemList
        // handles that by waiting for both.
        querySystemWallpapers();
        queryDownloadedWallpapers();
    }


    /**
     * Shares its tag with the success handler below. The type of the posted object, ResultCode or
     * collection, decides which one runs.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryDownloadedWallpaperList")
    public void onQueryDownloadedWallpaperListError(ResultCode errorCode) {
        ThemeLog.debug(tag, "onQueryDownloadedWallpaperListError errorCode: " + errorCode);
        // An error counts as having no downloads, so the rows still appear, with the placeholder.
        downloadedWallpapers = new ArrayList<>();
        updateItemList();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryDownloadedWallpaperList")
    public void onQueryDownloadedWallpaperListSuccess(LocalWallpaperCollection collection) {
        ThemeLog.debug(tag, "onQueryDownloadedWallpaperListSuccess");
        downloadedWallpapers = new ArrayList<>();
        if ((collection != null) && (collection.getDataCollection() != null)) {
            downloadedWallpapers.addAll(collection.getDataCollection());
            Collections.sort(downloadedWallpapers);
            // The view gets the sorted downloads separately, before the combined rows; with a null
            // collection this is skipped and the list stays empty.
            view.showLocalWallpapers(downloadedWallpapers);
        }
        updateItemList();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "querySystemWallpaperThumbnailList")
    public void onQuerySystemWallpaperListError(ResultCode errorCode) {
        ThemeLog.debug(tag, "onQuerySystemWallpaperListError errorCode: " + errorCode);
        systemWallpapers = new ArrayList<>();
        updateItemList();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "querySystemWallpaperThumbnailList")
    public void onQuerySystemWallpaperListSuccess(List<LocalWallpaper> queryLocalWallpaper) {
        ThemeLog.debug(tag, "onQuerySystemWallpaperListSuccess");
        systemWallpapers = new ArrayList<>();
        // Copied into a new list, so later changes to the posted list do not reach the displayed
        // rows.
        systemWallpapers.addAll(queryLocalWallpaper);
        updateItemList();
    }
}
