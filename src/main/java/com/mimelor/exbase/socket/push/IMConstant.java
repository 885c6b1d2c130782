/*
 * Holds shared string constants for the push layer: the log tag used by PushClient, a default
 * timestamp, the terminal type names sent in the terminalType field, and broadcast action names.
 */
package com.mimelor.exbase.socket.push;

public class IMConstant {
	/**
	 * log标记
	 */
	public static final String LOG_TAG_PUSH = "LOG_TAG_PUSH";
	/**
	 * 默认的时间戳值
	 */
	public static final long DEFAULT_TIME_VALUE = -1;
	
	/**
	 * IM终端类型
	 */
	public static final String TERMINAL_TYPE_IPHONE = "iPhone";
	public static final String TERMINAL_TYPE_IPAD = "iPad";
	public static final String TERMINAL_TYPE_ANDROID_PHONE = "AndroidPhone";
	public static final String TERMINAL_TYPE_ANDROIDPAD = "AndroidPad";
	public static final String TERMINAL_TYPE_PC = "PC";
	public static final String TERMINAL_TYPE_WEB = "Web";

	/**
	 * 广播acton
	 */
	
	public static final String ACTION_PUSH_ON = "ACTION_PUSH_ON";//启动推送服务
	public static final String ACTION_PUSH_OF = "ACTION_PUSH_OF";//关闭推送服务
	
	public static final String ACTION_MSG_SEND = "ACTION_MSG_SEND";
	public static final String ACTION_MSG_RECEIVED = "ACTION_MSG_RECEIVED";
		
}
