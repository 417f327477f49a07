/*
 * Lets the user pick local music entries to import. Loading runs through an AsyncTask that calls
 * SystemUtils.getLocalMusicList off the main thread, then swaps the loading view for the empty
 * hint or the list container and hands the result to a MusicAdapter. Selection lives in the
 * ListView's checked items; row clicks, the select-all box and the import button read that count
 * to refresh the button text. initListener uses views found in initView, so it relies on running
 * after it.
 */
package cn.dradaria.fitapp.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.util.List;

public class MusicAddActivity extends AppBaseActivity implements View.OnClickListener {
    /** loading hint */
    private View loadingView;

    /** empty list hint */
    private View emptyView;

    /**
     * container of list view ,when loading is completed,the layout shows
     */
    private View musicContainer;

    /** import button */
    private Button importButton;

    /** the select all checkbox */
    private CheckBox selectAllBox;

    /** the list view */
    private ListView listView;

    /** the adapter of list view */
    private MusicAdapter adapter;

    /**
     * 取出系统的音乐
     * 
     */
    private void loadLocalMusic() {
        // Only the loading hint is shown while scanning; a rescan from the scan-again button goes
        // through the same reset.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        musicContainer.setVisibility(View.GONE);

        // 用异步的方式加载
        AsyncTask<Void, Void, List<MusicInfo>> task = new AsyncTask<Void, Void, List<MusicInfo>>() {

            @Override
            protected List<MusicInfo> doInBackground(Void... params) {
                // 系统读取的音乐
                return SystemUtils.getLocalMusicList(MusicAddActivity.this);
            }

            @Override
            protected void onPostExecute(List<MusicInfo> result) {

                super.onPostExecute(result);

                // 定义一个view来确定显示
                View sel = null;

                // A null or empty result shows the empty hint; either way the result goes to the
                // adapter, whose setItems turns null into an empty list.
                if ((result == null) || (result.size() == 0)) {
                    // 显示一个没有音乐
                    sel = emptyView;
                } else {
                    sel = musicContainer;
                }

                // 显示这个view
                sel.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

                adapter.setItems(result);
                adapter.notifyDataSetChanged();

            }
        };

        // execute() returns at once; the views change later in onPostExecute on the main thread.
        task.execute();

    }

    // show the number of checked items on the import button
    private void updateImportButton() {
        // Fills R.string.music_importing with the number of checked rows; with 3 rows checked, the
        // string is formatted with 3.
        importButton.setText(getString(R.string.music_importing, listView.getCheckedItemCount()));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.music_add_activity);

        loadingView = findViewById(R.id.loading_container);
        emptyView = findViewById(R.id.music_add_empty);
        musicContainer = findViewById(R.id.music_add_music);

        importButton = (Button) findViewById(R.id.music_add_import);
        importButton.setOnClickListener(this);
        // Starts at a count of 0, since nothing can be checked before the list loads.
        importButton.setText(getString(R.string.music_importing, 0));

        selectAllBox = (CheckBox) findViewById(R.id.music_add_select_all);
        selectAllBox.setOnClickListener(this);

        findViewById(R.id.music_add_scan_again).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.music_add_listview);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

        adapter = new MusicAdapter(this, listView, R.layout.music_add_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Copies the ListView's checked state for the clicked position into that row's
                // CheckBox.
                CheckBox cb_operate = (CheckBox) view.findViewById(R.id.music_item_operate);
                cb_operate.setChecked(listView.isItemChecked(position));
                importButton.setText(getString(R.string.music_import, listView.getCheckedItemCount()));
            }
        });

        loadLocalMusic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // update the import button text
        case R.id.music_add_import:
            updateImportButton();
            break;
        // select all the music
        // select all the checkbox
        case R.id.music_add_select_all:
            // Every adapter position takes the select-all box's current state, so one click checks
            // or unchecks all rows together.
            for (int i = 0; i < adapter.getCount(); i++) {
                boolean checked = selectAllBox.isChecked();
                listView.setItemChecked(i, checked);
            }
            // Rebinding lets getView copy the new checked states into the CheckBoxes of the
            // visible rows.
            adapter.notifyDataSetChanged();
            importButton.setText(getString(R.string.music_importing, listView.getCheckedItemCount()));
            break;

        case R.id.music_add_scan_again:
            // A rescan repeats the whole load, including the switch back to the loading hint.
            loadLocalMusic();
            break;

        default:
            break;
        }
    }
}
