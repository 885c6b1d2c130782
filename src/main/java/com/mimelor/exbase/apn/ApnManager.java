package com.mimelor.exbase.apn;

import android.content.Context;

/**
 * <p>
 * APN管理
 * </p>
 * 
 */
public abstract class ApnManager
{
	/**
	 * 切换到cmwap接入点
	 */
	public abstract boolean changeApnToCmwap(Context context);

	/**
	 * 切换到cmnet接入点
	 */
	public abstract boolean changeApnToCmnet(Context context);
}
