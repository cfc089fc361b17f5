// Plain stand-in for the Weibo SDK's helpers (share service, not rebuilt).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() { return UUID.randomUUID().toString(); }
}
