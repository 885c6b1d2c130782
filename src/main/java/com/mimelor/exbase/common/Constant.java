/*
 * Holds framework-wide constants, currently the UTF-8 encoding name.
 */
package com.mimelor.exbase.common;

/**
 * EXBase框架常量信息。
 * 
 */
public class Constant
{
	
	/**
	 * 使用UTF-8编码方式。
	 */
	public static final String ENCODING_TYPE_UTF8="UTF-8";
	
	public class ENCODING_TYPE
	{
		
	}
	
}
