/*
 * Lists marquees and lets the user add or delete them. initViews wires the action bar, finds or
 * adds the list fragment, and binds the floating add button and the delete bar to it. It then
 * hands the fragment a view model kept in a tagged holder fragment and shows a blocking dialog
 * when the socket state is not 3. The add button asks the fragment for current counts and, while
 * both are below 20, opens a chooser leading to the picture or text editor. Public setters show or
 * hide the delete bar and the add button, and onDestroy releases the view model.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.home.settings.marquee.picture.PictureMarqueeActivity;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.ViewModelHolder;

/**
 * 跑马灯列表
 */

public class MarqueeListActivity extends AppBaseActivity {

    /**
     * Created lazily and set back to null when dismissed, so each opening builds a fresh chooser.
     */
    private CenterDialog marqueeDialog = null;
    /**
     * Non-null while the disconnection dialog exists, which stops it being built or shown twice.
     */
    private CenterDialog bluetoothDialog = null;
    private LinearLayout deleteLayout;
    private Button deleteButton;
    private FloatingActionButton floatingButton;//悬浮按钮
    private MarqueeViewModel viewModel;
    /**
     * Set in onDestroy so that a late call does not build a dialog for a destroyed activity.
     */
    private boolean destroyed = false;
    private MarqueeListFragment listFragment;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.home_settings_marquee_list);
        setupActionBar();

        // The fragment must exist before the buttons are bound, because their listeners capture
        // it.
        listFragment = findOrAddFragment();
        bindFloatingButton(listFragment);
        bindDeleteButton(listFragment);

        // Kept in a field because onDestroy releases it.
        viewModel = obtainViewModel();
        listFragment.setViewModel(viewModel);

        checkBluetoothConnection();
        destroyed = false;
    }

    private void bindDeleteButton(MarqueeListFragment fragment) {
        deleteLayout = findViewById(R.id.ll_delete);
        deleteButton = findViewById(R.id.bt_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden first, then the fragment deletes the selected items.
                setDeleteVisible(false);
                fragment.deleteSelected();
            }
        });
    }

    @Override
    protected void initListeners(Bundle savedInstanceState) {
    }

    @Override
    protected String getPageName() {
        return "MarqueeListActivity";
    }

    private void bindFloatingButton(MarqueeListFragment fragment) {
        floatingButton = findViewById(R.id.fab);

        // The counts arrive through a callback, so the result is moved onto the UI thread. The
        // wrist limit is checked first: wristCount 20 with appCount 5 shows the wrist message, 3
        // with 20 shows the app message, and only when both are below 20 does the chooser open.
        floatingButton.setOnClickListener(view -> fragment.checkMarqueeCount((int appCount, int wristCount) -> runOnUiThread(() -> {
            if (wristCount >= 20) {
                Toast.makeText(FitAppApplication.getInstance(), R.string.marquee_wrist_marquee_reach_maximum, Toast.LENGTH_SHORT).show();
            } else if (appCount >= 20) {
                Toast.makeText(FitAppApplication.getInstance(), R.string.marquee_app_marquee_reach_maximum, Toast.LENGTH_SHORT).show();
            } else {
                showChooseDialog();
            }
        })));
    }

    /**
     * Each choice closes the chooser before starting its editor.
     */
    private void bindChooseItems(View view) {
        view.findViewById(R.id.ll_picture).setOnClickListener(item -> {
            dismissChooseDialog();
            openPictureMarquee();
        });

        view.findViewById(R.id.ll_text).setOnClickListener(item -> {
            dismissChooseDialog();
            openTextMarquee();
        });
    }

    /**
     * 初始化titlebar
     */
    private void setupActionBar() {
        View actionBarView = findViewById(R.id.actionbar);

        if (actionBarView != null) {
            TextView backView = actionBarView.findViewById(R.id.tv_back);

            if (backView != null) {
                backView.setText(R.string.settings_marquee);

                backView.setOnClickListener(v -> finish());
            }
        }
    }

    /**
     * Reuses a fragment the manager already holds in the frame, for example after the activity is
     * recreated, so no second copy is added.
     */
    private MarqueeListFragment findOrAddFragment() {
        MarqueeListFragment fragment = (MarqueeListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_marquee);
        if (fragment == null) {
            fragment = MarqueeListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_marquee, fragment).commit();
        }
        return fragment;
    }

    private MarqueeViewModel obtainViewModel() {
        // The holder is looked up by tag so an existing model is reused. A new model, backed by
        // EffectStoreFactory.create, is built and registered under the same tag when the holder is
        // missing or holds no model.
        ViewModelHolder fragment = (ViewModelHolder) getSupportFragmentManager().findFragmentByTag("ADD_MARQUEE_VIEW_MODEL_TAG");
        if (fragment == null || fragment.getModel() == null) {
            MarqueeViewModel marqueeViewModel = new MarqueeViewModel(getApplication(), EffectStoreFactory.create(getApplicationContext()));
            FragmentUtils.addFragment(getSupportFragmentManager(), ViewModelHolder.newInstance(marqueeViewModel), "ADD_MARQUEE_VIEW_MODEL_TAG");
            return marqueeViewModel;
        }
        return (MarqueeViewModel) fragment.getModel();
    }

    private void checkBluetoothConnection() {
        // Any socket state other than 3 is treated as disconnected here.
        if (3 != SocketUtils.getState()) {
            showBluetoothDisconnectedDialog();
        }
    }

    private void showBluetoothDisconnectedDialog() {
        // Computed once: the dialog is built and shown only if none exists and the activity is
        // neither finishing nor destroyed.
        boolean showDialog = bluetoothDialog == null && !isFinishing() && !destroyed;
        if (showDialog) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.setTitle(getString(R.string.dlg_title_bluetooth_channel_disconnected));
            builder.setMessage(getString(R.string.turn_on_wearable_phone_bluetooth));
            builder.setCancelable(false);
            // Acknowledging dismisses the dialog, clears the field and finishes the activity, and
            // the dialog cannot be cancelled any other way.
            builder.setNegativeButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (bluetoothDialog != null) {
                    bluetoothDialog.dismiss();
                    bluetoothDialog = null;
                    finish();
                }
            });
            bluetoothDialog = builder.create();
            bluetoothDialog.setGravity(Gravity.BOTTOM);
            bluetoothDialog.setLayout(R.layout.alert_center_dialog_layout);
            bluetoothDialog.setCanceledOnTouchOutside(false);
        }
        // When showDialog is true, bluetoothDialog was just created above, so it is non-null here.
        if (showDialog && !bluetoothDialog.isShowing()) {
            bluetoothDialog.show();
        }
    }

    /**
     * Builds the chooser on first use, inflating and binding the picture and text items, and then
     * shows it unless it is already visible.
     */
    private void showChooseDialog() {
        if (marqueeDialog == null) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.setTitleWithColor(getString(R.string.marquee_choose_custom), R.color.color_white);
            builder.setCancelable(true);
            builder.setNegativeButton(getString(R.string.cancel), R.color.color_white, () -> dismissChooseDialog());
            View view = LayoutInflater.from(this).inflate(R.layout.alert_marquee_choose_dialog_content, null);
            bindChooseItems(view);
            builder.setView(view);
            marqueeDialog = builder.create();
            marqueeDialog.setLayout(R.layout.alert_marquee_choose_dialog_layout);
        }
        if (marqueeDialog != null) {
            if (!marqueeDialog.isShowing()) {
                marqueeDialog.show();
            }
        }
    }

    private void openPictureMarquee() {
        Intent intent = new Intent(this, PictureMarqueeActivity.class);
        startActivity(intent);
    }

    private void openTextMarquee() {
        Intent intent = new Intent(this, MarqueeItemActivity.class);
        Bundle bundle = new Bundle();
        // The text editor receives Id -1, while the picture editor is started without extras.
        bundle.putLong("Id", -1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Nulling the field after dismissing makes the next showChooseDialog build and bind a new
     * dialog.
     */
    public void dismissChooseDialog() {
        if (marqueeDialog != null) {
            if (marqueeDialog.isShowing()) {
                marqueeDialog.dismiss();
            }
            marqueeDialog = null;
        }
    }


    public void setDeleteVisible(boolean visible) {
        if (null != deleteLayout) {
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            deleteLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setFloatingButtonVisible(boolean visible) {
        if (null != floatingButton) {
            floatingButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag stops showBluetoothDisconnectedDialog from creating a dialog after this point.
        destroyed = true;
        viewModel.release();
    }
}
