// Plain stand-in for the TuSDK camera/filter SDK's stored-picture record (not rebuilt).
package org.lasque.tusdk.core;

public class ImageSqlInfo {
    public String path;
}
