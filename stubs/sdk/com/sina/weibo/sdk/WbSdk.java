// Stand-in for the Weibo SDK 4.x's WbSdk: install keeps the app's AuthInfo (there is no Weibo service to give it to).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
