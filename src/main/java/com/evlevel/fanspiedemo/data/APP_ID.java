/*
 * Holds fixed identifiers and keys for several outside services (Parse, Weixin, QQ, TuSDK) as
 * public string constants that other code reads directly.
 */
package com.evlevel.fanspiedemo.data;

public class APP_ID {

	public final static String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
	public final static String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";	

	public final static String WX_APP_ID = "YOUR_WX_APP_ID";
	public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	/**
	 * A String.format pattern whose three %s slots take, in order, the app id, the app secret and
	 * the authorization code; grant_type is fixed in the text.
	 */
	public final static String WX_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

	public final static String WX_STATE = "yuan7dan_wx";
	
	
	
	/*** APP id info ***/

	public final static String TUSDK_APP_KEY = "YOUR_TUSDK_APP_KEY";

	public final static String TEST_WX_APP_ID = "YOUR_TEST_WX_APP_ID";
	public final static String TEST_WX_APP_SECRET = "YOUR_TEST_WX_APP_SECRET";

	public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public final static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
}
