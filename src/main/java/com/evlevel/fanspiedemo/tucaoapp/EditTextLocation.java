/*
 * Holds a width, a height and an x/y position as four package-visible integers, set once by the
 * constructor.
 */
package com.evlevel.fanspiedemo.tucaoapp;

public class EditTextLocation {
    int w;
    int h;
    int pos_x;
    int pos_y;
    public EditTextLocation(int w,int h,int in_pos_x,int in_pos_y){
        this.w=w;
        this.h=h;
        this.pos_x=in_pos_x;
        this.pos_y=in_pos_y;
    }
}
