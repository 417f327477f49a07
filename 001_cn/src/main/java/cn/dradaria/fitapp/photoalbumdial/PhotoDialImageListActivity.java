package cn.dradaria.fitapp.photoalbumdial;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.SystemUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity for browsing device images and selecting them to create a custom image dial.
 */
public class PhotoDialImageListActivity extends PhotoBaseActivity implements AdapterView.OnItemClickListener {

    /* Constants */
    private final int defaultLimit = 1000;
    private final String selectedMaskColor = "#77000000";
    private final String defaultImageName = "default_image";
    /**
     * DATE_MODIFIED orders for a newest-first or oldest-first query.
     */
    private final String sortNewestFirst = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    private final String sortOldestFirst = MediaStore.MediaColumns.DATE_MODIFIED + " ASC";

    /* UI Components */
    private PhotoDialGridView gridView;
    private View loadingLayout;
    private TextView titleView;
    private Button okButton;

    /* Data */
    private int maxSelectCount;           // how many images can be selected at a time
    private int savedPosition = -1;

    /* Helpers */
    private String bucketId;              // used for looking up album {@see #queryImages()}
    private ArrayList<String> imagePaths; // keep image paths of all images under selected album {@see #loadImagePaths()}
    private ArrayList<String> selectedPaths; // keep image paths of selected images

    /* Utils */
    private Context context;
    private ImageGridAdapter adapter;
    private ImageListHandler handler;
    protected ExecutorService executor;
    protected DisplayImageOptions displayOptions;

    @Override
    public int getTitleResId() {
        return R.string.PhotoDialImageListActivity_actionbar;
    }

    @Override
    protected String getLogTag() {
        return "PhotoDialImageListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_image_list);
        initViews();
        initData();
        loadImagesAsync();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        super.onDestroy();
    }

