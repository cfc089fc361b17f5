/*
 * Two int codes: 0 for text views and 1 for image views.
 */
package com.evlevel.fanspiedemo.data;

public class TextPhotoViewTypeInfo {
    public static final int Type_Text_View = 0,Type_Image_View = 1;
}
