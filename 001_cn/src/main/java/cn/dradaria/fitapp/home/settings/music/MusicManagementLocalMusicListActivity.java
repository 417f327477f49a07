/*
 * Hosts the add-music flow: it shows a scan fragment first and swaps in the list fragment once the
 * view model's music-list event carries a non-null list. It shares the add-music view model and
 * the connection view model with its fragments. It also watches the Wi-Fi Direct socket state,
 * turning any failure state or a dismiss event into a single non-cancelable dialog that closes the
 * screen when acknowledged. A finish event from the view model also closes the screen.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.MusicAddLocalMusicBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.settings.picture.PictureGridAdapter;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;

import java.util.ArrayList;

public class MusicManagementLocalMusicListActivity extends AppBaseActivity {
    private MusicAddLocalMusicBinding binding;
    private MusicManagementAddLocalMusicViewModel viewModel;
    private PictureGridAdapter pictureFragment = null;
    private ArrayList<Integer> selectedIndexes = null;
    private CommonAlertDialog emptyDialog = null;
    private CommonAlertDialog scanDialog = null;
    private CommonAlertDialog importDialog = null;
    private CommonAlertDialog connectionBreakDialog = null;
    private CommonAlertDialog hotspotDialog = null;
    private CommonAlertDialog bluetoothDialog = null;
    private CommonAlertDialog wearableDialog = null;
    private ConnectionViewModel connectionViewModel;

    private void observeViewModel(@NonNull Context context, @NonNull MusicManagementAddLocalMusicViewModel viewModel) {
        // A null list is what reset and onCleared post, so only a real list replaces the current
        // fragment with the list view.
        viewModel.getMusicListEvent().observe(this, new Observer<ArrayList<MusicInfo>>() {
            @Override
            public void onChanged(@Nullable ArrayList<MusicInfo> musicInfos) {
                if (musicInfos != null) {
                    FragmentUtils.replaceFragment(getSupportFragmentManager(),
                            MusicManagementLocalMusicListFragment.newInstance(), R.id.fragment_content);
                }
            }
        });

        viewModel.getFinishEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void avoid) {
                finish();
            }
        });

        // The state is forced to connecting before observing because a new observer first receives
        // the current value; a failure left over from an earlier session would otherwise open the
        // break dialog at once.
        viewModel.getConnectionState().setValue(SocketState.STATE_SOCKET_CONNECTING);
        viewModel.getConnectionState().observe(this, socketState -> {
            handleConnectionState(socketState);
        });

        viewModel.getDismissEvent().observe(this, aVoid -> showConnectionBreakDialog());

        connectionViewModel.getState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only the six failure states react here; pipe establishment and every other state are
     * ignored, since the list fragment drives the progress display.
     */
    private void handleConnectionState(SocketState socketState) {
        switch (socketState) {
            case STATE_SOCKET_PIPE_ESTABLISHMENT:
                break;
            case STATE_SOCKET_PIPE_BROKEN:
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
            case STATE_SOCKET_CONNECT_EXCEPTION:
            case STATE_SOCKET_CONNECT_TO_WATCH_FAIL:
            case STATE_SOCKET_NOT_FOUND_SERVICE:
            case STATE_SOCKET_CONNECT_TIMEOUT:
                showConnectionBreakDialog();
                break;
            default:
                break;
        }
    }

    private void setupTitleBar() {
        viewModel.title.set(getString(R.string.add_music));

        binding.titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showScanFragment() {
        // A fragment already in the container was restored with its own arguments and is kept.
        // Otherwise a new scan fragment gets the launching intent's extras as its arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) != null) {
            return;
        }
        MusicManagementLocalMusicScanFragment fragment = MusicManagementLocalMusicScanFragment.newInstance();

        // getExtras returns null when the intent has none, and that null is passed on as the
        // fragment's arguments.
        Bundle bundle = getIntent().getExtras();

        FragmentUtils.replaceFragmentWithArguments(getSupportFragmentManager(), fragment, bundle, R.id.fragment_content);
    }

    /**
     * The dialog is built once and cached in the field, so repeated failures reuse it and the
     * isShowing check keeps it from being shown twice; its button clears the field and finishes
     * the activity.
     */
    private void showConnectionBreakDialog() {
        if (connectionBreakDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.connection_break));
            builder.cancelable(false);
            builder.singleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                if (connectionBreakDialog != null) {
                    connectionBreakDialog.dismiss();
                    connectionBreakDialog = null;
                    finish();
                }
            });

            connectionBreakDialog = builder.create();
            connectionBreakDialog.setGravity(Gravity.CENTER);
            connectionBreakDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            connectionBreakDialog.setCanceledOnTouchOutside(false);
        }

        if (!connectionBreakDialog.isShowing()) {
            connectionBreakDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Same result code that initView sets, with no data intent.
        setResult(292, null);
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The result is set before anything else, so it is already in place if the screen is
        // closed from the title bar right away.
        setResult(292, null);
        binding = DataBindingUtil.setContentView(this, R.layout.music_management_local_music_add);
        viewModel = ViewModelFactory.getViewModel(this, MusicManagementAddLocalMusicViewModel.class);
        connectionViewModel = ViewModelFactory.getViewModel(this, ConnectionViewModel.class);
        binding.setViewModel(viewModel);
        setupTitleBar();
        // The scan fragment is added before the observers are registered; the list-event observer
        // later replaces it in the same container.
        showScanFragment();
        observeViewModel(getApplicationContext(), viewModel);

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // Starts the connection view model that both this activity and the list fragment observe.
        connectionViewModel.start();
    }
}