    /**
     * Query all images under an album using its ID; returns null if the query fails.
     */
    private Cursor queryImages(String bucketId) {
        StringBuilder builder = new StringBuilder();
        // Skips images of 1000 bytes or less (defaultLimit) and keeps only JPEG and PNG MIME
        // types.
        builder.append(MediaStore.Images.Media.SIZE + " > " + defaultLimit + " AND (");
        builder.append(MediaStore.Images.Media.MIME_TYPE + " = 'image/jpeg'");
        builder.append(" OR ");
        builder.append(MediaStore.Images.Media.MIME_TYPE + " = 'image/jpg'");
        builder.append(" OR ");
        builder.append(MediaStore.Images.Media.MIME_TYPE + " = 'image/png'");
        builder.append(")");
        // Bucket ID is equivalent to album ID
        builder.append(" AND ");
        // The bucket ID is bound as a selection argument, so it needs no quoting in the SQL.
        builder.append(MediaStore.Images.Media.BUCKET_ID + " = ?");

        Uri externalContent = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the file path column is read. The caller owns the returned cursor and must close
        // it.
        String[] parameters = new String[]{MediaStore.Images.Media.DATA};
        try {
            Cursor cursor = context.getContentResolver().query(externalContent,
                    parameters, builder.toString(), new String[]{bucketId}, null);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void initViews() {
        context = PhotoDialImageListActivity.this;
        gridView = (PhotoDialGridView) findViewById(R.id.gv_img);
        loadingLayout = findViewById(R.id.notepad_image_list_loading_layout);
        titleView = (TextView) findViewById(R.id.title);
        okButton = (Button) findViewById(R.id.nubia_dialog_activity_ok);
    }

    private void initData() {
        // selectedPaths is the shared ImageSelection list, so selections survive this screen, and
        // the adapter sees the same list.
        selectedPaths = ImageSelection.getInstance().getSelectedImages();
        imagePaths = new ArrayList<>();
        executor = Executors.newFixedThreadPool(2);
        displayOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Receive album info from the parent Activity
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        bucketId = intent.getStringExtra("bucket_id");
        if (TextUtils.isEmpty(bucketId)) {
            finish();
        }
        // Changing this also changes the "n/3" title and the selection cap in onItemClick.
        maxSelectCount = 3;
        adapter = new ImageGridAdapter(context, imagePaths, selectedPaths, displayOptions);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        handler = new ImageListHandler(this);
        updateOkButton();
    }

    private void updateOkButton() {
        // update title to contain current select count and max select count
        titleView.setText(context.getResources()
                .getString(R.string.also_choose) + selectedPaths.size() + "/" + maxSelectCount);
        // ok button is white when the select list is not empty, gray otherwise
        if (selectedPaths.size() == 0) {
            okButton.setTextColor(0xFFA9A9A9);
        } else {
            okButton.setTextColor(0xFFFFFFFF);
        }
    }

    private void loadImagesAsync() {
        // The grid stays hidden until the handler receives message 1 after the load finishes.
        loadingLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadImagePaths();
                if (handler != null) {
                    // The message is sent even when the query failed, so the loading view is
                    // always dismissed.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Get all images under an album using its ID, and store paths of found images in {@link #imagePaths}.
     */
    private void loadImagePaths() {
        // Runs on an executor thread. A null cursor leaves imagePaths as it was.
        Cursor cursor = queryImages(bucketId);
        if (cursor == null) {
            Log.d("zjw", "getPictureInfo");
            return;
        }
        // Cleared before refilling, so a reload after the permission result does not duplicate
        // entries.
        imagePaths.clear();

        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file;
                try {
                    file = new File(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Media entries whose file is gone, or is not a regular file, are left out.
                if (file.exists() && file.isFile()) {
                    imagePaths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d("zjw", "mImages.size() = " + imagePaths.size());
            // Closes the cursor even if reading a row throws.
            cursor.close();
        }
    }

    /**
     * Start PhotoDialCreateActivity with the selected image paths, or show a hint if nothing is selected.
     */
    private void confirmSelection() {
        if (selectedPaths.size() == 0) {
            SystemUtils.showToast(context.getResources().getString(R.string.photodial_no_picture));
        }else {
            Intent intent = new Intent(this, PhotoDialCreateActivity.class);
            // The shared selection list is passed as it is.
            intent.putStringArrayListExtra("selectedImages", selectedPaths);

            // Close the album list as well
            if (PhotoDialAlbumActivity.instance != null) {
                // The album screen and this screen both close before the create screen opens, so
                // going back from it skips the pickers.
                PhotoDialAlbumActivity.instance.finish();
            }
            finish(); // finish current PhotoDialImageListActivity
            startActivity(intent);
        }
    }

    /**
     * Scroll to the top of the grid after the images have been loaded.
     */
    private void scrollToTop() {
        // Posted so the scroll runs after the adapter refresh has been queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        });
    }

    /**
     * Static with a weak reference, so pending messages do not keep a destroyed activity alive.
     * onDestroy also removes them.
     */
    private static class ImageListHandler extends Handler {

        private WeakReference<PhotoDialImageListActivity> activityRef;

        public ImageListHandler(PhotoDialImageListActivity activity) {
            activityRef = new WeakReference<PhotoDialImageListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoDialImageListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Message 1 means loading has finished and the grid can be shown.
                case 1:
                    activity.loadingLayout.setVisibility(View.GONE);
                    activity.gridView.setVisibility(View.VISIBLE);
                    activity.adapter.notifyDataSetChanged();
                    activity.scrollToTop();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        // update ok button
        super.onResume();
        // Refreshes the button color in case the shared selection changed while this screen was
        // hidden.
        if (selectedPaths.size() == 0) {
            okButton.setTextColor(0xFFA9A9A9);
        } else {
            okButton.setTextColor(0xFFFFFFFF);
        }
    }


    public void OnNegativeButtonClick(View v) {
        finish();
    }

    public void OnPositiveButtonClick(View v) {
        confirmSelection();
    }

    /**
     * Handle what happens when a image is clicked
     * If the image has already been selected, cancel its selection.
     * If the image has not been selected, select it when you can.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.img_select);
        // Check if the image has been selected before, toggle selection if it has, toggle non-selection otherwise
        if (selectedPaths.contains(imagePaths.get(position))) {
            // Selection should be removed
            selectedPaths.remove(imagePaths.get(position));
            checkBox.setChecked(false);
            imageView.setColorFilter(null);
        } else { // Selection should be added
            // Ignore clicks from Monkey UI testing beyond certain point
            if (ActivityManager.isUserAMonkey() && selectedPaths.size() >= 5) {
                return;
            }
            // Check if we can select the image by comparing # of selected images to max select count
            if (selectedPaths.size() >= maxSelectCount) {
                return;
            } else {
                selectedPaths.add(imagePaths.get(position));
                checkBox.setChecked(true);
                // The mask alpha 0x77 is 119 of 255, a darkening of about 47% black.
                imageView.setColorFilter(Color.parseColor(selectedMaskColor));
            }
        }
        updateOkButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("zjw", "mImages.sizea() = " + imagePaths.size());
        boolean flag = true;
        // Any denied permission closes the screen. An empty result array counts as granted and
        // reloads.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                finish();
                break;
            }
        }
        if (flag) {
            loadImagesAsync();
            Log.d("zjw", "mImages.sizess() = " + imagePaths.size());
        }

    }
}
