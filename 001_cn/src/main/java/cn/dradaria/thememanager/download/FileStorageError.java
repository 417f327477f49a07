package cn.dradaria.thememanager.download;

import com.android.volley.VolleyError;

/**
 * A download that fails at the phone's storage: 1000 no storage, 1001 storage full, 1002 the
 * server's range doesn't continue the partial file, 1003 the partial file was deleted meanwhile.
 */
public class FileStorageError extends VolleyError {
    private final int errorCode;

    public FileStorageError(int errorCode) {
        super("storage error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
