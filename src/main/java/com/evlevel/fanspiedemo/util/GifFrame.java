/*
 * Pairs a Bitmap with an int delay, and nextFrame links the frames into a singly linked chain.
 */
package com.evlevel.fanspiedemo.util;

import android.graphics.Bitmap;

public class GifFrame
{
    public GifFrame(Bitmap im, int del)
    {
        image = im;
        delay = del;
    }

    public GifFrame nextFrame = null;
    public Bitmap image;
    public int delay;
}
