/*
 * Lists built-in frame image and thumbnail file names in two 15-entry arrays aligned by index,
 * plus the id string first_id_flag.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

/**
 * 内置相框
 */

public class LocalFrameData {
    /**
     * Index i holds frame_(i+1).png and thumbNames[i] holds frame_icon_(i+1).png, e.g. index 14
     * gives frame_15.png and frame_icon_15.png, so both arrays must change together.
     */
    public static String[] frameNames = {"frame_1.png", "frame_2.png", "frame_3.png", "frame_4.png", "frame_5.png", "frame_6.png"
            , "frame_7.png", "frame_8.png"
            , "frame_9.png", "frame_10.png", "frame_11.png", "frame_12.png", "frame_13.png", "frame_14.png"
            , "frame_15.png"};
    public static String[] thumbNames = {"frame_icon_1.png", "frame_icon_2.png", "frame_icon_3.png", "frame_icon_4.png", "frame_icon_5.png", "frame_icon_6.png"
            , "frame_icon_7.png", "frame_icon_8.png"
            , "frame_icon_9.png", "frame_icon_10.png", "frame_icon_11.png", "frame_icon_12.png", "frame_icon_13.png", "frame_icon_14.png"
            , "frame_icon_15.png"};
    //本地相框 id数组的第一位
    public static String first_id_flag = "f100";

}
