/*
 * Holds two four-entry arrays that line up by index, plus first_id_flag, whose digits begin every
 * zipIds value (2018600 starts with 20186).
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

public class LocalExpData {
    public static final int zipIds[] = {2018600,2018601,2018602,2018604};
    public static final String zipNames[] = {"shenjingtie2.zip","biaoqingdaodao.zip", "xindong.zip", "zipaibunengting.zip"};
    public static final int first_id_flag = 20186;
}
