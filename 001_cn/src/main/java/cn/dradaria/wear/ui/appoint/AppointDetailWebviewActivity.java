/*
 * Shows a web page inside a WebViewforFragment, with an optional bottom bar holding an install
 * button for the app passed in the intent. onCreate reads the title, URL, app info and the
 * bottom-bar flag from the intent, and starts an auto-login when the account is not verified. A
 * title given in the intent takes priority over the page's own title. Activity results and Back
 * key presses go to the fragment, so the page can navigate back before the activity closes.
 */
package cn.dradaria.wear.ui.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.R;
import cn.dradaria.wear.WebViewforFragment;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.FragmentUtils;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;

import java.util.HashMap;

public class AppointDetailWebviewActivity extends BaseFragmentActivity implements WebViewforFragment.OnTitleChangeListener {

    private TextView title_tv;
    private WebViewforFragment webViewFragment;
    /**
     * Title from the "webview_title" extra; while it is null or empty, titles reported by the page
     * are used instead.
     */
    private String title = null;
    private HorizontalProgressInstallButton mInstallButton;

    @Override
    public void onTitleChanged(String title) {
        // Only fills in when the intent gave no title. With no extra, a page titled "Detail" sets
        // both the window title and title_tv. If "webview_title" was given, page titles are
        // ignored.
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            setTitle(title);
            title_tv.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the web fragment without calling super.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.re_back) {
            finish();
        } else if (view.getId() == R.id.search_button_layout) {
            HashMap<String, String> map = new HashMap<>();
            map.put("search", AnalyticsHelper.searchLabel2);
            AnalyticsHelper.trackEventWithValues(this, "search", map);
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_appoint);

        RelativeLayout searchButtonLayout = (RelativeLayout)findViewById(R.id.search_button_layout);
        // The search entry is hidden here, but onClick still handles its id.
        searchButtonLayout.setVisibility(View.GONE);
        title_tv = (TextView)findViewById(R.id.title);

        RelativeLayout layoutBottom = (RelativeLayout)findViewById(R.id.layout_bottom);
        if(!AccountManager.getInstance().isVerified()){
            AccountManager.getInstance().autoLogin();
        }

        title = getIntent().getStringExtra("webview_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("webview_load_url");
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("file://")) {
            url = "http://" + url;
        }
        mInstallButton = (HorizontalProgressInstallButton)findViewById(R.id.btn_install);
        AppInfoBean bean = getIntent().getParcelableExtra("appinfo_bean");
        // The bar is hidden unless "is_show_bottom" is true; the presenter gets whatever parcel
        // "appinfo_bean" held.
        if(getIntent().getBooleanExtra("is_show_bottom", false)){
            layoutBottom.setVisibility(View.VISIBLE);
            mInstallButton.setInstallPresenter(new InstallButtonPresenter(bean));
        }else {
            layoutBottom.setVisibility(View.GONE);
        }

        Bundle args = new Bundle();
        args.putString("web_url", url);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than added a second time, and args goes unused.
        if (savedInstanceState != null) {
            webViewFragment = (WebViewforFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        } else {
            webViewFragment = WebViewforFragment.newInstance(args);
            FragmentUtils.addFragment(getSupportFragmentManager(), webViewFragment, R.id.fragment_content);
        }
    }

    @Override
    protected void onDestroy() {
        webViewFragment.releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any, consuming the event. Otherwise
        // default handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewFragment.canGoBack()) {
            webViewFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
