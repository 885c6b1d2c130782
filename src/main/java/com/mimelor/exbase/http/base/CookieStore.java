/*
 * Keeps one cookie string per host in a process-wide concurrent map. saveCookie and getCookie both
 * key by getHost, which strips the scheme and path, so every URL on the same host and port shares
 * the latest saved cookie.
 */
package com.mimelor.exbase.http.base;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存cookie
 * 
 */
public class CookieStore {

	public static final ConcurrentHashMap<String, String> COOKIE_MAP = new ConcurrentHashMap<String, String>();

	/**
	 * 获取url对应的cookie
	 * 
	 * @param url
	 * @return
	 */
	public static String getCookie(String url){
		String host=getHost(url);
		return COOKIE_MAP.get(host);
	}

	/**
	 * 缓存url可存在的cookie
	 * 
	 * @param url
	 * @param cookie
	 */
	public static void saveCookie(String url, String cookie) {
		String host = getHost(url);
		// Saves only when the part before the first ';' is non-empty, yet the whole string is
		// stored, attributes included.
		if(!TextUtils.isEmpty(splitCookie(cookie))){
			COOKIE_MAP.put(host, cookie);
		}
	}
	
	/**
	 * "用户名:密码@服务器地址:端口号"
	 * @param url
	 * @return
	 */
	public static String getHost(String url){
		String returnHost=null;
		int hostStart=url.indexOf("://");
		if(hostStart>0){
			hostStart=hostStart+"://".length();
		}else{
			hostStart=0;
		}
		int hostEnd=url.indexOf("/",hostStart);
		if(hostEnd>0){
			returnHost=url.substring(hostStart,hostEnd);
		}else{
			returnHost=url.substring(hostStart);
		}
		return returnHost;
	}
	
	/**
	 * 源格式：
	 * JSESSIONID=xxx; Path=/; Secure; HttpOnly
	 * 返回cookie中第一个分号前的部分
	 * @param cookieStrs
	 * @return
	 */
	private static String splitCookie(String cookieStrs){
		if(TextUtils.isEmpty(cookieStrs)){
			return null;
		}
		String tempStr[] = cookieStrs.split(";");
		if (tempStr.length >= 1) {
			return tempStr[0];
		}
		else{
			return null;
		}
	}
}
