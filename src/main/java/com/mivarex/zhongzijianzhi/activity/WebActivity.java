/*
 * Shows the page named by the "url" extra in a WebView, with a progress bar and a title from the
 * "title" extra. initViews sets up the WebView and attaches two clients. initData builds the
 * common request JSON, adding the session key only for a logged-in account, and then starts the
 * load. The WebViewClient turns 11-digit tel: links into direct calls and cancels pages whose
 * certificate fails. When a page of the server host finishes, it assigns the JSON to window.$ZZ.
 * The ChromeClient drives the progress bar.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.LogUtil;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.WebObject;
import com.mivarex.zhongzijianzhi.model.req.NetCommonReq;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private WebView webView;

    private ProgressBar progressBar;

    private WebObject webObject = new WebObject();

    /**
     * Common request parameters that onPageFinished writes into same-host pages; initData assigns
     * them before calling loadUrl, so they are set when the first page completes.
     */
    private JSONObject commonReq;


    @Override
    protected void initViews() {
        bindBackButton();
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Caps the app cache at 1024 * 1024 * 10 = 10,485,760 bytes, kept under the app's cache
        // directory set on the next line.
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // The file-URL access switches exist only from API 16, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        // From API 19, pages are fetched from the network instead of the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // From API 21, an https page is not allowed to load http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new CallLinkWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("title");
            // A missing title extra falls back to the fixed default text.
            titleView.setText(title == null ? "种子兼职" : title);
            // The session key goes in only when the stored account reports isLogin; otherwise null
            // is passed, so a logged-out user's pages get the parameters without it.
            commonReq = NetCommonReq.initCommonReq(context, "", LoginManager.getInstance().getAccount(context
                    .getApplicationContext()).isLogin ? LoginManager.getInstance().getAccount(context.getApplicationContext()).sessionKey : null, -1);

            // Loading starts only after commonReq is built, because onPageFinished reads it for
            // the injection.
            webView.loadUrl(getIntent().getStringExtra("url"));

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    private class CallLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.info("**用户单击超连接**: " + url);
            // Only "tel:", optional whitespace and exactly 11 digits is handled here.
            // "tel:12345678901" starts ACTION_CALL, which dials without showing the dialer, and
            // returns true so the WebView does not load it. "tel:123-456" falls through to the
            // default handling.
            if (Pattern.matches("^tel:\\s*[\\d]{11}$", url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops any page whose certificate check fails instead of letting it
            // proceed.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Expose the common request parameters, session key included, as window.$ZZ, but only
            // to pages of the app's own server host; a link followed to another site gets nothing.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(Uri.parse(NetClient.getInstance().getServerUrl(context)).getHost())) {
                view.loadUrl("javascript:window.$ZZ = " + commonReq.toString());
                LogUtil.info("** webParams ** injected");
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the load is complete and the bar hides; any lower value shows it again, so a
            // new navigation brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }
}
