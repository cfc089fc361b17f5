/*
 * Deprecated holder of one constant, a default image width of 200.
 */
package com.evlevel.fanspiedemo.data;

@Deprecated
public class CreationAndPreviewDataInfo {

	static public final int imageWidthDef = 200;

}
