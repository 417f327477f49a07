/*
 * Keeps a list of marquee entries shown on the phone in step with the list stored on the watch,
 * and lets the user preview, select and delete entries. Each entry lives in SharedPreferences as
 * Gson JSON keyed by its id, with a status where 2 marks it deleted. After a change, the watch
 * list is fetched, merged with the stored entries, and the merged list is written back to the
 * watch through the effect store. A preference listener sets a dirty flag, and refreshIfDirty
 * reloads from preferences and then from the watch. Several posted runnables carry the later steps
 * and are removed in onDestroy.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dradaria.fitapp.Analytics;
import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.config.CloudPrefsConfig;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.databinding.FragmentMarqueeListBinding;
import cn.dradaria.fitapp.home.detail.data.state.PictureDetailState;
import cn.dradaria.fitapp.home.settings.marquee.picture.PictureImporter;
import cn.dradaria.fitapp.home.settings.marquee.preview.MarqueePictureActivity;
import cn.dradaria.fitapp.home.settings.marquee.preview.MarqueeTextActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementExportAndDeleteFragment;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.common.P2pErrorCode;
import cn.dradaria.fitapp.wifidirect.common.P2pFileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Hosts two lists: four bundled local marquees, which only open a preview, and the synced entries,
 * which can be edited and deleted. setViewModel must be called before the view is created, because
 * onCreateView binds the view model and onViewCreated sends a request through it.
 */
public class MarqueeListFragment extends Fragment {
    private static final String TAG = "MarqueeListFragment";

    private MarqueeViewModel viewModel;

    private FragmentMarqueeListBinding binding;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private Runnable reloadRunnable;
    private MarqueeAdapter marqueeAdapter;
    private ProgressDialog loadingDialog;

    /**
     * Four bundled entries, each giving an icon, a raw resource and a name string; a tap opens a
     * preview that receives the raw resource id.
     */
    private List<LocalMarqueeResource> localResources = new ArrayList<>(
            Arrays.asList(
                    new LocalMarqueeResource(R.drawable.marquee_rhythm_icon, R.raw.rhythm, R.string.marquee_local_resource_rhythm),
                    new LocalMarqueeResource(R.drawable.marquee_dataflow_icon, R.raw.dataflow, R.string.marquee_local_resource_dataflow),
                    new LocalMarqueeResource(R.drawable.marquee_music_icon, R.raw.music, R.string.marquee_local_resource_music),
                    new LocalMarqueeResource(R.drawable.marquee_matrix_icon, R.raw.matrix, R.string.marquee_local_resource_matrix)));

    private LocalMarqueeAdapter localAdapter;

    private MarqueeLoader loader;

    private List<MarqueeItem> marqueeItems = new ArrayList<>();
    /**
     * Never written or read by the code in this class.
     */
    private List<MarqueeItem> pendingItems = new ArrayList<>();
    /**
     * Starts true so the first onResume loads both the stored and the watch lists; the preference
     * listener sets it again after any stored change.
     */
    private boolean needsRefresh = true;

    private CenterDialog alertDialog = null;

    /**
     * Built by applyMergeResult after each watch fetch; it pushes deletions back to the watch and
     * is posted right away by scheduleRefresh.
     */
    private Runnable refreshRunnable = null;
    /**
     * Also built by applyMergeResult; it uploads entries the watch does not have yet and is posted
     * three seconds after refreshRunnable.
     */
    private Runnable timeoutRunnable = null;

    /**
     * Counted per delete from the watch entries actually marked deleted (kinds 2 and 3 count as
     * text, kind 0 as picture) and used only to pick the analytics event.
     */
    private int textDeleteCount = 0;
    private int pictureDeleteCount = 0;

    public static MarqueeListFragment newInstance() {
        return new MarqueeListFragment();
    }

    private void createPrefsListener() {
        // Any change to the marquee preferences, whatever the key, only marks the list dirty; the
        // reload waits for the next refreshIfDirty call.
        prefListener =
                (sharedPreferences, key) -> needsRefresh = true;
    }

    private int getAdapterCount() {
        return marqueeAdapter != null ? marqueeAdapter.getCount() : 0;
    }

