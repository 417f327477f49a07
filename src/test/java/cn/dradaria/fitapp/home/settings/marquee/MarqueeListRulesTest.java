package cn.dradaria.fitapp.home.settings.marquee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The marquee list's rows: an entry not yet on the watch is faded and spins, a synced one
 * (status 1) shows its colour; in edit mode a reload keeps the checks by id, and leaving edit
 * mode clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class MarqueeListRulesTest {

    @Test
    public void rowsShowSyncStateAndEditChecksSurviveAReload() {
        MarqueeAdapter adapter = new MarqueeAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(item(1, 0), item(2, 1)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View pending = adapter.getView(0, null, parent);
        assertEquals(0x4de60073, ((TextView) pending.findViewById(R.id.tv_content)).getCurrentTextColor());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.progress_iv).getVisibility());
        View synced = adapter.getView(1, null, parent);
        assertEquals(0xffe60073, ((TextView) synced.findViewById(R.id.tv_content)).getCurrentTextColor());
        assertEquals(View.GONE, synced.findViewById(R.id.cb_item_select).getVisibility());

        adapter.setEditMode(true);
        adapter.getMarqueeItem(1).setCheckStatus(true);
        adapter.setItems(Arrays.asList(item(1, 1), item(2, 1)));
        View reloaded = adapter.getView(1, null, parent);
        assertTrue(((CheckBox) reloaded.findViewById(R.id.cb_item_select)).isChecked());
        assertFalse(adapter.getMarqueeItem(0).isCheckStatus());

        adapter.setEditMode(false);
        assertFalse(adapter.getMarqueeItem(1).isCheckStatus());
    }

    private static MarqueeData item(long id, int status) {
        MarqueeData data = new MarqueeData();
        data.setMarqueeId(id);
        data.setContent("text " + id);
        data.setColor(0xffe60073);
        data.setStatus(status);
        return data;
    }
}
