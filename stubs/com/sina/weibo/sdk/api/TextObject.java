// Plain stand-in for the Weibo SDK's text message (share service, not rebuilt).
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
