/*
 * Groups int codes for theme state, expression kind and claim state; values repeat across groups
 * (-1, 1), so read each only within its own group.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

public class ExpForThemeFlag {
    //表情包截图所属专题的状态，-1=专题已结束，1=专题进行中
    public static final int THEME_FINISHED = -1, THEME_CONTINUE = 1;

    public static final int NORMAL_EXP = 1, THEME_EXP = 2;

    //0为未领取，1为已领取，2为已下载但未领取
    public static final int EXP_NONE = 0, EXP_GET = 1, EXP_DOWNLOADED = 2,EXP_JOIN = -1;
}
