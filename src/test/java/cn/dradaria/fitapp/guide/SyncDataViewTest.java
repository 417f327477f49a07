package cn.dradaria.fitapp.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The restore screen's progress view: it shows the percentage it is given, then the finished
 * state, whose button runs the action that leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataViewTest {

    @Test
    public void progressThenFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SyncDataView view = new SyncDataView(activity);
        activity.setContentView(view);
        boolean[] done = {false};
        view.setAfterSyncCompleteAction(() -> done[0] = true);

        view.startRotation();
        view.setPercent(42);
        assertEquals("42", ((TextView) view.findViewById(R.id.percent)).getText().toString());

        view.showFinishState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, view.findViewById(R.id._root_charge).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id._root_finished).getVisibility());
        view.findViewById(R.id.button_finish).performClick();
        assertTrue(done[0]);
    }
}
