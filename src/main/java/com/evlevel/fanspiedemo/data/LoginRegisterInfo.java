/*
 * Four distinct int mode codes, 1 to 4, declared out of numeric order.
 */
package com.evlevel.fanspiedemo.data;

public class LoginRegisterInfo {
	/**注册 */
	public static final int REGISTER=2;
	/**绑定手机*/
	public static final int BIND_PHONE=3;
	/**新密码 */
	public static final int NEW_PASSWORD=1;
	/**已登录用户绑定手机*/
	public static final int LOGIN_BIND_PHONE=4;
}
