/*
 * Static helpers store bitmaps, text, serialized objects and raw bytes in a caller-given directory
 * and read them back. Each path is built as pathDir + "/" + optional subdir + "/" + fileName.
 * Writers delete any existing file before writing, so a save replaces the old content. Readers
 * return null when the file is missing or reading fails, and most exceptions are printed or logged
 * instead of thrown. Disk work goes through FileUtil, subdirectory splitting goes through
 * StringUtil, and image cache names come from an MD5 of the URL.
 */
package com.mimelor.exbase.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.exbase.utils.MD5Util;
import com.mimelor.exbase.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * 缓存数据到SDCARD或者手机内部存储空间
 * </p>
 * 
 */
public class CacheUtil
{

	/**
	 * A null bitmap is a no-op, and IOException from creating, flushing or closing the file
	 * reaches the caller.
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName, String pathDir)
			throws IOException
	{
		if (bitmap == null)
		{
			return;
		}
		String pathFile = pathDir + "/" + fileName;
		FileUtil.deleteFile(pathFile);
		File file = new File(pathFile);
		// If the delete left a regular file in place, nothing is written.
		if (!file.isFile())
		{
			file.createNewFile();
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (out!=null)
				{
					out.flush();
					out.close();
				}
			}
		}

	}

	/**
	 * Appends CRLF, encodes as UTF-8 and stores directly under pathDir, logging any failure
	 * instead of throwing it.
	 */
	public static void saveText(String fileContent, String fileName, String pathDir)
	{
		try
		{
			fileContent = fileContent + "\r\n";
			saveBytes(fileContent.getBytes("UTF-8"), null, fileName, pathDir);
		}
		catch (Exception e)
		{
			Log.e("LogTag.CACHE", "写文本缓存到文件中错误：" + fileName + " \t " + e.getMessage());
		}
	}

	/**
	 * Null content is a no-op. Each subdir segment is appended and created in turn, so segments a
	 * and b create pathDir/a and then pathDir/a/b. With no segments, only pathDir itself is made,
	 * one level deep.
	 */
	private static void saveBytes(byte[] fileContentBytes, String subdir, String fileName,
			String pathDir)
	{
		if (fileContentBytes == null || "".equals(fileContentBytes))
		{
			return;
		}

		try
		{
			// 创建目录
			String[] pathes = StringUtil.splitDirString(subdir);
			if (pathes != null && pathes.length > 0)
			{
				for (int i = 0; i < pathes.length; i++)
				{
					pathDir += "/" + pathes[i];
					FileUtil.createFolderIfNotExist(pathDir);
				}
			}
			else
			{
				File folder = new File(pathDir);
				if (!folder.exists())
				{
					folder.mkdir();
				}
			}

			// 删除缓存文件
			String pathFile = pathDir + "/" + fileName;
			FileUtil.deleteFile(pathFile);

			// 将缓存文件写入到SD卡中
			FileUtil.writeData(pathFile, fileContentBytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Unlike saveBytes, this does not create pathDir when subdir yields no segments; the folder
	 * must already exist.
	 */
	public static void saveObject(Object obj, String subdir, String fileName, String pathDir)
	{
		if (obj == null)
		{
			return;
		}

		try
		{
			// 创建目录
			String[] pathes = StringUtil.splitDirString(subdir);
			if (pathes != null && pathes.length > 0)
			{
				for (int i = 0; i < pathes.length; i++)
				{
					String subFolder = pathes[i];
					pathDir += "/" + subFolder;
					FileUtil.createFolderIfNotExist(pathDir);
				}
			}

			// 删除缓存文件
			String pathFile = pathDir + "/" + fileName;
			FileUtil.deleteFile(pathFile);

			// 将缓存文件写入到SD卡中
			FileUtil.saveObject(obj, pathFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Object readObject(String fileName, String pathDir)
	{
		return readObject(null, fileName, pathDir);
	}

	/**
	 * A null or empty subdir is ignored, and a missing file yields null without calling FileUtil.
	 */
	public static Object readObject(String subdir, String fileName, String pathDir)
	{
		Object obj = null;
		try
		{
			String pathFile = pathDir + "/" + fileName;
			if (subdir != null && !"".equals(subdir))
			{
				pathFile = pathDir + "/" + subdir + "/" + fileName;
			}
			File file = new File(pathFile);
			if (file.exists())
			{
				obj = FileUtil.readObject(pathFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;

	}

	/**
	 * Uses the same path rule as the readers, so it answers whether readObject or readBitmap would
	 * find a file.
	 */
	public static boolean isCacheExist(String subdir, String fileName, String pathDir){
		String pathFile = pathDir + "/" + fileName;
		if (subdir != null && !"".equals(subdir))
		{
			pathFile = pathDir + "/" + subdir + "/" + fileName;
		}
		File file = new File(pathFile);
		if (file.exists())
		{
			return true;
		}
		return false;
	}
	
	public static byte[] readBytes(String fileName, String pathDir)
	{
		return readBytes(null, fileName, pathDir);
	}

	/**
	 * No existence check here; FileUtil handles the missing file, and any exception becomes a null
	 * result.
	 */
	public static byte[] readBytes(String subdir, String fileName, String pathDir)
	{
		byte[] data = null;
		try
		{
			String pathFile = pathDir + "/" + fileName;
			if (subdir != null && !"".equals(subdir))
			{
				pathFile = pathDir + "/" + subdir + "/" + fileName;
			}
			data = FileUtil.readFileAsBytes(pathFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;

	}


	public static Bitmap readBitmap(String fileName, String pathDir)
	{
		return readBitmap(null, fileName, pathDir);
	}

	public static Bitmap readBitmap(String subdir, String fileName, String pathDir)
	{
		Bitmap bitmap = null;
		try
		{
			String pathFile = pathDir + "/" + fileName;
			if (subdir != null && !"".equals(subdir))
			{
				pathFile = pathDir + "/" + subdir + "/" + fileName;
			}
			File file = new File(pathFile);
			if (file.exists())
			{
				// Decodes with inPurgeable set; a missing file or failed decode leaves null.
				BitmapFactory.Options options=new BitmapFactory.Options();
		        options.inPurgeable = true;
		        bitmap=BitmapFactory.decodeFile(pathFile, options);
				Log.v("get Image from sdcard: ",pathFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;

	}
	
	public static String getImageCacheFileName(String url){
		// The same URL always maps to the same "img_" + MD5 + ".png" name, so saving and reading
		// an image can share it.
		return "img_" + MD5Util.encode(url)+ ".png";
	}
	
	public static void deleteObject(String subdir, String fileName, String pathDir){
		
		String pathFile = pathDir + "/" + fileName;
		if (subdir != null && !"".equals(subdir))
		{
			pathFile = pathDir + "/" + subdir + "/" + fileName;
		}
		File file = new File(pathFile);
		// Logs only when the file was actually removed; a missing file passes silently.
		if(file.delete()){
			Log.d("CACHE", "删除缓存成功"+":"+pathFile);
		}
	}

}
