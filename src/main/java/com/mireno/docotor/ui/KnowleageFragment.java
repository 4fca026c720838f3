/*
 * Shows the knowledge base web page in a WebView. The page address is not fixed: a "home_data"
 * response saves its know_url under the shared key "knowlib_url" and then calls updateView, which
 * loads whatever that key holds. isKnowlibOrigin compares against the same stored address, and
 * that check gates geolocation grants and both bridge methods that change the title or open a new
 * screen. Back key presses step back through the WebView history before the host gets them, and
 * downloads go to an external viewer.
 */
package com.mireno.docotor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXNetworkUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.HomeBean;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * The fragment itself implements the download and key listener interfaces, so the WebView can hand
 * those callbacks straight to it.
 */
public class KnowleageFragment extends AbsFragment implements DownloadListener, View.OnKeyListener {
    private WebView webView;
    private View emptyView;
    private TextView txtTitle;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_webvew, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        // The shared header's back icon is hidden here. Back navigation for pages goes through
        // onKey instead.
        view.findViewById(R.id.imgBack).setVisibility(View.INVISIBLE);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        emptyView = view.findViewById(R.id.stub_tip);
        emptyView.setOnClickListener(this);

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Combined with the wide viewport setting below, overview mode zooms out pages built for a
        // wide viewport so they fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        // Page scripts see Android2JS as the global "android", and only its methods marked
        // JavascriptInterface can be called. Those calls run on a background thread, not the UI
        // thread, which is why the bridge posts its work to webView.
        webView.addJavascriptInterface(new Android2JS(getActivity()), "android");

        // getDir creates the directory if needed, under the app's private storage with an "app_"
        // prefix. The WebView keeps geolocation permission data there.
        String dir = getContext().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);

        webView.setDownloadListener(this);

        webView.setOnKeyListener(this);

        // The cache mode is chosen once, at setup. When online, normal HTTP caching applies. When
        // offline, cached copies are preferred even if stale, with the network as a fallback. A
        // later change in connectivity does not update this choice.
        if (TXNetworkUtil.isNetworkConnected(getContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Location is granted only when the requesting origin matches the stored knowledge
                // base address. Passing false for retain means the answer is not remembered, so
                // every request is checked again.
                callback.invoke(origin, isKnowlibOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.o(new Exception(), "url = " + url);
                // Every link loads in this same WebView, and returning true stops the system from
                // passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.o(new Exception(), "url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.o(new Exception(), "url = " + url);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                Logger.o(new Exception(), "event = " + event);
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Logger.o(new Exception(), "event = " + event);
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.o(new Exception(), "errorCode = " + errorCode + ", description : " + description + ", failingUrl = " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // This is the default title, and pages on the stored origin can replace it through
        // setHeadTitle.
        txtTitle.setText("知识库");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "home_data":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonObject = (JSONObject) event.response;

                if (jsonObject != null) {
                    HomeBean homeBean = new Gson().fromJson(jsonObject.toString(), HomeBean.class);

                    if (homeBean.code == BaseBean.CODE_OK) {
                        // The address must be saved before updateView runs, because both
                        // updateView and isKnowlibOrigin read it back from storage, not from this
                        // bean.
                        TXShareFileUtil.getInstance().putString("knowlib_url", homeBean.data.know_url);
                        updateView();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(homeBean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void updateView() {
        // When nothing has been stored, an empty string is loaded.
        webView.loadUrl(TXShareFileUtil.getInstance().getString("knowlib_url", ""));
    }

    /**
     * Compares only scheme, host and port with the stored address; the path is ignored, so any
     * page on that origin passes. Scheme and host are compared ignoring case, while the port must
     * match exactly. A missing port parses as -1, so an address with an explicit default port does
     * not match one without it. The result is false for a null url, or when the stored address has
     * no scheme or host, which includes the case where nothing is stored.
     */
    static boolean isKnowlibOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(TXShareFileUtil.getInstance().getString("knowlib_url", ""));
        Uri target = Uri.parse(url);
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is consumed, so one press moves back one page. When there is no history
        // left, returning false lets the activity handle the press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download is not fetched here. Its URL goes to whichever app handles ACTION_VIEW for
        // it.
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public class Android2JS {

        private Activity context;

        public Android2JS(Activity context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHeadBar(boolean isShow) {
            Logger.o(new Exception());
        }

        @JavascriptInterface
        public void setHeadTitle(final String title) {
            // The work is posted to the UI thread because bridge calls arrive on another thread.
            // The origin check runs at that point against the WebView's current URL, so a request
            // is dropped if the page has by then moved off the stored origin.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isKnowlibOrigin(webView.getUrl())) {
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
                    // The same origin check runs first. The page chooses the new screen's title
                    // and link, and both are passed on unchanged as extras.
                    if (!isKnowlibOrigin(webView.getUrl())) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("webview_title", title);
                    intent.putExtra("webview_url", link);
                    startActivity(intent);
                }
            });
        }

    }
}
