/*
 * Opens the trace screen for one sport record. startSportTraceActivity passes the record id under
 * "arg_data_id", and onCreate hands it to a new SportTraceFragment in R.id.container unless a
 * restored one is already there.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.AppBarActivity;

/**
 * Shows the trace of a sport record.
 */

public class SportTraceActivity extends AppBarActivity {

    public static void startSportTraceActivity(Context context, long dataId) {
        Intent intent = new Intent(context.getApplicationContext(), SportTraceActivity.class);
        intent.putExtra("arg_data_id", dataId);
        context.startActivity(intent);
    }

    @Override
    public int getTitleRes() {
        return R.string.sport_trace;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        SportTraceFragment fragment = (SportTraceFragment) fragmentManager.findFragmentById(R.id.container);

        if (fragment == null) {
            // A missing id defaults to -1, which the fragment's check for ids of zero or less
            // turns into no load.
            fragment = SportTraceFragment.newInstance(getIntent().getLongExtra("arg_data_id", -1));

            fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
