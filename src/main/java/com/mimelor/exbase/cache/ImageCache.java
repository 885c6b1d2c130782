/*
 * A process-wide memory cache maps string keys to soft references to Drawables, so the collector
 * can reclaim images under memory pressure. get drops entries whose image is gone, size counts
 * only entries that still hold one, and onLowMemoryReceived empties the whole map.
 */
package com.mimelor.exbase.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * <p>图片缓存</p>
 * 
 * 
 */
public class ImageCache
{
	private static final ImageCache INSTANCE = new ImageCache();

	private HashMap<String, SoftReference<Drawable>> mSoftImageCache = new HashMap<String, SoftReference<Drawable>>();

	private ImageCache()
	{
		
	}

	public static ImageCache getInstance()
	{
		return INSTANCE;
	}

	public Drawable get(String key)
	{
		Drawable drawable = null;
		// An unknown key or a cleared reference both give null, and a cleared entry is removed so
		// the next lookup misses directly.
		SoftReference<Drawable> ref = mSoftImageCache.get(key);
		
		if (ref == null)
		{
			return null;
		}
		else
		{
			drawable = ref.get();
			// 在缓存内存中删除它
			if (drawable == null)
			{
				mSoftImageCache.remove(key);
			}
		}
		return drawable;
	}

	public void put(String key, Drawable drawable)
	{
		// A second put with the same key replaces the earlier reference.
		mSoftImageCache.put(key, new SoftReference<Drawable>(drawable));
	}
	
	public void clear(){
		mSoftImageCache.clear();
	}
	
	public int size(){
		int size = 0;
		// Counts only live referents, so three entries with one cleared report 2; cleared entries
		// are not removed here.
		for (String key : mSoftImageCache.keySet()){
			if(mSoftImageCache.get(key)!=null
					&& mSoftImageCache.get(key).get()!=null){
				size++;
			}
		}
		return size;
	}
	
	public void onLowMemoryReceived(){
		clear();
	}
}
