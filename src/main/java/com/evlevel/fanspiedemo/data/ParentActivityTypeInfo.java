/*
 * Four distinct int type codes, 1 through 4, none of them zero.
 */
package com.evlevel.fanspiedemo.data;

/**
 * 游记类型
 * **/
public class ParentActivityTypeInfo {
	public static final int Text_Photo_Show_Flag=3;
	public static final int Article_Show_Flag=1;
	public static final int Nc_Talk_Show_Flag=2;
	public static final int Serial_Flag=4;
}
