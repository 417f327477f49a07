package cn.dradaria.fitapp.home.detail.data.callback;

import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.FailedDialInfo;

import java.util.ArrayList;

/**
 * Answers of the photo watch-face requests: the dials on the watch, the dials fetched by id, and
 * the dials added or deleted together with the ones that failed.
 */
public class PhotoDialStoreCallbacks {

    public interface ApplyListener {
        void onResult(ArrayList<DialInfo> list);
    }

    public interface FetchListener {
        void onResult(ArrayList<DialInfo> list);
    }

    public interface AddListener {
        void onResult(ArrayList<DialInfo> list, ArrayList<FailedDialInfo> failedList);
    }

    public interface DeleteListener {
        void onResult(ArrayList<String> list, ArrayList<FailedDialInfo> failedList);
    }
}
