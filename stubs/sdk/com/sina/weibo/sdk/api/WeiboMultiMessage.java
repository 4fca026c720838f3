// Stand-in for the Weibo SDK 4.x's WeiboMultiMessage: the message WbShareHandler.shareMessage sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}
