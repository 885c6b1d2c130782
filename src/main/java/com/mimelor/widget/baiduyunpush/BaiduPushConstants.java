/*
 * Holds the push app key and the extra names used on the push callback broadcasts.
 */
package com.mimelor.widget.baiduyunpush;

/**
 * 百度推送常量类
 */
public class BaiduPushConstants {

	public static final String BAIDU_APP_KEY = "YOUR_BAIDU_APP_KEY";
	
	public static final String MESSAGE = "message";

	public static final String CODE = "code";
	
}
