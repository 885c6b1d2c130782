package com.mimelor.exbase.socket.push;

/**
 * Unicode escapes keep the source ASCII. Each trailing comment shows the value.
 */
public class LoginState {
	/**
	 * 在线
	 */
	public static final String STATE_ONLINE = "\u5728\u7ebf";// "在线";
	/**
	 * 隐身
	 */
	public static final String STATE_INVISIBILITY = "\u9690\u8eab";// "隐身";
	/**
	 * 离线
	 */
	public static final String STATE_OFFLINE = "\u79bb\u7ebf";// "离线";
}
