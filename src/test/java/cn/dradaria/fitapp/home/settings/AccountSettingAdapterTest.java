package cn.dradaria.fitapp.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.dradaria.fitapp.databinding.AccountSettingEmptyItemBinding;
import cn.dradaria.fitapp.databinding.AccountSettingItemBinding;
import cn.dradaria.fitapp.home.data.SampleRecord;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account screen's rows, made through the data-binding layer: a processed layout is inflated
 * through DataBindingUtil and the mapper, its binding shows the record and hands clicks back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingAdapterTest {

    @Test
    public void settingRowShowsTheRecordAndReportsItsClick() {
        SampleRecord height = record(1, 5, "Height", "170cm");
        SampleRecord divider = record(-1, -1, null, null);
        AtomicReference<SampleRecord> clicked = new AtomicReference<>();
        AccountSettingAdapter adapter = new AccountSettingAdapter(RuntimeEnvironment.getApplication());
        adapter.setItemClickListener(clicked::set);
        adapter.setData(Arrays.asList(height, divider));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        RecyclerView.ViewHolder row = bind(adapter, parent, 0);
        AccountSettingItemBinding binding = (AccountSettingItemBinding) ((AccountSettingAdapter.ItemHolder) row).binding;
        assertEquals("170cm", binding.titleText.getText().toString());
        assertEquals("Height", binding.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, binding.iconImage.getVisibility());
        assertNull(clicked.get());
        row.itemView.performClick();
        assertSame(height, clicked.get());

        RecyclerView.ViewHolder dividerRow = bind(adapter, parent, 1);
        assertTrue(((AccountSettingAdapter.ItemHolder) dividerRow).binding instanceof AccountSettingEmptyItemBinding);
    }

    private static RecyclerView.ViewHolder bind(AccountSettingAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder((AccountSettingAdapter.ItemHolder) holder, position);
        return holder;
    }

    private static SampleRecord record(int value, int status, String title, String detail) {
        SampleRecord record = new SampleRecord();
        record.setValue(value);
        record.setStatus(status);
        record.setDateTime(title);
        record.setDeviceId(detail);
        return record;
    }
}
