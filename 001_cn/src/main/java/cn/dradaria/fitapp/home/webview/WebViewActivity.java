/*
 * Shows a page in a WebView, with the address and header title read from the launching intent's
 * WEBVIEW_URL and WEBVIEW_TITLE extras. The activity finishes at once when the extras or the
 * address are missing. Bundled asset pages get a black background and default settings, while
 * other pages get JavaScript, single-column layout and overview mode, and link navigation stays
 * inside the WebView. onDestroy tears the WebView down.
 */
package cn.dradaria.fitapp.home.webview;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.databinding.WebViewBinding;

public class WebViewActivity extends AppBaseActivity {
    private WebViewBinding binding;

    /**
     * 设置头部标题
     *
     * @param title
     */
    private void bindTitle(String title) {

        View actionbar = binding.actionbar;

        if (actionbar == null) return;

        // The title view tv_back doubles as the back control, so tapping it finishes the activity;
        // if either view is missing, the header is left untouched.
        TextView tvTitle = (TextView) actionbar.findViewById(R.id.tv_back);

        if (tvTitle == null) return;

        tvTitle.setText(title);

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected void initView(Bundle extras1) {
        // The binding is set before the extras checks, so onDestroy can use it even when finish()
        // is called early.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        // The initView argument is ignored; extras come from getIntent().
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        String url = extras.getString("WEBVIEW_URL");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        bindTitle(extras.getString("WEBVIEW_TITLE"));
        if (url.startsWith("file:///android_asset")) {
            binding.webview.setBackgroundColor(getResources().getColor(R.color.nubia_transparent));
            binding.webview.setBackgroundResource(R.color.color_black);
        } else {
            binding.webview.getSettings().setJavaScriptEnabled(true);//设置js可用
            binding.webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            binding.webview.getSettings().setLoadWithOverviewMode(true);
            binding.webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
        }
        binding.webview.loadUrl(url);
    }

    @Override
    protected void initListener(Bundle extras) {

    }

    @Override
    protected void onDestroy() {
        if (binding.webview != null) {
            ViewParent parent = binding.webview.getParent();
            // The WebView is removed from its parent before destroy(), which Android expects to be
            // called on a detached WebView.
            if (parent != null) {
                ((ViewGroup) parent).removeView(binding.webview);
            }
            binding.webview.stopLoading();
            binding.webview.clearHistory();
            binding.webview.removeAllViews();
            binding.webview.destroy();
        }
        super.onDestroy();
    }
}
