/*
 * Entry screen for photo dials. It syncs the dial list with the watch once, then opens the album
 * picker from its import button. The first-run preference flag stays true until a sync completes,
 * so the sync runs in onCreate and again on each import tap until it succeeds. During a sync a
 * progress overlay is shown; success or error callbacks remove it and cancel the 60-second
 * fallback timer.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoDialInfoActivity extends PhotoDialBaseActivity {
    /**
     * Preference key; a missing value reads as true (sync pending), and only the two success paths
     * write false.
     */
    public static String FIRST_RUN_SYNC_KEY = "first_run_sync";
    RelativeLayout rootLayout;
    Button importButton;
    private View progressView;
    private TextView progressText;


    @Override
    protected String getSyncKey() {
        return "PhotoDialInfoActivity";
    }

    /**
     * Only sets up the action bar: the back title shows the screen name and finishes the activity.
     */
    private void showConnectDialog() {
        View view = findViewById(R.id.PhotoDial_info_actionbar);
        if (view != null) {
            TextView titleview = (TextView) view.findViewById(R.id.tv_back);
            if (titleview != null) {
                titleview.setText(R.string.PhotoDialInfoActivity_actionbar);
                titleview.setOnClickListener(
                        (v) -> {
                            finish();
                        }
                );
            }
            TextView deleteButton;
            deleteButton = (TextView) view.findViewById(R.id.tv_detail);
        }
    }

    /**
     * Shows the sync overlay, starts a 60-second timer that removes it if nothing answers, then
     * requests the dial list. appNotHave lists the entries the callback reports as still to fetch.
     */
    private void connectBondedDevice() {
        progressView = LayoutInflater.from(this).inflate(R.layout.progress_layout, rootLayout, false);
        progressText = (TextView) progressView.findViewById(R.id.progress_textview);
        progressText.setText(getResources().getText(R.string.progressbar_sync));
        rootLayout.addView(progressView);
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                FitAppApplication.post(() -> rootLayout.removeView(progressView));
            }
        }, 60 * 1000);
        loadPhotoDialList(new PhotoDialListCallback() {
            @Override
            public void onListLoaded(final ArrayList<PhotoDial> list, final ArrayList<String> appNotHave) {
                WifiDirectManager.getSessionIdOut();
                Log.d("zqw", "OnSuccseed getPhotoDialList " + appNotHave.size());
                for (String missing : appNotHave) {
                    Log.d("zqw", "appNotHave " + missing);
                }
                // Nothing left to fetch: the sync is complete, so the flag is cleared and the
                // timer stopped.
                if (appNotHave.size() == 0) {
                    FitAppApplication.post(() -> {
                        rootLayout.removeView(progressView);
                        PreferenceUtils.putBoolean(FIRST_RUN_SYNC_KEY, false);
                        pollTimer.cancel();
                    });
                } else {
                    // Fetches the reported entries, and the sync counts as complete only when this
                    // fetch succeeds.
                    fetchWatchPhotoDials(appNotHave, new PhotoDialCallback() {
                        @Override
                        public void onPhotoDialsLoaded(ArrayList<PhotoDial> newList) {
                            FitAppApplication.post(() -> {
                                rootLayout.removeView(progressView);
                                PreferenceUtils.putBoolean(FIRST_RUN_SYNC_KEY, false);
                                pollTimer.cancel();
                            });
                        }

                        @Override
                        public void onError2(int errorCode) {
                            FitAppApplication.post(() -> {
                                rootLayout.removeView(progressView);
                                pollTimer.cancel();
                            });
                            showErrorDialog(errorCode);
                        }
                    });
                }


            }

            @Override
            public void onError5(int errorCode) {
                FitAppApplication.post(() -> {
                    rootLayout.removeView(progressView);
                    pollTimer.cancel();
                });
                showErrorDialog(errorCode);
            }


        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_dial_info);
        showConnectDialog();
        importButton = (Button) findViewById(R.id.ipmort_photo);
        // rootLayout must be assigned before connectBondedDevice, which inflates the overlay into
        // it and adds it there.
        rootLayout = (RelativeLayout) findViewById(R.id.base_backgrounds);
        boolean flag = PreferenceUtils.getBoolean(FIRST_RUN_SYNC_KEY, true);
        if (flag) {
            connectBondedDevice();
        }


        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again on every tap, because a sync started in onCreate may have
                // finished since. The shared image selection is cleared before opening the album
                // picker, so no earlier picks carry over.
                boolean first_run_sync = PreferenceUtils.getBoolean(FIRST_RUN_SYNC_KEY, true);
                if (!first_run_sync){
                    ImageSelection.getInstance().getSelectedImages().clear();
                    Intent intent = new Intent(PhotoDialInfoActivity.this, PhotoDialAlbumActivity.class);
                    startActivity(intent);
                }else {
                    connectBondedDevice();
                }
            }
        });

    }
}
