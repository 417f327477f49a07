/*
 * Runs a device scan through ScanLauncher and turns each scanned package into an AppScanInfo built
 * from PackageManager data. It sorts the results into three lists that are always pushed to the
 * ChartView together. Packages installed by cn.dradaria.wear go straight to the installed list.
 * The others are sent to the store as one comma-joined query, and its reply decides between the
 * updated, not-found and installed lists. The three lists and mFailedList carry over between
 * scans: reload clears them before scanning again, while startScan alone only appends to them.
 * EventBus subscribers trim the lists when a package is removed or added, and they also deliver
 * the icons that loadLocalAppIcons gathers on a background thread.
 */
package cn.dradaria.wear.presenter.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.contract.scan.ScanCallback;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppScanInfo;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.scan.NBScanResult;
import cn.dradaria.wear.model.scan.NBVirusInfo;
import cn.dradaria.wear.model.scan.ScanLauncher;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.ui.manage.scan.VirusDetailActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.InstallUtil;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;
import cn.dradaria.wear.viewinterface.ChartView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppManagePresenter extends BasePresenter {

    private Activity activity;
    private ChartView view;
    private ScanLauncher scanner;
    /**
     * Comma-joined package names that still need a store lookup, built up during onScanFinished;
     * while it is empty, no package needs the lookup.
     */
    private String mFailedList = "";
    /**
     * The three lists are always passed to showRankings in the order updated, not-found,
     * installed. They are filled by onScanFinished and by the store reply, and only reload empties
     * them wholesale.
     */
    private final ArrayList<AppScanInfo> mInstalledList = new ArrayList<AppScanInfo>();
    private final ArrayList<AppScanInfo> mUpdatedList = new ArrayList<AppScanInfo>();
    private final ArrayList<AppScanInfo> mNotFoundList = new ArrayList<AppScanInfo>();

    public AppManagePresenter(Activity activity, ChartView view) {
        this.view = view;
        scanner = new ScanLauncher(activity);
        this.activity = activity;
    }

    /**
     * Removes the first item whose appName (which holds the package name) equals key, and returns
     * true. It returns right after the removal because continuing the for-each over a list it has
     * just changed could throw ConcurrentModificationException.
     */
    private boolean removeItems(List<AppScanInfo> items, String key) {
        for (AppScanInfo item : items) {
            if (TextUtils.equals(item.getAppName(), key)) {
                items.remove(item);
                return true;
            }
        }

        return false;
    }

    /**
     * The || chain stops at the first list that held the key, so at most one entry is removed. The
     * lists are searched in the order updated, not-found, installed. The view is redrawn only when
     * something changed, and error also puts the chart into its error state.
     */
    private void changeAfterRemove(String key, boolean error) {
        boolean changed = removeItems(mUpdatedList, key)
                || removeItems(mNotFoundList, key) || removeItems(mInstalledList, key);

        if (changed) {
            view.showRankings(mUpdatedList, mNotFoundList, mInstalledList);
            if (error) {
                view.showChartError();
            }
        }
    }

    /**
     * Resets all scan state before scanning again; without clearing mFailedList, the next store
     * query would also carry package names from the previous scan, since onScanFinished only
     * appends to it.
     */
    public void reload() {
        mFailedList = "";
        mInstalledList.clear();
        mUpdatedList.clear();
        mNotFoundList.clear();
        view.showChartEmpty();
        startScan();
    }

    /**
     * Receives the icon list that loadLocalAppIcons posts under the same tag, and hands it to the
     * view on the main thread.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_loacal_app_icon")
    private void onLoadAppIconListResponse(ArrayList<Drawable> icons) {
        view.showPreviews(icons);
    }

    /**
     * A removed package drops out of the lists, and the chart is also put into its error state.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "remove_apk")
    private void removeAppFromList(String packageName) {
        changeAfterRemove(packageName, true);
    }

    /**
     * An added package is removed from the lists as well, but without the chart error.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "add_apk")
    private void removeAppUpdate(String packageName) {
        changeAfterRemove(packageName, false);
    }

    /**
     * The cast requires list to be Serializable (an ArrayList is); otherwise it throws
     * ClassCastException before the activity starts.
     */
    public void openVirusDetail(Context context, List<NBVirusInfo> list) {
        Intent intent = new Intent(context, VirusDetailActivity.class);
        intent.putExtra("virusList", (Serializable)list);
        context.startActivity(intent);
    }

    /**
     * A null list does nothing; otherwise a background thread calls installOrUninstall with each
     * item's appName, which carries the package name.
     */
    public void installApps(final List<AppScanInfo> list) {
        if (list == null) {
            return;
        }

        BackgroundThread thread = new BackgroundThread(new Runnable() {
            public void run() {
                for (AppScanInfo item : list) {
                    InstallUtil.installOrUninstall(item.getAppName(), null);
                }
            }
        });
        thread.start();
    }

    /**
     * View updates coming from the scan callbacks are posted to the main thread with
     * activity.runOnUiThread.
     */
    public void startScan() {
        scanner.startScan(new ScanCallback() {

            @Override
            public void onScanError(String message) {
                // A failed scan only hides the loading indicator and leaves the lists as they are.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.hideChartLoading();
                    }
                });
            }

            @Override
            public void onScanDevice(String deviceNum) {
                // Ignored
            }

            @Override
            public void onScanFinished(final List<NBScanResult> results) {
                final int num = results.size();
                // No results: hide the loading indicator and skip both the sorting and the store
                // lookup.
                if (num <= 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.hideChartLoading();
                        }
                    });
                    return;
                }

                // Holds the packages that were not installed by this app, kept so that the store
                // reply can be matched to them by position.
                final ArrayList<AppScanInfo> notFoundList = new ArrayList<AppScanInfo>();
                for (int i = 0; i < num; ++i) {
                    NBScanResult item = results.get(i);

                    AppScanInfo itemInfo = new AppScanInfo();
                    PackageManager pManager = AppContext.getApplication().getPackageManager();
                    try {
                        PackageInfo packageInfo = pManager.getPackageInfo(item.getPackageName(), 0);
                        Drawable icon = packageInfo.applicationInfo.loadIcon(pManager);
                        String label = packageInfo.applicationInfo.loadLabel(pManager)
                                .toString();
                        String versionName = packageInfo.versionName;
                        // The size is the byte length of the package's source APK file, stored as
                        // a decimal string.
                        String size = String.valueOf(new File(packageInfo.applicationInfo.sourceDir).length());
                        int versionCode = packageInfo.versionCode;
                        List<NBVirusInfo> virusList = item.getVirusInfos();

                        // AppScanInfo's readers (VirusScanAdapter, UninstallPresenter) take the label
                        // from versionName, the version from packageName, the size from description,
                        // the package from appName and, here, the version code from status.
                        itemInfo.setIcon(icon);
                        itemInfo.setVersionName(label);
                        itemInfo.setPackageName(versionName);
                        itemInfo.setDescription(size);
                        itemInfo.setStatus(versionCode);
                        itemInfo.setVirusList(virusList);
                        itemInfo.setAppName(item.getPackageName());

                        String installerName = pManager.getInstallerPackageName(item.getPackageName());
                        // Example: two scanned packages installed by another installer make
                        // mFailedList "p1,p2," and both go into notFoundList, while one installed
                        // by cn.dradaria.wear goes straight to mInstalledList.
                        if ("cn.dradaria.wear".equals(installerName)) {
                            mInstalledList.add(itemInfo);
                        } else {
                            mFailedList += item.getPackageName() + ",";
                            notFoundList.add(itemInfo);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        continue;
                    } catch (final OutOfMemoryError oom) {
                        oom.printStackTrace();
                        continue;
                    }
                }

                // No package needs the store, so the lists are shown as they stand.
                if (TextUtils.isEmpty(mFailedList)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showRankings(mUpdatedList, mNotFoundList, mInstalledList);
                        }
                    });
                    return;
                }

                // Drop the trailing separator before querying the store
                mFailedList = mFailedList.substring(0, mFailedList.length() - 1);
                // The store request is keyed by the comma-joined package names, and its outcome
                // arrives in one of the two callbacks below.
                AppStoreModel.getInstance().getHelper().requestAppExtra(mFailedList, new ApiCallback() {

                    @Override
                    public void onError(AppException exception, String url) {
                        // On failure, the unmatched packages are counted as installed so they
                        // still appear in the chart.
                        mInstalledList.addAll(notFoundList);
                        view.showRankings(mUpdatedList, mNotFoundList, mInstalledList);
                    }

                    @Override
                    public void onSuccess(Object result, String url) {
                        // The i-th entry of the reply is paired with the i-th element of
                        // notFoundList, so the reply is read as following the order of the package
                        // names in the query.
                        List list = ((PagedModel) result).getList();
                        for (int i = 0; i < list.size(); i++) {
                            AppScanInfo itemInfo = notFoundList.get(i);
                            // A null entry leaves the item without store app info.
                            if (list.get(i) != null) {
                                itemInfo.setAppInfo(((AppItem) list.get(i)).getAppInfo());
                            }

                            ArrayList<AppScanInfo> targetList = mInstalledList;
                            // Example: a local version code (held in status) of 10 against a store
                            // version code of 12 puts the item in mUpdatedList; 10 against 10 puts
                            // it in mNotFoundList; a null entry, or one with an empty package
                            // name, puts it in mInstalledList.
                            boolean updatable = (list.get(i) != null)
                                    && (!TextUtils.isEmpty(((AppItem) list.get(i)).getAppInfo().getPackageName()));
                            if (updatable) {
                                targetList = (((AppItem) list.get(i)).getUpdateItem().getVersionBean().getVersionCode()
                                        > itemInfo.getStatus()) ?
                                        mUpdatedList : mNotFoundList;
                            }
                            targetList.add(itemInfo);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.showRankings(mUpdatedList, mNotFoundList, mInstalledList);
                            }
                        });
                    }

                }, "");
            }

            @Override
            public void onScanProgress(final double score) {
                // Progress scores are forwarded to the view as they arrive.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showScore(score);
                    }
                });
            }
        });
    }

    public void cancelScan() {
        // Delegates to ScanLauncher.stopScan; the lists collected so far are kept.
        scanner.stopScan();
    }

    public void loadLocalAppIcons() {
        // Collects the icons of non-system packages (FLAG_SYSTEM bit clear) on a background
        // thread, then posts them under request_loacal_app_icon, which onLoadAppIconListResponse
        // receives on the main thread.
        BackgroundThread thread = new BackgroundThread(new Runnable() {
            public void run() {
                ArrayList<Drawable> icons = new ArrayList<Drawable>();
                PackageManager pManager = AppContext.getApplication().getPackageManager();
                List<PackageInfo> pInfos = pManager.getInstalledPackages(0);

                for (int i = 0; i < pInfos.size(); ++i) {
                    try {
                        PackageInfo pInfo = pInfos.get(i);
                        Drawable icon = pInfo.applicationInfo.loadIcon(
                                AppContext.getApplication().getPackageManager());
                        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            icons.add(icon);
                        }

                    } catch (final Exception e) {
                        // A package whose icon fails to load is logged and left out of the list.
                        NeoStoreLog.debug(e.getLocalizedMessage());
                    }
                }
                EventBus.getDefault().post(icons, "request_loacal_app_icon");
            }
        });
        thread.start();
    }

}
