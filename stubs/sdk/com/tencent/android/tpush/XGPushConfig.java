// Stand-in for the XG push SDK's XGPushConfig: the debug switch and the device token, which XGPushManager
// keeps in this stand-in's private SharedPreferences file ("" until registerPush has run).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String PREFS = "xg_push_standin";
    static final String KEY_TOKEN = "token";

    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
