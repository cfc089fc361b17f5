/*
 * Two distinct int codes, 1 for pulling down and 2 for pulling up.
 */
package com.evlevel.fanspiedemo.data;

/**
 * 下拉刷新、上拉刷新
 * **/
public class PullToRefreshTypeInfo {
	public static final int PULL_DOWN=1;
	public static final int PULL_UP=2;
}
