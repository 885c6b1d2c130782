/*
 * Switches the device's preferred APN between a cmwap and a cmnet entry through the telephony
 * carriers content provider, and reports which one is in use. changeApnToCmwap and
 * changeApnToCmnet both go through changeApn, which looks up current rows with the wanted apn
 * value and settles on an id. It creates a row with createNewApn when needed, then writes that id
 * to the preferapn URI in activateApnById. getCurrentApnName reads the apn column of the preferred
 * entry, and isCmwap/isCmnet compare it with the type strings. One eagerly built instance is
 * shared through getInstance, and the class keeps no mutable state.
 */
package com.mimelor.exbase.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * <p>
 * Android标准用法来实现APN管理
 * </p>
 * 
 */
public class ApnManagerForAndroid extends ApnManager
{

	/**
	 * The TYPE_ values go in the apn column, and the _NAME values go in the name column of rows
	 * built by createNewApn; changeApn matches on both.
	 */
	private static final String TYPE_CMWAP = "cmwap";
	private static final String TYPE_CMNET = "cmnet";
	private static final String CMWAP_NAME = "cmwap接入点";
	private static final String CMNET_NAME = "cmnet接入点";

	/**
	 * cmwap代理ip
	 */
	private static final String PROXY_IP = "10.0.0.172";
	/**
	 * Android标准URI
	 */
	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	/**
	 * 首选APN接入点的URI
	 */
	private static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn"); 


	
	/**
	 * Built at class load; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static final ApnManagerForAndroid INSTANCE = new ApnManagerForAndroid();

	public static ApnManagerForAndroid getInstance()
	{
		return INSTANCE;
	}

	private ApnManagerForAndroid()
	{
	}

	/**
	 * 当前是否使用cmwap接入点
	 * 代码的APN状态对应于android手机系统的设置->无限和网络->移动网络->接入点名称(APN)
	 * @param context
	 * @return
	 */
	public boolean isCmwap(Context context)
	{
		// A null name (failed query or no preferred row) makes both isCmwap and isCmnet return
		// false.
		String currentApnName = getCurrentApnName(context);
		return TYPE_CMWAP.equals(currentApnName);
	}
	
	/**
	 * 当前是否使用cmnet接入点
	 * @param context
	 * @return
	 */
	public boolean isCmnet(Context context)
	{
		String currentApnName = getCurrentApnName(context);
		return TYPE_CMNET.equals(currentApnName);
	}
	
	@Override
	public boolean changeApnToCmwap(Context context)
	{
		return changeApn(context, true);
	}

	@Override
	public boolean changeApnToCmnet(Context context)
	{
		return changeApn(context, false);
	}
	
	/**
	 * 创建cmwap接入点的APN
	 * @param context
	 * @return 返回创建的APN Id
	 */
	public String createCmwapApn(Context context)
	{
		return createNewApn(context, true);
	}
	
	/**
	 * 创建cmnet接入点的APN
	 * @param context
	 * @return 返回创建的APN Id
	 */
	public String createCmnetApn(Context context)
	{
		return createNewApn(context, false);
	}

