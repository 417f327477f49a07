/*
 * Full-screen preview of a text marquee. It reads an id, a color and the text from the launching
 * intent and feeds them to a MarqueeScrollView. Window focus drives scrolling: it starts when the
 * window gains focus and stops when focus is lost. Like the picture preview, it keeps the screen
 * on, closes on a tap, and closes with a toast when the base class reports its id missing or at
 * status 2. Its private obtainViewModel and loadMarqueeStatus do not override the base class's
 * private methods, so the base status request still runs.
 */
package cn.dradaria.fitapp.home.settings.marquee.preview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.Map;

public class MarqueeTextActivity extends BaseActivity implements MarqueeScrollView.OnFinishListener {

    private String text;
    private int textColor;
    private int marqueeId;
    private MarqueeScrollView scrollView;

    /**
     * 获取数据
     */
    private void obtainViewModel() {
        Intent intent = this.getIntent();
        if(intent != null && intent.getExtras() != null){
            Bundle bundle = intent.getExtras();
            // The id defaults to -1 and the color to white; a missing text leaves the view's text
            // unchanged.
            marqueeId = bundle.getInt("id",-1);
            textColor =bundle.getInt("color",Color.WHITE);
            text = bundle.getString("text");
        }
    }

    private void loadMarqueeStatus() {
        scrollView  = findViewById(R.id.view);
        // Sets the view's stop flag whatever the argument, so any running loop exits until
        // onWindowFocusChanged starts it again.
        scrollView.setOnFinishListener(this);
        if(text != null){
            scrollView .setText(text);
            try {
                // A failure while applying the color is only logged.
                scrollView.setTextColor(textColor);
            } catch (Exception e) {
                LogUtils.warn("[MarqueeTextActivity]", e.getMessage());
            }
        }
    }

    @Override
    public void onMarqueeStatusChanged(Map<Integer, Integer> statuses) {
        // Closes when the id is absent from the map or maps to 2, e.g. a marqueeId of -1 with
        // statuses {4=1} finishes the screen.
        if (!statuses.containsKey(marqueeId) || statuses.get(marqueeId) == 2) {
            Toast.makeText(FitAppApplication.getInstance(),
                    R.string.marquee_deleted, Toast.LENGTH_SHORT).show();
            finish();
            LogUtils.info("[MarqueeTextActivity]", "this marquee deleted from watch.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marquee_text);
        findViewById(R.id.video_container).setOnClickListener(v -> finish());
        obtainViewModel();
        loadMarqueeStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the stop flag so the scroll thread's loop ends.
        scrollView.setOnFinishListener(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is replaced first so obtainViewModel reads the new extras; because
        // loadMarqueeStatus stops scrolling, it restarts only when onWindowFocusChanged next
        // reports focus.
        setIntent(intent);
        obtainViewModel();
        loadMarqueeStatus();
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (scrollView != null) {
            // Gaining focus passes false, which starts the loop; losing focus passes true, which
            // stops it.
            scrollView.setState(!hasFocus);
        }
    }
}
