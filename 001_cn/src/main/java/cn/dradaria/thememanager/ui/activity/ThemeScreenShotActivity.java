/*
 * Shows screenshots full screen in a horizontal pager that snaps one image at a time. It reads
 * `ACTIVITY_HASH`, `INDEX`, `URLS` and an optional `THEME_TYPE` from the intent. Images are sized
 * to four fifths of the display and loaded with cached display options. A scroll listener tracks
 * the first visible item, and each time scrolling stops it broadcasts that index together with the
 * hash, which the detail activity uses to move its banner to match. The activity is pushed onto
 * `ActivityStack` in `onCreate` and popped in `onDestroy`, and `onResume`/`onPause` bracket page
 * statistics.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.adapter.ScreenshotAdapter;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class ThemeScreenShotActivity extends Activity {
    private static final String TAG = "ThemeScreenShotActivity";
    /**
     * Built on the first call to `buildDisplayOptions` and then reused, so `themeType` must
     * already be set by that call.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Four fifths of each display dimension. For example, 1080x1920 gives 1080/5*4 = 864 and
     * 1920/5*4 = 1536. The double division truncates only once, at the end.
     */
    private ImageSize imageSize;

    /**
     * Echoed back unchanged in every index broadcast. If the extra is absent it is null, and the
     * detail receiver ignores empty hashes.
     */
    private String activityHash;
    /**
     * Stays null when `THEME_TYPE` is absent, which leaves disk caching on.
     */
    private ThemeDataTypes.ThemeSource themeType;
    private RecyclerView recyclerView;

    /**
     * Disk caching is turned off only for DEFAULT and PREDEFINED themes; DOWNLOAD or a null type
     * keeps it on. Memory caching, RGB_565 bitmaps and exact scaling always apply.
     */
    private DisplayImageOptions buildDisplayOptions() {
        if (displayOptions == null) {
            boolean cacheOnDisk = true;
            if (themeType == ThemeDataTypes.ThemeSource.DEFAULT || themeType == ThemeDataTypes.ThemeSource.PREDEFINED){
                cacheOnDisk = false;
            }
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(cacheOnDisk)
                    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        }
        return displayOptions;
    }

    private void hideSystemUi() {
        int uiOptions;
        // Sticky immersive mode lets the bars reappear briefly on an edge swipe and then hide
        // again.
        uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The 0 means no entering animation; the closing screen uses the zoomout animation.
        overridePendingTransition(0, R.anim.zoomout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_theme_screen_shot);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int width = (int) ((double) this.getWindowManager().getDefaultDisplay().getWidth() / 5 * 4);
        int height = (int) ((double) this.getWindowManager().getDefaultDisplay().getHeight() / 5 * 4);
        imageSize = new ImageSize(width, height);
        recyclerView = (RecyclerView) findViewById(R.id.rv_screenshot);
        Intent intent = getIntent();
        activityHash = intent.getStringExtra("ACTIVITY_HASH");
        // Defaults to 0. It sets the initial scroll and also seeds the listener's position, so an
        // idle event before any scroll reports this index.
        final int index = intent.getIntExtra("INDEX", 0);
        final ArrayList<String> imageUrls = intent.getStringArrayListExtra("URLS");
        if (intent.hasExtra("THEME_TYPE")) {
            themeType = (ThemeDataTypes.ThemeSource) intent.getSerializableExtra("THEME_TYPE");
        }

        ScreenshotAdapter adapter = new ScreenshotAdapter(this, imageSize, buildDisplayOptions(), imageUrls);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Jumps straight to the requested page. The snap helper then keeps later swipes aligned to
        // whole pages.
        recyclerView.scrollToPosition(index);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step to the first visible item, starting from the launch
            // index.
            int position = index;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ThemeLog.debug(TAG, "onScrollStateChanged newState = " + newState);
                // Sends only when scrolling stops, after the snap settles, so each swipe produces
                // one broadcast rather than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Intent intent = new Intent();
                    intent.setAction("cn.dradaria.intent.action.ScreenShot.CurrentIndex");
                    intent.putExtra("ACTIVITY_HASH", activityHash);
                    intent.putExtra("INDEX", position);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                position = layoutManager.findFirstVisibleItemPosition();
                ThemeLog.debug(TAG, "onScrolled findFirstVisibleItemPosition = " + position);
            }
        });

        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        // Pops before `super.onDestroy`, matching the push in `onCreate`.
        ActivityStack.getInstance().pop(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page session that `onResume` started.
        StatisticsHelper.onPageEnd(getClass().toString());
        StatisticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.onPageStart(getClass().toString());
        StatisticsHelper.onResume(this);
    }
}
