// Stand-in for the QQ open SDK's Tencent class: there is no QQ app here, so shareToQQ reports that to the
// listener's onError. onActivityResultData turns a cancelled QQ share request (10103) into onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The request code of a QQ share screen (AboutUsActivity checks for it). */
    public static final int REQUEST_QQ_SHARE = 10103;
    /** errorCode when there is no QQ app to share with. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed",
                    "no QQ app to share \"" + (params == null ? null : params.getString("title")) + "\" for app " + appId));
        }
    }

    /**
     * Hands a QQ screen's result to the listener: a cancelled QQ share request is reported as onCancel.
     * Returns whether the result was a QQ one.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || resultCode != Activity.RESULT_CANCELED || listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }
}
