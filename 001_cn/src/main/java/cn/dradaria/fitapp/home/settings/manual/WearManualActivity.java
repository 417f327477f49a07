/*
 * Shows an HTML user manual from local storage in a WebView and drives its download through
 * broadcasts from WearDownloadManualService. initView registers the receiver, finds the views and
 * reads the stored version; if index.html exists it is shown at once. In every case getNewVersion
 * then asks the service for version information. Service broadcasts lead to a Wi-Fi, mobile-data
 * or network dialog, progress updates and, once the zip is done, showManual. hasLocalData decides
 * whether a cancel or a failure closes the screen or leaves the local manual in view. onDestroy
 * unregisters the receiver, destroys the WebView and tells the service to stop.
 */
package cn.dradaria.fitapp.home.settings.manual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.config.PermissionConstants;
import cn.dradaria.fitapp.home.settings.manual.download.DownloadSendUtil;
import cn.dradaria.fitapp.home.settings.manual.download.NetworkChecker;
import cn.dradaria.fitapp.home.settings.manual.service.WearDownloadManualService;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class WearManualActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Holds the download string set by preDownloadManual; getNewVersion compares it with
     * downloadText. Before that it is null, so TextUtils.equals(null, "") is false.
     */
    private String downloadLabel;
    private WebView webView;
    private TextView downloadText;
    private TextView downloadProgressText;
    /**
     * Rewritten by ManualWebViewClient on every intercepted URL; onKeyDown uses it to choose
     * between WebView history and leaving the screen.
     */
    private boolean isOnlinePage = false;
    /**
     * True when the manual's index.html exists on disk. Cancel and failure handlers then keep the
     * screen open instead of finishing.
     */
    private boolean hasLocalData;
    private LinearLayout searchLayout;
    private EditText searchWord;
    private LinearLayout showPage;
    private RelativeLayout downloadPage;
    private ProgressBar downloadProgressBar;
    private ManualDownloadReceiver downloadReceiver;

    private Button searchButton;
    private Button searchNextButton;
    private Context context;
    private NetworkChecker networkStatus;

    /**
     * A value of -1 means no stored manual version; preDownloadManual starts a download without
     * asking only in that case.
     */
    private int manualVersion = -1;

    /**
     * These dialogs are kept in fields so the click handlers inside each dialog can dismiss their
     * own dialog.
     */
    private CommonAlertDialog networkDialog = null;
    private CommonAlertDialog wifiDialog = null;
    private CommonAlertDialog dataDialog = null;

    /**
     * The bar and percent text follow the broadcast value, e.g. 42 shows "42%" with the download
     * label. At exactly 100 the label switches to the unzip string.
     */
    private void updateProgress(int progress) {
        downloadProgressText.setText(progress + "%");
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(progress);
        downloadText.setText(getResources().getString(R.string.user_manual_download));

        if (progress == 100) {
            downloadText.setText(getResources().getString(R.string.user_manual_unzip));
        }
    }

    private void searchText(String findValue) {
        // Highlights from an earlier search are cleared first; findAll returns the match count,
        // and 0 produces the no-result toast.
        webView.clearMatches();
        int ret = webView.findAll(findValue);
        if (0 == ret) {
            showNoResultToast();
        }

        // hidden WebView API that highlights the matches
        try {
            // The method is looked up by reflection. Any failure, including the method being
            // absent, is swallowed, so the find result above still stands.
            Method md = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
            md.invoke(webView, true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * True shows the plain network-exception text. False joins the pause-network-error and
     * download-again strings with a comma.
     */
    private void showErrorToast(boolean isNetWortError) {
        LogUtils.info("WearManualActivity ", "showErrorToast isNetWortErro : " + isNetWortError);
        if (isNetWortError) {
            ToastUtils.show(context, getResources().getString(R.string.nubia_wear_user_my_network_exception));
            return;
        }

        String tips = getResources().getString(R.string.download_pause_network_error) + "," + getResources().getString(R.string.user_manual_download_agin);
        ToastUtils.show(context, tips);
    }


    /**
     * Records whether the current page is the online one and turns a URL carrying backtoapk=1 into
     * leaving the screen with RESULT_OK.
     */
    private class ManualWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("vendor.example")) {
                isOnlinePage = true;
            } else {
                isOnlinePage = false;
            }
            if (url.contains("backtoapk=1")) {
                finishWithResult();
                // Returning true stops the WebView from loading that URL.
                return true;
            }
            // The default WebViewClient returns false, so the WebView loads every other URL
            // itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * The path is an absolute file path, so prefixing "file:" makes a file URL, e.g.
     * "/root/M/CN/index.html" becomes "file:/root/M/CN/index.html". JavaScript is needed for the
     * PortForApk and moreForApk calls in onKeyDown. File access lets the local page load, and
     * reload runs after all settings are applied.
     */
    private void loadManual(String path) {
        if (webView != null) {
            WebSettings websettings = webView.getSettings();
            websettings.setJavaScriptEnabled(true);
            try {
                webView.loadUrl("file:" + path);
            } catch (Exception e) {
                LogUtils.error("WearManualActivity ", "loadManual2View Exception : " + e.getMessage());
            }
            webView.setWebViewClient(new ManualWebViewClient());
            websettings.setAllowFileAccess(true);
            websettings.setBuiltInZoomControls(false);
            websettings.setSupportZoom(false);
            websettings.setLightTouchEnabled(true);
            webView.reload();
        }
    }

    private class ManualDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The zip is finished and unpacked, so the manual is loaded from disk.
            if ("wear_download_user_manual_zip_over".equals(intent.getAction())) {
                showManual();
            } else if ("wear_download_user_manual_over".equals(intent.getAction())) {
                // Version information has arrived; the file size string is passed on to the dialog
                // texts.
                String fileSize = intent.getStringExtra("file_size");
                preDownloadManual(fileSize);
            } else if ("wear_download_user_manual_not_new_version".equals(intent.getAction())) {
                LogUtils.info("WearManualActivity ", " not have new version !");
            } else if ("wear_downloading_user_manual_zip".equals(intent.getAction())) {
                // A missing progress extra arrives here as -1.
                int progess = intent.getIntExtra("user_manual_progress", -1);
                updateProgress(progess);
            } else if ("wear_download_user_manual_pause".equals(intent.getAction())) {
                String reason = intent.getStringExtra("user_manual_pause_reson");
                showDownloadFailed(reason);
            } else if ("wear_download_user_manual_failed".equals(intent.getAction())) {
                String reason = intent.getStringExtra("user_manual_failed_reson");
                showDownloadFailed(reason);
            } else if ("wear_download_user_manual_version_failed".equals(intent.getAction())) {
                String manaulVerFail = intent.getStringExtra("manaul_ver_fail");
                // The stored version is re-read. The screen closes on a version lookup failure
                // only when no manual version is stored. The toast uses the response-error text
                // when the extra equals "response_error_msg" and the generic failure text
                // otherwise.
                manualVersion = ManualPrefs.getManualVersion();
                if (manualVersion == -1) {
                    ToastUtils.show(context, TextUtils.equals("response_error_msg", manaulVerFail) ? getString(R.string.str_response_error) :
                            getString(R.string.user_manual_version_failed22));
                    WearManualActivity.this.finish();
                }
            }
        }
    }

    /**
     * Shows the broadcast reason as the message. OK closes the screen without local data, or
     * reloads the local manual when one exists.
     */
    private void showDownloadFailed(String reason) {
        String ok = getResources().getString(R.string.user_manual_version_sure);

        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        builder.message(reason);
        builder.singleButton(ok, R.color.color_white, () -> {
            LogUtils.info("WearManualActivity ", "showDownloadFailed isHasLocalData : " + hasLocalData);
            if (!hasLocalData) {
                finish();
            } else {
                showManual();
            }
        });
        builder.create().show();
    }

    /**
     * There are three outcomes. With a network, a version of -1 and Wi-Fi, the download starts
     * right away. With a network, a version of -1 and no Wi-Fi, the mobile-data dialog opens. In
     * every other case the update dialog opens. For example, a stored version of 3 on Wi-Fi still
     * goes to openNetToDownload, so the user confirms the update.
     */
    private void preDownloadManual(String fileSize) {
        LogUtils.info("WearManualActivity ", "usermanual 6:preDownloadManual");
        downloadLabel = getString(R.string.user_manual_download);
        downloadText.setText(downloadLabel);
        if (SystemUtils.hasActiveNetwork() && manualVersion == -1) {
            LogUtils.info("WearManualActivity ", "fest download is wifi : " + networkStatus.isWifiConnected());
            if (networkStatus.isWifiConnected()) {
                showDownloadPage();
                DownloadSendUtil.requestZipService(WearManualActivity.this);
            } else {
                showDownloadByUserDataDialog(fileSize);
            }
        } else {
            openNetToDownload(fileSize);
        }
    }

    private void openNetToDownload(String fileSize) {
        LogUtils.info("WearManualActivity ", "openNetTodownloadManual : " + fileSize);
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        String mFileSize = getResources().getString(R.string.user_manual_file_size);
        // The version-new and file-size strings are joined into one format string, and fileSize
        // fills its single argument.
        builder.message(String.format(getResources().getString(R.string.user_manual_version_new) + mFileSize, fileSize));

        View view = LayoutInflater.from(this).inflate(R.layout.content_dialog_item, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        LinearLayout content_layout = view.findViewById(R.id.content_layout);
        tv_content.setText(R.string.user_manual_version_now);
        builder.customView(view);
        // The network is checked again at tap time, because it may change while the dialog is
        // open. Wi-Fi downloads at once, another active network asks about data use, and no
        // network opens showNetworkDialog.
        content_layout.setOnClickListener(v -> {
            if (wifiDialog != null) {
                wifiDialog.dismiss();
            }
            if (SystemUtils.hasActiveNetwork()) {
                LogUtils.info("WearManualActivity ", "openNetTodownloadManual mNetworkStatus.isWifiOpen() : " + networkStatus.isWifiConnected());
                if (networkStatus.isWifiConnected()) {
                    showDownloadPage();
                    DownloadSendUtil.requestZipService(WearManualActivity.this);
                } else {
                    showDownloadByUserDataDialog(fileSize);
                }
            } else {
                showNetworkDialog(this);
            }
        });
        // With local data, cancel only closes the dialog and the current manual stays shown.
        builder.singleButton(getString(R.string.cancel), R.color.color_white_100, () -> {
            if (!hasLocalData) {
                stopDownloadManual();
                finish();
            }
        });
        wifiDialog = builder.create();
        wifiDialog.show();
    }

    private void showDownloadByUserDataDialog(String fileSize) {
        LogUtils.info("WearManualActivity ", "showDownloadByUserDataDialog ");
        // The file size fills the placeholder in the mobile-data warning text.
        String content = String.format(getResources().getString(R.string.user_manual_3g), fileSize);
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        builder.message(content);
        View view = LayoutInflater.from(this).inflate(R.layout.content_dialog_item, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        LinearLayout content_layout = view.findViewById(R.id.content_layout);
        tv_content.setText(R.string.user_manual_continue_download);
        builder.customView(view);
        content_layout.setOnClickListener(v -> {
            if (dataDialog != null) {
                dataDialog.dismiss();
            }
            showDownloadPage();
            DownloadSendUtil.requestZipService(WearManualActivity.this);
        });
        builder.singleButton(getString(R.string.cancel), R.color.color_white_100, () -> {
            // Cancel always tells the zip service to stop, but it closes the screen only when no
            // local manual exists.
            DownloadSendUtil.stopZipService(getApplicationContext());
            LogUtils.info("WearManualActivity ", "showDownloadByUserDataDialog isHasLocalData : " + hasLocalData);
            if (!hasLocalData) {
                WearManualActivity.this.finish();
            }
        });
        dataDialog = builder.create();
        dataDialog.show();
    }

    /**
     * These seven actions must match the ones tested in ManualDownloadReceiver.onReceive. The
     * receiver is registered in initView before any request is sent, so no reply is missed.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new ManualDownloadReceiver();
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction("wear_download_user_manual_zip_over");
        updateIntentFilter.addAction("wear_download_user_manual_over");
        updateIntentFilter.addAction("wear_download_user_manual_not_new_version");
        updateIntentFilter.addAction("wear_downloading_user_manual_zip");
        updateIntentFilter.addAction("wear_download_user_manual_pause");
        updateIntentFilter.addAction("wear_download_user_manual_failed");
        updateIntentFilter.addAction("wear_download_user_manual_version_failed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From TIRAMISU on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from
            // this receiver.
            registerReceiver(downloadReceiver, updateIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, updateIntentFilter);
        }
    }


    private void findNext() {
        // This moves forward to the next match of the term last passed to findAll.
        webView.findNext(true);

        try {
            Method md = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
            md.invoke(webView, true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The search bar starts hidden with an empty term and no keyboard.
     */
    private void resetSearch() {
        searchWord.setText("");
        searchLayout.setVisibility(View.GONE);
        hideKeyboard();
    }

    private void showManualPage() {
        downloadPage.setVisibility(View.GONE);
        showPage.setVisibility(View.VISIBLE);
    }

    private void showDownloadPage() {
        LogUtils.info("WearManualActivity ", "enter showDownloadPage");
        downloadPage.setVisibility(View.VISIBLE);
        showPage.setVisibility(View.GONE);
    }

    /**
     * The download page is shown first; showManual later swaps it for the manual page. This method
     * reads networkStatus, so initView must assign that before calling it.
     */
    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.user_manual_search);
        searchWord = (EditText) findViewById(R.id.user_manual_search_word);
        downloadPage = (RelativeLayout) findViewById(R.id.manual_download_page);
        showPage = (LinearLayout) findViewById(R.id.user_manual_show_page);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        downloadProgressBar.setVisibility(View.GONE);

        downloadProgressText = (TextView) findViewById(R.id.download_number_progress);
        downloadProgressText.setText("");
        // The "get data" label is shown only when the service's downloading flag is 0 and a
        // network is available; otherwise the label is empty.
        if (downloadText == null) {
            downloadText = findViewById(R.id.download_text);
            int downloading = WearDownloadManualService.downloading;
            LogUtils.info("WearManualActivity ", " :downloadState = " + downloading + ";;mNetworkStatus = " + networkStatus.isNetworkAvailable());
            downloadText.setText(downloading == 0 && networkStatus.isNetworkAvailable() ?
                    getResources().getString(R.string.user_manual_get_data) : "");
        }

        resetSearch();
        showDownloadPage();
        webView = (WebView) findViewById(R.id.user_manual_web_view);
        searchButton = (Button) findViewById(R.id.user_manual_search_button);
        searchButton.setOnClickListener(this);
        searchNextButton = (Button) findViewById(R.id.user_manual_search_next_button);
        searchNextButton.setOnClickListener(this);
    }

    private void finishWithResult() {
        // The intent that started this activity is handed back as the result data.
        Intent data = getIntent();
        setResult(RESULT_OK, data);
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);
    }


    private void showNoResultToast() {
        Toast.makeText(WearManualActivity.this,
                getResources().getString(R.string.user_manual_search_no_result), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the file again before loading. If it is missing, the method shows the error toast and
     * calls finishActivity, and it returns the path in both cases.
     */
    private String getManualPath2(){
        String path = getLocalDataPath();
        File file = new File(path);
        LogUtils.debug("WearManualActivity ", "getManualPath() path : " + path);
        LogUtils.debug("WearManualActivity ", "getManualPath() file.exists() : " + file.exists());
        if (file.exists()) {
            hasLocalData = true;
        } else {
            hasLocalData = false;
            showErrorToast(false);
            finishActivity();
        }
        return path;
    }

    /**
     * Saving -1 makes the next launch treat the manual as absent, so preDownloadManual takes the
     * download-without-asking path.
     */
    private void finishActivity() {
        LogUtils.info("WearManualActivity ", "finishActivity");
        ManualPrefs.saveManualVersion(-1);
        WearManualActivity.this.finish();
    }

    private void showManual() {
        LogUtils.info("WearManualActivity ", ":showManual");
        String path = getManualPath2();
        showManualPage();
        loadManual(path);
    }

    /**
     * manualVersion must be read before any broadcast arrives, because preDownloadManual and the
     * receiver branch on it.
     */
    private void initData() {
        LogUtils.info("WearManualActivity ", "enter initData");
        manualVersion = ManualPrefs.getManualVersion();
        LogUtils.info("WearManualActivity ", "usermanual 1:initData --USER_MANUAL_VERSION = " + manualVersion);
        getLocalDataAndGetNewVersion();
    }

    private void getLocalDataAndGetNewVersion() {
        LogUtils.info("WearManualActivity ", "enter getLocalDataAndGetNewVersion");
        File file = new File(getLocalDataPath());
        LogUtils.debug("WearManualActivity ", "getLocalDataAndGetNewVersion() file.exists() : " + file.exists());
        // When index.html is missing, the stored version is reset to -1 so it never points at a
        // manual that is absent. getNewVersion runs either way, so an update is looked for even
        // while the local copy is shown.
        if (file.exists()) {
            hasLocalData = true;
            showManual();
        } else {
            hasLocalData = false;
            ManualPrefs.saveManualVersion(-1);
        }
        getNewVersion();
    }

    /**
     * For example, a V3 watch gives rootPath + "/SW1002_V3C/CN/index.html"; other models use
     * SyncManager's model name as the folder.
     */
    private String getLocalDataPath() {
        String model = ManualPrefs.getManualFolder();
        String path = PermissionConstants.rootPath + File.separator + model + "/CN/index.html";
        LogUtils.debug("WearManualActivity ", "getLocalDataPath() path : " + path);
        return path;
    }

    private void getNewVersion() {
        LogUtils.info("WearManualActivity ", "enter getNewVersion hasLocal " + hasLocalData + " ; Utils.hasNetwork() : " + SystemUtils.hasActiveNetwork());
        // A lookup needs either local data or a network. With neither, the network toast is shown
        // and finishActivity closes the screen.
        if (hasLocalData || SystemUtils.hasActiveNetwork()) {
            int downloadState = WearDownloadManualService.downloading;
            boolean isLoadingKilled = TextUtils.equals(downloadLabel, downloadText.getText().toString());
            LogUtils.info("WearManualActivity ", "usermanual 2：getNewVersion --USER_MANUAL_DOWNLOADING[" + downloadState + "];;isLoadingKilled=" + isLoadingKilled);
            // A nonzero static downloading flag counts as a download already running, unless
            // downloadText still shows downloadLabel. Example: no local data, network on and flag
            // 0 leads to requestManualService. Flag 1 with a different label and no local data
            // closes the screen instead.
            if (downloadState != 0 && !isLoadingKilled) {
                if (!hasLocalData) {
                    showErrorToast(false);
                    finishActivity();
                }
            } else {
                DownloadSendUtil.requestManualService(getApplicationContext());
            }
        } else {
            showErrorToast(true);
            finishActivity();
        }
    }

    /**
     * An explicit intent with the package and the stop action reaches WearDownloadManualService
     * through startService.
     */
    public void stopDownloadManual() {
        LogUtils.debug("WearManualActivity ", "stopDownloadManual");
        Intent intent = new Intent(this, WearDownloadManualService.class);
        intent.setPackage("cn.dradaria.fitapp");
        intent.setAction("wear_download_stop_user_manual_zip_server");
        startService(intent);
    }

    public void showNetworkDialog(Activity activity) {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this, R.style.Theme_Nubia_Dialog);
        builder.cancelable(true);
        builder.message(getString(R.string.user_manual_need_network));

        View view = LayoutInflater.from(this).inflate(R.layout.content_dialog_item, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        LinearLayout content_layout = view.findViewById(R.id.content_layout);
        tv_content.setText(R.string.str_open_network);
        builder.customView(view);
        // Opens the Wi-Fi picker through the given activity, then stops any download and closes
        // this screen.
        content_layout.setOnClickListener(v -> {
            if (networkDialog != null) {
                networkDialog.dismiss();
            }

            Intent intent = new Intent();
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            activity.startActivity(intent);
            stopDownloadManual();
            finish();
        });
        // As in the other dialogs, cancel leaves the screen only when no local manual exists.
        builder.singleButton(getString(R.string.cancel), R.color.color_white_100, () -> {
            if (!hasLocalData) {
                stopDownloadManual();
                finish();
            }
        });
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * The order matters. The layout comes first, then the receiver so no reply is missed. context
     * and networkStatus are set before initViews reads networkStatus, and initData runs last
     * because it can send requests and show dialogs.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_manual);

        registerDownloadReceiver();
        context = this;
        networkStatus = NetworkChecker.getInstance();
        initViews();
        initData();
    }
    
    /**
     * All setup happens in initView; this base-class hook and initListener stay empty.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    /**
     * Both search buttons share this handler; the typed term is read first, although findNext
     * ignores it and repeats the last search.
     */
    @Override
    public void onClick(View v) {
        String findValue = searchWord.getText().toString();
        hideKeyboard();
        if (v.getId() == R.id.user_manual_search_button) {
            searchText(findValue);
        } else if (v.getId() == R.id.user_manual_search_next_button) {
            findNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check and reset keep the receiver from being unregistered twice.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (webView != null) {
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Every exit from the screen sends the stop action to the download service.
        stopDownloadManual();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the online page, Back walks the WebView history or leaves the screen, and while the
        // download page is visible it leaves the screen. Otherwise Back is passed to the page's
        // PortForApk function. Any navigation it makes to a URL containing backtoapk=1 is turned
        // into finishWithResult by ManualWebViewClient.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOnlinePage) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    finishWithResult();
                }
            }
            if (downloadPage.getVisibility() == View.VISIBLE) {
                finishWithResult();
            }
            webView.loadUrl("javascript:PortForApk()");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is handed to the page's moreForApk function and consumed here.
            webView.loadUrl("javascript:moreForApk()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
