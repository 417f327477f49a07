/*
 * Base for the marquee preview screens. On create it looks up or creates a MarqueeViewModel kept
 * in a tagged holder fragment, requests marquee data from it, and turns the JSON reply into an
 * id-to-status map. The map goes to a Handler created on the thread that runs onCreate, so
 * onMarqueeStatusChanged runs on that thread's looper whichever thread calls onResult. Subclasses
 * override onMarqueeStatusChanged. The handler must exist before the request is made, and the view
 * model is released in onDestroy.
 */
package cn.dradaria.fitapp.home.settings.marquee.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeCallbacks;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeItem;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeViewModel;
import cn.dradaria.fitapp.home.settings.marquee.EffectStoreFactory;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.ViewModelHolder;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BaseActivity extends AppBaseActivity {

    protected boolean dataLoaded = false;

    private MarqueeViewModel viewModel;

    private Handler handler = null;

    /**
     * Reuses the model of a holder fragment found under the tag when it has one. Otherwise it
     * builds a new model with an effect store and registers a holder under the same tag, so a
     * later lookup in this fragment manager finds it.
     */
    private MarqueeViewModel obtainViewModel() {
        ViewModelHolder<MarqueeViewModel> holder = (ViewModelHolder<MarqueeViewModel>) getSupportFragmentManager()
                .findFragmentByTag("ADD_MARQUEE_VIEW_MODEL_TAG");
        if (holder != null && holder.getModel() != null) {
            return holder.getModel();
        } else {
            MarqueeViewModel viewModel = new MarqueeViewModel(getApplication(), EffectStoreFactory.provide(getApplicationContext()));
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    ViewModelHolder.newInstance(viewModel), "ADD_MARQUEE_VIEW_MODEL_TAG");
            return viewModel;
        }
    }

    private void loadMarqueeStatus() {
        viewModel.requestMarqueeData("-5", new MarqueeCallbacks.LoadCallback() {
            @Override
            public void onResult(String data) {
                // A null or empty reply is only logged; no message is sent, so
                // onMarqueeStatusChanged is not called for it.
                if (StringUtil.isNullOrEmpty(data)) {
                    LogUtils.info("[BaseActivity]", "not get marquee data from watch !!!");
                    return;
                }
                List<MarqueeItem> items = new Gson().fromJson(data, new TypeToken<ArrayList<MarqueeItem>>() {
                }.getType());
                // Keys are item ids and values their statuses; when two items share an id the
                // later one wins, e.g. [{id 3, status 1}, {id 3, status 2}] gives {3=2}.
                Map<Integer, Integer> itemMap = items.stream().collect(Collectors.toMap(MarqueeItem::getId, MarqueeItem::getStatus,
                        (integer, integer2) -> integer2));
                // Sending through the handler hands the map to the looper of the thread that
                // created the handler in onCreate.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = itemMap;
                handler.sendMessage(message);
            }
        });

    }


    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitListeners(Bundle savedInstanceState) {

    }

    @Override
    protected String getPageName() {
        return "BaseActivity";
    }

    /**
     * Hook for subclasses, called with the latest id-to-status map; it does nothing here.
     */
    public void onMarqueeStatusChanged(Map<Integer, Integer> statuses) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the request below so the reply callback always finds a handler to send
        // to.
        handler = new MessageHandler(this);
        viewModel = obtainViewModel();
        loadMarqueeStatus();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            // Released here because this activity obtained the model in onCreate.
            viewModel.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds the activity weakly so a queued message does not keep it reachable; if the activity is
     * gone, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;
        public MessageHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what set to 1, as sent by loadMarqueeStatus, carry a status map.
            if (msg.what == 1) {
                Map<Integer, Integer> statuses =  (Map<Integer, Integer>) msg.obj;
                if (activityRef.get() != null) {
                    activityRef.get().onMarqueeStatusChanged(statuses);
                }
            }

        }
    }
}
