// Stand-in for the XG push SDK's XGPushClickedResult: what a clicked push notification carried. A push's
// custom content (a JSON string) travels in the opening intent's "custom_content" extra.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    private String customContent;

    public XGPushClickedResult() {
    }

    public void parseIntent(Intent intent) {
        customContent = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [customContent=" + customContent + "]";
    }
}
