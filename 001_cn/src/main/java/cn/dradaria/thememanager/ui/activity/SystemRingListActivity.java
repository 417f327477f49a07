/*
 * Lists the rings it was launched with, shows which one is playing and which is in use, and sends
 * taps to the presenter. The presenter is made in onCreate with this activity as its play, click
 * and selection listener, and it reports back through onStateChanged and onSelected, which hand
 * checkers to the adapter.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.SystemRingListPresenter;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;
import cn.dradaria.thememanager.ringtone.RingMatcher;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.ui.adapter.LocalRingListAdapter;
import cn.dradaria.thememanager.ui.adapter.SystemRingListAdapter;
import cn.dradaria.thememanager.ui.viewinterface.SelectionListener;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看本地所有铃声
 */
public class SystemRingListActivity extends BaseFragmentActivity<SystemRingListPresenter>
        implements PlayRingHelper.PlayStateListener, LocalRingListAdapter.OnRingClickListener, SelectionListener {

    /**
     * The list travels as a Serializable extra, so it must really be an ArrayList or the cast
     * throws.
     */
    public static void launch(Context context, List<LocalRing> systemWallpaperList) {
        Intent intent = new Intent(context, SystemRingListActivity.class);
        intent.putExtra("systemWallpaperList", (ArrayList) systemWallpaperList);
        context.startActivity(intent);
    }

    private SystemRingListAdapter ringAdapter;

    /**
     * The adapter is given the player so it can mark the playing ring.
     */
    @Override
    public void onStateChanged(PlayRingHelper player) {
        ringAdapter.setPlayingChecker(player);
    }

    @Override
    public void onSelected(RingMatcher ringMatcher) {
        ringAdapter.setRingStateChecker(ringMatcher);
    }

    @Override
    public void onRingClick(LocalRing ring) {
        ring.initResInfoBean();
        presenter.applyRing(ring);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_ring_list);
        // The presenter is created only after the layout is set. register is paired with
        // unregister in onDestroy.
        presenter = new SystemRingListPresenter(this, this, this);
        presenter.register();
        ListView listview = (ListView) findViewById(R.id.lv_system_ring);
        // The extra key "systemWallpaperList" is the same one used in launch.
        List<LocalRing> rings = (ArrayList<LocalRing>) getIntent().getSerializableExtra("systemWallpaperList");
        ringAdapter = new SystemRingListAdapter(this, rings);
        ringAdapter.setOnRingClickListener(this);
        listview.setAdapter(ringAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.setRingtone(rings.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    protected void onResume() {
        // The ring in use is queried again on every resume, so a change made on another screen
        // shows up when the user comes back.
        super.onResume();
        presenter.queryUsingRing();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            // The presenter is told to reload the ring list each time the activity stops.
            presenter.loadRingList();
        }
    }
}
