package cn.dradaria.thememanager.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.standin.themestore.ThemeStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ThemeStoreServer server;
    private String packageUrl;

    @Before
    public void startServer() throws Exception {
        server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        packageUrl = server.start() + "/files/dial_2.zip";
    }

    @After
    public void stop() {
        FileDownloader.getInstance().release();
        server.stop();
    }

    /** Runs one download to its end and returns the last status, or -1 after an error. */
    private int download(String savePath, final DownloadError[] error) throws InterruptedException {
        final int[] last = {0};
        FileDownloader.getInstance().startDownload(savePath, packageUrl, new FileDownloader.DownloadListener() {
            @Override
            public void onStatusChanged(int status) {
                last[0] = status;
            }

            @Override
            public void onProgress(long downloaded, long total, long speed, String path) {
            }

            @Override
            public void onError(DownloadError e) {
                error[0] = e;
                last[0] = -1;
            }
        });
        for (int i = 0; i < 500 && last[0] != 5 && last[0] != -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return last[0];
    }

    /** A partial file is continued with a Range request: the bytes already there stay. */
    @Test
    public void resumesFromPartialFile() throws Exception {
        DownloadError[] error = new DownloadError[1];
        File whole = folder.newFile("whole.zip");
        assertEquals(5, download(whole.getPath(), error));
        byte[] served = Files.readAllBytes(whole.toPath());

        File resumed = new File(folder.getRoot(), "resumed.zip");
        byte[] prefix = new byte[100];
        Arrays.fill(prefix, (byte) 'x');
        FileOutputStream out = new FileOutputStream(resumed.getPath() + ".tmp");
        out.write(prefix);
        out.close();
        assertEquals(5, download(resumed.getPath(), error));

        byte[] expected = served.clone();
        System.arraycopy(prefix, 0, expected, 0, prefix.length);
        assertArrayEquals(expected, Files.readAllBytes(resumed.toPath()));
        assertFalse(new File(resumed.getPath() + ".tmp").exists());
    }

    /** A partial file longer than the package gets 416 from the host: a range error. */
    @Test
    public void partialFileBeyondPackageIsRangeError() throws Exception {
        File target = new File(folder.getRoot(), "long.zip");
        FileOutputStream out = new FileOutputStream(target.getPath() + ".tmp");
        out.write(new byte[1 << 20]);
        out.close();
        DownloadError[] error = new DownloadError[1];
        assertEquals(-1, download(target.getPath(), error));
        assertEquals(DownloadError.FILE_RANGE_WRONG, error[0]);
    }
}
