/*
 * Defines two int codes for where a photo came from: FROM_CAMERA is 1, FROM_ALBUM is 2.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

public class PhotoFromFlag {
    public static final int FROM_CAMERA = 1, FROM_ALBUM = 2;
}
