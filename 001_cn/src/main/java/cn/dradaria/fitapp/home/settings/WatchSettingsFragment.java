/*
 * Preference screen for watch settings whose picture and music entries open their management
 * activities. LiveData observers copy transfer state from the repository holders of
 * WatchSettingsViewModel into plain fields. The click listener reads those fields to refuse
 * opening a screen while a transfer runs and connected is false, showing a toast for the busy
 * transfer. A socket failure reported by PictureManagementViewModel clears picture export state
 * and asks a running music import to stop. Preferences are loaded in onCreateView and looked up in
 * onViewCreated, where the observers are attached once.
 */
package cn.dradaria.fitapp.home.settings;

import android.arch.lifecycle.Observer;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.NubiaPreference;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.settings.music.MusicManagementActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementActivity;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;
import cn.dradaria.fitapp.home.settings.wechat.WeChatLoginActivity;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class WatchSettingsFragment extends PreferenceFragment {
    private WatchSettingsViewModel viewModel;
    private FragmentActivity activity;
    /**
     * Written by the observers in observeViewModel and by the socket-failure branch; all of them
     * start false.
     */
    private boolean importingMusic = false;
    private boolean exportingPicture = false;
    private boolean importingPicture = false;
    /**
     * Boxed, and written by both the music and the picture connected LiveData, so it holds
     * whichever changed last.
     */
    private Boolean connected = false;
    private StateRepository.MusicImportState musicTransferState = null;
    private NubiaPreference pictureManagementPref;
    private NubiaPreference musicManagementPref;

    /**
     * Reads the boolean "state" extra and enables the two management entries only when it is
     * false.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                boolean connected = extras.getBoolean("state");
                setPreferencesEnabled(!connected);
            }
        }
    };

    Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Keys are compared against the same string resources that initPreferences uses to
            // find the entries.
            String key = preference.getKey();
            if (key.equals(getResources().getString(R.string.settings_picture_management))) {
                // Blocked only when a transfer flag is set and connected is false; while
                // connected, the entry opens even during a transfer.
                if ((importingMusic || exportingPicture || importingPicture) && !connected) {
                    showBusyToast();
                    return false;
                }
                try {
                    startActivity(new Intent(activity, PictureManagementActivity.class));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (key.equals(getResources().getString(R.string.settings_music_management))) {
                if ((importingMusic || exportingPicture || importingPicture) && !connected) {
                    showBusyToast();
                } else {
                    try {
                        startActivity(new Intent(activity, MusicManagementActivity.class));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }else if(key.equals(getResources().getString(R.string.wechat_login_management_actionbar_title))){
                openWeChatLogin();
            }



            // Always false, so the click is reported as not handled by this listener.
            return false;
        }
    };

    private void openWeChatLogin() {
        // The login screen opens only when SocketUtils reports state 3; any other state shows the
        // connection-break toast.
        if (3 != SocketUtils.getState()) {
            ToastUtils.show(activity, getResources().getString(R.string.connection_break));
        } else {
            startActivity(new Intent(activity, WeChatLoginActivity.class));
        }
    }

    /**
     * Observers are bound to the fragment's lifecycle, not the fragment view's.
     */
    private void observeViewModel(WatchSettingsViewModel viewModel) {
        // Called once from onViewCreated; each observer copies a LiveData value into a field so
        // the click listener can read it synchronously.
        musicTransferState = viewModel.getMusicTransferState();
        musicTransferState.getImportingLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean importing) {
                importingMusic = importing;
            }
        });
        musicTransferState.getConnectedLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                connected = b;
            }
        });
        StateRepository.PictureExportState pictureExportState = viewModel.getPictureExportState();
        pictureExportState.getExportingLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean exporting) {
                exportingPicture = exporting;
            }
        });
        StateRepository.PictureImportState pictureImportState = viewModel.getPictureImportState();
        pictureImportState.getImportingLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean importing) {
                importingPicture = importing;
            }
        });

        pictureImportState.getConnectedLive().observe(this, connected -> {
            this.connected = connected;
        });
        // Any of the listed socket failure states ends picture export, setting the field and both
        // the exporting and paused LiveData to false.
        PictureManagementViewModel pictureManagementViewModel = ViewModelFactory.getViewModel(activity, PictureManagementViewModel.class);
        pictureManagementViewModel.getSocketStateLiveData().observe(this, state -> {
            // A null state is ignored.
            if (state == null) {
                return;
            }
            switch (state) {
                case STATE_SOCKET_PIPE_BROKEN:
                case STATE_SOCKET_CONNECT_EXCEPTION:
                case STATE_SOCKET_CONNECT_TIMEOUT:
                case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
                case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
                case STATE_SOCKET_NOT_FOUND_SERVICE:
                case STATE_SOCKET_CONNECT_TO_WATCH_FAIL:
                    exportingPicture = false;
                    pictureExportState.getExportingLive().setValue(false);
                    pictureExportState.getPausedLive().setValue(false);
                    // A running music import is asked to stop and marked not busy.
                    if (importingMusic && musicTransferState != null) {
                        musicTransferState.setStopRequested(true);
                        musicTransferState.setBusy(false);
                    }
                    break;
                default:
                    break;
            }
        });
    }



    /**
     * Does nothing until initPreferences has found both entries.
     */
    private void setPreferencesEnabled(boolean isEnabled) {
        if(pictureManagementPref==null||musicManagementPref==null){
            return;
        }
        pictureManagementPref.setEnabled(isEnabled);
        musicManagementPref.setEnabled(isEnabled);
    }

    private void unregisterStateReceiver() {
        // unregisterReceiver throws for a receiver that is not registered; any exception is
        // swallowed so onDestroy can complete.
        try {
            activity.unregisterReceiver(stateReceiver);
        } catch (Exception ignored) {
        }

    }

    /**
     * Shows one toast, chosen in the order music import, picture export, picture import; if no
     * flag is set, nothing is shown.
     */
    private void showBusyToast() {
        int message;
        if (importingMusic) {
            message = R.string.importing_music_notice;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else if (exportingPicture) {
            message = R.string.exporting_picture_notice;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else if (importingPicture) {
            message = R.string.importing_picture_to_watch_notice;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on every view creation and finds entries by string-resource keys. The eSIM entry is
     * removed on V3 watches, and the login entry is removed whenever both it and the title screen
     * exist. Only the picture and music entries get the click listener, so both must be present
     * for the calls below.
     */
    public void initPreferences(View view) {
        pictureManagementPref = (NubiaPreference) findPreference(getResources().
                getString(R.string.settings_picture_management));
        musicManagementPref = (NubiaPreference) findPreference(getResources().
                getString(R.string.settings_music_management));
        PreferenceScreen titleScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.title_settings));
        NubiaPreference wechatLoginPref = (NubiaPreference) findPreference(getResources().
                getString(R.string.wechat_login_management_actionbar_title));
        if (SystemUtils.isV3Watch()) {
            NubiaPreference esimManagementPref = (NubiaPreference) findPreference(getResources().
                    getString(R.string.settings_esim_management));
            if (null != esimManagementPref) {
                titleScreen.removePreference(esimManagementPref);
            }
        }
        if(null!=titleScreen&&null!=wechatLoginPref) {
            titleScreen.removePreference(wechatLoginPref);
        }

        pictureManagementPref.setOnPreferenceClickListener(preferenceClickListener);
        musicManagementPref.setOnPreferenceClickListener(preferenceClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hide the dividers of the ListView
        View listView = getView().findViewById(android.R.id.list);
        ((ListView) listView).setDivider(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of the cast, the fragment can only attach to a HomeActivity; any other host
        // throws ClassCastException.
        activity = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loads the XML only when no screen is set, so recreating the view does not add the
        // preferences twice.
        if (getPreferenceScreen() == null) {
            addPreferencesFromResource(R.xml.home_fragment_watch_settings);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        unregisterStateReceiver();
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences are looked up every time the view is created. The view model and observers
        // are set up only the first time, since the observers are bound to the fragment and
        // outlive the view.
        initPreferences(view);
        if (viewModel == null) {
            viewModel = ViewModelFactory.getViewModel(activity, WatchSettingsViewModel.class);
            observeViewModel(viewModel);
        }
    }
}
