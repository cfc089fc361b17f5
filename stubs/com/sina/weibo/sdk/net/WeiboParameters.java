// Plain stand-in for the Weibo SDK's request parameters (open API service, not rebuilt).
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
}
