/*
 * Runs a full-screen editor for a light effect drawn by an EffectHolder view, with a save path
 * that merges the result into a remote effect list. Bottom-bar buttons open a sub-menu holding one
 * EditLayout for style, color, speed or brightness. OK calls saveValues on that layout; Cancel
 * reapplies the matching field from the holder's EffectState. Save asks for a name, then loads the
 * remote list through EffectStoreWriter and picks an id above both the local SharedPreferences
 * keys and the remote ids. It writes the item locally, uploads the merged JSON, and on success
 * sets the local item's status to 1 and finishes. Permissions are requested at creation, and the
 * permission result either registers the holder's FFT listener or resumes a save that was waiting
 * on storage permission.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.e.CloudPrefsConfig;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.home.settings.marquee.EffectStoreFactory;
import cn.dradaria.fitapp.home.settings.marquee.EffectStoreWriter;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeCallbacks;
import cn.dradaria.fitapp.home.settings.marquee.MarqueeItem;
import cn.dradaria.fitapp.home.settings.marquee.shape.a.EffectState;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.EffectConfig;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.EffectFileUtil;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.EffectNameUtil;
import cn.dradaria.fitapp.home.settings.marquee.shape.b.PermissionManager;
import cn.dradaria.fitapp.home.settings.marquee.shape.edit.EditBrightness;
import cn.dradaria.fitapp.home.settings.marquee.shape.edit.EditColorLayout;
import cn.dradaria.fitapp.home.settings.marquee.shape.edit.EditDirectionLayout;
import cn.dradaria.fitapp.home.settings.marquee.shape.edit.EditLayout;
import cn.dradaria.fitapp.home.settings.marquee.shape.edit.EditSpeedLayout;
import cn.dradaria.fitapp.home.settings.marquee.shape.edit.EditStyleLayout;
import cn.dradaria.fitapp.home.settings.marquee.shape.effect.EffectHolder;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EffectMainActivity extends Activity implements View.OnClickListener {

    /**
     * Same object as this, set in onCreate; passed as the Context to edit layouts, dialogs and
     * EffectConfig calls.
     */
    private Context mContext;
    private FrameLayout mBottomBar;
    private FrameLayout mSubMenu;
    private EffectHolder mEffectHolder;
    private ProgressDialog mLoadingDialog;
    /**
     * True after toggleBottomBar has slid the bar or sub-menu down; onBackPressed checks it before
     * anything else, so Back first slides the panel back up.
     */
    private boolean mBottomBarHidden = false;
    /**
     * Set when the name dialog's OK found storage permission missing; the permission result then
     * reopens the name dialog instead of registering the FFT listener.
     */
    private boolean pendingSaveFile=false;

    private LinearLayout mBottomBtnBtns;
    private LinearLayout mBottomUseBtnLayout;
    private Button mUseBtn;
    /**
     * Editor shown in the sub-menu; a new instance replaces it on each showSubMenu, and its class
     * decides which single field resetEffectState restores.
     */
    private EditLayout mCurrentEditLayout;
    private LinearLayout mSubMenuBtnBtns;
    /**
     * Style key from the intent, defaulting to "music"; used to find the effect directory and the
     * in-use state, so it must be set before initEffectHolder runs.
     */
    private String mCurrentStyle;
    /**
     * File of the effect being edited; null or empty means a new effect that starts from style 1.
     */
    private String mCurrentPath;
    /**
     * Passed to requestPermissions; a result with any other code makes onRequestPermissionsResult
     * finish the activity.
     */
    private static int PERMISSION_REQUEST_CODE=100;
    /**
     * Baseline flag (-1) that the permission result compares against, so follow-up work runs only
     * when no permission came back denied.
     */
    private static int permissionFlag=-1;
    /**
     * Marks a denial whose rationale may no longer be shown (permanent denial); the scan stops at
     * the first such entry.
     */
    private static int permissionFlagNever=1;
   /**
    * Marks a denial that can still be asked again; the scan continues and notes which of audio or
    * storage was refused.
    */
   private static int permissionFlagRationale=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature come before setContentView, because Android
        // rejects feature requests once content has been added.
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity_layout);
        // Views must be bound first: initEffectHolder uses mEffectHolder and refreshUsingState
        // touches the bottom layouts and the use button.
        initViews();
        mCurrentStyle = getIntent().getStringExtra("effect_edit_STYLE");
        if (TextUtils.isEmpty(mCurrentStyle)) {//Effect_music is default
            mCurrentStyle = "music";
        }
        Log.e("EffectMainActivity", "mCurrentStyle = " + mCurrentStyle);
        mCurrentPath = getIntent().getStringExtra("effect_edit_FILE_PATH");
        Log.e("EffectMainActivity", "mCurrentPath = " + mCurrentPath);
        // Runs after mCurrentStyle is resolved, because loading the saved state and the in-use
        // lookup both depend on the style.
        initEffectHolder(mCurrentPath);
        // Comes after the holder is ready, since the already-granted branch registers the FFT
        // listener on it straight away.
        requestRequiredPermissions();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            finish();
            return;
        }
        // Stays -1 when every result is granted; for example, RECORD_AUDIO denied with rationale
        // still allowed gives 0 and clears hasRecordAudioPermission.
        int temp_permissionFlag=permissionFlag;
            boolean hasRecordAudioPermission=true;
            boolean hasWriteStoragePermission=true;
        for (int i = 0; i < grantResults.length; i++) {
            Log.i("EffectMainActivity","i:"+i+" grantResult:"+grantResults[i]+"grantResults:"+grantResults.length+" permission:"+permissions[i]+" permissions.length:"+permissions.length);
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                // Rationale is false after a denial when the user chose never to be asked; the
                // break leaves the flag at 1, so neither follow-up below can run.
                if (!shouldShowRequestPermissionRationale(permissions[i])) { // user denied and chose not to be asked again
                    temp_permissionFlag = permissionFlagNever;
                    break;
                } else {
                    temp_permissionFlag = permissionFlagRationale;
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        hasRecordAudioPermission = false;
                    }
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        hasWriteStoragePermission = false;
                    }
                }
            }
        }
        Log.e("EffectMainActivity","chooseFlag:"+temp_permissionFlag);

        // Only the initial request path lands here; a save waiting on permission skips FFT
        // registration and takes the branch below.
        if (!pendingSaveFile && hasRecordAudioPermission &&  (permissionFlag==temp_permissionFlag)) {
            mEffectHolder.registerFftListener();
        }
        if (pendingSaveFile && hasWriteStoragePermission&& (permissionFlag == temp_permissionFlag)) {
            // The user names the effect again, then this callback runs the same load-merge-upload
            // flow as the save button in onClick.
            showNameInputDialog(new SaveCallback() {
                @Override
                public void onSaved(String marqueeName, EffectState effectState) {
                    // Queued through FitAppApplication.post so the progress dialog appears while
                    // the remote list is being fetched.
                    FitAppApplication.post(()->showLoading(EffectMainActivity.this.getString(R.string.marquee_picture_saving)));
                    // The save goes ahead only when SocketUtils reports state 3; any other state
                    // only shows the unconnected message.
                    if (SocketUtils.getState() == 3) {
                        EffectStoreWriter Writer = EffectStoreFactory.create(EffectMainActivity.this.getApplicationContext());
                        Writer.loadEffects(new MarqueeCallbacks.LoadCallback() {
                            @Override
                            public void onLoaded(String cloudEffectList) {
                                // Starts one above the largest local key; for example, local keys
                                // 1 and 4 give 5, and an empty store gives 1.
                                int maxId = getMaxEffectId() + 1;
                                String allEffectJson;

                                // With no remote list, the new item is written locally and the
                                // whole local store is uploaded, sorted by id from high to low.
                                if (StringUtil.isNullOrEmpty(cloudEffectList)) {
                                    saveEffectState(maxId, marqueeName, effectState);
                                    allEffectJson = getAllEffectsJson();
                                } else {
                                    // 传参不可为空，不为空都处理为list
                                    Gson gson = new Gson();
                                    List<MarqueeItem> list = gson.fromJson(cloudEffectList, new TypeToken<ArrayList<MarqueeItem>>() {
                                    }.getType());
                                    // Ascending sort puts the largest remote id last, so the next
                                    // line can read it directly.
                                    Collections.sort(list, (o1, o2) -> o1.getId() - o2.getId());
                                    // 若id重复取最大id+1
                                    maxId = Math.max(list.size() > 0 ? list.get(list.size() - 1).getId() + 1 : 0, maxId);
                                    saveEffectState(maxId, marqueeName, effectState);
                                    // 保存一份
                                    EffectParams effectParams = new EffectParams(effectState.getStyle(), effectState.getColors(),effectState.getWidth(), effectState.getSpeed(), effectState.getBrightness());
                                    MarqueeItem item = new MarqueeItem(maxId, 1, null, null, marqueeName, null, 0, effectParams, 0);
                                    // The upload holds the remote items plus this one; other
                                    // local-only entries are not added in this branch.
                                    list.add(item);
                                    allEffectJson = gson.toJson(list);
                                }
                                // Copied into an effectively final local so the anonymous callback
                                // below can capture it.
                                int finalMaxId = maxId;
                                // Has no effect if the posted call already showed the dialog,
                                // because showLoading returns early while it is showing.
                                showLoading(EffectMainActivity.this.getString(R.string.marquee_picture_saving));
                                Writer.saveEffects(allEffectJson, new MarqueeCallbacks.SaveResultCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        dismissLoading();
                                        Toast.makeText(EffectMainActivity.this, result ? R.string.marquee_picture_saved_successfully : R.string.marquee_picture_save_failed, Toast.LENGTH_SHORT).show();
                                        if (result) {
                                            // 激活配置
                                            activateEffect(finalMaxId);
                                            finish();
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.home_frag_status_unconnect));
                    }
                }
            });
        }
    }



    /**
     * Receives the entered name and the holder's current state once the name is non-empty and
     * storage permission is held.
     */
    private interface SaveCallback {
        void onSaved(String marqueeName, EffectState effectState);
    }
    /**
     * Stores the effect as MarqueeItem JSON under its id as a string key; an existing key with the
     * same id is overwritten. apply writes asynchronously, but later reads through the same
     * SharedPreferences instance already see the value. Returns the id unchanged.
     */
    private int saveEffectState(int effectId, String effectName, EffectState effectState) {
        // 写入sp
        Gson gson = new Gson();
        EffectParams effectParams = new EffectParams(effectState.getStyle(), effectState.getColors(),effectState.getWidth(), effectState.getSpeed(), effectState.getBrightness());
        MarqueeItem item = new MarqueeItem(effectId, 1, null, null, effectName, null, 0, effectParams, 0);
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(String.valueOf(effectId), gson.toJson(item));
        spEditor.apply();
        return effectId;
    }

    /**
     * Reads back the item stored under effectId, sets its status to 1 and rewrites it; a missing
     * or empty entry leaves the store untouched.
     */
    private void activateEffect(int effectId) {
        // 写入sp
        SharedPreferences sp = getSharedPreferences(CloudPrefsConfig.getPrefsName(), MODE_PRIVATE);
        // 查询
        String itemJson = sp.getString(String.valueOf(effectId), "");
        if (!StringUtil.isNullOrEmpty(itemJson)) {
            Gson gson = new Gson();
            MarqueeItem item = gson.fromJson(itemJson, MarqueeItem.class);
            item.setStatus(1);

            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putString(String.valueOf(effectId), gson.toJson(item));
            spEditor.apply();
        }
    }
    /**
     * The holder itself is a click target, so tapping the effect area toggles the bottom panel.
     */
    private void initViews() {
        mEffectHolder = (EffectHolder) findViewById(R.id.light_effect_holder);
        mBottomBar = (FrameLayout) findViewById(R.id.bottom_bar);
        mBottomBtnBtns = (LinearLayout) findViewById(R.id.bottom_btn_bar_layout);
        mSubMenu = (FrameLayout) findViewById(R.id.sub_menu);
        mSubMenuBtnBtns = (LinearLayout) findViewById(R.id.sub_menu_btn_layout);
        mBottomUseBtnLayout = (LinearLayout) findViewById(R.id.bottom_use_btn_layout);
        mUseBtn = (Button)findViewById(R.id.bottom_btn_bar_use);
        mUseBtn.setOnClickListener(this);

        mEffectHolder.setOnClickListener(this);
        findViewById(R.id.bottom_bar_style).setOnClickListener(this);
        findViewById(R.id.bottom_bar_color).setOnClickListener(this);
        findViewById(R.id.bottom_bar_speed).setOnClickListener(this);
        findViewById(R.id.bottom_bar_brightness).setOnClickListener(this);
        findViewById(R.id.bottom_btn_bar_cancel).setOnClickListener(this);
        findViewById(R.id.bottom_btn_bar_save).setOnClickListener(this);
        findViewById(R.id.sub_menu_btn_ok).setOnClickListener(this);
        findViewById(R.id.sub_menu_btn_cancel).setOnClickListener(this);
    }

    /**
     * A non-empty path loads the saved state for the current style; if it loads, the holder takes
     * that state and style and the "use" row replaces the bottom bar. An empty path or a null load
     * result falls back to style 1.
     */
    public void initEffectHolder(String path) {
        Log.e("EffectMainActivity", "initEffectHolder() called with: path = [" + path + "]");
        // 加载之前保存的效果参数
        EffectState effectState = null;
        if (!TextUtils.isEmpty(path)) {
            effectState = EffectFileUtil.loadEffectState(mCurrentStyle, path);
            if (effectState != null) {
                mEffectHolder.setHolderEffectState(effectState);
                mEffectHolder.setEffectStyle(effectState.getStyle(), false);
                refreshUsingState();
            }
        }
        if(effectState == null){
            mEffectHolder.setEffectStyle(1, true);
        }

    }



    /**
     * If PermissionManager reports every required permission held, the FFT listener is registered
     * at once. Otherwise its list is copied into an array and requested, and the answer arrives
     * asynchronously in onRequestPermissionsResult.
     */
    private void requestRequiredPermissions(){
        if (PermissionManager.getInstance().hasRequiredPermissions(this)) {
            mEffectHolder.registerFftListener();
        } else {
            int permissionSize=PermissionManager.getInstance().getRequiredPermissions().size();
            String[] permissions =new String[permissionSize];
            for(int i=0;i<permissionSize;i++){
                permissions[i]=(String) PermissionManager.getInstance().getRequiredPermissions().get(i);
            }
            requestPermissions(permissions,PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Uses the input's window token, so it only works while the field is still attached to the
     * dialog window.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    /**
     * Forces the soft keyboard visible on the dialog's window whenever the input gains focus; a
     * null window is skipped.
     */
    public void bindKeyboardOnFocus(Dialog dialog, EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
     * Opens the name dialog only when the effect holder exists.
     */
    public void showSaveDialog(SaveCallback saveCallback){
        if (mEffectHolder != null) {
            int mSameScoreCount= EffectNameUtil.getNextNameIndex(mContext, EffectFileUtil.getEffectDirectory(mCurrentStyle));
            String marqueeName = getResources().getString(R.string.save_dialog_title_prefix) + mSameScoreCount ;
            Log.d("EffectMainActivity", "showSaveDialog: name = " + marqueeName);
            showNameInputDialog(saveCallback);
        }
    }

    /**
     * Builds the name-entry dialog prefilled with the marquee_choose_shape string and the cursor
     * at the end. OK with an empty name shows a hint toast. OK without storage permission marks
     * the save pending and requests permissions instead of calling the callback.
     */
    public void showNameInputDialog(SaveCallback saveCallback) {
        CenterDialog.Builder b = new CenterDialog.Builder(EffectMainActivity.this,
                R.style.Theme_Nubia_Dialog);
        b.setCancelable(true);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_edit_text, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.text_edt);
        nameInput.setHint(R.string.marquee_picture_input_name);
        String currentEffectName = getString(R.string.marquee_choose_shape);
            nameInput.setText(currentEffectName);
            nameInput.setSelection(currentEffectName.length());
        b.setView(view);
        b.setPositiveButton(getString(R.string.ok), R.color.color_white, new CenterDialog.DialogButtonListener() {
            @Override
            public void onClick() {
                String marqueeName = nameInput.getText().toString();
                if (!TextUtils.isEmpty(marqueeName)) {
                    Log.i("EffectMainActivity","saveFile() called with: marqueeName = [" + marqueeName + "]");
                    // The name is set on the holder's own state object, which is then passed to
                    // the callback.
                    EffectState effectState = mEffectHolder.getHolderEffectState();
                    effectState.setName(marqueeName);
                    if (!PermissionManager.getInstance().hasStoragePermission(EffectMainActivity.this)) {
                        pendingSaveFile=true;
                        requestRequiredPermissions();
                        // Returns before hiding the keyboard or calling back; the permission
                        // result reopens this dialog.
                        return;
                    }
                    hideKeyboard(nameInput);
                    saveCallback.onSaved(marqueeName,effectState);
                } else {
                    SystemUtils.showToast(getString(R.string.marquee_picture_input_name));
                }
            }
        });
        b.setNegativeButton(getString(R.string.cancel), R.color.color_white, new CenterDialog.DialogButtonListener() {
            @Override
            public void onClick() {
                hideKeyboard(nameInput);
            }
        });

        final Dialog dialog = b.create();
        // Cancel, OK and any other dismissal all end here, so the keyboard is hidden whatever
        // closes the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard(nameInput);
            }
        });
        bindKeyboardOnFocus(dialog, nameInput);

        dialog.show();
    }

    /**
     * Creates the progress dialog lazily and reuses it; while it is already showing, the call
     * returns without changing the message.
     */
    private void showLoading(String tip) {
        if (mLoadingDialog == null) {
            this.mLoadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }

        if (this.mLoadingDialog.isShowing()) {
            return;
        }
        this.mLoadingDialog.setMessage(tip);
        this.mLoadingDialog.setCancelable(true);
        this.mLoadingDialog.show();
    }
    /**
     * Shows the "use" row, disables its button if EffectConfig already reports this style and path
     * as in use, and hides the editing bottom bar.
     */
    private void refreshUsingState(){
        mBottomUseBtnLayout.setVisibility(View.VISIBLE);
        boolean isEffectInUse=false;
        isEffectInUse = EffectConfig.isEffectInUse(mContext,mCurrentStyle, mCurrentPath);
        Log.e("EffectMainActivity","using = "+isEffectInUse);
        if(isEffectInUse){
            setUsingButtonState();
        }
        mBottomBar.setVisibility(View.GONE);
    }

    private void setUsingButtonState(){
        mUseBtn.setText(getResources().getString(R.string.bottom_bar_btn_using));
        mUseBtn.setEnabled(false);
        mUseBtn.setTextColor(getResources().getColor(R.color.menu_btn_using_color));
    }
    /**
     * Asks EffectConfig to make this style and path active; success turns the button into its
     * disabled "using" state, failure changes only its text.
     */
    private void applyUseState(){
       boolean useSuccess=EffectConfig.useEffect(mContext,mCurrentStyle,mCurrentPath);
        Log.e("EffectMainActivity","useState = "+useSuccess);
        if(useSuccess){
            setUsingButtonState();
        }else{
            mUseBtn.setText(getResources().getString(R.string.bottom_bar_btn_use_fail));
        }
    }

    /**
     * Parses every value in the prefs file as a MarqueeItem, so the file must hold only such JSON
     * strings. The result is sorted by id from high to low; for example, ids 3, 9 and 5 give 9, 5,
     * 3.
     */
    private String getAllEffectsJson(){
        // 获取所有 sp 数据
        SharedPreferences sp=getSharedPreferences(CloudPrefsConfig.getPrefsName(),Context.MODE_PRIVATE);
        Map<String,?> spAll=sp.getAll();
        Gson gson=new Gson();
        List<MarqueeItem> list=new ArrayList<>();
        for(Map.Entry<String,?> entry:spAll.entrySet()){
            MarqueeItem item=gson.fromJson(entry.getValue().toString(),MarqueeItem.class);
            list.add(item);
        }
        Collections.sort(list,(o1, o2) -> o2.getId()-o1.getId()); //id排序，从大到小
        return gson.toJson(list);
    }

    /**
     * Keys are compared as numbers in reverse, so the first is the largest; for example, "3",
     * "12", "7" give 12, whereas string order would give 7. Every key must be a decimal integer or
     * parseInt throws NumberFormatException; an empty store returns 0.
     */
    private int getMaxEffectId(){
        // 获取所有 sp 数据
        SharedPreferences sp=getSharedPreferences(CloudPrefsConfig.getPrefsName(),Context.MODE_PRIVATE);
        Map<String,?> spAll=sp.getAll();
        if(!spAll.isEmpty()){
            Set<String> keys=spAll.keySet();
            Set<String> keysSort=new TreeSet<>((o1, o2) -> Integer.parseInt(o2)-Integer.parseInt(o1));//倒序
            keysSort.addAll(keys);
            return Integer.parseInt(keysSort.iterator().next());
        } else{
            return 0;
        }
    }

    /**
     * Restores only the field that the open editor covers, taken from the holder's stored
     * EffectState; with no matching editor or a null state, nothing changes.
     */
    private void resetEffectState(){
        EffectState mBaseEffectState=mEffectHolder.getHolderEffectState();
        if (mBaseEffectState != null) {
            Log.d("EffectMainActivity", "resetEffectState: mBaseEffectState = " + mBaseEffectState);
            if(mCurrentEditLayout instanceof EditStyleLayout){

                mEffectHolder.setEffectStyle(mBaseEffectState.getStyle(), false);

            }else if(mCurrentEditLayout instanceof EditColorLayout){
                mEffectHolder.setColors(mBaseEffectState.getColors());
            }else if(mCurrentEditLayout instanceof EditDirectionLayout){
                mEffectHolder.setWidth(mBaseEffectState.getWidth());
            }else if(mCurrentEditLayout instanceof EditSpeedLayout){
                mEffectHolder.setSpeed(mBaseEffectState.getSpeed());
            }else if(mCurrentEditLayout instanceof EditBrightness){
                mEffectHolder.setBrightness(mBaseEffectState.getBrightness());
            }
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private void dismissLoading() {
        LogUtils.debug("EffectMainActivity", "dismissLoading");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Types 1 to 5 pick style, color, direction, speed or brightness; any other type logs and
     * returns, leaving the previous editor in place.
     */
    private void showSubMenu(int type){
        String title="";
        switch (type){
            case 1:
                title = getResources().getString(R.string.bottom_menu_icon_style);
                mCurrentEditLayout=new EditStyleLayout(mContext);
                break;
            case 2:
                title = getResources().getString(R.string.bottom_menu_icon_color);
                mCurrentEditLayout=new EditColorLayout(mContext);
                break;
            case 3:
                title = getResources().getString(R.string.bottom_menu_icon_direction);
                mCurrentEditLayout=new EditDirectionLayout(mContext);
                break;
            case 4:
                title = getResources().getString(R.string.bottom_menu_icon_speed);
                mCurrentEditLayout=new EditSpeedLayout(mContext);
                break;
            case 5:
                title = getResources().getString(R.string.bottom_menu_icon_brightness);
                mCurrentEditLayout=new EditBrightness(mContext);
                break;
            default:
                Log.w("EffectMainActivity", "showSubMenu: error type: " + type);
                return;
        }
        // The editor gets the holder before initEditData, so it can read the holder's current
        // state and preview changes on it.
        mCurrentEditLayout.setEffectHolder(mEffectHolder);
        mCurrentEditLayout.initEditData(mEffectHolder.getHolderEffectState());

        TextView subMenuTitle = ((TextView) mSubMenu.findViewById(R.id.sub_menu_title));
        if (subMenuTitle != null) {
            subMenuTitle.setText(title);
        }
        FrameLayout subMenuHolder = ((FrameLayout) mSubMenu.findViewById(R.id.sub_menu_effect_holder));
        // Clears the previous editor so the container holds exactly one.
        subMenuHolder.removeAllViews();
        subMenuHolder.addView(mCurrentEditLayout);
        showSubMenuView();
    }

    public void applySubMenuEdit(){
        // Does nothing before any sub-menu has been opened.
        if (mCurrentEditLayout != null) {// apply
            mCurrentEditLayout.saveValues();
        }
    }

    /**
     * Swaps visibility first, then plays the exit animation on the bar; the sub-menu's enter
     * animation starts 200 ms later, so the two don't overlap.
     */
    private void showSubMenuView() {
        mBottomBar.setVisibility(View.INVISIBLE);
        mSubMenu.setVisibility(View.VISIBLE);
        Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_layout_exit);
//        底部bar隐藏动画
        mBottomBar.startAnimation(animationUp);
//        subMenu底部显示动画
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.bottom_layout_enter);
        mSubMenu.setAnimation(animationIn);
        animationIn.setStartOffset(200);

    }

    /**
     * Mirror of showSubMenuView: the sub-menu plays its exit animation and the bottom bar enters
     * after a 200 ms offset.
     */
    private void hideSubMenuView() {
        mBottomBar.setVisibility(View.VISIBLE);
        mSubMenu.setVisibility(View.INVISIBLE);

        Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_layout_exit);
//        subMenu底部隐藏动画
        mSubMenu.startAnimation(animationUp);
//        底部bar显示动画
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.bottom_layout_enter);
        mBottomBar.setAnimation(animationIn);
        animationIn.setStartOffset(200);
    }
    /**
     * Slides whichever of the bottom bar or sub-menu is visible down by its own height, or back to
     * 0; for example, a 180 px bar animates translationY 0 to 180 over 200 ms. The flag flips even
     * if neither panel is visible.
     */
    private void toggleBottomBar() {
        ObjectAnimator animator = null;
        if (!mBottomBarHidden) {
            if (mBottomBar.getVisibility() == View.VISIBLE) {
                animator = ObjectAnimator.ofFloat(mBottomBar, "translationY",
                        0, mBottomBar.getHeight());
            } else if (mSubMenu.getVisibility() == View.VISIBLE) {
                animator = ObjectAnimator.ofFloat(mSubMenu, "translationY",
                        0, mSubMenu.getHeight());
            }
            mBottomBarHidden = true;
        } else {
            if (mBottomBar.getVisibility() == View.VISIBLE) {
                animator = ObjectAnimator.ofFloat(mBottomBar, "translationY",
                        mBottomBar.getHeight(), 0);
            } else if (mSubMenu.getVisibility() == View.VISIBLE) {
                animator = ObjectAnimator.ofFloat(mSubMenu, "translationY",
                        mSubMenu.getHeight(), 0);
            }
            mBottomBarHidden = false;
        }

        if (animator != null) {
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Back first brings a hidden panel back up, then closes an open sub-menu, and only then leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (mBottomBarHidden) {
            toggleBottomBar();
        }else if (mSubMenu.getVisibility() == View.VISIBLE) {
            hideSubMenuView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picks one bottom margin and applies it to all three bottom layouts. A hidden navigation bar
     * uses one of two dimensions depending on whether the device has one. A shown bar uses its
     * real height, and any other case uses the without-bar dimension.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int navigationBarHeight = 0;
        FrameLayout.LayoutParams params;
        FrameLayout.LayoutParams paramsBtn;
        FrameLayout.LayoutParams paramsUseBtn;
        if (!EffectConfig.isNavigationBarShown(EffectMainActivity.this) ){
            if(EffectConfig.hasNavigationBar(getBaseContext())){
                navigationBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_bottom_margin_with_navi_bar);
            }else{
                navigationBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_bottom_margin_without_navi_bar);
            }
        }else if(EffectConfig.isNavigationBarShown(EffectMainActivity.this) && EffectConfig.hasNavigationBar(EffectMainActivity.this)){
           navigationBarHeight= EffectConfig.getNavigationBarHeight(EffectMainActivity.this);
        } else{
            navigationBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_bottom_margin_without_navi_bar);
        }
        if(mBottomBtnBtns!=null){
            params= (FrameLayout.LayoutParams) mBottomBtnBtns.getLayoutParams();
                params.bottomMargin = navigationBarHeight;
            mBottomBtnBtns.setLayoutParams(params);
        }
        if(mSubMenuBtnBtns!=null){
            paramsBtn= (FrameLayout.LayoutParams) mSubMenuBtnBtns.getLayoutParams();
            paramsBtn.bottomMargin =navigationBarHeight;
            mSubMenuBtnBtns.setLayoutParams(paramsBtn);
        }
        if(mBottomUseBtnLayout!=null){
            paramsUseBtn= (FrameLayout.LayoutParams) mBottomUseBtnLayout.getLayoutParams();
            paramsUseBtn.bottomMargin =navigationBarHeight;
            mBottomUseBtnLayout.setLayoutParams(paramsUseBtn);
        }
    }
    @Override
    public void onClick(View v) {
        // Style, color, speed and brightness map to sub-menu types 1, 2, 4 and 5.
        switch (v.getId()) {
            case R.id.bottom_bar_style:
                v.setSelected(true);
                showSubMenu(1);
                break;
            case R.id.bottom_bar_color:
                showSubMenu(2);
                break;
            case R.id.bottom_bar_speed:
                showSubMenu(4);

                break;
            case R.id.bottom_bar_brightness:
                showSubMenu(5);

                break;
            case R.id.bottom_btn_bar_cancel://点击bottom_bar下的cancel
                this.finish();
                break;
            case R.id.bottom_btn_bar_save:
                // Same flow as the permission-result save, except the progress dialog is posted
                // only after the state 3 check passes.
                showSaveDialog(new SaveCallback() {
                    @Override
                    public void onSaved(String marqueeName, EffectState effectState) {
                        if (SocketUtils.getState() == 3) {
                            FitAppApplication.post(()->showLoading(EffectMainActivity.this.getString(R.string.marquee_picture_saving)));
                            EffectStoreWriter Writer = EffectStoreFactory.create(EffectMainActivity.this.getApplicationContext());
                            Writer.loadEffects(new MarqueeCallbacks.LoadCallback() {
                                @Override
                                public void onLoaded(String cloudEffectList) {
                                    int maxId = getMaxEffectId() + 1;
                                    String allEffectJson;

                                    if (StringUtil.isNullOrEmpty(cloudEffectList)) {
                                        saveEffectState(maxId, marqueeName, effectState);
                                        allEffectJson = getAllEffectsJson();
                                    } else {
                                        // 传参不可为空，不为空都处理为list
                                        Gson gson = new Gson();
                                        List<MarqueeItem> list = gson.fromJson(cloudEffectList, new TypeToken<ArrayList<MarqueeItem>>() {
                                        }.getType());
                                        Collections.sort(list, (o1, o2) -> o1.getId() - o2.getId());
                                        // 若id重复取最大id+1
                                        maxId = Math.max(list.size() > 0 ? list.get(list.size() - 1).getId() + 1 : 0, maxId);
                                        saveEffectState(maxId, marqueeName, effectState);
                                        // 保存一份
                                        EffectParams effectParams = new EffectParams(effectState.getStyle(), effectState.getColors(),effectState.getWidth(), effectState.getSpeed(), effectState.getBrightness());
                                        MarqueeItem item = new MarqueeItem(maxId, 1, null, null, marqueeName, null, 0, effectParams, 0);
                                        list.add(item);
                                        allEffectJson = gson.toJson(list);
                                    }
                                    int finalMaxId = maxId;
                                    // No second showLoading here; the dialog posted before
                                    // loadEffects stays up until onResult dismisses it.
                                    Writer.saveEffects(allEffectJson, new MarqueeCallbacks.SaveResultCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            dismissLoading();
                                            Toast.makeText(EffectMainActivity.this, result ? R.string.marquee_picture_saved_successfully : R.string.marquee_picture_save_failed, Toast.LENGTH_SHORT).show();
                                            if (result) {
                                                // 激活配置
                                                activateEffect(finalMaxId);

                                                finish();
                                            }
                                        }
                                    });

                                }

                            });

                        }else{
                            dismissLoading();
                            SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.home_frag_status_unconnect));
                        }

                    }
                });

                break;
            case R.id.bottom_btn_bar_use:
                applyUseState();
                break;
            case R.id.sub_menu_btn_cancel:
                // The holder is restored before the panel hides, so the preview drops the
                // unconfirmed change.
                resetEffectState();
                hideSubMenuView();//click cancel   ,just hide submenu but not save last state
                break;
            case R.id.sub_menu_btn_ok:
                // Values are committed through the editor before the sub-menu is hidden.
                applySubMenuEdit();
                hideSubMenuView();//click ok   ,just hide submenu but save last state
                break;
            case R.id.light_effect_holder:
                toggleBottomBar();
                break;
            default:
                Log.d("EffectMainActivity", "onClick: default click");
                break;
        }
    }
}
