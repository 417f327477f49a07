package cn.dradaria.fitapp.home.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.health.HealthActivity;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateActivity;
import cn.dradaria.fitapp.home.detail.sleep.SleepActivity;
import cn.dradaria.fitapp.home.detail.sport.SportActivity;
import cn.dradaria.fitapp.home.detail.sport.SportTraceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The five health screens open with their tabs and first page.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Test
    public void stepsScreenOpensOnTheDayPage() {
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.main_health_viewpager)).getCurrentItem());
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(0).getView());
    }

    @Test
    public void heartRateScreenOpensOnTheDayPage() {
        HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(0).getView());
    }

    @Test
    public void sleepScreenOpensOnTheDayPage() {
        SleepActivity activity = Robolectric.buildActivity(SleepActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(0).getView());
    }

    @Test
    public void workoutScreenShowsTheFragmentOfItsType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportActivity.class)
                .putExtra("arg_data_id", 1000L).putExtra("arg_type", "Walking");
        SportActivity activity = Robolectric.buildActivity(SportActivity.class, intent).setup().get();
        assertEquals("WalkSportFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass().getSimpleName());
        assertEquals(activity.getString(R.string.sport_type_walking), ((TextView) activity.findViewById(R.id.app_bar_title)).getText().toString());
    }

    @Test
    public void trackScreenShowsTheMapFragment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportTraceActivity.class)
                .putExtra("arg_data_id", 1000L);
        SportTraceActivity activity = Robolectric.buildActivity(SportTraceActivity.class, intent).setup().get();
        assertEquals("SportTraceFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass().getSimpleName());
    }
}
