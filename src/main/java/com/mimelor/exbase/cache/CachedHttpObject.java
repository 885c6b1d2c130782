/*
 * A Serializable, mutable holder for a directory, a file name and an object. These line up with
 * the pathDir, fileName and obj arguments of CacheUtil.saveObject.
 */
package com.mimelor.exbase.cache;

import java.io.Serializable;

public class CachedHttpObject implements Serializable
{
	private static final long serialVersionUID = 3128430881307286351L;

	private String cachedHttpObjectPathDir;

	private String cachedHttpObjectFileName;
	
	private Object httpObjectToCache;
	
	public CachedHttpObject(String cachedHttpObjectPathDir,
			String cachedHttpObjectFileName, Object httpObjectToCache)
	{
		this.cachedHttpObjectPathDir = cachedHttpObjectPathDir;
		this.cachedHttpObjectFileName = cachedHttpObjectFileName;
		this.httpObjectToCache = httpObjectToCache;
	}
	
	public String getCachedHttpObjectPathDir() {
		return cachedHttpObjectPathDir;
	}
	public void setCachedHttpObjectPathDir(String cachedHttpObjectPathDir) {
		this.cachedHttpObjectPathDir = cachedHttpObjectPathDir;
	}
	/**
	 * The getter name differs from the setter's, but it returns the cachedHttpObjectFileName
	 * field.
	 */
	public String getHttpObjectCachedFileName() {
		return cachedHttpObjectFileName;
	}
	public void setCachedHttpObjectFileName(String cachedHttpObjectFileName) {
		this.cachedHttpObjectFileName = cachedHttpObjectFileName;
	}
	public Object getHttpObjectToCache() {
		return httpObjectToCache;
	}
	public void setHttpObjectToCache(Object httpObjectToCache) {
		this.httpObjectToCache = httpObjectToCache;
	}
	
}
