package cn.dradaria.wear.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.viewadapter.TopicListAdapter;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rounded picture of a topic card, drawn as the card is laid out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundAngleImageViewTest {

    private static Bitmap draw(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        Bitmap screen = Bitmap.createBitmap(480, row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void aCardShowsAllOfTheLoadedPictureAfterThePlaceholder() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        // A topic picture, taller than the placeholder (48 x 32) shown while it loads.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "topic.png");
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TopicListAdapter adapter = new TopicListAdapter(RuntimeEnvironment.getApplication());
        adapter.setTopics(new ArrayList<>(Collections.singletonList(new TopicModel(new Gson().fromJson(
                "{\"imageUrl\":\"" + Uri.fromFile(file) + "\"}", TopicBean.class)))));
        View row = adapter.getView(0, null, null);
        ImageView image = row.findViewById(R.id.big_img);
        Drawable placeholder = image.getDrawable();
        draw(row);
        long deadline = System.currentTimeMillis() + 10000;
        while (image.getDrawable() == placeholder && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap screen = draw(row);
        assertEquals(720, image.getHeight());
        // the bottom of the picture, below the placeholder's 320 rows
        assertEquals(Color.RED, screen.getPixel(240, 700));
    }
}
