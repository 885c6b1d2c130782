/*
 * A mutable holder that pairs a Bitmap with the file name it is meant to be cached under, exposed
 * through plain getters and setters.
 */
package com.mimelor.exbase.cache;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 用于缓存Bitmap的对象
 * 
 */
public class CachedBitmapBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 970460730529498606L;


	private Bitmap bitmapToSave;

	
	private String bitmapCacheFileName;

	
	public CachedBitmapBean(Bitmap bitmapToSave, String bitmapCacheFileName)
	{
		this.bitmapToSave = bitmapToSave;
		this.bitmapCacheFileName = bitmapCacheFileName;
	}

	
	public Bitmap getBitmapToSave() {
		return bitmapToSave;
	}

	public void setBitmapToSave(Bitmap bitmapToSave) {
		this.bitmapToSave = bitmapToSave;
	}

	public String getBitmapCacheFileName() {
		return bitmapCacheFileName;
	}

	public void setBitmapCacheFileName(String bitmapCacheFileName) {
		this.bitmapCacheFileName = bitmapCacheFileName;
	}

	
}
