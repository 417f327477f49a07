package cn.sellelin.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the QR scan library's camera view (the library is not served): opens the camera,
 * takes the preview frames that the camera hands in, has a subclass decode them and reports to
 * the delegate on the main thread.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    /**
     * The scan delegate: the decoded text, the ambient brightness and a camera that could not open.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    protected Camera camera;
    private Delegate delegate;
    private boolean spotting;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Starts the camera; a camera that can't be opened is reported as the camera error.
     */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.startPreview();
        } catch (Exception e) {
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /**
     * Starts decoding the preview frames.
     */
    public void startSpot() {
        spotting = true;
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    /**
     * Stops decoding.
     */
    public void stopSpot() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    /**
     * Stops decoding and releases the camera.
     */
    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final boolean isDark = averageLuma(data, size.width * size.height) < 60;
        final String result = decode(data, size.width, size.height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (dark == null || dark != isDark) {
                    dark = isDark;
                    delegate.onCameraAmbientBrightnessChanged(isDark);
                }
                if (spotting && result != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    private static int averageLuma(byte[] data, int pixels) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < Math.min(pixels, data.length); i += 10) {
            sum += data[i] & 0xff;
            count++;
        }
        return count == 0 ? 0 : (int) (sum / count);
    }

    /**
     * Decodes one NV21 preview frame; null when it holds no code.
     */
    protected abstract String decode(byte[] data, int width, int height);
}
