package cn.dradaria.fitapp.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Music list page: shows a fixed set of placeholder entries and the free space reported by
 * SyncManager. The add button opens MusicAddActivity.
 */
public class MusicActivity extends AppBaseActivity {
    private TextView freeSpaceView;

    /**
     * the music listview
     */
    private ListView listView;

    private MusicAdapter adapter;

    /**
     * reload the music list
     */
    private void reloadMusicList() {
        updateMusicList();
    }

    /**
     * show the free space reported by the sync manager
     * 显示可用空间
     */
    private void showFreeSpace() {
        freeSpaceView.setText(SyncManager.getInstance().getAvail());
    }

    /**
     * update the music list
     * 更新音乐列表
     */
    public void updateMusicList() {
        // Six placeholder entries, "title111" to "title666". Every other field is fixed text, and
        // the last field is empty.
        List<MusicInfo> items = new ArrayList<MusicInfo>();
        items.add(new MusicInfo("title111", "author", "size", "album", ""));
        items.add(new MusicInfo("title222", "author", "size", "album", ""));
        items.add(new MusicInfo("title333", "author", "size", "album", ""));
        items.add(new MusicInfo("title444", "author", "size", "album", ""));
        items.add(new MusicInfo("title555", "author", "size", "album", ""));
        items.add(new MusicInfo("title666", "author", "size", "album", ""));
        // setItems keeps this list by reference. notifyDataSetChanged makes the ListView rebind
        // its rows.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.music_activity);

        freeSpaceView = (TextView) findViewById(R.id.music_free_space);
        listView = (ListView) findViewById(R.id.music_list);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

        // The adapter is created here, so it exists before reloadMusicList below calls
        // adapter.setItems.
        adapter = new MusicAdapter(this, listView, R.layout.music_management_item);
        listView.setAdapter(adapter);

        // the add button, click to open the add music page
        // add选项，跳到add页面
        findViewById(R.id.music_add).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, MusicAddActivity.class);
                startActivity(intent);
            }
        });

        reloadMusicList();

        showFreeSpace();
    }
}
