/*
 * Singleton that wraps one asynchronous HTTP client and broadcasts results instead of returning
 * them. get and post each attach a new ResponseHandler bound to the caller's tag. When the client
 * calls back, that handler posts a TXNetworkEvent to the default EventBus, and the base activity
 * and fragment receive it on the main thread. Every registered subscriber sees every response and
 * tells its own apart only by tag. setHttpClientHeadInfo changes the shared client, so it affects
 * all later requests.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.mireno.android.event.TXNetworkEvent;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步 HTTP 请求：结果以 TXNetworkEvent(tag, 状态码, JSONObject 或 null) 发到 EventBus。
 */
public class TXHttpUtil {

    /**
     * Created on first use under the class lock in getInstance.
     */
    private static TXHttpUtil sInstance;

    /** 每个请求用自己的 HttpContext：共用一个时，并发请求会读到别的请求已释放的连接而失败。 */
    private final AsyncHttpClient mClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // The shared context is wrapped in a child BasicHttpContext. Each request gets its own
            // attributes and still reads values set on the parent.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static synchronized TXHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXHttpUtil();
        }
        return sInstance;
    }

    /** 设置请求头：User-Agent 与应用版本号。 */
    public void setHttpClientHeadInfo(Context context) {
        // Stays "" when the package lookup fails, so the header is still sent, with an empty
        // value.
        String version = "";
        try {
            // String.valueOf turns a null versionName into the text "null".
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // 取不到版本号时留空
        }
        // Example: package a.b, version 1.2 and release 9 give "a.b/1.2 (Android 9)".
        mClient.setUserAgent(context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")");
        // Added to the client's default headers, so it goes with every later request.
        mClient.addHeader("app-version", version);
    }

    public void get(String url, RequestParams params, String tag) {
        // A null params is replaced by an empty RequestParams, so the request carries no
        // parameters.
        mClient.get(url, params == null ? new RequestParams() : params, new ResponseHandler(tag));
    }

    public void post(String url, RequestParams params, String tag) {
        mClient.post(url, params == null ? new RequestParams() : params, new ResponseHandler(tag));
    }

    /** 只有 JSONObject 算有效回复，其余情况（失败、数组、非 JSON）都发 null。 */
    private static class ResponseHandler extends JsonHttpResponseHandler {

        /**
         * Passed unchanged into each event this handler posts.
         */
        private final String tag;

        ResponseHandler(String tag) {
            this.tag = tag;
        }

        private void deliver(int statusCode, JSONObject response) {
            // Subscribers in the base classes use MAIN mode, so delivery reaches them on the UI
            // thread whatever thread posts here.
            EventBus.getDefault().post(new TXNetworkEvent(tag, statusCode, response));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            deliver(statusCode, response);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            // A JSON array counts as success by status but carries no data: status 200 with body
            // [1,2] posts response null.
            deliver(statusCode, null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            deliver(statusCode, null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The failure's status code is kept. Any error body, even a JSON object, is dropped.
            deliver(statusCode, null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            deliver(statusCode, null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            deliver(statusCode, null);
        }
    }
}
