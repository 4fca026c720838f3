// Stand-in for the Weibo SDK 4.x's AuthInfo: the app's key, redirect URL and scope given to WbSdk.install.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    final String appKey;
    final String redirectUrl;
    final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
