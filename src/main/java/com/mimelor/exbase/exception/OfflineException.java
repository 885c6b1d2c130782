/*
 * Checked exception for a dropped network connection; it extends Exception directly, not
 * BaseException.
 */
package com.mimelor.exbase.exception;

/**
 * 网络断开异常
 * 
 */
public class OfflineException extends Exception
{

	private static final long serialVersionUID = 1L;

	public OfflineException(String s)
	{
		super(s);
	}
	
	public OfflineException()
	{
		super();
	}
	
}
