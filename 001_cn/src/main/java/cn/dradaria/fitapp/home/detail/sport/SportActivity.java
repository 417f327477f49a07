/*
 * Opens the detail screen for one sport record and picks its fragment from the sport type string.
 * startSportActivity packs the record id and type into the intent, and getTitleRes maps the type
 * to a title. onCreate adds the fragment that matches the type into R.id.container, passing the id
 * along, unless one is already there.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.AppBarActivity;
import cn.dradaria.fitapp.home.detail.chart.SportTextUtils;
import cn.dradaria.fitapp.utils.LogUtils;

/**
 * Shows the detail fragment matching the sport type.
 */

public class SportActivity extends AppBarActivity {

    private static final String TAG = "SportActivity";

    /**
     * Builds the intent from the application context; the id and type are read back under
     * "arg_data_id" and "arg_type".
     */
    public static void startSportActivity(Context context, long dataId, String type) {
        Intent intent = new Intent(context.getApplicationContext(), SportActivity.class);
        intent.putExtra("arg_data_id", dataId);
        intent.putExtra("arg_type", type);
        context.startActivity(intent);
    }

    @Override
    public int getTitleRes() {
        // Without an intent the generic sport title is used.
        if (getIntent() != null) {
            return SportTextUtils.getSportTypeNameRes(getIntent().getStringExtra("arg_type"));
        }
        return R.string.state_sport;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, super.onCreate restores the previously added fragment, so it is found
        // here and no second copy is added.
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment == null) {

            LogUtils.info(TAG, "type : " + getIntent().getStringExtra("arg_type"));

            // Types are compared as exact strings; "Running" and any type not listed below share
            // the outdoor fragment.
            switch(getIntent().getStringExtra("arg_type")) {
                case "Running":
                default:
                    OutdoorSportFragment outdoorSportFragment =
                            OutdoorSportFragment.newInstance(getIntent()
                                    .getLongExtra("arg_data_id", 0));
                    fragment = outdoorSportFragment;
                    break;
                case "Indoor Running":
                    IndoorRunningSportFragment indoorRunningSportFragment =
                            IndoorRunningSportFragment.newInstance(getIntent()
                                    .getLongExtra("arg_data_id", 0));
                    fragment = indoorRunningSportFragment;
                    break;
                case "Walking":
                    WalkSportFragment walkSportFragment = WalkSportFragment
                            .newInstance(getIntent().getLongExtra("arg_data_id", 0));
                    fragment = walkSportFragment;
                    break;
                case "Riding":
                    RidingSportFragment ridingSportFragment =
                            RidingSportFragment.newInstance(getIntent()
                                    .getLongExtra("arg_data_id", 0));
                    fragment = ridingSportFragment;
                    break;
                // Custom training, like indoor running, gets a fragment without a map; the other
                // cases host a MapView.
                case "Custom Training":
                    CustomTrainingSportFragment customTrainingSportFragment =
                            CustomTrainingSportFragment.newInstance(getIntent()
                                    .getLongExtra("arg_data_id", 0));
                    fragment = customTrainingSportFragment;
                    break;
            }

            // A missing id extra arrives as 0, which each fragment treats as nothing to load.
            fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
