/*
 * Checked exception type that carries a client network API version constant.
 */
package com.evlevel.fanspiedemo.util;

public class NetworkAPITooOldException extends Exception{
    public static int magicNumber = 0xffff;
    public static final int CLIENT_NETWORK_API_VERSION = 1;
}
