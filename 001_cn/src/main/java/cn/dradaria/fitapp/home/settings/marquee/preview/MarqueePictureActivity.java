/*
 * Full-screen preview that loads an image file named by the launching intent from the app's
 * files/marquee directory and scrolls it in a MarqueePictureView while keeping the screen on. A
 * tap on the container closes it, and a status map from the base class closes it with a toast when
 * its id is missing or at status 2. Its private obtainViewModel and loadMarqueeStatus do not
 * override the base class's private methods of the same names, so super.onCreate still runs the
 * base view-model lookup and status request.
 */
package cn.dradaria.fitapp.home.settings.marquee.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

public class MarqueePictureActivity extends BaseActivity {

    private int marqueeId;
    private String fileName;
    private Context context;
    private MarqueePictureView pictureView;

    /**
     * 获取数据
     */
    private void obtainViewModel() {
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The id is -1 when the extra is absent; fileName stays null without the "original"
            // extra, which makes loadMarqueeStatus return early.
            marqueeId = bundle.getInt("id", -1);
            fileName = bundle.getString("original");
        }
    }

    private void loadMarqueeStatus() {
        pictureView = findViewById(R.id.marquee_picture_view);
        if (pictureView == null || fileName == null) {
            return;
        }
        // For example, a fileName of a.png resolves to <filesDir>/marquee/a.png.
        String path = getFilesDir().getAbsolutePath() + File.separator + "marquee" + File.separator + fileName;
        try {
            ImageView imageView = new ImageView(context);
            // A missing file throws FileNotFoundException, which is caught below, so nothing is
            // queued or scrolled.
            imageView.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(path)));
            pictureView.addViewInQueue(imageView);
            pictureView.setScrollSpeed(8);
            pictureView.setScrollDirection(MarqueePictureView.DIRECTION_BOTTOM);
            // The margin applies only to views queued after this call, so the image above keeps
            // the margin that was in effect when it was added.
            pictureView.setViewMargin(0);
            pictureView.startScroll();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMarqueeStatusChanged(Map<Integer, Integer> statuses) {
        // Closes when the id is absent from the map or maps to 2, e.g. a marqueeId of 7 with
        // statuses {5=1} finishes the screen.
        if (!statuses.containsKey(marqueeId) || statuses.get(marqueeId) == 2) {
            Toast.makeText(FitAppApplication.getInstance(),
                    R.string.marquee_deleted, Toast.LENGTH_SHORT).show();
            finish();
            LogUtils.info("[MarqueePictureActivity]","this marquee deleted from watch.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag and the no-title feature are requested before super.onCreate and
        // setContentView, because a window feature must be requested before content is added.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marquee_picture);
        findViewById(R.id.video_container).setOnClickListener(v -> finish());
        // Set before loadMarqueeStatus, which uses it to build the ImageView.
        context = this;
        obtainViewModel();
        loadMarqueeStatus();
    }
}
