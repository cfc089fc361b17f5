package com.evlevel.fanspiedemo.data;

/**
 *fans服务器返回错误
 **/
public class FansPieRequestErr {
	/**
	 * 未登录
	 * */
	public static final int NOT_LOGIN=50;

}
