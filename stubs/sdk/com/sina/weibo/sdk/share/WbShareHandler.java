// Stand-in for the Weibo SDK 4.x's WbShareHandler. There is no Weibo app here, so shareMessage comes back
// failed the way a Weibo result does: an intent with action ACTION_SDK_REQ_ACTIVITY and EXTRA_RESULT = RESULT_FAIL
// is started at the sharing activity itself (SINGLE_TOP | CLEAR_TOP; the manifest gives it that action and
// launchMode singleTask), so it reaches its onNewIntent, where doResultIntent reads it and tells the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_RESULT = "com.sina.weibo.sdk.share.result";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private int progressColor;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** There is no Weibo app to register with. */
    public void registerApp() {
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent result = new Intent(ACTION_SDK_REQ_ACTIVITY);
        result.setClass(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        result.putExtra(EXTRA_RESULT, RESULT_FAIL);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
