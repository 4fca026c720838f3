/*
 * Shows the knowledge-base web page in a WebView, loading the URL stored under "knowlib_url" when
 * updateView runs. It enables JavaScript, DOM storage, databases and geolocation, and picks the
 * cache mode from connectivity when the view is set up. Page links open in the same WebView, and
 * downloads go to an external viewer. The page can call back through the "android" bridge to
 * change the header title or open another page in WebviewActivity.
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

import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXNetworkUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.util.Logger;

public class WebvewFragment extends AbsFragment implements DownloadListener {

	private WebView webView;

	private View emptyView;
	private TextView txtTitle;

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_webvew, null);
	}

	@Override
	public void initView(View rootView) {
		// INVISIBLE hides the back button but keeps its layout space, so the title stays in place.
		rootView.findViewById(R.id.imgBack).setVisibility(View.INVISIBLE);
		txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);

		emptyView = rootView.findViewById(R.id.stub_tip);
		emptyView.setOnClickListener(this);

		webView = (WebView) rootView.findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 可用JS
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		// Page scripts reach Android2JS through the global name "android".
		webView.addJavascriptInterface(new Android2JS(getActivity()), "android");
		// Geolocation data is kept in the app's private "databases" directory.
		String dir = getContext().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setGeolocationDatabasePath(dir);
		webView.setDownloadListener(this);
		// The cache mode is chosen once, in initView. When offline, only cached pages load, and
		// that mode stays in effect if the network comes back later.
		if (TXNetworkUtil.isNetworkConnected(getContext())) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants location only to origins that KnowleageFragment.isKnowlibOrigin accepts.
				// Retain is false, so the decision is not remembered for later requests.
				callback.invoke(origin, KnowleageFragment.isKnowlibOrigin(origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.o(new Exception(), "url = " + url);
				// Loads every link in this same WebView and returns true so no other app handles
				// it.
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

		txtTitle.setText("知识库");
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void updateView() {
		// With no saved "knowlib_url", the empty string is passed to loadUrl.
		webView.loadUrl(TXShareFileUtil.getInstance().getString("knowlib_url", ""));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Downloads are not saved here. The URL is handed to an ACTION_VIEW intent for another app
		// to open.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Methods exposed to page JavaScript. WebView calls them on its own background thread, so
	 * anything that touches views is posted to the WebView's UI thread.
	 */
	public class Android2JS {
		private Activity context;

		public Android2JS(Activity context) {
			this.context = context;
		}

		@JavascriptInterface
		public void showHeadBar(boolean isshow) {
			// Only logs the call; the isshow flag is not used.
			Logger.o(new Exception());
		}

		@JavascriptInterface
		public void setHeadTitle(final String title) {
			// Posted because txtTitle may only be changed on the UI thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					txtTitle.setText(title);
				}
			});
		}

		@JavascriptInterface
		public void openNewWebview(final String title, final String url) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Opens the requested page in a separate WebviewActivity, passing the title
					// and URL as extras.
					Intent intent = new Intent(getContext(), WebviewActivity.class);
					intent.putExtra("webview_title", title);
					intent.putExtra("webview_url", url);
					startActivity(intent);
				}
			});
		}
	}

}
