/*
 * HTTP result that TXHttpUtil posts to EventBus. Receivers match it to their own request by
 * requestTag.
 */
package com.mireno.android.event;

/**
 * 网络请求结果事件：requestTag 为发请求时的 tag，response 为解析后的 JSONObject（失败时为 null）。
 */
public class TXNetworkEvent {

    public String requestTag;

    public int statusCode;

    public Object response;

    public TXNetworkEvent(String requestTag, int statusCode, Object response) {
        // A null tag is stored as "". response is stored as given and may be null.
        this.requestTag = requestTag == null ? "" : requestTag;
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public String toString() {
        return "TXNetworkEvent{requestTag=" + requestTag + ", statusCode=" + statusCode + ", response=" + response + "}";
    }
}
