package cn.dradaria.wear.ui.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.parser.ResponseParser;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new-phone screen lays the apps it is handed out in pages of a grid, each with its icon and name. */
@RunWith(RobolectricTestRunner.class)
public class NewPhoneNecessaryTest {

    @Test
    public void anAppsCellAsksForItsIcon() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AppItem app = ResponseParser.parseSoft(new JSONObject("{\"SoftId\": 103, \"SoftName\": \"Tide Clock\", \"SoftItem\":"
                + " {\"SoftItemId\": 103, \"Icon\": {\"Px100\": \"/icon/com.example.tideclock.png\"}}}"));
        NewPhoneNecessaryActivity screen = Robolectric.buildActivity(NewPhoneNecessaryActivity.class).setup().get();
        // The list as the presenter hands it over once the store's topic has come.
        screen.setDownloadTask(new DefaultAppListSource(Collections.singletonList(app)));
        shadowOf(Looper.getMainLooper()).idle();
        // The image loader keeps on the view the address it was last asked for.
        assertEquals("/icon/com.example.tideclock.png",
                screen.findViewById(R.id.viewpager).findViewById(R.id.iv_app_list_icon).getTag(R.id.imageKey));
    }
}
