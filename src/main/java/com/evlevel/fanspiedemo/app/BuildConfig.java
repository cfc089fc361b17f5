package com.evlevel.fanspiedemo.app;

/** Automatically generated class. Should not modify manually. */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.evlevel.fanspiedemo.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 6100;
    public static final String VERSION_NAME = "Ver.tx.6.1";
    public static final String DIST_CHANNEL = "tx";
}