    /**
     * Gives the listener the phone count and the watch count. The phone count is read from the
     * adapter before the async query starts. Socket state 3 is the only state treated as
     * connected; in every other state the watch count is reported as 0 at once.
     */
    public void queryWatchCount(OnCountListener listener) {
        int myCount = getAdapterCount();
        if (3 == SocketUtils.getState()) {
            // Reports the local count alone if the watch does not answer in time
            Runnable _runnable = () -> {
                listener.onCount(myCount, 0);
            };
            viewModel.fetchMarquees(new MarqueeCallbacks.LoadCallback() {
                @Override
                public void onLoaded(String json) {
                    FitAppApplication.removeCallbacks(_runnable);
                    int count = 0;
                    if (!StringUtil.isNullOrEmpty(json)) {
                        Gson gson = new Gson();
                        List<MarqueeItem> list =
                                gson.fromJson(json, new TypeToken<ArrayList<MarqueeItem>>() {
                                }.getType());
                        // Only entries with status 0 or 1 count, so entries with status 2 or any
                        // other value are left out. For example, statuses [0, 1, 2, 1] give a
                        // watch count of 3.
                        list = list.stream().filter(v -> v.getStatus() == 0 ||
                                v.getStatus() == 1).collect(Collectors.toList());
                        count = list.size();
                    }

                    LogUtils.info(TAG, "get watch marquee count " + count);
                    listener.onCount(myCount, count);
                }
            });

            FitAppApplication.postDelayed(_runnable, 3 * 1000);
        } else {
            LogUtils.warn(TAG, "socket not connected.");
            listener.onCount(myCount, 0);
        }
    }

    /**
     * Must run before any load, because every preference read in this class goes through the prefs
     * field set here.
     */
    private void registerPrefsListener() {
        createPrefsListener();
        prefs = getActivity().getSharedPreferences(CloudPrefsConfig.getPrefsName(), Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    private void clearMarqueeItems() {
        marqueeItems.clear();
    }

    /**
     * The flag is cleared first, so calls made while the watch fetch is still pending do not start
     * a second one. Stored entries are shown at once, and the watch result arrives later through
     * fetchWatchMarquees.
     */
    private void refreshIfDirty() {
        if (needsRefresh) {
            needsRefresh = false;
            clearMarqueeItems();
            reloadMarquees();
            fetchWatchMarquees();
        }
    }

    /**
     * The watch list is sorted by descending id, merged with every stored entry (including deleted
     * ones), and then the view is reloaded and the sync runnables are scheduled. An empty answer
     * drops all stored entries and their picture files instead, so the phone list matches the
     * empty watch.
     */
    private void fetchWatchMarquees() {
        viewModel.fetchMarquees(new MarqueeCallbacks.LoadCallback() {
            @Override
            public void onLoaded(String json) {
                if (!StringUtil.isNullOrEmpty(json)) {
                    Gson gson = new Gson();
                    List<MarqueeItem> list =
                            gson.fromJson(json, new TypeToken<ArrayList<MarqueeItem>>() {
                            }.getType());
                    list.sort((v1, v2) -> v2.getId() - v1.getId());

                    List<MarqueeItem> localList = loadMarqueesFromPrefs();

                    mergeWatchItems(localList, list);

                    // Runs on the main thread, after mergeWatchItems has already removed the
                    // stored entries that became status 2.
                    FitAppApplication.post(reloadRunnable);
                    scheduleRefresh();
                } else {
                    LogUtils.warn(TAG, "not get marquee data from watch !!!, may be watch factory reset");
                    clearPrefsMarquees();
                    FitAppApplication.post(reloadRunnable);
                }
            }
        });
    }

    /**
     * Rebuilds from preferences without deleted entries, refreshes the adapter and the empty
     * state, hides the host's delete control and shows its floating button.
     */
    private void reloadMarquees() {
        marqueeItems = loadLocalMarquees();
        setupMarqueeAdapter();
        updateEmptyState();
        setActivityProgress(false);
        setActivityEditMode(true);
    }

    private void scheduleRefresh() {
        // Pushes deletions first; the upload of new entries follows three seconds later through
        // timeoutRunnable, and both work on the same watch list object.
        FitAppApplication.post(refreshRunnable);

        FitAppApplication.postDelayed(timeoutRunnable, 3 * 1000);
    }

    private void createReloadTask() {
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                reloadMarquees();
            }
        };
    }

