/*
 * Lets the user pick up to four images, stacks them into one narrow preview bitmap, writes it as a
 * JPEG under the app's files directory and sends it to a connected device as a picture marquee
 * entry. onCreate launches a picker. onActivityResult turns the result into a URI list, and
 * decodeImages samples, scales and merges those images off the main thread into mergedBitmap. The
 * save button opens a name dialog that writes the JPEG, loads the stored effect config, imports
 * the file through PictureImporter and records a MarqueeItem in SharedPreferences keyed by its id.
 * When the view model reports a connection, the config JSON built in configJson is saved, and the
 * item is marked ready. Connection errors open a connect dialog driven by ConnectWatchHelper's
 * four-state machine.
 */
package cn.dradaria.fitapp.home.settings.marquee.picture;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.fitapp.Analytics;
import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.config.CloudPrefsConfig;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.home.detail.data.model.PictureDetailState;
import cn.dradaria.fitapp.home.settings.marquee.EffectStoreFactory;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeCallbacks;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeItem;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ToastUtil;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.state.P2pErrorCode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class PictureMarqueeActivity extends AppBaseActivity {
    private static final String TAG = "PictureMarqueeActivity";
    /**
     * Request code for the system document picker (or ACTION_GET_CONTENT on old releases); its
     * result carries either one data URI or a ClipData list.
     */
    private static final int RC_GET_LOCAL_PHOTO = 11101; // 打开系统相册获取照片
    /**
     * Request code for the bundled gallery component; its result carries a parcelable URI list
     * under the "uri_result" extra.
     */
    private static final int RC_GET_GALLERY_PHOTO = 11102; // 打开图库获取照片
    /**
     * Created lazily by showLoading and reused for every later loading message.
     */
    private ProgressDialog loadingDialog;
    /**
     * Non-null only while a connect dialog flow is active; it is created together with the dialog
     * in showConnectDialog and reset to null by the dialog's cancel path.
     */
    private ConnectWatchHelper connectHelper;
    /**
     * Id chosen for the item being saved, set in the import success callback and read again by
     * markItemReady once the config save succeeds.
     */
    private int marqueeId;
    /**
     * Rebuilt on every showAbandonDialog call; kept only so dismissAbandonDialog can close it.
     */
    private CenterDialog abandonDialog;
    /**
     * Holds the single JPEG path to import; set by the save button and reused when the connect
     * dialog retries the import.
     */
    private ArrayList<String> selectedPictures;
    private Context appContext;
    /**
     * Cached until its button is pressed, which dismisses it and clears the field so the next call
     * builds a new one.
     */
    private CenterDialog versionMismatchDialog = null;
    private CenterDialog errorDialog = null;
    /**
     * Written on the decoder thread, shown and saved on the UI thread, and recycled in onDestroy.
     */
    private Bitmap mergedBitmap;
    /**
     * Config list JSON to push on connection; built in the import success callback and read by the
     * connection-state observer in observeViewModel.
     */
    private String configJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_marquee_activity_main);
        // openPictureChooser, decodeUri and the dialog builders read appContext, so it must be set
        // before the picker is launched.
        appContext = this;
        bindClickListeners();
        // The picker opens at once, before the permission prompt is shown.
        openPictureChooser();
        requestStoragePermission();
    }

    @Override
    protected void onDestroy() {
        // Frees the merged preview's pixels; the activity is going away, so nothing will draw it
        // again.
        if (null != mergedBitmap) {
            mergedBitmap.recycle();
            mergedBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * These base-class hooks are left empty; all setup runs in onCreate.
     */
    @Override
    protected void initData(final Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners(final Bundle savedInstanceState) {

    }

    @Override
    protected String getPageName() {
        return "PictureMarqueeActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than OK and CANCELED are ignored, and the activity stays open.
        if (RESULT_OK != resultCode && RESULT_CANCELED != resultCode) {
            return;
        }
        // A cancelled pick leaves nothing to edit, so the activity closes.
        if (RESULT_CANCELED == resultCode) {
            finish();
            return;
        }
        switch (requestCode) {
            case RC_GET_LOCAL_PHOTO:
                if (data != null) {
                    ArrayList<Uri> uriList = null;

                    // A single picked image is repeated four times, so the merged strip always has
                    // four tiles; one photo becomes four stacked copies.
                    Uri uri = data.getData();
                    if (uri != null) {
                        // 用户单选了一个文件
                        uriList = new ArrayList<>(Collections.nCopies(4, uri));
                        Log.i(TAG, "user selected a single file");
                    }
                    ClipData clipData = data.getClipData();
                    // When ClipData is present, it replaces the list built from getData, so a
                    // multi-select result wins over the single URI.
                    if (clipData != null) {
                        // 用户多选文件
                        int count = clipData.getItemCount();
                        // Only one to four items are accepted; for example, three picks give a
                        // three-URI list, while five or more show a limit toast and close the
                        // activity.
                        if(count < 5) {
                            uriList = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri1 = item.getUri();
                                uriList.add(uri1);
                            }
                        } else {
                            Toast.makeText(this, R.string.reach_max_picture_count, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        Log.i(TAG, "user selected " + count + " files");
                    }
                    // An empty or missing list starts no decoding, and the preview stays blank.
                    if (uriList != null && uriList.size() > 0) {
                        decodeImages(uriList);
                    }
                    // Returning here keeps a result that had data from falling into the gallery
                    // branch below.
                    return;
                }
                // Without result data this is reported like a missing gallery result.
            case RC_GET_GALLERY_PHOTO:
                if (data != null) {
                    String photoUri;
                    // The gallery returns its selection as a parcelable URI list; the request
                    // asked for at most four items.
                    List<Uri> uriList = data.getParcelableArrayListExtra("uri_result");
                    if (uriList != null && uriList.size() > 0) {
                        // A single selection is expanded to four copies, as in the document-picker
                        // path; two to four selections are used as they are.
                        if(uriList.size()==1) {
                            uriList = new ArrayList<>(Collections.nCopies(4, uriList.get(0)));
                            Log.i(TAG, "user selected a single file");
                        }
                        decodeImages(uriList);
                    } else {
                        // An empty selection closes the activity, just as a missing result does.
                        photoUri = "may be user not selected a picture.";
                        Log.e(TAG, photoUri);
                        finish();
                    }
                } else {
                    String photoUri = "not get image data";
                    Log.e(TAG, photoUri);
                    finish();
                }
                break;
        }
    }

    private void decodeImages(List<Uri> uriList) {
        // A new single-thread executor is created per call so decoding and merging stay off the
        // main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                if (uriList.size() > 0) {
                    int targetWidth;
                    float scale;
                    ArrayList<ScaledBitmap> scaledList = new ArrayList<>();
                    // Tile width target is 64 dp converted to pixels; the merged bitmap uses the
                    // same width.
                    targetWidth = SystemUtils.dipToPx(getApplicationContext(), 64f);
                    for (Uri uri : uriList) {
                        // Decode bounds only to read the size of the picture.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and
                        // outHeight are filled in.
                        decodeUri(uri, options);

                        int targetHeight;

                        // Calculate inSampleSize so the decoded width stays close to the target width.
                        int actualWidth = options.outWidth;

                        targetHeight = options.outHeight;
                        int size = 1;

                        // Images narrower than the target are not enlarged; the scale below then
                        // becomes 1.
                        if (targetWidth > actualWidth) {
                            targetWidth = actualWidth;
                        }
                        // Halves the width while half of it is still wider than the target,
                        // doubling the sample size each time. With a 168 px target and a 1200 px
                        // image: 600 gives size 2, 300 gives size 4, and 150 stops, so the sample
                        // size is 4 and the scale is 168/300 = 0.56.
                        while (actualWidth / 2 > targetWidth) {
                            actualWidth /= 2;
                            targetHeight /= 2;
                            size *= 2;
                        }

                        // Calculate the scale factor applied after decoding.
                        scale = (float) targetWidth / actualWidth;

                        // Decode the sampled bitmap.
                        options.inJustDecodeBounds = false;
                        // Second, real decode with the power-of-two sample size; inScaled is false
                        // so density scaling does not change the size that the scale was computed
                        // for.
                        options.inDither = false;
                        options.inSampleSize = size;
                        options.inScaled = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap scaledBitmap = decodeUri(uri, options);
                        // Images that fail to decode are skipped, so the strip can have fewer
                        // tiles than URIs.
                        if (null != scaledBitmap) {
                            scaledList.add(new ScaledBitmap(scaledBitmap, scale));
                        }
                    }
                    // mergeBitmaps needs at least one tile, because a zero total height cannot
                    // create a bitmap.
                    if (scaledList.size() > 0) {
                        mergedBitmap = mergeBitmaps(scaledList, SystemUtils.dipToPx(getApplicationContext(), 64f),
                                SystemUtils.dipToPx(getApplicationContext(), 320f));
                        // The view can only be touched on the UI thread, so the finished bitmap is
                        // handed over with runOnUiThread.
                        runOnUiThread(() -> {
                            ((ImageView)findViewById(R.id.img)).setImageBitmap(mergedBitmap);
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private boolean isNameTaken(String newName) {
        // Names are compared with List.contains, so only an exact, case-sensitive match counts as
        // taken.
        List<String> existingNames = getMarqueeNames(); // 从 sharedpreference 读取
        return existingNames.contains(newName);
    }
    /**
     * Each entry in the marquee prefs file is treated as a MarqueeItem JSON string keyed by its
     * id; every entry is parsed only to collect its name.
     */
    private List<String> getMarqueeNames() {
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getMarqueePrefsName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Map<String, ?> all = sp.getAll();
        List<String> itemList = new ArrayList<>();
        for (Map.Entry entry : all.entrySet()) {
            MarqueeItem item = gson.fromJson(entry.getValue().toString(), MarqueeItem.class);
            itemList.add(item.getName());
        }
        return itemList;
    }

    /**
     * Stores a new item with status 0 under the key String.valueOf(id), replacing any item with
     * that id. apply writes asynchronously, and the id is returned unchanged.
     */
    private int saveMarqueeItem(int id, String name, String fileName) {
        Gson gson = new Gson();
        MarqueeItem item = new MarqueeItem(id, 0, null, fileName, name,
                null, 0, null, 0);
        String itemJson = gson.toJson(item);
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getMarqueePrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(id), itemJson);
        edit.apply();
        return id;
    }

    /**
     * Sets status 1 on the stored item after the config reached the device; a missing key reads as
     * empty, and nothing is changed.
     */
    private void markItemReady(int id) {
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getMarqueePrefsName(), Context.MODE_PRIVATE);
        String itemStr = sp.getString(String.valueOf(id), "");
        if (!StringUtil.isNullOrEmpty(itemStr)) {
            Gson gson = new Gson();
            MarqueeItem item = gson.fromJson(itemStr, MarqueeItem.class);
            item.setStatus(1);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(String.valueOf(id), gson.toJson(item));
            edit.apply();
        }
    }

    /**
     * Serialises every stored item, sorted by descending id; stored ids 3, 1 and 2 produce the
     * list 3, 2, 1.
     */
    private String getAllItemsJson() {
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getMarqueePrefsName(), Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        Gson gson = new Gson();
        List<MarqueeItem> itemList = new ArrayList<>();
        for (Map.Entry entry : all.entrySet()) {
            MarqueeItem item = gson.fromJson(entry.getValue().toString(), MarqueeItem.class);
            itemList.add(item);
        }
        itemList.sort((left, right) -> right.getId() - left.getId());
        return gson.toJson(itemList);
    }

    /**
     * Retry path used by the connect dialog; it re-registers the view model observers, which also
     * starts a new connect, and then imports the files.
     */
    private void importPictures(ArrayList<String> filePathList) {
        if (filePathList != null && filePathList.size() > 0) {
            PictureManagementViewModel pmvm = ViewModelFactory.getViewModel(this, PictureManagementViewModel.class);
            observeViewModel(pmvm);
            PictureImporter mPictureImporter = new PictureImporter(getApplicationContext(), pmvm);
            mPictureImporter.importFiles(filePathList, new PictureImporter.ImportCallback() {
                @Override
                public void onSuccess() {

                }

                // The failure callback is posted to the main thread before it touches dialogs;
                // firmwareErrorCode is used as a string resource id by showErrorDialog.
                @Override
                public void onFailure(int firmwareErrorCode) {
                    FitAppApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showErrorDialog(firmwareErrorCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * Same as importPictures, but the caller supplies the callback; the save button uses this to
     * build the config after a successful import.
     */
    private void importPicturesWithCallback(ArrayList<String> filePathList, PictureImporter.ImportCallback callback) {
        if (filePathList != null && filePathList.size() > 0) {
            PictureManagementViewModel pmvm = ViewModelFactory.getViewModel(this, PictureManagementViewModel.class);
            observeViewModel(pmvm);
            PictureImporter mPictureImporter = new PictureImporter(getApplicationContext(), pmvm);
            mPictureImporter.importFiles(filePathList, callback);
        }
    }

    private void observeViewModel(final PictureManagementViewModel pmvm) {
        // Each LiveData drops this activity's old observers before observing again, so repeated
        // calls do not stack duplicate handlers.
        pmvm.getConnectErrorCode().removeObservers(this);
        pmvm.getConnectErrorCode().observe(this, connectResponse -> handleConnectError(connectResponse));

        pmvm.getVersionInfo().removeObservers(this);
        pmvm.getVersionInfo().observe(this, info1 -> {
            if (info1 != null) {
                if (SystemUtils.isNotBlank(info1)) {
                    // A non-blank supported version from the reported info means a mismatch dialog
                    // is shown with that version.
                    String version = SystemUtils.getSupportedVersion(info1);
                    if (SystemUtils.isNotBlank(version)) {
                        showVersionMismatchDialog(version);
                    }
                }
            }
        });
        // Connecting starts only after the error and version observers are attached, so no early
        // report is lost.
        pmvm.connect();

        PictureDetailState.PictureDetailFlags flags = pmvm.getDetailFlags();

        flags.getImportState().removeObservers(this);
        // Resetting to false before observing means the first value delivered to the new observer
        // is false, not a true left from an earlier run.
        flags.getImportState().setValue(false);
        flags.getImportState().observe(this, importState -> {
        });

        flags.getConnectionState().removeObservers(this);
        // Same reset for the connection flag; only a later true triggers the config save below.
        flags.getConnectionState().setValue(false);
        flags.getConnectionState().observe(this, connectionState -> {
            if (connectionState != null && connectionState) {
                // Saves the config JSON built in the import success callback. On success it marks
                // the item ready, logs a usage event and closes; on failure it only shows a toast
                // and stays open.
                EffectStoreFactory.getInstance(appContext).saveConfig(configJson, new MarqueeCallbacks.SaveResultCallback() {
                    @Override
                    public void onResult(boolean succeed) {
                        dismissLoading();
                        Toast.makeText(PictureMarqueeActivity.this,
                                succeed ? R.string.marquee_picture_saved_successfully :
                                        R.string.marquee_picture_save_failed, Toast.LENGTH_SHORT).show();
                        if (succeed) {
                            markItemReady(marqueeId);
                            Analytics.getInstance().setEventProperty("barrage_usage", "custom_barrage_type", "picture");
                            Analytics.getInstance().sendEvent("barrage_usage");
                            finish();
                        }
                    }
                });
            }
        });

        flags.getTransferState().removeObservers(this);
        flags.getTransferState().observe(this, state -> {
        });

        flags.getConnectedDeviceCount().removeObservers(this);
        flags.getConnectedDeviceCount().observe(this, connectedDeviceCount -> {
        });
    }

    /**
     * firmwareErrorCode must be a string resource id. While the dialog is cached, a later call
     * shows it again with its original message.
     */
    private void showErrorDialog(int firmwareErrorCode) {
        if (null == errorDialog) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.setMessage(getString(firmwareErrorCode));
            builder.setCancelable(false);
            // The button clears the field so the next error builds a fresh dialog with its own
            // message.
            builder.setSingleButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                errorDialog.dismiss();
                errorDialog = null;
            });
            errorDialog = builder.create();
            errorDialog.setGravity(Gravity.BOTTOM);
            errorDialog.setContainerLayout(R.layout.alert_center_dialog_layout);
            errorDialog.setCanceledOnTouchOutside(false);
        }
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Does nothing when the loading dialog was never created or is already hidden.
     */
    private void dismissLoading() {
        LogUtils.debug(TAG, "dismissLoading");
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }



    /**
     * A missing bitmap or one with a zero width or height counts as empty.
     */
    public static boolean isBitmapEmpty(Bitmap bitmap) {
        return null == bitmap || 0 == bitmap.getWidth() || 0 == bitmap.getHeight();
    }

    /**
     * Writes the bitmap at quality 100 and can recycle it afterwards; callers here pass false
     * because the preview still shows mergedBitmap.
     */
    public static boolean saveBitmapToFile(final Bitmap bitmap, final File file, final Bitmap.CompressFormat format, final boolean recycle) {
        boolean result = false;

        if (isBitmapEmpty(bitmap)) {
            return false;
        }

        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            result = bitmap.compress(format, 100, outputStream);
            if (recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // result becomes true once compress returns without throwing, so the return value
            // follows the absence of an IOException, not compress's own boolean.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private Bitmap decodeUri(Uri selectedImage, BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Opens the content URI read-only; any failure, including a null descriptor or a
            // permission error, is logged and yields null.
            parcelFileDescriptor = appContext.getContentResolver().openFileDescriptor(selectedImage, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // On a bounds-only pass, this returns null by design while still filling in the
            // options.
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            Log.e(TAG, "Failed to load image.", e);
            return null;
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Error closing ParcelFile Descriptor");
            }
        }
    }

    /**
     * Turns connection progress codes into UI steps for the connect dialog flow.
     */
    private void handleConnectError(P2pErrorCode errorCode) {
        LogUtils.debug(TAG, "ErrorCode = " + errorCode);

        switch (errorCode) {
            case STATE_SOCKET_BLUETOOTH_NOT_CONNECTED:
            case STATE_SOCKET_NOT_FOUND_SERVICE:
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
            case STATE_SOCKET_CONNECT_EXCEPTION:
            case STATE_SOCKET_CONNECT_TIMEOUT:
                // Hard failures hide the saving spinner and either open the connect dialog or, if
                // it is already connecting, switch it to the line-break state.
                dismissLoading();
                startWatchConnection();
                break;
            case STATE_SOCKET_PIPE_BROKEN:
            case STATE_SOCKET_START_CREATE_ACCESS_POINT:
            case STATE_SOCKET_CREATE_ACCESS_POINT_SUCCESS:
            case STATE_SOCKET_START_FOUND_SERVICE:
            case STATE_SOCKET_FOUND_SERVICE:
            case STATE_SOCKET_START_CONNECT_TO_WATCH:
                // Intermediate progress codes need no UI change.
                break;
            case STATE_SOCKET_PIPE_ESTABLISHMENT:
                // Only acts when the connect dialog flow is active; the helper shows the connected
                // state first.
                if (null != connectHelper) {
                    connectHelper.setState(ConnectWatchHelper.STATE_CONNECTED);
                    // After a 1.5 s pause that lets the connected animation play, the dialog
                    // closes and the saving spinner returns while the config is pushed.
                    FitAppApplication.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectHelper.stopAnimations();
                            dismissConnectDialog();
                            showLoading(getString(R.string.marquee_picture_saving));
                        }
                    }, 1500L);
                }
                break;
        }
    }

    private void showLoading(String text) {
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }
        // When the dialog is already showing, the new text is not applied.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Scales both axes by the same factor with filtering; a 300x400 tile at 0.56 becomes about
     * 168x224.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleFactor) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * First pass scales each tile and sums the heights; second pass draws them top to bottom at x
     * = 0 and recycles each tile. Tile heights 224, 168, 210 and 224 give a bitmap 826 px high,
     * with tiles drawn at y = 0, 224, 392 and 602. Tiles wider than widthPixel are clipped on the
     * right.
     */
    public static Bitmap mergeBitmaps(ArrayList<ScaledBitmap> scaledBitmaps, int widthPixel, int totalHeight) {
        Bitmap bitmap;
        int totalPixel = 0;
        Bitmap childImageBitmap;
        for (int i = 0; i < scaledBitmaps.size(); i++) {
            childImageBitmap = scaleBitmap(scaledBitmaps.get(i).getBitmap(), scaledBitmaps.get(i).getScale());
            // The holder now points at the scaled copy, and the second pass recycles that copy
            // after drawing it.
            scaledBitmaps.get(i).setBitmap(childImageBitmap);
            int height = childImageBitmap.getHeight();
            totalPixel += height;
        }

        bitmap = Bitmap.createBitmap(widthPixel, totalPixel, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int currentHeight = 0;
        for (int i = 0; i < scaledBitmaps.size(); i++) {
            Bitmap bitmap1 = scaledBitmaps.get(i).getBitmap();
            canvas.drawBitmap(bitmap1, 0, currentHeight, null);
            currentHeight += bitmap1.getHeight();
            bitmap1.recycle();
        }
        return bitmap;
    }

    private void showVersionMismatchDialog(String version) {
        if (null == versionMismatchDialog) {
            // appContext is this activity, so it can host the dialog window.
            CenterDialog.Builder builder = new CenterDialog.Builder(appContext, R.style.Theme_Nubia_Dialog);
            builder.setTitle(String.format(appContext.getString(R.string.wifidirect_version_mismatch), version));
            builder.setCancelable(false);
            builder.setSingleButton(appContext.getString(R.string.iknow), R.color.color_white_100, () -> {
                if (null != versionMismatchDialog) {
                    versionMismatchDialog.dismiss();
                    versionMismatchDialog = null;
                }
            });
            versionMismatchDialog = builder.create();
            versionMismatchDialog.setGravity(Gravity.BOTTOM);
            versionMismatchDialog.setContainerLayout(R.layout.alert_center_dialog_layout);
            versionMismatchDialog.setCanceledOnTouchOutside(false);
        }
        if (!versionMismatchDialog.isShowing()) {
            versionMismatchDialog.show();
        }
    }

    private void openPictureChooser() {
        // When that gallery package is installed, its own picker is launched with a four-item
        // limit and multi-select flag. Otherwise the system document picker is used.
        if (SystemUtils.isPackageInstalled(appContext, "cn.dradaria.gallery3d")) {
            try {
                Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                intentFromGallery.setType("image/*");
                intentFromGallery.setPackage("cn.dradaria.gallery3d");
                ComponentName cn = new ComponentName("cn.dradaria.gallery3d",
                        "cn.dradaria.gallery3d.app.Gallery");
                intentFromGallery.setComponent(cn);
                Bundle bundle = new Bundle();
                bundle.putInt("max_num", 4);
                bundle.putBoolean("get_multi_content", true);
                intentFromGallery.putExtras(bundle);
                startActivityForResult(intentFromGallery, RC_GET_GALLERY_PHOTO);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            Intent intentFromSystem;
            // Before KitKat, only a single-image ACTION_GET_CONTENT is used; later releases allow
            // multiple documents.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                intentFromSystem = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            } else {
                intentFromSystem = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intentFromSystem.addCategory(Intent.CATEGORY_OPENABLE);
                intentFromSystem.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intentFromSystem.setType("image/*");
            }
            startActivityForResult(intentFromSystem, RC_GET_LOCAL_PHOTO);
        }
    }

    private void requestStoragePermission() {
        // Runtime checks exist only from Marshmallow on; if either storage permission is missing,
        // both are requested together.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] needPermissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            for (String permission : needPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(needPermissions, 111);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled, and it reads two results in write-then-read order; on
        // a full grant the picker is opened again.
        switch (requestCode) {
            case 100:
                boolean isWriteStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean isReadStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (isWriteStorage && isReadStorage) {
                    openPictureChooser();
                } else {
                    Toast.makeText(this, "请设置必要权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.bt_cancel).setOnClickListener(view -> showAbandonDialog());
        // On save, the JPEG just written in the marquee directory is imported only when
        // SocketUtils reports state 3 and the file exists; otherwise an unconnected toast ends the
        // flow.
        findViewById(R.id.bt_save).setOnClickListener(view -> showSaveNameDialog(
                (String name, String fileName) -> {
                    String filePath = getFilesDir().getAbsolutePath() +
                            File.separator + "marquee" + File.separator + fileName;
                    File file = new File(filePath);
                    if (SocketUtils.getState()
                            == 3
                            && file.exists()) {
                        selectedPictures = new ArrayList<>();
                        selectedPictures.add(file.toString());
                    } else {
                        FitAppApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                SystemUtils.showToast(FitAppApplication.getInstance()
                                        .getString(R.string.home_frag_status_unconnect));
                            }
                        });
                        return;
                    }
                    // The stored config is loaded first so the new item's id and the pushed list
                    // can be derived from it after the import succeeds.
                    EffectStoreFactory.getInstance(getApplicationContext()).loadConfig(new MarqueeCallbacks.LoadCallback() {
                        @Override
                        public void onLoaded(String configJson) {
                            importPicturesWithCallback(selectedPictures, new PictureImporter.ImportCallback() {
                                @Override
                                public void onSuccess() {

                                    // The next id comes from the largest prefs key plus 1; with
                                    // keys up to 4, nextId is 5.
                                    int maxId = getMaxMarqueeId();
                                    int nextId = maxId + 1;
                                    // With no stored config, the item is saved and configJson
                                    // becomes every prefs item in descending id order.
                                    if (StringUtil.isNullOrEmpty(configJson)) {
                                        marqueeId = nextId;
                                        marqueeId = saveMarqueeItem(marqueeId, name, fileName);
                                        PictureMarqueeActivity.this.configJson = getAllItemsJson();
                                    } else {
                                        Gson gson = new Gson();
                                        ArrayList<MarqueeItem> itemList = gson.fromJson(configJson,
                                                new TypeToken<ArrayList<MarqueeItem>>(){}.getType());
                                        // Config items are sorted by ascending id so the last one
                                        // holds the largest id. Config ids 2 and 7 give listNextId
                                        // 8; with nextId 5, the item gets id 8 and is appended to
                                        // the list.
                                        itemList.sort(((marqueeItem, t1) -> marqueeItem.getId() - t1.getId()));
                                        int listNextId = itemList.size() > 0 ? (itemList.get(itemList.size() -1).getId() + 1) : 0;
                                        marqueeId = Math.max(listNextId, nextId);
                                        marqueeId = saveMarqueeItem(marqueeId, name, fileName);
                                        itemList.add(new MarqueeItem(marqueeId, 0,
                                                null, fileName, name, null,
                                                0, null, 0));
                                        PictureMarqueeActivity.this.configJson = gson.toJson(itemList);
                                    }
                                }

                                @Override
                                public void onFailure(int firmwareErrorCode) {
                                    // Import failures are posted to the main thread to hide the
                                    // spinner and show the error resource.
                                    FitAppApplication.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            showErrorDialog(firmwareErrorCode);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }));
    }

    private void startWatchConnection() {
        // The first failure opens the connect dialog; a later failure while the helper is
        // connecting switches it to the line-break state.
        if (connectHelper == null) {
            showConnectDialog(new ConnectCallback() {
                @Override
                public void onSearchWatch() {
                    // From the start state, the search button moves to connecting; from
                    // line-break, showPreviousState turns 2 into 1, which is also connecting.
                    // Other states ignore the tap, and the import is retried only after one of
                    // these moves.
                    switch (connectHelper.getState()) {
                        case ConnectWatchHelper.STATE_NO_CONNECTED:
                            connectHelper.next();
                            break;
                        case ConnectWatchHelper.STATE_LINE_BREAK:
                            connectHelper.showPreviousState();
                            break;
                        default:
                            return;
                    }
                    importPictures(selectedPictures);
                }

                @Override
                public void onCancel() {
                    // The null check matters because onCancel can run twice: once from the cancel
                    // button and again from the dialog's dismiss listener.
                    if (null != connectHelper) {
                        connectHelper.stopAnimations();
                        connectHelper = null;
                    }
                    dismissConnectDialog();
                }
            });
        } else {
            if (connectHelper.getState() == ConnectWatchHelper.STATE_CONNECTING) {
                connectHelper.setState(ConnectWatchHelper.STATE_LINE_BREAK);
            }
        }
    }

    /**
     * Opens a name dialog prefilled with the custom-picture label plus the next id. On OK, it
     * writes mergedBitmap as a uniquely named JPEG and hands the name and file name to the
     * callback.
     */
    public void showSaveNameDialog(final SaveNameCallback saveNameCallback) {
        CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        builder.setCancelable(true);
        View view = LayoutInflater.from(appContext).inflate(
                R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.text_edt);
        editText.setHint(R.string.marquee_picture_input_name);
        String name = getString(R.string.marquee_custom_picture) + (getMaxMarqueeId() + 1);
        editText.setText(name);
        editText.setSelection(name.length());
        builder.setContentView(view);
        builder.setPositiveButton(getString(R.string.ok), R.color.color_white,  new CenterDialog.DialogButtonListener() {
            @Override
            public void onClick() {
                String newName = editText.getText().toString();
                if (!TextUtils.isEmpty(newName)) {
                    // The spinner is posted, so it appears after this click handler returns.
                    FitAppApplication.post(()-> showLoading(getString(R.string.marquee_picture_saving)));
                    if (isNameTaken(newName)) {
                        // The dismiss is posted too, so it runs after the posted showLoading
                        // instead of before it; the dialog is then reopened for another name.
                        FitAppApplication.post(() -> dismissLoading());
                        Toast.makeText(PictureMarqueeActivity.this, R.string.marquee_name_duplicate, Toast.LENGTH_LONG)
                                .show();
                        FitAppApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                showSaveNameDialog(saveNameCallback);
                            }
                        });
                    } else {
                        Log.i(TAG, "saveFile() called with: " + "fileName = [" + newName + "]");
                        try {
                            String path = PictureMarqueeActivity.this.getFilesDir().getAbsolutePath() +
                                    File.separator + "marquee";
                            File file = new File(path);
                            if (!file.exists()) {
                                // Creates the marquee directory that the save button later reads
                                // the file from.
                                file.mkdirs();
                            }

                            String fileName = ToastUtil.createFileName() + ".jpg";
                            File wfileFile = new File(file  + File.separator + fileName);
                            if (!wfileFile.exists()) {
                                boolean newFile = wfileFile.createNewFile();
                                // The callback runs only when a new file was created and a preview
                                // exists; otherwise the same-name toast is shown.
                                if (newFile && null != mergedBitmap) {
                                    saveBitmapToFile(mergedBitmap, wfileFile, Bitmap.CompressFormat.JPEG, false);
                                    hideSoftInput(editText);
                                    saveNameCallback.onSaved(newName, fileName);
                                } else {
                                    hideSoftInput(editText);
                                    dismissLoading();
                                    Toast.makeText(PictureMarqueeActivity.this, R.string.save_dialog_same_name_file_toast,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                hideSoftInput(editText);
                                dismissLoading();
                                Toast.makeText(PictureMarqueeActivity.this, R.string.save_dialog_same_name_file_toast,
                                        Toast.LENGTH_SHORT).show();
                                // An existing file with that name reopens the dialog so the user
                                // can try again.
                                FitAppApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSaveNameDialog(saveNameCallback);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    SystemUtils.showToast(getString(R.string.marquee_picture_input_name));
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), R.color.color_white,  new CenterDialog.DialogButtonListener() {
            @Override
            public void onClick() {
                hideSoftInput(editText);
            }
        });

        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftInput(editText);
            }
        });
        // Keeps the keyboard up whenever the name field has focus.
        bindSoftInputOnFocus(dialog, editText);

        dialog.show();
    }

    private void hideSoftInput(EditText editText) {
        // Hides the keyboard through the edit text's window token; a null service is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Builds a new confirm dialog on every call. Tapping the content area finishes the activity,
     * and the single button only closes the dialog.
     */
    private void showAbandonDialog() {
        CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.marquee_picture_sure_to_abandon_edit));
        View view = LayoutInflater.from(this).inflate(R.layout.content_dialog_item, null);
        TextView contentDialogTitle = (TextView) view.findViewById(R.id.tv_content);
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        contentDialogTitle.setText(R.string.marquee_picture_sure_to_give_up);
        builder.setContentView(view);
        contentLayout.setOnClickListener(v -> finish());
        builder.setSingleButton(getString(R.string.cancel), R.color.color_white_100, () -> dismissAbandonDialog());
        abandonDialog = builder.create();
        abandonDialog.setCanceledOnTouchOutside(false);
        abandonDialog.show();
    }

    public void dismissAbandonDialog() {
        if (abandonDialog != null && abandonDialog.isShowing()) {
            abandonDialog.dismiss();
        }
    }

    /**
     * When the field gains focus, the dialog window forces the soft keyboard visible.
     */
    public void bindSoftInputOnFocus(Dialog dialog, EditText view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Keys are parsed as integers and ordered from largest to smallest, so the first element is
     * the maximum. Keys 3, 12 and 7 yield 12, and an empty file yields 0. A non-numeric key throws
     * NumberFormatException.
     */
    private int getMaxMarqueeId() {
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getMarqueePrefsName(), Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        if (!all.isEmpty()) {
            Set<String> keySet = all.keySet();
            Set<String> treeSet = new TreeSet<>((o1, o2) ->
                    Integer.parseInt(o2) - Integer.parseInt(o1));
            treeSet.addAll(keySet);
            return Integer.parseInt(treeSet.iterator().next());
        }
        return 0;
    }

    /**
     * Pairs a decoded, sampled tile with the scale factor still to apply; mergeBitmaps replaces
     * the bitmap with its scaled copy.
     */
    private class ScaledBitmap {
        private Bitmap bitmap;
        private float scale;
        public ScaledBitmap(Bitmap bitmap, float scale) {
            this.bitmap = bitmap;
            this.scale = scale;
        }
        public Bitmap getBitmap() {
            return bitmap;
        }
        public void setBitmap(Bitmap mBitmap) {
            bitmap = mBitmap;
        }
        public float getScale() {
            return scale;
        }
    }

    /**
     * Builds the dialog and its helper once, then reuses them until dismissConnectDialog clears
     * the reference. The callback passed on the first build stays in use.
     */
    public void showConnectDialog(ConnectCallback callback) {
        if (null == connectDialog) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.setCancelable(false);
            builder.setContentView(LayoutInflater.from(appContext).inflate(R.layout.dialog_watch_connection_layout, null));
            builder.setPositiveButton(getString(R.string.connect_watch_dialog_search_watch), R.color.color_white, new CenterDialog.DialogButtonListener() {
                @Override
                public void onClick() {
                    callback.onSearchWatch();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), R.color.color_white, new CenterDialog.DialogButtonListener() {
                @Override
                public void onClick() {
                    callback.onCancel();
                }
            });
            connectDialog = builder.create();
            connectDialog.setGravity(Gravity.BOTTOM);
            connectDialog.setContainerLayout(R.layout.alert_center_dialog_layout);
            // Auto-dismiss is off so the buttons only report clicks; closing is left to the
            // callback.
            connectDialog.setAutoDismiss(false);
            connectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onCancel();
                }
            });
            // The helper reads the status icon and message from the builder's content view, so it
            // must be created after setContentView.
            connectHelper = new ConnectWatchHelper(appContext, builder);
        }
        if (!connectDialog.isShowing()) {
            if (connectHelper != null) {
                // Every fresh show starts again from the not-connected state.
                connectHelper.setState(ConnectWatchHelper.STATE_NO_CONNECTED);
            }
            connectDialog.show();
        }
    }

    public void dismissConnectDialog() {
        if (null != connectDialog) {
            if (connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
            // Clearing the field makes the next showConnectDialog build a new dialog and a new
            // helper.
            connectDialog = null;
        }
    }

    private CenterDialog connectDialog = null;

    private interface ConnectCallback {
        void onSearchWatch();
        void onCancel();
    }

    private interface SaveNameCallback {
        void onSaved(String scene, String fileName);
    }

    /**
     * Drives the connect dialog's icon, text and buttons through states 0 to 3. next and
     * showPreviousState move by one; a value outside 0 to 3 is stored but changes nothing on
     * screen.
     */
    static class ConnectWatchHelper {

        public static final int STATE_NO_CONNECTED = 0;
        public static final int STATE_CONNECTING = 1;
        public static final int STATE_LINE_BREAK = 2;
        public static final int STATE_CONNECTED = 3;

        private int state = STATE_NO_CONNECTED;

        private Context context;
        private CenterDialog.Builder dialog;
        private ImageView statusIcon;
        private TextView messageView;
        private AnimatorSet sequenceAnimator;
        private AnimatorSet showAnimator;
        private AnimatorSet hideAnimator;
        private ObjectAnimator rotateAnimator;

        ConnectWatchHelper(Context context, CenterDialog.Builder builder) {
            this.context = context;
            this.dialog = builder;
            View contentView = builder.getContentView();
            statusIcon = (ImageView) contentView.findViewById(R.id.iv_status);
            messageView = (TextView) contentView.findViewById(R.id.tv_msg);
            initAnimators();
        }

        /**
         * show fades and scales the icon in over 500 ms, hide does the reverse, and sequence plays
         * show followed by an endlessly repeating rotation.
         */
        private void initAnimators() {
            rotateAnimator = createRotateAnimator(statusIcon);
            showAnimator = new AnimatorSet();
            ObjectAnimator alphaAnimator = createAlphaAnimator(statusIcon, 0f, 1f);
            AnimatorSet scaleAnimator = createScaleAnimator(statusIcon, 0f, 1f);
            showAnimator.play(alphaAnimator).with(scaleAnimator);

            hideAnimator = new AnimatorSet();
            ObjectAnimator alphaAnimatorHide = createAlphaAnimator(statusIcon, 1f, 0f);
            AnimatorSet scaleAnimatorHide = createScaleAnimator(statusIcon, 1f, 0f);
            hideAnimator.play(alphaAnimatorHide).with(scaleAnimatorHide);

            sequenceAnimator = new AnimatorSet();
            sequenceAnimator.playSequentially(showAnimator, rotateAnimator);
        }

        public AnimatorSet createScaleAnimator(ImageView statusIcon, float from, float to) {
            ObjectAnimator a = ObjectAnimator.ofFloat(statusIcon, "scaleX", from, to);
            a.setDuration(500);
            a.setInterpolator(new LinearInterpolator());
            ObjectAnimator b = ObjectAnimator.ofFloat(statusIcon, "scaleY", from, to);
            b.setDuration(500);
            b.setInterpolator(new LinearInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(a).with(b);
            return animatorSet;
        }

        public ObjectAnimator createRotateAnimator(ImageView statusIcon) {
            // One full turn per second, repeated without end until it is cancelled.
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0f, 360f);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            return rotateAnimator;
        }

        public void showPreviousState() {
            setState(state - 1);
        }

        public void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_NO_CONNECTED:
                    showStartState();
                    break;
                case STATE_CONNECTING:
                    showConnectingState();
                    break;
                case STATE_LINE_BREAK:
                    showBreakState();
                    break;
                case STATE_CONNECTED:
                    showConnectedState();
                    break;
            }
        }

        public int getState() {
            return state;
        }

        public ObjectAnimator createAlphaAnimator(ImageView statusIcon, float from, float to) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(statusIcon, "alpha", from, to);
            alphaAnimator.setDuration(500);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            return alphaAnimator;
        }

        public void showStartState() {
            messageView.setText(R.string.connect_watch_dialog_start);
            // Start state enables both buttons and sets icon and text at once, without animation.
            dialog.setPositiveButtonEnabled(true);
            dialog.setNegativeButtonEnabled(true);
            statusIcon.setImageResource(R.drawable.connect_watch_dialog_start_connect);
        }

        /**
         * Disables both buttons, plays hide, and 500 ms later swaps to the connecting icon and
         * starts the show-then-spin sequence.
         */
        public void showConnectingState() {
            dialog.setPositiveButtonEnabled(false);
            dialog.setNegativeButtonEnabled(false);
            stopAnimations();
            hideAnimator.start();
            FitAppApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusIcon.setImageResource(R.drawable.connect_watch_dialog_connecting);
                    messageView.setText(R.string.connect_watch_dialog_connecting);
                    stopAnimations();
                    sequenceAnimator.start();
                }
            }, 500);
        }

        /**
         * Re-enables both buttons so the user can search again or cancel, then fades the break
         * icon in after the hide finishes.
         */
        public void showBreakState() {
            dialog.setPositiveButtonEnabled(true);
            dialog.setNegativeButtonEnabled(true);
            stopAnimations();
            hideAnimator.start();
            FitAppApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusIcon.setImageResource(R.drawable.connect_watch_dialog_break);
                    messageView.setText(R.string.connect_watch_dialog_break);
                    stopAnimations();
                    showAnimator.start();
                }
            }, 500);
        }

        /**
         * Keeps both buttons disabled while the connected icon fades in; the activity closes the
         * dialog 1.5 s later.
         */
        public void showConnectedState() {
            dialog.setPositiveButtonEnabled(false);
            dialog.setNegativeButtonEnabled(false);
            stopAnimations();
            hideAnimator.start();
            FitAppApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusIcon.setImageResource(R.drawable.connect_watch_dialog_connected);
                    messageView.setText(R.string.connect_watch_dialog_connected);
                    stopAnimations();
                    showAnimator.start();
                }
            },500);
        }

        /**
         * Runs before each transition so an earlier show, hide or spin does not keep animating
         * over the next state's icon.
         */
        public void stopAnimations() {
            statusIcon.clearAnimation();
            showAnimator.cancel();
            hideAnimator.cancel();
            rotateAnimator.end();
            rotateAnimator.cancel();
            sequenceAnimator.end();
            sequenceAnimator.cancel();
        }

        public void next() {
            setState(state + 1);
        }
    }
}
