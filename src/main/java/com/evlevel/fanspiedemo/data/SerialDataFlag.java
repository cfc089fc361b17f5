/*
 * Holds four source-type strings as instance fields, so reading them needs an instance.
 */
package com.evlevel.fanspiedemo.data;

public class SerialDataFlag {
    public String CREATE_NEW = "new", FROM_FLAG = "parent", FROM_SERIAL = "serial", FROM_NORMAL = "normal";
}
