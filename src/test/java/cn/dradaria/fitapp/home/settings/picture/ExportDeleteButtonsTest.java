package cn.dradaria.fitapp.home.settings.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.PictureExportDeleteBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The export and delete progress buttons of picture management follow the transfer: the count to
 * delete, a delete in progress, then an export in progress, each shown as text and fill, with the
 * buttons locked while a transfer runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDeleteButtonsTest {

    @Test
    public void buttonsShowAndLockTheRunningTransfer() {
        Application app = RuntimeEnvironment.getApplication();
        PictureExportDeleteBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app),
                R.layout.home_settings_picture_management_export_and_delete, null, false);
        binding.setTotal(3);
        binding.executePendingBindings();
        assertEquals("Delete (3)", binding.pbDelete.getText().toString());
        assertEquals("Export", binding.pbExport.getText().toString());
        assertTrue(binding.pbDelete.isEnabled());

        binding.setIsDeleting(true);
        binding.setDeleteProgress(1);
        binding.executePendingBindings();
        assertEquals("Deleting 1/3", binding.pbDelete.getText().toString());
        assertEquals(33, binding.pbDelete.getProgress());
        assertFalse(binding.pbDelete.isEnabled());

        binding.setIsDeleting(false);
        binding.setIsChecked(true);
        binding.setExportedCount(2);
        binding.executePendingBindings();
        assertEquals("Exporting 2/3", binding.pbExport.getText().toString());
        assertEquals(66, binding.pbExport.getProgress());
        assertFalse(binding.pbExport.isEnabled());
        assertFalse(binding.pbDelete.isEnabled());
    }
}
