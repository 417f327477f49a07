/*
 * Shows one photo dial: its name and preview image, plus a button that either transfers it to the
 * watch or applies it there, and an action-bar entry that deletes it after confirmation. onCreate
 * parses the dial's name and path from the launch intent, builds the action bar, then loads the
 * image and looks the dial up in PhotoDialManager by path. Each watch operation shows a progress
 * overlay that is removed by the operation's callback or by a 60-second timer, whichever fires
 * first. Every exit goes through finish, which returns result code 3 with the manager's current
 * list of dial paths.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoDialDetailActivity extends PhotoDialBaseActivity {

    int position;
    String dialName;
    String dialPath;
    TextView titleView;
    Button usingButton;
    TextView deleteButton;
    ImageView detailImage;
    PhotoDial photoDial;
    private View progressView;
    private TextView progressText;
    private  CenterDialog centerDialog = null;
    private RelativeLayout rootLayout;

    @Override
    public void onBackPressed() {
        finish();
    }

    private void connectBondedDevice(){

        Intent intent=getIntent();
        String string=intent.getStringExtra("PHOTO_DIAL_DETAIL");
        position=intent.getIntExtra("Position",-1);
        if (!TextUtils.isEmpty(string)){
            dialName=string.split("\\+\\+\\+")[0];
            dialPath=string.split("\\+\\+\\+")[1];
        }
    }

    /**
     * Binds the views and the use button, then shows the preview only when the trimmed path names
     * an existing file. Otherwise the image view keeps its layout default.
     */
    private void initViews(){
        rootLayout=(RelativeLayout) findViewById(R.id.base_backgrounds);
        usingButton=(Button)findViewById(R.id.using_photoDial);
        detailImage=(ImageView)findViewById(R.id.detail_image);
        titleView=(TextView)findViewById(R.id.detail_title);
        usingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUsingOrTransfer();
            }
        });
        titleView.setText(dialName);


        // the path starts with a 7 character scheme prefix
        File file = new File(dialPath.substring(7));
        if (file.exists()) {
            Log.d("PhotoDialDetailActivity","cunzai "+dialPath.substring(7));
            detailImage.setImageURI(Uri.fromFile(file));
        }

        // The lookup uses the full dialPath including its prefix, not the trimmed file path used
        // for the preview.
        photoDial = PhotoDialManager.getInstance().findByPath(dialPath);
        if (photoDial == null) {
            SystemUtils.showToast(getString(R.string.this_photodial_deleted));
            finish();
            // Returning here skips the button label, since the activity is already finishing.
            return;
        }
        // The label reflects the action startUsingOrTransfer will take: a transfer when the dial
        // is not on the watch, otherwise applying it.
        if (!photoDial.isOnWatch()) {
            usingButton.setText(R.string.photodial_Transmission);
        } else {
            usingButton.setText(R.string.photodial_using);
        }
    }

    /**
     * Both views are optional in the layout; each is wired only if found. The back title finishes,
     * and the delete label opens the confirmation dialog.
     */
    private void initActionBar(){
        View view=findViewById(R.id.PhotoDial_detail_actionbar);
        if (view !=null){
            TextView titleview=(TextView) view.findViewById(R.id.tv_back);
            if (titleview != null) {
                titleview.setText(dialName);
                titleview.setOnClickListener(
                        (v) -> {
                            finish();
                        }
                );
            }
            deleteButton=(TextView) view.findViewById(R.id.photodial_actionbar_choose);
            if (deleteButton !=null){
                deleteButton.setText(R.string.photodial_delete_dialog_delete);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConnectDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_dial_detail);
        // Must run first, because initActionBar and initViews both read dialName and dialPath.
        connectBondedDevice();
        initActionBar();
        initViews();


        // Sets a result right away, so the caller gets the dial-path list even before any change;
        // finish refreshes it later.
        Intent intent =new Intent();
        ArrayList<String> list = PhotoDialManager.getInstance().getDialPathList();
        intent.putStringArrayListExtra("result",list);
        setResult(3,intent);
    }

    @Override
    protected String getSyncKey() {
        return "PhotoDialDetailActivity";
    }

    /**
     * Picks the operation from isOnWatch: a dial not yet on the watch is sent as a one-element
     * list to addPhotoDials, otherwise its path goes to applyPhotoDial. The progress overlay is
     * inflated unattached and added only after the operation has been started.
     */
    private void startUsingOrTransfer(){
        String dialPath=photoDial.getPath();
        progressView = LayoutInflater.from(this).inflate(R.layout.progress_layout, rootLayout, false);
        progressText = (TextView) progressView.findViewById(R.id.progress_textview);
        if (!photoDial.isOnWatch()){
            final ArrayList<PhotoDial> list =new ArrayList<>();
            list.add(photoDial);
            progressText.setText(getResources().getText(R.string.progressbar_info1));
            // Fallback removal after 60 s in case no callback arrives. TimerTask runs on the
            // Timer's own thread, so the removal is handed to FitAppApplication.post.
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FitAppApplication.post(() -> rootLayout.removeView(progressView));
                }
            }, 60 * 1000);
            addPhotoDials(list, new PhotoDialCallback() {

                @Override
                public void onPhotoDialsLoaded(ArrayList<PhotoDial> mList) {
                    FitAppApplication.post(() -> rootLayout.removeView(progressView));
                }

                @Override
                public void onError2(int errorCode) {
                    FitAppApplication.post(() -> rootLayout.removeView(progressView));
                    showErrorDialog(errorCode);
                }
            });
        }else {
            progressText.setText(getResources().getText(R.string.progressbar_use));
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FitAppApplication.post(() -> rootLayout.removeView(progressView));
                }
            }, 60 * 1000);
            applyPhotoDial(dialPath, new ApplyCallback(){

                @Override
                public void onApplied(int selected) {
                    FitAppApplication.post(() -> rootLayout.removeView(progressView));
                }

                @Override
                public void onError3(int errorCode) {
                    FitAppApplication.post(() -> rootLayout.removeView(progressView));
                    showErrorDialog(errorCode);
                }});
        }

        rootLayout.addView(progressView);
    }

    /**
     * When the manager returns null, no new result is set and the one from onCreate stays in
     * place.
     */
    private void  setResultList(){
        Intent intent =new Intent();
        ArrayList<String> list =   PhotoDialManager.getInstance().getDialPathList();
        if (list !=null){
            Log.d("PhotoDialDetailActivity","mList1 " + list.size());
            intent.putStringArrayListExtra("result",list);
            setResult(3,intent);
        }
    }

    /**
     * The back button, the back title, a missing dial in initViews and a successful delete all end
     * here, so each exit carries a freshly read path list.
     */
    @Override
    public void finish(){
        setResultList();
        super.finish();
    }

    /**
     * The dialog is built on first use and reused afterwards. It cannot be cancelled by back or by
     * an outside touch, so only its two buttons close it.
     */
    public void showConnectDialog() {
        if (centerDialog == null) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this,
                    R.style.Theme_Nubia_Dialog);
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            builder.setMessage(getString(R.string.photodial_delete_dialog));
            builder.setPositiveButton(getString(R.string.photodial_delete_dialog_delete), R.color.color_white, new CenterDialog.DialogButtonListener() {
                @Override
                public void onClick() {
                    // Shows the delete overlay and starts the 60-second fallback timer before the
                    // delete request. The dialog is dismissed at once, without waiting for the
                    // result.
                    final ArrayList<PhotoDial> list =new ArrayList<>();
                    list.add(photoDial);
                    progressView = LayoutInflater.from(PhotoDialDetailActivity.this).inflate(R.layout.progress_layout, rootLayout, false);
                    progressText = (TextView) progressView.findViewById(R.id.progress_textview);
                    progressText.setText(getResources().getText(R.string.progressbar_delete));
                    rootLayout.addView(progressView);
                    pollTimer = new Timer();
                    pollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            FitAppApplication.post(() -> rootLayout.removeView(progressView));
                        }
                    }, 60 * 1000);
                    deletePhotoDials(list, new PhotoDialCallback() {
                        @Override
                        public void onPhotoDialsLoaded(ArrayList<PhotoDial> mList) {
                            FitAppApplication.post(() -> rootLayout.removeView(progressView));
                            // On success the screen closes, so the caller receives the path list
                            // as read after the delete reported success.
                            finish();
                        }

                        @Override
                        public void onError2(int errorCode) {
                            FitAppApplication.post(() -> rootLayout.removeView(progressView));
                            // On failure the activity stays open with the dial still shown, and
                            // the error is reported through showErrorDialog.
                            showErrorDialog(errorCode);
                        }
                    });
                    centerDialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.photodial_delete_dialog_cancel), R.color.color_white, new CenterDialog.DialogButtonListener() {
                @Override
                public void onClick() {
                    centerDialog.dismiss();
                }
            });
            centerDialog = builder.create();
            centerDialog.setGravity(Gravity.BOTTOM);
            centerDialog.setContentLayout(R.layout.alert_center_dialog_layout);
            centerDialog.setOutsideCancelable(false);

        }
        centerDialog.show();
    }
}
