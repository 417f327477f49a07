/*
 * Lists the local ringtones, plays a short preview of a tapped ring, and deletes rings, optionally
 * clearing alarm and contact ringtones that pointed at the deleted files. Loading and lookups are
 * asynchronous: requests go out through LocalRingCollection, LocalRing, AlarmCollection and
 * ContactCollection, and results come back to the @Subscriber methods by EventBus tag, so register
 * must run before results can arrive. A content observer on the ring table reloads the list on
 * every change. Playback state is spread over the ringPlayer field, the adapter's key and index
 * (path and 1 while playing, null and 0 when idle) and audio focus, and the playback paths update
 * all three together.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.RingAudioPlayer;
import cn.dradaria.thememanager.model.business.alarm.AlarmBean;
import cn.dradaria.thememanager.model.business.alarm.AlarmCollection;
import cn.dradaria.thememanager.model.business.contact.ContactBean;
import cn.dradaria.thememanager.model.business.contact.ContactCollection;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter2.RingAdapter;
import cn.dradaria.thememanager.ui.viewinterface.PreviewView;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyRingPresenter implements FilterPresenter {

    private static final String TAG = "MyRingPresenter";
    /**
     * EventBus tag for the local ring list request; onGetLocalRings subscribes to this same tag to
     * receive the result.
     */
    private static final String GET_LOCAL_RING_LIST = "MyRingPresenter_GET_LOCAL_RING_LIST";
    private static final String GET_IS_USING_RING = "MyRingPresenter_GET_IS_USING_RING";
    private PreviewView view;
    private Context context;
    private RingAdapter adapter;
    private LocalRingCollection ringCollection;
    private List<ResSortableBean> rings;
    private RingAudioPlayer ringPlayer;
    private AudioManager audioManager;
    /**
     * Bound to a main-looper Handler, so onChange and the reload it starts run on the main thread.
     */
    private RingDatabaseObserver observer = new RingDatabaseObserver(new Handler(
            Looper.getMainLooper()), this);
    private RingAudioPlayer.PlayerListener playerListener = new RingAudioPlayer.PlayerListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onPlaying(String id) {

        }

        @Override
        public void onPrepare(String id) {

        }

        // When playback ends, focus is released and the adapter's playing marker is reset to
        // (null, 0) so the row no longer shows as playing.
        @Override
        public void onComplete() {
            abandonAudioFocus();
            adapter.setKeyAndIndex(null, 0);
            notifyViewChanged();
        }

        @Override
        public void onError() {
            ToastUtils.showToast(context, R.string.playing_ring_error);
            abandonAudioFocus();
            adapter.setKeyAndIndex(null, 0);
            notifyViewChanged();
        }
    };
    /**
     * Both permanent and transient focus loss stop the preview outright; nothing pauses it, so a
     * later focus gain has nothing to resume.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stopPlaying();
                    break;
                default:
                    // do nothing.
                    break;
            }
        }
    };

    public MyRingPresenter(Context context, PreviewView view) {
        this.context = context;
        this.view = view;
        adapter = new RingAdapter();
        rings = new ArrayList<>();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void registerObserver(Context context) {
        // The second argument is true, so changes to any URI below the ring info URI also reach
        // the observer.
        context.getContentResolver().registerContentObserver(
                Uri.parse(ThemeProvider.ringInfosUri), true, observer);
    }

    private void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * register and unregister must stay paired. Both use the application context so the observer
     * is removed from the same resolver it was added to.
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        registerObserver(context.getApplicationContext());
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        unregisterObserver(context.getApplicationContext());
        abandonAudioFocus();
    }

    @Override
    public void showLoading() {
        view.showLoading();
        loadLocalRings();
    }

    @Override
    public void hideLoading() {
        // Reloads without showing the spinner; RingDatabaseObserver.onChange calls this on every
        // ring table change.
        loadLocalRings();
    }

    @Override
    public void loadFirstPage() {
        // Index 1 is set by playRing only while a preview plays, so this stops the current
        // preview; when idle it does nothing.
        if (1 == adapter.getIndex()) {
            abandonAudioFocus();
            stopPlaying();
        }
    }

    @Override
    public void loadNextPage() {
        // Requests the ring currently in use; the result reaches onGetUsingRingPath, which passes
        // it to the adapter for display.
        LocalRing.getCurrentUsingRing(GET_IS_USING_RING + toString());
    }

    @Override
    public void onTabSelected(int position) {
        ThemeLog.infoAlways(TAG, "deleteUnexistRingDb position: " + position);
        ResSortableBean bean = (ResSortableBean) adapter.getItem(position);
        if (null == bean) {
            return;
        }
        if (bean instanceof LocalRing) {
            LocalRing ring = (LocalRing) bean;
            String path = ring.getRingPath();
            // This outer check logs both an empty path and a missing file, but the inner check
            // deletes the record only when a path exists and its file is gone; an empty path is
            // only logged.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                ThemeLog.infoAlways(TAG, "onGridViewItemClick file is not exist! " + path);
                if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                    deleteRing(ring);
                }
            }
        }
    }

    private void deleteRing(LocalRing ring) {
        if (ring == null) {
            return;
        }
        // DeleteManager takes a list of objects; the null listener means no completion callback is
        // run here.
        List<Object> ringData = new ArrayList<>();
        ringData.add(ring);
        DeleteManager.getInstance(context.getApplicationContext()).deleteRings(ringData, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThemeLog.info(TAG, "onGridViewItemClick position: " + position);
        ResSortableBean bean = (ResSortableBean) adapter.getItem(position);
        if (null == bean) {
            return;
        }
        if (bean instanceof LocalRing) {
            LocalRing ring = (LocalRing) bean;
            String path = ring.getRingPath();
            ThemeLog.debug(TAG, "onGridViewItemClick() path is " + path);
            // A missing file shows a toast and drops the stale record when the path is non-empty,
            // then returns before playRing so nothing is played.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                ThemeLog.infoAlways(TAG, "onGridViewItemClick file is not exist!");
                ToastUtils.showToast(R.string.playing_ring_file_not_exist);
                if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                    deleteRing(ring);
                }
                return;
            }
            playRing(ring);
        }
    }

    @Override
    public void onFilterApplied(final boolean resetRelated, final Set<Object> set) {
        // A null set is ignored. Otherwise the set is copied into one list, which is both deleted
        // and reused in onComplete for the count sent to the view and for the alarm and contact
        // cleanup queries.
        if (null == set) {
            return;
        }
        final List<Object> ringList = new ArrayList<>(set);
        DeleteManager.getInstance(context.getApplicationContext()).deleteRings(ringList, new DeleteManager.DeleteListener() {

            @Override
            public void onComplete() {
                ThemeLog.debug(TAG, "delete rings success");
                view.onRingsDeleted(ringList.size());
                if (resetRelated) {
                    resetAlarmRingAfterDelete(ringList);
                    resetContactRingAfterDelete(ringList);
                }
            }

            @Override
            public void onProgress(int finish, int total) {

            }

            @Override
            public void onEmpty() {
                ThemeLog.infoAlways(TAG, "delete rings error");
            }

        });
    }

    private void resetAlarmRingAfterDelete(List<Object> ringList) {
        // Builds an OR-joined WHERE clause over the alert column for each deleted ring that the
        // adapter reports in its notification list. For example, paths /a/x.mp3 and /b/it's.ogg
        // give "alert = '/a/x.mp3' OR alert = '/b/it''s.ogg'". A null path appends the text null,
        // giving 'null'.
        StringBuffer where = new StringBuffer();
        for (Object object : ringList) {
            if (object instanceof LocalRing) {
                LocalRing ring = (LocalRing) object;
                if (adapter.isInNotificationList(ring)) {
                    if (where.length() != 0) {
                        where.append(" OR ");
                    }
                    where.append("alert");
                    where.append(" = ");
                    where.append("'");
                    // Escape quotes so the path stays a single SQL literal
                    String path = ring.getRingPath();
                    where.append(path == null ? null : path.replace("'", "''"));
                    where.append("'");
                }
            }
        }
        ThemeLog.debug(TAG, "resetAlarmRingAfterDelete where: " + where);
        // If no deleted ring matched, the clause stays empty and no alarm query is sent.
        if (where.length() > 0) {
            AlarmCollection.queryAlarms(where.toString(), "query_alarm_list"
                    + toString());
        }
    }

    private void resetContactRingAfterDelete(List<Object> ringList) {
        // Same construction as resetAlarmRingAfterDelete, but on the custom_ringtone column and
        // for rings the adapter reports in its contact list.
        StringBuffer where = new StringBuffer();
        for (Object object : ringList) {
            if (object instanceof LocalRing) {
                LocalRing ring = (LocalRing) object;
                if (adapter.isInContactList(ring)) {
                    if (where.length() != 0) {
                        where.append(" OR ");
                    }
                    where.append("custom_ringtone");
                    where.append(" = ");
                    where.append("'");
                    // Escape quotes so the path stays a single SQL literal
                    String path = ring.getRingPath();
                    where.append(path == null ? null : path.replace("'", "''"));
                    where.append("'");
                }
            }
        }
        ThemeLog.debug(TAG, "resetContactRingAfterDelete where: " + where);
        // If the clause is empty, no contact query is made.
        if (where.length() > 0) {
            ContactCollection.queryContactsWithTag(where.toString(), "query_contact_list"
                    + toString());
        }
    }

    private void loadLocalRings() {
        LocalRingCollection.getLocalRingList(GET_LOCAL_RING_LIST);
    }

    private void showRings() {
        // Rebuilds the list from ringCollection, which onGetLocalRings assigns just before calling
        // this. Collections.sort uses ResSortableBean's natural ordering. The adapter is set even
        // when the list is empty, so earlier rows are cleared.
        rings.clear();
        if (0 != ringCollection.getDataCollection().size()) {
            rings.addAll(ringCollection.getDataCollection());
        }
        Collections.sort(rings);
        if (rings.size() > 0) {
            view.hideLoading();
        } else {
            view.showEmpty();
        }

        adapter.setItems(rings);
        view.setAdapter(adapter);
    }

    private void notifyViewChanged() {
        if (null != view) {
            view.refreshList();
        }
    }

    private void playRing(LocalRing ring) {
        String path = ring.getRingPath();
        // Tapping the ring that is already playing hits index 1 for its path and stops it, so a
        // second tap toggles the preview off instead of restarting it.
        if (1 == adapter.indexOf(path)) {
            loadFirstPage();
            return;
        }
        // The previous player is stopped before a new one replaces the field, so at most one
        // preview from this presenter plays at a time.
        stopPlaying();
        ringPlayer = new RingAudioPlayer(context);
        //根据铃声播放结果播放或者Toast提示
        if (ringPlayer.prepare(context, path)) {
            requestAudioFocus();
            ringPlayer.setPlayerListener(playerListener);
            ringPlayer.play(path);
            // Records this path as the playing item with index 1; loadFirstPage and the toggle
            // check above both rely on that value.
            adapter.setKeyAndIndex(path, 1);
            notifyViewChanged();
            StatisticsHelper.onEvent(context.getApplicationContext(),
                    "TapMyRingAudition");
        } else {
            // If prepare fails, the user sees a toast and the playing marker is cleared, and no
            // listener is attached to the failed player.
            ToastUtils.showToast(context, R.string.playing_ring_fail);
            abandonAudioFocus();
            ringPlayer.stop();
            adapter.setKeyAndIndex(null, 0);
        }
    }

    private void stopPlaying() {
        if (null != ringPlayer) {
            ringPlayer.stop();
        }
        // The marker is cleared and the list refreshed whether or not a player existed, so calling
        // this while idle is harmless.
        adapter.setKeyAndIndex(null, 0);
        view.refreshList();
    }

    private void requestAudioFocus() {
        // Asks for transient focus on the music stream; a later loss is handled by
        // audioFocusListener, which stops the preview.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus() {
        // Any exception here is caught and logged, so unregister and the player callbacks still
        // finish their remaining steps.
        try {
            audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception e) {
            ThemeLog.warnAlways(TAG, "abandonAudioFocus exception: " + e.getLocalizedMessage());
        }
    }

    @Subscriber(tag = GET_LOCAL_RING_LIST)
    public void onGetLocalRings(LocalRingCollection collection) {
        // A null result shows the empty state and returns before the assignment, so the previous
        // ringCollection is kept.
        if (null == collection) {
            ThemeLog.infoAlways(TAG, "onGetLocalRings Error collection is null ");
            view.showEmpty();
            return;
        }
        ThemeLog.debug(TAG, "onGetLocalRings  " + collection.getDataCollection().size() + " " + Thread.currentThread().getName());
        this.ringCollection = collection;
        showRings();
    }


    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = GET_IS_USING_RING)
    public void onGetUsingRingPath(UsingRingPathInfo tagInfo) {
        // A null result is ignored and the adapter keeps its current ring info.
        if (tagInfo != null) {
            adapter.setRingInfo(tagInfo);
            notifyViewChanged();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "query_alarm_list")
    public void onQueryAlarmListSuccess(AlarmCollection collection) {
        List<AlarmBean> alarmBeanList = collection.getAlarmList();
        if (alarmBeanList != null) {
            ThemeLog.debug(TAG, "onQueryAlarmListSuccess alarmBeanList size is " + alarmBeanList.size());
            // Each alarm matched by the WHERE clause from resetAlarmRingAfterDelete has its ring
            // set through RingtoneUtil with a null path.
            for (AlarmBean alarm : alarmBeanList) {
                RingtoneUtil.setAlarmRingByPath(context, alarm.getId(), null, false);
            }
        } else {
            ThemeLog.infoAlways(TAG, "onQueryAlarmListSuccess alarmBeanList is null");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "query_alarm_list")
    public void onQueryAlarmListError(int code) {
        ThemeLog.infoAlways(TAG, "onQueryAlarmListError code is " + code);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "query_contact_list")
    public void onQueryContactListSuccess(ContactCollection collection) {
        List<ContactBean> contactBeenList = collection.getContacts();
        if (contactBeenList != null) {
            ThemeLog.debug(TAG, "onQueryContactListSuccess contactBeanList size is " + contactBeenList.size());
            // Each contact matched by the custom_ringtone clause has its ring set through
            // RingtoneUtil with a null path.
            for (ContactBean contactBean : contactBeenList) {
                RingtoneUtil.setContactRingByPath(context, contactBean.getId(), null, false);
            }
        } else {
            ThemeLog.infoAlways(TAG, "onQueryContactListSuccess alarmBeanList is null");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "query_contact_list")
    public void onQueryContactListError(int code) {
        ThemeLog.infoAlways(TAG, "onQueryContactListError code is " + code);
    }

    /**
     * Static, and holds the presenter only through a WeakReference, so the resolver registration
     * does not keep the presenter alive; once it is collected, changes are ignored.
     */
    private static class RingDatabaseObserver extends ContentObserver {
        private WeakReference<MyRingPresenter> presenter;

        public RingDatabaseObserver(Handler handler, MyRingPresenter presenter) {
            super(handler);
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            ThemeLog.info(TAG, "RingDatabaseObserver  ++ onChange ++");
            if (null == presenter.get()) {
                return;
            }

            presenter.get().hideLoading();
        }
    }
}
