package cn.dradaria.fitapp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.dradaria.fitapp.FitAppApplication;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The COPY_DATA broadcast copies the app's data folder to FitAppData on external storage. */
@RunWith(RobolectricTestRunner.class)
public class CopyDataReceiverTest {

    @Test
    public void copyDataBroadcastCopiesTheAppData() throws Exception {
        FitAppApplication app = (FitAppApplication) RuntimeEnvironment.getApplication();
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "steps.txt"))) {
            w.write("1234");
        }
        app.sendBroadcast(new Intent("cn.dradaria.fitapp.COPY_DATA").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        File copy = new File(Environment.getExternalStorageDirectory(),
                "FitAppData/" + app.getFilesDir().getName() + "/steps.txt");
        assertEquals("1234", new String(Files.readAllBytes(copy.toPath())));
    }
}
