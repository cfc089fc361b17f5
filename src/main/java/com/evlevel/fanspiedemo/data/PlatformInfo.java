package com.evlevel.fanspiedemo.data;

/**
 * Two unrelated sets of constants: int codes 0 to 8, and string keys. They can't be used
 * interchangeably. QZONE is "zone", not "qzone".
 */
public class PlatformInfo {
	/**微信 */
	public static final int WX=0;
	/**微信朋友圈*/
	public static final int PYQ=1;
	/**QQ空间*/
	public static final int QZ=2;
	/**QQ*/
	public static final int Q=3;
	/**微博*/
	public static final int WB=4;
	/**腾讯微博*/
	public static final int TX_WB=5;
	/**人人*/
	public static final int RR=6;
	/**邮件*/
	public static final int EMAIL=7;
	/**短信*/
	public static final int MESSAGE=8;
	/**h5下载*/
	public static final String H5DOWNLOAD="h5download";
	/**H5进入app*/
	public static final String H5ENTER="h5enter";
	/**新浪微博*/
	public static final String WEIBO="weibo";
	/**腾讯微博*/
	public static final String TXWB="txwb";
	/**微信*/
	public static final String WEIXIN="weixin";
	/**QQ好友*/
	public static final String QQ="qq";
	/**QQ空间*/
	public static final String QZONE="zone";
	/**人人好友*/
	public static final String RENREN="renren";
	/**朋友圈*/
	public static final String PENGYOUQUAN="pengyou";
}
