/*
 * Shows the watch's photo dials in a grid, syncs them with the watch on open, and lets the user
 * select and delete them. On create, the action bar and views are set up, then connectBondedDevice
 * covers the screen with a progress overlay and loads the dial list. That load reconciles
 * PhotoDialManager's list, fetches any dials that exist on the watch only, and then builds the
 * adapter on the main thread through FitAppApplication.post. Clicks are ignored until loaded is
 * set. Deleting follows one path: selection, then a confirm dialog, then deletePhotoDials, then
 * removeDials. Finishing always runs saveResult first.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoMoreActivity extends PhotoDialBaseActivity implements View.OnClickListener {

    GridView gridView;
    PhotoDialAdapter adapter;
    LinearLayout selectPanel;
    ArrayList<PhotoDial> dialList;
    ImageButton selectAllButton;
    ImageButton cancelButton;
    Button deleteButton;
    TextView chooseText;
    TextView chooseNumText;
    TextView backText;
    boolean allSelected = false;

    private TextView progressText;
    /**
     * progressView and timer are shared by the initial sync and by each delete, and each operation
     * overwrites them. A pending timer task removes whichever overlay is current when it runs.
     */
    private View progressView;
    private RelativeLayout background;
    private Timer timer;

    /**
     * Built lazily on the first delete request and reused afterwards. Its delete listener reads
     * the adapter's selection at the moment the button is clicked, not when the dialog was built.
     */
    private CenterDialog centerDialog = null;

    /**
     * Gates onClick. It is set by initAdapter once the list is ready, or by the 60-second timer
     * fallback if no callback arrives.
     */
    private boolean loaded = false;


    @Override
    protected String getSyncKey() {
        return "PhotoMoreActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initActionBar();
        initViews();
        // This must run after initViews, because the overlay is added to background, which
        // initViews looks up.
        connectBondedDevice();
    }

    @Override
    public void finish() {
        // The result is set before super.finish so that the calling activity receives the save
        // keys.
        saveResult();
        super.finish();
    }

    public void showConnectDialog() {
        if (centerDialog == null) {
            CenterDialog.Builder builder = new CenterDialog.Builder(PhotoMoreActivity.this, R.style.Theme_Nubia_Dialog);
            builder.setCancelable(false);
            LayoutInflater.from(PhotoMoreActivity.this);
            builder.setMessage(getString(R.string.photodial_delete_dialog));
            builder.setPositiveButton(getString(R.string.photodial_delete_dialog_delete), R.color.color_white, new CenterDialog.DialogButtonListener() {
                @Override
                public void onClick() {
                    // Captured once, before the asynchronous delete starts, so the callback works
                    // on the selection as it was at confirmation.
                    final ArrayList<PhotoDial> list = adapter.getSelectedList();

                    LayoutInflater inflater = LayoutInflater.from(PhotoMoreActivity.this);
                    progressView = inflater.inflate(R.layout.progress_layout, background, false);
                    progressText = (TextView) progressView.findViewById(R.id.progress_textview);
                    progressText.setText(getResources().getText(R.string.progressbar_delete));
                    background.addView(progressView);
                    // This is a fallback that removes the overlay after 60000 ms if
                    // deletePhotoDials never answers. Both callbacks cancel it.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the view removal is
                            // posted to the main thread.
                            FitAppApplication.post(() -> background.removeView(progressView));
                            loaded = true;
                        }
                    }, 60000);
                    deletePhotoDials(list, new PhotoDialCallback() {
                        @Override
                        public void onError2(int err) {
                            FitAppApplication.post(() -> {
                                background.removeView(progressView);
                                timer.cancel();
                            });
                            // The error dialog is shown from the callback's thread, outside the
                            // posted block.
                            showErrorDialog(err);
                        }

                        @Override
                        public void onPhotoDialsLoaded(ArrayList<PhotoDial> deleted) {
                            FitAppApplication.post(() -> {
                                // Removes the deleted dials from the grid, then resets the
                                // selection through removeDials.
                                removeDials(deleted);
                                background.removeView(progressView);
                                timer.cancel();
                            });
                        }
                    });
                    // The dialog closes as soon as the delete starts; the overlay shows progress
                    // from then on.
                    centerDialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.photodial_delete_dialog_cancel), R.color.color_white, new CenterDialog.DialogButtonListener() {
                @Override
                public void onClick() {
                    centerDialog.dismiss();
                }
            });
            centerDialog = builder.create();
            centerDialog.setGravity(Gravity.BOTTOM);
            centerDialog.setLayoutResource(R.layout.alert_center_dialog_layout);
            centerDialog.setOutsideCancelable(false);
        }
        centerDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PhotoMoreActivity", "resultCode " + resultCode);
        // Result code 3 from the detail screen means the dial at the returned Position was
        // removed. A missing extra defaults to -1 and removes nothing, but the grid is still
        // refreshed.
        if (resultCode == 3) {
            int position = data.getIntExtra("Position", -1);
            if (position != -1) {
                if (position > -1) dialList.remove(position);
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // Routes back presses through finish, so saveResult always runs.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Taps before the list has loaded, or before the timeout, would find no adapter, so they
        // are dropped.
        if (!loaded) return;
        switch (view.getId()) {
            case R.id.photodial_panpel_all:
                toggleSelectAll();
                break;
            case R.id.photodial_panpel_cancel:
                adapter.setSelectMode(false);
                adapter.getSelectedList().clear();
                selectPanel.setVisibility(View.GONE);
                showNormalBar();
                break;
            case R.id.photodial_panpel_delete:
                // With an empty selection, a toast is shown instead of the confirm dialog.
                if (adapter.getSelectedList().size() == 0) {
                    Toast.makeText(PhotoMoreActivity.this, "没有选中相册表盘", Toast.LENGTH_SHORT).show();
                } else {
                    showConnectDialog();
                }
                break;
            case R.id.photodial_actionbar_choose:
                // Passing -1 enters select mode with nothing preselected; when already in select
                // mode, it leaves it.
                toggleSelect(adapter, -1);
                break;
        }
    }

    /**
     * Flips select mode. Entering it can preselect one item. Example: a long press on item 2 gives
     * a selection of [item 2] and a count label of also_choose followed by 1. Leaving it clears
     * the selection. The count label is refreshed either way.
     */
    private void toggleSelect(PhotoDialAdapter adapter, int position) {
        if (adapter != null) {
            if (!adapter.isSelectMode()) {
                adapter.setSelectMode(true);
                if (position > -1) {
                    adapter.getSelectedList().add((PhotoDial) adapter.getItem(position));
                }
                selectPanel.setVisibility(View.VISIBLE);
                showSelectBar();
            } else {
                adapter.setSelectMode(false);
                adapter.getSelectedList().clear();
                selectPanel.setVisibility(View.GONE);
                showNormalBar();
            }
            updateChooseNum();
        } else {
            Log.d("PhotoMoreActivity", " onLongClick Adapter ==null ");
        }
    }

    /**
     * Drops the deleted dials from dialList, the list the adapter was built on, so
     * notifyDataSetChanged redraws without them.
     */
    private void removeDials(ArrayList<PhotoDial> deleted) {
        Log.d("PhotoMoreActivity", "deleteDial" + deleted.size());
        if (deleted != null) {
            dialList.removeAll(deleted);
        } else {
            Log.d("PhotoMoreActivity", "mList == null");
        }
        adapter.notifyDataSetChanged();
        // Forcing allSelected to true makes toggleSelectAll take its clearing branch. That branch
        // empties the selection, resets the select-all icon, sets allSelected to false and updates
        // the count. Select mode itself stays on.
        allSelected = true;
        toggleSelectAll();
    }

    /**
     * Starts the sync. It shows an overlay and arms a 60-second fallback that removes the overlay
     * and sets loaded. Every callback path removes the overlay and cancels the timer on the main
     * thread.
     */
    private void connectBondedDevice() {
        LayoutInflater inflater = LayoutInflater.from(this);
        progressView = inflater.inflate(R.layout.progress_layout, background, false);
        progressText = (TextView) progressView.findViewById(R.id.progress_textview);
        progressText.setText(getResources().getText(R.string.progressbar_sync));
        background.addView(progressView);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FitAppApplication.post(() -> background.removeView(progressView));
                loaded = true;
            }
        }, 60000);
        loadPhotoDialList(new PhotoDialListCallback() {
            @Override
            public void onListLoaded(ArrayList<PhotoDial> appHave, ArrayList<String> appNotHave) {
                WifiDirectManager.getSessionIdOut();
                Log.d("PhotoMoreActivity", "OnSuccseed getPhotoDialList " + appNotHave.size());
                for (String uuid : appNotHave) {
                    Log.d("PhotoMoreActivity", "appNotHave " + uuid);
                }
                // Reconciliation only runs when appHave has entries. A null or empty appHave
                // leaves the local list untouched.
                if (appHave != null && appHave.size() > 0) {
                    ArrayList<PhotoDial> mList = PhotoDialManager.getInstance().getPhotoDialList();
                    Log.d("PhotoMoreActivity", "appHave " + appHave.size() + "  mlist " + mList.size());
                    // What remains in mList afterwards are the local dials that are not in
                    // appHave.
                    mList.removeAll(appHave);
                    Log.d("PhotoMoreActivity", "appHave~ " + appHave.size() + "  mlist " + mList.size());
                    // Drop local dials that the watch no longer has
                    for (PhotoDial dial : mList) {
                        PhotoDialManager.getInstance().removePhotoDial(dial);
                    }
                }
                // When nothing is missing, the adapter is built right away, and the return skips
                // the fetch.
                if (appNotHave.size() == 0) {
                    FitAppApplication.post(() -> {
                        background.removeView(progressView);
                        initAdapter();
                        timer.cancel();
                    });
                    return;
                }

                // Fetches the dials whose uuids appear in appNotHave. On success and on error
                // alike, the grid is built from PhotoDialManager's list, so dials fetched so far
                // still appear.
                fetchWatchPhotoDials(appNotHave, new PhotoDialCallback() {
                    @Override
                    public void onError2(int err) {
                        FitAppApplication.post(() -> {
                            background.removeView(progressView);
                            initAdapter();
                            timer.cancel();
                        });
                        showErrorDialog(err);
                    }

                    @Override
                    public void onPhotoDialsLoaded(ArrayList<PhotoDial> photoDialList) {
                        FitAppApplication.post(() -> {
                            background.removeView(progressView);
                            initAdapter();
                            timer.cancel();
                        });
                    }
                });
            }

            @Override
            public void onError5(int err) {
                FitAppApplication.post(() -> {
                    background.removeView(progressView);
                    initAdapter();
                    timer.cancel();
                });
                showErrorDialog(err);
            }
        });
    }

    /**
     * Replaces the adapter each time it is called and marks the screen as loaded, which enables
     * clicks.
     */
    private void initAdapter() {
        dialList = PhotoDialManager.getInstance().getPhotoDialList();
        adapter = new PhotoDialAdapter(this, dialList);
        gridView.setAdapter(adapter);
        loaded = true;
    }

    /**
     * Returns result code 3 with the manager's save keys under "result". If the key list is null,
     * no result is set.
     */
    private void saveResult() {
        Intent intent = new Intent();
        final ArrayList<String> savekeyList = PhotoDialManager.getInstance().getSaveKeyList();
        if (savekeyList != null) {
            Log.d("PhotoMoreActivity", "mList1 " + savekeyList.size());
            intent.putStringArrayListExtra("result", savekeyList);
            setResult(3, intent);
        }
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        background = (RelativeLayout) findViewById(R.id.mBackground);
        selectPanel = (LinearLayout) findViewById(R.id.photodial_panpel);
        selectAllButton = (ImageButton) findViewById(R.id.photodial_panpel_all);
        selectAllButton.setOnClickListener(this);
        cancelButton = (ImageButton) findViewById(R.id.photodial_panpel_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.photodial_panpel_delete);
        deleteButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter from the parent view, so the current adapter is used even
                // after initAdapter has replaced it.
                PhotoDialAdapter mAdapter = (PhotoDialAdapter) parent.getAdapter();
                // In select mode, a tap toggles the item's membership in the selection and updates
                // the count.
                if (mAdapter.isSelectMode()) {
                    if (mAdapter.getSelectedList().contains(mAdapter.getItem(position))) {
                        mAdapter.getSelectedList().remove(mAdapter.getItem(position));
                    } else {
                        mAdapter.getSelectedList().add((PhotoDial) mAdapter.getItem(position));
                    }
                    mAdapter.notifyDataSetChanged();
                    updateChooseNum();
                } else {
                    Intent intent = new Intent(PhotoMoreActivity.this, PhotoDialDetailActivity.class);
                    // Packs the save key and file path into one string joined by "+++". For
                    // example, key "a" and path "/p.jpg" give "a+++/p.jpg".
                    String photoDial = ((PhotoDial) mAdapter.getItem(position)).getSaveKey() + "+++" + ((PhotoDial) mAdapter.getItem(position)).getFilePath();
                    intent.putExtra("PHOTO_DIAL_DETAIL", photoDial);
                    intent.putExtra("Position", position);
                    // Request code 1; onActivityResult uses the Position sent back to remove the
                    // item.
                    startActivityForResult(intent, 1);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelect(adapter, position);
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        // The transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0x0000));
    }

    /**
     * Toggles between no selection and every dial in dialList. The list is cleared before addAll
     * so no dial is added twice. Example: with 5 dials and 2 selected while allSelected is false,
     * the selection becomes all 5 and the count shows 5.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            selectAllButton.setImageDrawable(getDrawable(R.drawable.photodial_panpel_unselected));
            adapter.getSelectedList().clear();
            adapter.notifyDataSetChanged();
            allSelected = false;
        } else {
            selectAllButton.setImageDrawable(getDrawable(R.drawable.photodial_panpel_selected));
            adapter.getSelectedList().clear();
            adapter.getSelectedList().addAll(dialList);
            adapter.notifyDataSetChanged();
            allSelected = true;
        }
        updateChooseNum();
    }

    /**
     * Each action bar view is looked up and null-checked, so a missing view only skips its own
     * setup.
     */
    private void initActionBar() {
        View actionBar = findViewById(R.id.PhotoDial_more_actionbar);
        if (actionBar != null) {
            backText = (TextView) actionBar.findViewById(R.id.tv_back);
            if (backText != null) {
                backText.setText(R.string.photodial_manager);
                backText.setOnClickListener(v -> finish());
            }
            chooseText = (TextView) actionBar.findViewById(R.id.photodial_actionbar_choose);
            if (chooseText != null) {
                chooseText.setText(R.string.select);
                chooseText.setOnClickListener(this);
            }
            chooseNumText = (TextView) actionBar.findViewById(R.id.photodial_actionbar_choose_num);
            if (chooseNumText != null) {
                chooseNumText.setText(R.string.also_choose);
            }
        }
    }

    private void updateChooseNum() {
        // Appends the selection size to the also_choose text; with 3 selected, that text is
        // followed by "3".
        chooseNumText.setText(getResources().getString(R.string.also_choose) + adapter.getSelectedList().size());
    }

    /**
     * Select mode hides the choose and back labels and shows the selection count.
     */
    private void showSelectBar() {
        chooseText.setVisibility(View.GONE);
        chooseNumText.setVisibility(View.VISIBLE);
        backText.setVisibility(View.GONE);
    }

    /**
     * Restores the normal bar: choose and back visible, count hidden.
     */
    private void showNormalBar() {
        chooseText.setVisibility(View.VISIBLE);
        chooseNumText.setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
    }

}
