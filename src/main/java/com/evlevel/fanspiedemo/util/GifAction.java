package com.evlevel.fanspiedemo.util;

/**
 * The parse outcome and one int value arrive through parseOk.
 */
public interface GifAction{

    /**
     * Gif解析后执行的方法
     *
     * @param parseStatus true or false
     * @param timeIntervalArray 解析结果附带的值
     */
    public void parseOk(boolean parseStatus, int timeIntervalArray);

}