    public void setViewModel(MarqueeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Leaves edit mode in the UI before doing anything else. When connected, it marks the selected
     * entries deleted in preferences, refreshes, and then writes the deletions to the watch. When
     * not connected, no stored data changes.
     */
    public void startDelete() {
        showLoading(getString(R.string.marquee_deleting));
        binding.editButton.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.INVISIBLE);
        marqueeAdapter.setEditMode(false);
        setActivityProgress(false);
        setActivityEditMode(true);
        if (3 == SocketUtils.getState()) {
            List<MarqueeItem> removeItems = marqueeAdapter.getSelectedItems();
            markEntriesDeleted(removeItems);
            refreshIfDirty();
            deleteMarquees(removeItems);
        } else {
            dismissLoading();
            SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.home_frag_status_unconnect));
        }
    }

    /**
     * Reads the watch list again and marks the chosen ids deleted in it, then saves the whole list
     * back. If the watch returns nothing, the stored entries, which now include the status-2 ones,
     * are sent instead. Stored deleted entries and their files are removed only after a successful
     * save.
     */
    private void deleteMarquees(List<MarqueeItem> removeItems) {
        if (3 == SocketUtils.getState()) {
            EffectStore store = EffectStoreFactory.getInstance(getContext());
            store.queryMarquees(new MarqueeCallbacks.LoadCallback() {
                @Override
                public void onLoaded(String json) {
                    textDeleteCount = 0;
                    pictureDeleteCount = 0;
                    String result;
                    if (StringUtil.isNullOrEmpty(json)) {
                        result = serializeLocalMarquees();
                    } else {
                        Gson gson = new Gson();
                        List<MarqueeItem> list =
                                gson.fromJson(json, new TypeToken<ArrayList<MarqueeItem>>() {
                                }.getType());
                        // Ascending id order here, whereas every other serialization in this class
                        // sorts by descending id.
                        list.sort((v1, v2) -> v1.getId() - v2.getId());
                        for (MarqueeItem item : removeItems) {
                            if (item == null) {
                                continue;
                            }
                            int id = item.getId();
                            // Ids missing from the watch list are skipped and not counted, so the
                            // counters can be lower than the number of selected items.
                            for (MarqueeItem watch : list) {
                                if (id == watch.getId()) {
                                    watch.setStatus(2);
                                    if (watch.getKind() == 0) {
                                        pictureDeleteCount++;
                                    } else if (watch.getKind() == 2 || watch.getKind() == 3) {
                                        textDeleteCount++;
                                    }
                                    break;
                                }
                            }
                        }
                        result = gson.toJson(list);
                    }
                    store.saveMarquees(result, new MarqueeCallbacks.SaveResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            FitAppApplication.post(() -> dismissLoading());
                            Toast.makeText(getActivity(),
                                    success ? R.string.p2p_delete_completed : R.string.p2p_delete_error,
                                    Toast.LENGTH_SHORT).show();
                            if (success) {
                                removeDeletedPrefs();
                                FitAppApplication.post(() -> reloadMarquees());
                                // Exactly one counted deletion sends the single-deletion event
                                // with its type. More than one sends the multiple-deletion event;
                                // when both kinds occur, the picture type and quantity are set
                                // after the text ones. Zero counted deletions send no event.
                                if (textDeleteCount + pictureDeleteCount == 1) {
                                    Analytics.getInstance().setEventProperty("one_barrage_deletion",
                                            "barrage_delete_type", pictureDeleteCount > 0 ? "picture" : "text");
                                    Analytics.getInstance().sendEvent("one_barrage_deletion");
                                } else if (textDeleteCount > 0 || pictureDeleteCount > 0) {
                                    if (textDeleteCount > 0) {
                                        Analytics.getInstance().setEventProperty("deletion_of_multiple_barrage",
                                                "barrage_delete_type", "text");
                                        Analytics.getInstance().setEventProperty("deletion_of_multiple_barrage",
                                                "quantity", String.valueOf(textDeleteCount));
                                    }
                                    if (pictureDeleteCount > 0) {
                                        Analytics.getInstance().setEventProperty("deletion_of_multiple_barrage",
                                                "barrage_delete_type", "picture");
                                        Analytics.getInstance().setEventProperty("deletion_of_multiple_barrage",
                                                "quantity", String.valueOf(pictureDeleteCount));
                                    }
                                    Analytics.getInstance().sendEvent("deletion_of_multiple_barrage");
                                }
                            }
                        }
                    });
                }
            });
            return;
        }
        FitAppApplication.post(() -> dismissLoading());
        SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.home_frag_status_unconnect));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the viewModel set earlier through setViewModel, so that call has to come first.
        binding = FragmentMarqueeListBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);

        loader = new MarqueeLoader(getActivity());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener and removes every posted runnable so no reload or sync runs on
        // a destroyed view; the view model is released last.
        super.onDestroy();

        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        }

        if (reloadRunnable != null) {
            FitAppApplication.removeCallbacks(reloadRunnable);
        }

        if (viewModel != null) {
            viewModel.release();
        }

        if (refreshRunnable != null) {
            FitAppApplication.removeCallbacks(refreshRunnable);
        }

        if (timeoutRunnable != null) {
            FitAppApplication.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if a preference change or a watch reply marked the list dirty since the
        // last load.
        refreshIfDirty();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: prefs must exist before loadLocalMarquees, reloadRunnable must exist
        // before any watch reply posts it, and the views must be built before requestWatchSync can
        // lead to a reload.
        registerPrefsListener();
        marqueeItems = loadLocalMarquees();
        createReloadTask();
        setupViews();

        requestWatchSync();
    }

    private void setupViews() {
        localAdapter = new LocalMarqueeAdapter(getActivity(), localResources, binding.localMarqueeListView, false, new PointF(30f, 30f), new OnLocalClickListener() {
            @Override
            public void onClick(LocalMarqueeResource item) {
                openLocalPreview(item);
            }
        });
        binding.localMarqueeListView.setAdapter(localAdapter);
        localAdapter.notifyDataSetChanged();

        setupMarqueeAdapter();

        binding.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode swaps edit for cancel, hides the host's floating button and
                // starts with no selection.
                binding.editButton.setVisibility(View.INVISIBLE);
                binding.cancelButton.setVisibility(View.VISIBLE);
                setActivityEditMode(false);
                marqueeAdapter.clearSelection();
                marqueeAdapter.setEditMode(true);
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.editButton.setVisibility(View.VISIBLE);
                binding.cancelButton.setVisibility(View.INVISIBLE);
                marqueeAdapter.setEditMode(false);
                setActivityProgress(false);
                setActivityEditMode(true);
                marqueeAdapter.clearSelection();
            }
        });
    }

    /**
     * The adapter is created only once and keeps the list it was first given. Later calls rebind
     * and replace its items only when the item count differs from marqueeItems, so with equal
     * counts the shown items stay as they are.
     */
    private void setupMarqueeAdapter() {
        if (marqueeAdapter == null) {
            marqueeAdapter = new MarqueeAdapter(FitAppApplication.getInstance(), marqueeItems, binding.marqueeListView,
                    false, new PointF(30f, 30f), new PictureManagementExportAndDeleteFragment.OnPictureActionListener() {
                @Override
                public void onSelectionChanged(int i) {
                    // The host's delete control is visible only while at least one item is
                    // selected.
                    setActivityProgress(i != 0);
                }
            }, new OnMarqueeClickListener() {
                @Override
                public void onClick(MarqueeItem item) {
                    openMarqueeItem(item);
                }
            });
        }

        List<MarqueeItem> currentList = marqueeAdapter.getItems();
        if (currentList.size() != marqueeItems.size()) {
            binding.marqueeListView.setAdapter(marqueeAdapter);
            currentList.clear();
            marqueeAdapter.setItems(marqueeItems);
            marqueeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With no entries, both the list and the edit button are hidden; the cancel button is always
     * hidden here, which ends any edit mode in the UI.
     */
    private void updateEmptyState() {
        boolean emptyView = marqueeAdapter.getCount() == 0;
        binding.editButton.setVisibility(emptyView ? View.INVISIBLE : View.VISIBLE);
        binding.cancelButton.setVisibility(View.INVISIBLE);
        binding.marqueeListView.setVisibility(emptyView ? View.GONE : View.VISIBLE);
    }

    public interface OnLocalClickListener {
        void onClick(LocalMarqueeResource item);
    }

    public interface OnMarqueeClickListener {
        void onClick(MarqueeItem item);
    }

    /**
     * Removes every stored entry with status 2, deleting the file behind each kind-0 entry first.
     * Entries with other statuses are left as they are.
     */
    private void removeDeletedPrefs() {
        Map<String, ?> entryMap = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        for (Map.Entry<String, ?> entry : entryMap.entrySet()) {
            MarqueeItem item = gson.fromJson(entry.getValue().toString(), MarqueeItem.class);
            if (item.getStatus() == 2) {
                if (item.getKind() == 0) {
                    deleteMarqueeFile(item.getOriginal());
                }
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    /**
     * Every stored entry, deleted ones included, as one JSON array sorted by descending id; used
     * as the list sent to the watch when it reports none.
     */
    private String serializeLocalMarquees() {
        Map<String, ?> entryMap = prefs.getAll();
        Gson gson = new Gson();
        List<MarqueeItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entryMap.entrySet()) {
            list.add(gson.fromJson(entry.getValue().toString(), MarqueeItem.class));
        }
        list.sort((v1, v2) -> v2.getId() - v1.getId());
        return gson.toJson(list);
    }

    /**
     * Like loadLocalMarquees but keeps entries with status 2, because the merge needs them to push
     * deletions to the watch.
     */
    private List<MarqueeItem> loadMarqueesFromPrefs() {
        Map<String, ?> entryMap = prefs.getAll();
        Gson gson = new Gson();
        List<MarqueeItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entryMap.entrySet()) {
            list.add(gson.fromJson(entry.getValue().toString(), MarqueeItem.class));
        }
        list.sort((v1, v2) -> v2.getId() - v1.getId());
        return list;
    }

    /**
     * Returns early when nothing is stored. Otherwise it removes each entry by its parsed id and
     * deletes the file behind every kind-0 entry.
     */
    private void clearPrefsMarquees() {
        Map<String, ?> entryMap = prefs.getAll();
        if (entryMap == null || entryMap.size() <= 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        for (Map.Entry<String, ?> entry : entryMap.entrySet()) {
            MarqueeItem item = gson.fromJson(entry.getValue().toString(), MarqueeItem.class);
            if (item.getKind() == 0) {
                deleteMarqueeFile(item.getOriginal());
            }
            editor.remove(String.valueOf(item.getId()));
        }
        editor.apply();
    }

    /**
     * The list shown to the user: every stored entry except those with status 2, sorted by
     * descending id. For example, ids 3, 9 and 5 come out as 9, 5, 3.
     */
    private List<MarqueeItem> loadLocalMarquees() {
        Map<String, ?> entryMap = prefs.getAll();
        Gson gson = new Gson();
        List<MarqueeItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entryMap.entrySet()) {
            MarqueeItem item = gson.fromJson(entry.getValue().toString(), MarqueeItem.class);
            if (item.getStatus() == 2) {
                continue;
            }
            list.add(item);
        }
        list.sort((v1, v2) -> v2.getId() - v1.getId());
        return list;
    }

    private void dismissLoading() {
        LogUtils.debug(TAG, "dismissLoading");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused; if it is already showing, the call returns without
     * changing its message.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity(), R.style.Theme_Nubia_Dialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Sets status 2 on the passed objects themselves, so the adapter's items change too, and
     * writes each one back under its id; null entries are skipped.
     */
    private void markEntriesDeleted(List<MarqueeItem> items) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        for (MarqueeItem item : items) {
            if (item == null) {
                continue;
            } else {
                item.setStatus(2);
                editor.putString(String.valueOf(item.getId()), gson.toJson(item));
            }
        }
        editor.apply();
    }

    /**
     * Deletes only entries whose status is 2, together with their picture files. Entries with
     * other statuses are kept, so the whole merged local list can be passed in.
     */
    private void removeSyncedEntries(List<MarqueeItem> items) {
        SharedPreferences.Editor editor = prefs.edit();
        for (MarqueeItem item : items) {
            if (item.getStatus() == 2) {
                if (item.getKind() == 0) {
                    deleteMarqueeFile(item.getOriginal());
                }
                editor.remove(String.valueOf(item.getId()));
            }
        }
        editor.apply();
    }

    private void pushMarqueeLists(List<MarqueeItem> list, List<MarqueeItem> items) {
        sendAndRemove(list, items);
    }

    /**
     * Sorts the watch list by descending id in place and saves it. Only on success are the stored
     * status-2 entries among items removed and the view reloaded; on failure the stored entries
     * stay for a later attempt.
     */
    private void sendAndRemove(final List<MarqueeItem> list, final List<MarqueeItem> items) {
        Gson gson = new Gson();
        list.sort((v1, v2) -> v2.getId() - v1.getId());
        String json = gson.toJson(list);

        EffectStoreFactory.getInstance(FitAppApplication.getInstance()).saveMarquees(json, new MarqueeCallbacks.SaveResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    removeSyncedEntries(items);
                    FitAppApplication.post(() -> reloadMarquees());
                }
            }
        });
    }

    /**
     * Compares each stored entry with the watch list by id. If the entry is found and is deleted
     * on the phone, the watch copy is queued to be marked deleted. If it is found and the watch
     * copy is deleted, the phone copy is set to status 2 and the watch copy is dropped. An entry
     * not found with status 1 becomes status 2, and one with status 0 is queued for upload. For
     * example, phone {5:0, 4:1, 3:2} and watch {4:2, 3:0} queue 5 for upload, drop watch 4, mark
     * watch 3 deleted, and remove phone entries 4 and 3.
     */
    private void mergeWatchItems(List<MarqueeItem> localList, List<MarqueeItem> watchList) {
        List<MarqueeItem> removeItems = new ArrayList<>();
        List<MarqueeItem> deleteItems = new ArrayList<>();
        List<MarqueeItem> itemsToWatch = new ArrayList<>();

        int watchCount = watchList.size();
        for (MarqueeItem local : localList) {
            int i = 0;
            for (; i < watchCount; i++) {
                if (local.getId() == watchList.get(i).getId()) {
                    if (local.getStatus() == 2) {
                        removeItems.add(watchList.get(i));
                    }

                    if (watchList.get(i).getStatus() == 2) {
                        local.setStatus(2);
                        deleteItems.add(watchList.get(i));
                    }

                    break;
                }
            }

            // The inner loop reached its end, so no watch entry has this id.
            if (i == watchCount) {
                if (local.getStatus() == 1) {
                    local.setStatus(2);
                } else if (local.getStatus() == 0) {
                    itemsToWatch.add(local);
                }
            }
        }

        if (localList.size() > 0) {
            // Runs after the loop so entries changed to status 2 above are also removed from
            // preferences.
            removeSyncedEntries(localList);
        }

        applyMergeResult(watchList, removeItems, deleteItems, itemsToWatch);
    }

    private void applyMergeResult(List<MarqueeItem> watchList, List<MarqueeItem> removeItems, List<MarqueeItem> deleteItems, List<MarqueeItem> itemsToWatch) {
        // Removes by object identity, which works because deleteItems holds the same objects taken
        // from watchList.
        watchList.removeAll(deleteItems);

        for (MarqueeItem local : removeItems) {
            for (MarqueeItem watch : watchList) {
                if (local.getId() == watch.getId()) {
                    watch.setStatus(2);
                    break;
                }
            }
        }

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Pushes only when a deletion on either side was found, so an unchanged watch list
                // is not rewritten.
                if (deleteItems.size() > 0 || removeItems.size() > 0) {
                    pushMarqueeLists(watchList, removeItems);
                }
            }
        };

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (itemsToWatch.size() > 0) {
                    addAndSync(watchList, itemsToWatch);
                }
            }
        };
    }

    /**
     * Kinds 1, 2 and 3 are added to the watch list and saved first. After that save finishes,
     * whatever its result, the kind-0 picture entries go through the picture import, which saves
     * the list again once it completes.
     */
    private void addAndSync(final List<MarqueeItem> watchList, final List<MarqueeItem> itemsToWatch) {
        List<MarqueeItem> irregularilyItems = itemsToWatch.stream().filter(listMarqueeItem -> listMarqueeItem.getKind() == 1 ||
                listMarqueeItem.getKind() == 2 ||
                listMarqueeItem.getKind() == 3).collect(Collectors.toList());
        watchList.addAll(irregularilyItems);
        syncMarqueeList(watchList, new MarqueeCallbacks.SaveResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // Stores the uploaded entries with status 1, so a later merge that no longer
                    // finds them on the watch marks them deleted instead of uploading them again.
                    saveMarqueeItems(irregularilyItems);
                }
                List<MarqueeItem> pictureItems = itemsToWatch.stream().filter(listMarqueeItem -> listMarqueeItem.getKind() == 0).collect(Collectors.toList());
                importPictures(watchList, pictureItems);
            }
        });
    }

    /**
     * Sorts the passed list by descending id in place before serializing it, so callers see the
     * new order.
     */
    private void syncMarqueeList(List<MarqueeItem> list, MarqueeCallbacks.SaveResultCallback callback) {
        Gson gson = new Gson();
        list.sort((v1, v2) -> v2.getId() - v1.getId());
        String json = gson.toJson(list);

        EffectStoreFactory.getInstance(getContext()).saveMarquees(json, callback);
    }

    /**
     * Only pictures whose file still exists under the app's marquee folder are imported, but every
     * picture entry is added to the watch list, so the later save includes entries whose file was
     * missing.
     */
    private void importPictures(List<MarqueeItem> watchList, List<MarqueeItem> pictureItems) {
        ArrayList<String> filepaths = new ArrayList<>();
        for (MarqueeItem picture : pictureItems) {
            String filepath = getContext().getFilesDir().getAbsolutePath() + File.separator +
                    "marquee" + File.separator + picture.getOriginal();
            File f = new File(filepath);
            if (f.exists()) {
                filepaths.add(f.toString());
            }
        }

        watchList.addAll(pictureItems);

        PictureManagementViewModel vm = ViewModelFactory.getViewModel(getActivity(), PictureManagementViewModel.class);
        observeViewModel(vm, watchList, pictureItems);
        PictureImporter importer = new PictureImporter(getContext(), vm);
        importer.importFiles(filepaths, new PictureImporter.ImportCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(int msgId) {
                // Import errors are shown on the main thread as a message dialog.
                FitAppApplication.post(() -> showMessageDialog(msgId));
            }
        });
    }

    /**
     * Only one dialog exists at a time; while it exists, a later call just shows it again and
     * keeps its first message. The button clears the field so the next call builds a new dialog.
     */
    private void showMessageDialog(int resId) {
        if (alertDialog == null) {
            CenterDialog.Builder builder = new CenterDialog.Builder(getActivity(), R.style.Theme_Nubia_Dialog);
            builder.setMessage(getString(resId));
            builder.setCancelable(false);
            builder.setCenterButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                alertDialog.dismiss();
                alertDialog = null;
            });
            alertDialog = builder.create();
            alertDialog.setGravity(Gravity.BOTTOM);
            alertDialog.setContentLayout(R.layout.alert_center_dialog_layout);
            alertDialog.setCanceledOnTouchOutside(false);
        }

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void observeViewModel(PictureManagementViewModel vm, List<MarqueeItem> watchList,
                                  List<MarqueeItem> pictureItems) {
        // Observers from an earlier import are removed first, so each completion triggers only the
        // sync for the current lists.
        vm.getErrorCode().removeObservers(this);
        vm.getErrorCode().observe(this, new Observer<P2pErrorCode>() {
            @Override
            public void onChanged(P2pErrorCode errorCode) {
                onErrorCode(errorCode);
            }
        });

        PictureDetailState.PictureDetailFlags localFlags = vm.getDetailFlags();
        localFlags.getImporting().removeObservers(this);
        // Reset to false before observing because LiveData hands its current value to a new
        // observer, and a true left over from an earlier import would fire at once.
        localFlags.getImporting().setValue(false);
        localFlags.getImporting().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });

        localFlags.getImportCompleted().removeObservers(this);
        localFlags.getImportCompleted().setValue(false);
        localFlags.getImportCompleted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCompleted) {
                // Saves the full watch list, including the pictures added in importPictures, and
                // marks those pictures status 1 only if the save succeeds.
                if (isCompleted != null && isCompleted) {
                    syncMarqueeList(watchList, new MarqueeCallbacks.SaveResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                saveMarqueeItems(pictureItems);
                            }
                        }
                    });
                }
            }
        });

        localFlags.getImportProgress().removeObservers(this);
        localFlags.getImportProgress().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
            }
        });

        localFlags.getImportedCount().removeObservers(this);
        localFlags.getImportedCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
            }
        });
    }

    private void saveMarqueeItems(List<MarqueeItem> list) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = prefs.edit();
        for (MarqueeItem item : list) {
            item.setStatus(1);
            editor.putString(String.valueOf(item.getId()), gson.toJson(item));
        }
        editor.apply();
    }

    /**
     * Builds the same path under the app files folder's marquee directory that importPictures
     * checks.
     */
    private void deleteMarqueeFile(String original) {
        String path = FitAppApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "marquee" + File.separator + original;
        P2pFileUtils.deleteFile(path);
    }

    /**
     * Has an effect only when the host is MarqueeListActivity; any other host ignores it.
     */
    private void setActivityProgress(boolean progress) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MarqueeListActivity) {
            ((MarqueeListActivity) activity).setDeleteVisible(progress);
        }
    }

    private void setActivityEditMode(boolean editMode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MarqueeListActivity) {
            ((MarqueeListActivity) activity).setFloatingButtonVisible(editMode);
        }
    }

    /**
     * Kinds 2 and 3 open the text preview with id, text and color; kind 0 opens the picture
     * preview with id and file name; any other kind, such as 1, does nothing.
     */
    private void openMarqueeItem(MarqueeItem item) {
        Intent intent;
        Bundle mbundle = new Bundle();
        if (item.getKind() == 3 || item.getKind() == 2) {
            intent = new Intent(getActivity(), MarqueeTextActivity.class);
            mbundle.putInt("id", item.getId());
            mbundle.putString("text", item.getText());
            mbundle.putInt("color", item.getColor());
        } else if (item.getKind() == 0) {
            intent = new Intent(getActivity(), MarqueePictureActivity.class);
            mbundle.putInt("id", item.getId());
            mbundle.putString("original", item.getOriginal());
        } else {
            return;
        }

        intent.putExtras(mbundle);
        startActivity(intent);
    }

    private void openLocalPreview(LocalMarqueeResource item) {
        Intent intent = new Intent(getActivity(), LocalMarqueePreviewActivity.class);
        Bundle mbundle = new Bundle();
        mbundle.putInt("fileName", item.getPath());
        mbundle.putString("displayName", getString(item.getName()));
        intent.putExtras(mbundle);
        startActivity(intent);
    }

    /**
     * The reply content is ignored; any reply marks the list dirty and reloads from preferences
     * and the watch.
     */
    private void requestWatchSync() {
        viewModel.sendRequest("-5", new MarqueeCallbacks.LoadCallback() {
            @Override
            public void onLoaded(String json) {
                needsRefresh = true;
                refreshIfDirty();
            }
        });
    }

    private void onErrorCode(P2pErrorCode code) {
        LogUtils.debug(TAG, "ErrorCode = " + code);
        // Every code is only logged; no code changes the UI or the sync.
        switch (code) {
            default:
                return;
        }
    }

    public interface OnCountListener {
        /**
         * myCount is the number of entries shown on the phone; watchCount is the number of watch
         * entries with status 0 or 1, or 0 when the socket is not connected or the watch does not
         * answer within three seconds.
         */
        void onCount(int myCount, int watchCount);
    }
}
