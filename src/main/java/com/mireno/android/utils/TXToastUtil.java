/*
 * Singleton that shows short messages through one reused Toast, so a new message replaces the
 * current text instead of queueing another toast.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个 Toast 显示提示（方法名 getInstatnce 保持原拼写），使用前需 init(applicationContext)。
 */
public class TXToastUtil {

    private static TXToastUtil sInstance;

    private Context mContext;

    private Toast mToast;

    public static synchronized TXToastUtil getInstatnce() {
        if (sInstance == null) {
            sInstance = new TXToastUtil();
        }
        return sInstance;
    }

    public void init(Context context) {
        if (mContext == null) {
            // Only the application context is kept, and only from the first call.
            mContext = context.getApplicationContext();
        }
    }

    /** msg 为 null 或 init 前调用时什么也不做。 */
    public void showMessage(String msg) {
        if (msg == null || mContext == null) {
            return;
        }
        // The Toast is created on first use. After that only its text changes.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }
}
