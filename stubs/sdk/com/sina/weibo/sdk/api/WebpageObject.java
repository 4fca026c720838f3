// Stand-in for the Weibo SDK 4.x's WebpageObject: a web page to share, with the text shown by default.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
