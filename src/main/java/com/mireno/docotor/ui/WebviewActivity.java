/*
 * Shows a web page in a full-screen WebView under the app's own title bar. initView sets up the
 * WebView's settings, the JavaScript bridge and both clients, and initData then sets the title and
 * loads the URL from the intent. Links stay inside the WebView, downloads go to whichever app
 * views the URL, and the back key walks the page history. isAppOrigin compares a URL's scheme,
 * host and port with the backend address and the saved "knowlib_url". The geolocation prompt and
 * the screen-changing bridge calls consult it, using the WebView's current URL at the moment of
 * the call.
 */
package com.mireno.docotor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mireno.android.activity.AbsActivity;
import com.mireno.android.utils.TXNetworkUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

/**
 * 网页：标题取 webview_title，地址取 webview_url。The WebView is set up as KnowleageFragment sets up
 * the knowledge tab; the page bridge "android" and geolocation are honoured only for the app's own
 * pages (the backend's origin or the knowledge library's), since banner URLs come from the server.
 */
public class WebviewActivity extends AbsActivity implements DownloadListener {

    private WebView webView;
    private TextView txtTitle;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        webView = (WebView) findViewById(R.id.webview);
        // A wide view port together with overview mode scales pages laid out for desktop widths
        // down to the screen, and SINGLE_COLUMN reflows text to the view width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // DOM storage, the web database and geolocation are turned on for page scripts; the
        // geolocation database is kept in the app-private "databases" directory set below.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        // The bridge object is exposed under the name "android" to every page loaded here; the
        // methods that change the screen check the page's origin themselves.
        webView.addJavascriptInterface(new Android2JS(), "android");

        String dir = getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);

        webView.setDownloadListener(this);

        // Connectivity is checked only once, during setup. Offline, cached copies are used
        // whatever their age, with the network as a fallback; online, the normal cache rules
        // apply. A later change in connectivity does not switch the mode.
        if (TXNetworkUtil.isNetworkConnected(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The permission is granted for app origins and refused for all others. The third
                // argument, false, means the answer is not remembered, so the page is asked again
                // next time.
                callback.invoke(origin, isAppOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.o(new Exception(), "url = " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged; whatever the WebView shows for the failed load stays on
                // screen.
                Logger.o(new Exception(), "errorCode = " + errorCode + ", description : " + description + ", failingUrl = " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    protected void initData() {
        txtTitle.setText(getIntent().getStringExtra("webview_title"));
        String url = getIntent().getStringExtra("webview_url");
        Logger.o(new Exception(), "url = " + url);
        webView.loadUrl(url);
    }

    /**
     * The back key goes back in the page history first and closes the screen only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A download link becomes an ACTION_VIEW intent for the URL, so another app, such as a
        // browser, fetches the file.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * True when url has the scheme, host and port of the backend or of the knowledge library.
     */
    private boolean isAppOrigin(String url) {
        return isSameOrigin(InterfaceManager.INTERFACE_ADDRESS, url)
                || isSameOrigin(TXShareFileUtil.getInstance().getString("knowlib_url", ""), url);
    }

    private boolean isSameOrigin(String baseUrl, String url) {
        // getUrl can return null before a page has loaded, and such a URL counts as foreign.
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        // The base must have both a host and a scheme. Scheme and host are compared ignoring case,
        // so "HTTPS" matches "https", but ports are compared exactly as parsed: an explicit 443
        // and an omitted port (-1) do not match.
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Bridge methods are called on a WebView background thread, not the UI thread, so each method
     * that touches views posts a Runnable to the WebView.
     */
    public class Android2JS {

        @JavascriptInterface
        public void showHeadBar(boolean isShow) {
            Logger.o(new Exception());
        }

        @JavascriptInterface
        public void setHeadTitle(final String title) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The check runs inside the Runnable because WebView.getUrl must be called on
                    // the UI thread; it uses whichever page is showing when the Runnable runs.
                    if (!isAppOrigin(webView.getUrl())) {
                        return;
                    }
                    txtTitle.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void openNewWebview(final String title, final String link) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAppOrigin(webView.getUrl())) {
                        return;
                    }
                    // A new instance of this screen is opened, so the linked page gets its own
                    // history and its own back-key handling.
                    Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                    intent.putExtra("webview_title", title);
                    intent.putExtra("webview_url", link);
                    startActivity(intent);
                }
            });
        }
    }
}
