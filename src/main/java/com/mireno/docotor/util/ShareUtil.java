/*
 * Shares a webpage link through the WeChat, QQ or Weibo SDK, with the app logo as the thumbnail.
 * Each share method fills that SDK's message object from the url, title and description and hands
 * it to the SDK. The WeChat and Weibo paths decode the logo from resources, while QQ is given a
 * PNG file path under Constants.IMAGE_DIR. bmpToByteArray and buildTransaction serve the WeChat
 * path.
 */
package com.mireno.docotor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.Constants;
import com.mireno.docotor.R;

import java.io.ByteArrayOutputStream;

/***
 *
 * 分享
 *
 */

public class ShareUtil {
    public static void shareWebpageByWeixin(Context context, String url, String title, String description, boolean sceneTimeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo);
        // The decoded logo is encoded to PNG bytes, and true recycles the bitmap at once because
        // nothing uses it after its bytes are taken.
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction ids are "webpage" plus the current milliseconds, so a clock reading of 12345
        // gives "webpage12345".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = sceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void shareWebpageByQQ(Activity context, String targetUrl, String title, String summary, IUiListener listener) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // QQ is handed a file path rather than a bitmap; this method does not write that file, so
        // the share uses whatever is stored there.
        params.putString("imageLocalUrl", Constants.IMAGE_DIR + "/app_logo.png");
        params.putString("appName", context.getString(R.string.app_name));
        // A caller's listener replaces the default one entirely, so the toasts below appear only
        // when null is passed.
        if(listener != null){
            tencent.shareToQQ(context, params, listener);
        }else {
            tencent.shareToQQ(context, params, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    Logger.o(new Exception(), response.toString());
                    TXToastUtil.getInstatnce().showMessage("分享成功");
                }

                @Override
                public void onError(UiError uiError) {
                    Logger.o(new Exception(), "code : " + uiError.errorCode + ", msg : " + uiError.errorMessage);
                    TXToastUtil.getInstatnce().showMessage("分享失败");
                }

                @Override
                public void onCancel() {
                    Logger.o(new Exception());
                    TXToastUtil.getInstatnce().showMessage("取消分享");
                }
            });
        }
    }

    public static void shareWebpageByWeibo(Context context, String url, String title, String description, WbShareHandler shareHandler) {
        // The SDK is installed with auth info on every call, before the caller-built handler is
        // registered and asked to share.
        WbSdk.install(context, new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5); // 设置loading颜色

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化WeiboMessage实例

        WebpageObject webpageObject = new WebpageObject();//添加Web信息
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = title;
        webpageObject.description = description;
        webpageObject.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo));
        webpageObject.actionUrl = url;
        webpageObject.defaultText = title;
        weiboMessage.mediaObject = webpageObject;

        shareHandler.shareMessage(weiboMessage, false);
    }

    private static String buildTransaction(final String type) {
        // A null type yields only the millisecond count, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // When needRecycle is true, the caller's bitmap is unusable after this call.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // In Java, closing a ByteArrayOutputStream has no effect, and the bytes were already
        // copied out before this point.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
