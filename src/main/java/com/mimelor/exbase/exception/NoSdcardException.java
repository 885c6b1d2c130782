/*
 * Thrown when the app needs an SD card but the device has none; adds nothing beyond BaseException.
 */
package com.mimelor.exbase.exception;

/**
 * 在应用程序需要使用到SDCard，但是手机上没有SDCard的情况下，则抛出本异常。
 * 
 */
public class NoSdcardException extends BaseException
{

	private static final long serialVersionUID = 1L;

	public NoSdcardException()
    {
        super();
    }
	
	public NoSdcardException(String s)
	{
		super(s);
	}
	
}
