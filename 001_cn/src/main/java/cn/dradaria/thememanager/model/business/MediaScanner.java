package cn.dradaria.thememanager.model.business;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Has the media store scan one downloaded file and reports its uri to a ScanListener.
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {
    private Context context;
    private ScanListener scanListener;

    public interface ScanListener {
        void onScanCompleted(String path, Uri uri);
    }

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void scanFile(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (scanListener != null) {
            scanListener.onScanCompleted(path, uri);
        }
    }
}
