// Stand-in for the XG push SDK's XGPushManager: registerPush issues this device's token (a random UUID in hex,
// kept in XGPushConfig's preferences and reused afterwards) and reports it to the callback on the main thread.
// There is no push service behind it: nothing is ever pushed.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registered, token " + token);
        }
        final String issued = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(issued, 0);
                }
            }
        });
    }
}