	/**
	 * 当前使用的APN接入点
	 * 
	 * @return String 接入点名
	 */
	public String getCurrentApnName(Context context)
	{
		// Only the first row of the preferapn query is read; any exception is printed and null is
		// returned.
		String result = null;
		Cursor cursor = null;
		try
		{
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(CURRENT_APN_URI, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				result = cursor.getString(cursor.getColumnIndex("apn"));
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return result;
	}

	
	/**
	 * Queries current rows with the wanted apn value and activates one of their ids, or a newly
	 * inserted row's id when the query finds nothing; returns whether the preferapn update touched
	 * any row.
	 */
	private boolean changeApn(Context context, boolean isCmwap)
	{
		boolean success = false;
		String apn = TYPE_CMNET;
		if (isCmwap)
		{
			apn = TYPE_CMWAP;
		}
		ContentResolver resolver = context.getContentResolver();
		// Matches only rows whose apn equals the chosen type and whose current column is "1".
		Cursor cursor = resolver.query(APN_URI, null, " apn=? and current=?", new String[]
		{ apn, "1" }, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			String apnId = null;
			// Stops at the first matching row; when none matches, apnId keeps the id of the last
			// row read.
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				apnId = cursor.getString(cursor.getColumnIndex("_id"));
				boolean found = false;
				if (isCmwap && CMWAP_NAME.equals(name) && PROXY_IP.equals(proxy))
				{
					found = true;
				}
				else if (!isCmwap && CMNET_NAME.equals(name))
				{
					found = true;
				}
				if (found)// 找到匹配的APN对象，跳出循环
				{
					break;
				}
			}
			// A new row is inserted only when the chosen row had an empty or null _id.
			if(TextUtils.isEmpty(apnId)){
			apnId = createNewApn(context,
					isCmwap);
			}
			// The cursor is closed only on this branch, since the other branch gets no rows to
			// close.
			cursor.close();
			success =  activateApnById(resolver, apnId);
		}
		else
		{
			// 新建APN对象
			String id = createNewApn(context, isCmwap);
			// 更改当前连接的APN为新建的APN对象
			success = activateApnById(resolver, id);
		}
		return success;
	}

	/**
	 * 更改APN接入点为指定ID的APN接入点
	 * 
	 * @param resolver
	 * @param id
	 * @return 是否更新成功
	 */
	public boolean activateApnById(ContentResolver resolver, String id)
	{

		// A null id, as createNewApn returns on failure, gives false without touching the
		// provider.
		boolean success = false;
		if (id != null)
		{
			final ContentValues values = new ContentValues();
			values.put("apn_id", id);
			// Points preferapn at the row by writing its id into apn_id; success means at least
			// one row was updated.
			final int count = resolver.update(CURRENT_APN_URI, values, null, null);

			success = count > 0 ? true : false;
		}
		return success;
	}
	/**
	 * 
	 * 创建新的APN接入点
	 * 
	 * @param context
	 * @param isCmwap
	 * @return 返回创建的APN Id
	 */
	public String createNewApn(Context context, boolean isCmwap)
	{
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", isCmwap ? CMWAP_NAME : CMNET_NAME);
		values.put("apn", isCmwap ? TYPE_CMWAP : TYPE_CMNET);
		values.put("proxy", isCmwap ? PROXY_IP : "");
		values.put("port", isCmwap ? "80" : "");
		values.put("user", "");
		values.put("password", "");
		
		values.put("mcc", getMCC(context));
		values.put("mnc", getMNC(context));
		// numeric takes the whole SIM operator string, so "46000" gives mcc "460", mnc "00" and
		// numeric "46000".
		values.put("numeric", getSimOperator(context));//(mcc + mnc)

		String result = null;
		// 使用insert方法向Telephony表中插入数据，返回新增的APN对象的URI
		try {
			// The provider returns the new row's URI, and its last segment is the id, so
			// ".../carriers/42" yields "42"; an exception or null URI yields null.
			Uri url = resolver.insert(APN_URI, values);
			if (url != null)
			{
				result = url.getLastPathSegment();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * The MCC is the first three characters of the SIM operator string, or "" when that string is
	 * null or empty.
	 */
	private String getMCC(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm.getSimOperator();
		// mcc是Mobile Country Code（移动国家代码,）
		// mnc是Mobile Network Code（移动网号码）
		if (simOperator != null && simOperator.length() > 0)
		{
			return simOperator.substring(0, 3);
		}
		else
		{
			return "";
		}
	}

	/**
	 * The MNC is everything after the third character, so an operator string of three characters
	 * or fewer gives "".
	 */
	private String getMNC(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tm.getSimOperator();
		// mcc是Mobile Country Code（移动国家代码,）
		// mnc是Mobile Network Code（移动网号码）
		if (simOperator != null && simOperator.length() > 3)
		{
			return simOperator.substring(3, simOperator.length());
		}
		else
		{
			return "";
		}
	}

	private String getSimOperator(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	/**
	 * Compares the active network's extra info with the given string and returns false when there
	 * is no active network.
	 */
	@Deprecated
	private boolean checkApn(Context context, String string)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			String extraInfo = networkInfo.getExtraInfo();
			return extraInfo.equals(string);
		}
		return false;
	}
	
	@Deprecated
	public void listAllApn(Context context){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse("content://telephony/carriers"), null, "current=1",
				null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			while (cursor.moveToNext())
			{
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String apn = cursor.getString(cursor.getColumnIndex("apn"));
				String current = cursor.getString(cursor.getColumnIndex("current"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				Log.d("listAllApn", "_id:"+id+"    apn: "+apn+"    current: "+current+"    name: "+name+"    proxy: "+proxy);
			}
		}
	}

	
}
