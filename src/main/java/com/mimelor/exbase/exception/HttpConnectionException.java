/*
 * Checked exception for failed network requests, keyed by an integer code that is either an HTTP
 * status or an internal code from 10 to 18. Constructors only store the code and up to two message
 * strings. getMessage builds the user-facing text on demand: it prefers a server-supplied message
 * for status 500 and otherwise picks a fixed message per code.
 */
package com.mimelor.exbase.exception;

import android.text.TextUtils;

public class HttpConnectionException extends BaseException
{
	private static final long serialVersionUID = -4138156215170825864L;
	
	/**
	 * Stays -1 unless a constructor sets it; -1 has no case in getMessage, so it yields the
	 * default text.
	 */
	private int mHttpErrorCode = -1; //http错误码
	
	/**
	 * Raw error text kept for callers; getMessage never reads it.
	 */
	public String mOriginalErrorMessage = ""; //原始错误信息
	/**
	 * Server-supplied text, consulted only when the code is 500.
	 */
	private String mErrorMessage;
	
	public static final int ERROR_CODE_403 = 403;
	public static final int ERROR_CODE_304 = 304;
	public static final int ERROR_CODE_404 = 404;
	public static final int ERROR_CODE_503 = 503; // 服务不可用
	public static final int ERROR_CODE_204 = 204;
	public static final int ERROR_CODE_500 = 500; // 服务器内部错误
	
	// 10~20内部错误码
	/**
	 * 连接超时
	 */
	public static final int ERROR_CONN_TIMEOUT = 10;
	/**
	 * 请求失败
	 */
	public static final int ERROR_CONN_FAIL    = 12;
	/**
	 * 连接重试次数过多
	 */
	public static final int ERROR_CONN_OUT_OF_CONN_COUNT = 13;
	/**
	 * 网络请求被取消
	 */
	public static final int ERROR_CONN_CANCEL  = 14;
	/**
	 * 连接UnknownHostException
	 */
	public static final int ERROR_UNKNOW_HOST  = 15;
	
	/**
	 * 支撑平台地址格式有误
	 */
	public static final int ERROR_MALFORMED_URL  = 16;
	/**
	 * 无可用网络
	 */
	public static final int ERROR_NO_AVAILABLE_NETWORK  = 17;
	/**
	 * VPN代理端口号失效
	 */
	public static final int ERROR_VPN_INVALID_PORT  = 18;
	
	/**
	 * UnknownServiceException
	 */
	public static final int ERROR_UNKNOW_SERVICE  = 11;
	
	/**
	 * Stores the text as the original message rather than mErrorMessage, so a 500 built this way
	 * always reports the fixed 500 text.
	 */
	public HttpConnectionException(String errorMessage,int errorCode)
	{
		this.mHttpErrorCode = errorCode;
		mOriginalErrorMessage = errorMessage;
	}
	
	public HttpConnectionException(int errorCode)
	{
		this.mHttpErrorCode = errorCode;
	}
	
	public HttpConnectionException(int erroCode, String errorMessage)
	{
		this.mHttpErrorCode = erroCode;
		mErrorMessage = errorMessage;
	}
	
	public HttpConnectionException(int erroCode, String errorMessage, String originalErrorMessage)
	{
		this.mHttpErrorCode = erroCode;
		mErrorMessage = errorMessage;
		mOriginalErrorMessage = originalErrorMessage;
	}
	
	public int getmHttpErrorCode()
	{
		return mHttpErrorCode;
	}
	
	@Override
	public String getMessage()
	{
		String msg;
		// A 500 reply's own text is used only if it is non-empty, is not "null" in any letter
		// case, and contains no "<html>"; for example, "Order missing" is returned as is, while
		// "NULL" or an HTML page falls through to the fixed 500 text.
		if(mHttpErrorCode == ERROR_CODE_500 && !TextUtils.isEmpty(mErrorMessage)&& !"null".equals(mErrorMessage.toLowerCase()) && !mErrorMessage.contains("<html>"))
		{
			msg = mErrorMessage;
		}
		else
		{
			// Codes without a case, such as 204, 304 or -1, get the generic request-failed text;
			// 404 and unknown host share one message.
			switch (mHttpErrorCode)
			{
			case ERROR_CODE_403:
				msg = "服务器禁止该访问(错误码403)";
				break;
			case ERROR_CODE_404:
				msg = "网络连接失败，请检查您的网络环境";
				break;
			case ERROR_CODE_500:
				msg = "服务器内部错误（错误码500）";
				break;
			case ERROR_CODE_503:
				msg = "服务不可用(错误码503)";
				break;	
			case ERROR_CONN_TIMEOUT:
				msg = "网络连接错误：网络连接超时";
				break;
			case ERROR_UNKNOW_SERVICE:
				msg = "网络连接错误：网络连接未知错误";
				break;
			case ERROR_CONN_FAIL:
				msg = "网络请求失败";
				break;
			case ERROR_CONN_OUT_OF_CONN_COUNT:
				msg = "网络连接错误：超过连接重试次数";
				break;
			case ERROR_CONN_CANCEL:
				msg = "网络连接错误：网络请求被取消";
				break;
			case ERROR_UNKNOW_HOST:
				msg = "网络连接失败，请检查您的网络环境";
				break;	
			case ERROR_MALFORMED_URL:
				msg = "网络连接错误：支撑平台地址格式有误，请重新设置。";
				break;	
			case ERROR_NO_AVAILABLE_NETWORK:
				msg = "网络连接不可用，请确认您已连上wifi或有可用的移动网络。";
				break;	
			case ERROR_VPN_INVALID_PORT:
				msg = "VPN代理端口号失效，您需要重新连接。";
				break;	
			default:
				msg = "网络请求失败";
				break;
			}
		} 
		
		return msg;
	}
	
}
