/*
 * Common checked base type for framework exceptions, with an optional message.
 */
package com.mimelor.exbase.exception;

public class BaseException extends Exception
{

	private static final long serialVersionUID = 1L;

	public BaseException(String s)
	{
		super(s);
	}
	
	public BaseException()
	{
		super();
	}
	
}
