/*
 * Exposes device, storage, database, file transfer, push and navigation features to page script
 * through methods marked @ExJSInterface, and sends each reply by loading a "javascript:name(args)"
 * URL into one static ExWebView. The three-argument constructor must run before the other methods.
 * It stores that web view, the outer IExJsObjectImpl that carries out app-level work, and a
 * preference manager, and it registers the push broadcast receiver once per process. Many methods
 * hand work to the outer implementation with a Handler Callback, and the message code picks which
 * script function gets the reply. Database calls share a map of named JSDatabaseManager objects
 * and take a static lock; releaseAllResource closes those databases and the location listener.
 */
package com.mimelor.widget.exwebview.jsmethod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.exbase.utils.ApplicationUtil;
import com.mimelor.module.masp.utils.CallOtherOpeanFile;
import com.mimelor.widget.baiduyunpush.BaiduPushMessageBean;
import com.mimelor.widget.baiduyunpush.BaiduyunPushReceiver;
import com.mimelor.widget.exwebview.AbstractExJsObjectImpl;
import com.mimelor.widget.exwebview.ExJSInterface;
import com.mimelor.widget.exwebview.ExWebView;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;
import com.mimelor.widget.exwebview.jsmethod.db.JSDatabaseManager;
import com.mimelor.widget.exwebview.jsmethod.geolocation.CurrentPositionHelper;
import com.mimelor.widget.exwebview.jsmethod.geolocation.ICurrentPositionRseult;
import com.mimelor.widget.exwebview.jsmethod.geolocation.Position;
import com.mimelor.widget.exwebview.jsmethod.geolocation.PositionError;
import com.mimelor.widget.exwebview.jsmethod.geolocation.PositionOptions;
import com.mimelor.widget.exwebview.util.BarCodeHelper;
import com.mimelor.widget.exwebview.util.Config;
import com.mimelor.widget.exwebview.util.FileSelectHelper;
import com.mimelor.widget.exwebview.util.Utils;
import com.mimelor.widget.fileselector.bean.FileProvider;
import com.mimelor.widget.fileselector.bean.RootExplorerNode;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExJsObjectImp extends AbstractExJsObjectImpl {

	public static final String TAG = "ExJsObjectImpl";
	/**
	 * Zero-length array used only as a monitor. It is static, so execSql, insert, update, delete
	 * and the query worker serialize across every instance, not just within one.
	 */
	protected static final byte[] LOCK = new byte[0];

	/**
	 * Static so that the static invokeJsMethod helpers and the static NotificationReceiver can
	 * reach it. Each constructor call overwrites it, so replies from every instance go to the web
	 * view given most recently.
	 */
	protected static ExWebView mExWebview;
	/**
	 * Store for the "new", "appInfo" and page-defined sections; the constructor creates it, and
	 * most setters check it for null because the no-argument constructor leaves it unset.
	 */
	ExJsPreferencesManager mExJsPreferencesManager;
	private CurrentPositionHelper positionHelper;
	/**
	 * Script function that receives arriving push messages. getNotification sets it, and each
	 * three-argument constructor resets it to the empty string.
	 */
	static String callback;
	/**
	 * Static for the same reason as mExWebview: the receiver raises notifications through it when
	 * the app is in the background.
	 */
	private static IExJsObjectImpl mOuterImpl;
	private BarCodeHelper mBarCodeHelper;
	private static NotificationReceiver mBroadcastReceiver;
	/**
	 * Callback for the push bind result. startPushWork sets it, and the receiver reads it when the
	 * bind broadcast arrives.
	 */
	static String jsMethod;
	/**
	 * Callback for the push unbind result. stopPushWork sets it, and the receiver reads it when
	 * the unbind broadcast arrives.
	 */
	static String stopMethod;
	final Gson gson = new Gson();
	/**
	 * Directory handed to the file selector in selectFile; it stays empty until setMediaStoreDir
	 * succeeds.
	 */
	private String mMediaStoreDir = "";
	/**
	 * True while the receiver registered by a constructor is active. It keeps later instances from
	 * registering a second receiver and lets unregisterBroadcastReceiver act only once.
	 */
	private static boolean broadcaseReceiverFlag;
	/**
	 * One JSDatabaseManager per database name, filled by dbCreate. The SQL methods look a name up
	 * here and reply "not initialized" when it is absent.
	 */
	private Map<String, JSDatabaseManager> managers = new HashMap<String, JSDatabaseManager>();
	public static final String SHARED_PREFERENCES_NAME = "JsCustomParam";
	private long lastTime;

	// 获取地理位置的回调函数
	private String showPositionMethod;
	// 获取地理位置错误处理函数
	private String showErrorMethod;
	private FileSelectHelper mFileSelectHelper;

	public ExJsObjectImp() {
	}

	/**
	 * The web view's context must be an Activity, because it is cast for the bar-code helper here
	 * and later for changeScreen and closeAPP.
	 */
	public ExJsObjectImp(ExWebView exWebview, IExJsObjectImpl outerImpl, FileSelectHelper fileSelectHelper) {
		this.mExWebview = exWebview;
		mOuterImpl = outerImpl;
		mFileSelectHelper = fileSelectHelper;
		// Clears the push-message callback, because the field is static and could still hold a
		// page function from an earlier instance.
		callback = "";
		// A new instance never has a helper yet, so this branch always runs and builds one bound
		// to the current Activity.
		if (mBarCodeHelper == null) {
			mBarCodeHelper = new BarCodeHelper((Activity) mExWebview.getContext());
		}
		mExJsPreferencesManager = new ExJsPreferencesManager(mExWebview.getContext());
		// Only the first constructed instance registers; the receiver listens for three push
		// actions and stays registered until unregisterBroadcastReceiver runs.
		if (!broadcaseReceiverFlag) {
			broadcaseReceiverFlag = true;
			mBroadcastReceiver = new NotificationReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.baidu.pushreceiver.MESSAGEARRIED");
			intentFilter.addAction("com.baidu.pushreceiver.BINDCALLBACK");
			intentFilter.addAction("com.baidu.pushreceiver.UNBINDCALLBACK");
			mExWebview.getContext().registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * Unregisters through the context of the current static web view, then lowers the flag so the
	 * next constructor registers a new receiver.
	 */
	public static void unregisterBroadcastReceiver() {
		if (broadcaseReceiverFlag) {
			broadcaseReceiverFlag = false;
			mExWebview.getContext().unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Stops location updates and closes every opened database. The managers map keeps its entries,
	 * so later SQL calls still find those names.
	 */
	public void releaseAllResource() {
		if (positionHelper != null) {
			positionHelper.releaseLocationListener();
		}
		if (!managers.isEmpty()) {
			Set<String> keysDB = managers.keySet();
			for (String dbName : keysDB) {
				JSDatabaseManager manager = managers.get(dbName);
				manager.closeDB();
			}
		}
	}

	@ExJSInterface
	/**
	 * 获取经纬度
	 * @param paramSuccess 获取成功回调函数名
	 * @param paramError  获取错误回调函数名
	 * @param paramOption  参数:{"enableHighAccuracy":true,"timeout":1000,"maximumAge":1000}
	 */
	public void getCurrentPosition(String paramSuccess, String paramError, String paramOption) {
		Log.d(TAG, "getCurrentPosition参数 :" + paramSuccess + "\n\n    " + paramError + "\n\n    " + paramOption);
		// The error function is required first, because every later failure, including a missing
		// permission, is reported through it; without it the call only logs.
		if (TextUtils.isEmpty(paramError)) {
			Log.e(TAG, "错误处理函数为空");
			return;
		}
		showErrorMethod = getMethodName(paramError);
		// 判断用户是否对程序授权获取位置信息
		PackageManager localPackageManager = mExWebview.getContext().getPackageManager();
		// Either fine or coarse location permission is enough. Without both, the page gets a
		// PositionError with the permission-denied code.
		boolean hasPermission =
				(localPackageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION",
						mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED)
						|| (localPackageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
								mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
		if (!hasPermission) {
			String result = gson.toJson(new PositionError(PositionError.VALUE_PERMISSION_DENIED, "无定位权限"));
			invokeJsMethod(showErrorMethod, result);
			return;
		}
		if (TextUtils.isEmpty(paramSuccess)) {
			Log.e(TAG, "位置接收处理函数为空");
			PositionError pError = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, "位置接收处理函数为空");
			String result = gson.toJson(pError);
			invokeJsMethod(showErrorMethod, result);
			return;
		}
		// Stored in a field and not captured, so the listener created below always reports to the
		// names given by the latest call.
		showPositionMethod = getMethodName(paramSuccess);
		// 判断是否传递了位置参数
		if (TextUtils.isEmpty(paramOption)) {
			Log.e(TAG, "位置参数为空");
			PositionError pError = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, "位置参数为空");
			String result = gson.toJson(pError);
			invokeJsMethod(showErrorMethod, result);
			return;
		}
		// 将位置参数转换为Java对象
		PositionOptions pOptions = gson.fromJson(paramOption, PositionOptions.class);
		// The helper is built once and reused. Later calls only swap the options, and the listener
		// reads showPositionMethod and showErrorMethod when it fires, so results go to the most
		// recent caller's functions.
		if (positionHelper == null) {
			positionHelper =
					new CurrentPositionHelper((LocationManager) mExWebview.getContext().getSystemService(Context.LOCATION_SERVICE), pOptions,
							new ICurrentPositionRseult() {

								@Override
								public void success(Position position) {
									String result = gson.toJson(position);
									invokeJsMethod(showPositionMethod, result);

								}

								@Override
								public void error(PositionError positionError) {
									String result = gson.toJson(positionError);
									invokeJsMethod(showErrorMethod, result);
								}
							});
		} else {
			positionHelper.setPositionOptions(pOptions);
		}
		// Starts the request; the result comes back asynchronously through success or error on the
		// listener above.
		positionHelper.getCurrentPosition();

	}


	@ExJSInterface
	/**
	 * 扫二维码，返回总是成功为true
	 * @param requestId
	 * @param paramCallback
	 * @return
	 */
	public boolean scanBarCode(String requestId, String paramCallback) {
		// Returns true at once; the scan result arrives later through the callback. Example:
		// requestId "\"r1\"" and scanned text ABC give name("r1","ABC"), and a cancelled scan
		// sends "" as the second argument.
		final String handleBarCodeInfoMethod = getMethodName(paramCallback);
		mBarCodeHelper.doAction(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String strBarCodeInfo = "";
				if (msg != null) {
					if (msg.what == Activity.RESULT_OK) {
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null) {
							// Reads the scanned text under the BARCODE_RESULT key; when the result
							// is not RESULT_OK the empty string stays in place.
							strBarCodeInfo = bundle.getString("BARCODE_RESULT");
						}
					}
					// JSONObject.quote escapes the scanned text, so quotes or backslashes in a
					// code cannot break the script. A null message sends no reply at all.
					invokeJsMethod(handleBarCodeInfoMethod, "\"" + getFormatStr(requestId) + "\"," + JSONObject.quote(strBarCodeInfo));
				}
				return true;
			}

		});

		return true;

	}

	@ExJSInterface
	public void tel(String number) {
		String num = getFormatStr(number);
		if (!TextUtils.isEmpty(num)) {
			// ACTION_CALL places the call directly, without showing the dialer, which needs the
			// CALL_PHONE permission. An empty number does nothing.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
			mExWebview.getContext().startActivity(intent);
		}
	}

	@ExJSInterface
	public void sms(String number, String content) {
		String num = getFormatStr(number);
		if (!TextUtils.isEmpty(num)) {
			StringBuilder sb = new StringBuilder();
			// Builds the sendto URI from the unquoted number and body, for example number
			// "\"123\"" and content "hi" give sms:123?body=hi. An empty body leaves "?body=" with
			// nothing after it.
			sb.append("sms:" + num + "?body=");
			if (!TextUtils.isEmpty(content)) {
				sb.append(getFormatStr(content));
			} else {
				sb.append("");
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(sb.toString()));
			mExWebview.getContext().startActivity(intent);
		}
	}

	@ExJSInterface
	public void openBrower(String strUrl) {
		strUrl = getFormatStr(strUrl);
		// The URL is unquoted and rewritten by the web view, then it must match checkURL in full.
		// If it is empty or does not match, no browser is opened and the page is not told.
		strUrl = mExWebview.getReplaceUrl(strUrl);
		if (!TextUtils.isEmpty(strUrl)) {
			if (checkURL(strUrl)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				mExWebview.getContext().startActivity(intent);
			}
		}
	}

	@ExJSInterface
	public void showToast(String str) {
		str = getFormatStr(str);
		Toast.makeText(mExWebview.getContext(), str, Toast.LENGTH_SHORT).show();
	}

	@ExJSInterface
	public void saveToClipboard(String str) {
		// Strips one pair of enclosing quotes, puts the text on the clipboard and confirms with a
		// short toast.
		str = getFormatStr(str);
		ClipboardManager cmb = (ClipboardManager) mExWebview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(str);
		Toast.makeText(mExWebview.getContext(), "已復制到剪貼板", Toast.LENGTH_SHORT).show();
	}

	// 分享
	@ExJSInterface
	public void basicShare(String cmd, String dataInfo, String status, String callBack) {

		String formatCmd = getFormatStr(cmd);
		// For "common", only the ShareBean desc text is sent, through the system chooser as plain
		// text. Any other command hands the whole parsed bean to the outer implementation.
		// dataInfo is parsed as given, without quote stripping.
		if ("common".equals(formatCmd)) {
			ShareBean item = new Gson().fromJson(dataInfo, ShareBean.class);
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT,"分享");
			intent.putExtra(Intent.EXTRA_TEXT, item.desc);
			intent.setType("text/plain");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mExWebview.getContext().startActivity(Intent.createChooser(intent, "分享"));
		} else {
			ShareBean item = new Gson().fromJson(dataInfo, ShareBean.class);
			mOuterImpl.share(item);
		}

	}

	@ExJSInterface
	public void startSystemNotification(String type) {
		type = getFormatStr(type);
		// Uses the default notification sound. The vibration pattern alternates off and on times
		// in milliseconds, so {0,20,0,20} gives two 20 ms pulses, and repeat index -1 plays the
		// pattern once.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final Ringtone ringtone = RingtoneManager.getRingtone(mExWebview.getContext(), alert);
		final Vibrator vibrator = (Vibrator) mExWebview.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		final long[] pattern = { 0, 20, 0, 20 }; // 停止 开启 停止 开启
		// "1" plays the sound, "2" vibrates, "3" does both, and any other code does nothing. type
		// must not be null, because a switch on a null String throws NullPointerException.
		switch (type) {
			case "1":
				ringtone.play();
				break;
			case "2":
				vibrator.vibrate(pattern, -1);
				break;
			case "3":
				ringtone.play();
				vibrator.vibrate(pattern, -1);
				break;
			default:
				break;
		}

	}

	@ExJSInterface
	public void setNotificationFlag(String flag) {
		flag = getFormatStr(flag);
		if (mExJsPreferencesManager != null) {
			// Maps the code to a word stored under section "new", key "flag"; any unknown or empty
			// code stores "silent". As above, a null flag throws before anything is saved.
			switch (flag) {
				case "1":// sound
					mExJsPreferencesManager.saveKeyValue("new", "flag", "sound");
					break;
				case "2":// vibrate
					mExJsPreferencesManager.saveKeyValue("new", "flag", "vibrate");
					break;
				case "3":// sound and vibrate
					mExJsPreferencesManager.saveKeyValue("new", "flag", "sound and vibrate");
					break;
				default:
					mExJsPreferencesManager.saveKeyValue("new", "flag", "silent");
					break;
			}
		}

	}

	@ExJSInterface
	public void setNotification(String tags, String title, String message, String url, String sound) {
		if (mExJsPreferencesManager != null) {
			// Unlike setNotificationFlag, the sound argument is stored as given after unquoting,
			// not mapped from a code. The notification URL goes through getReplaceUrl before the
			// outer call.
			mExJsPreferencesManager.saveKeyValue("new", "flag", getFormatStr(sound));
			mOuterImpl.setNotification(getFormatStr(tags), getFormatStr(title), getFormatStr(message), mExWebview.getReplaceUrl(getFormatStr(url)));
		}
	}

	@ExJSInterface
	public void setSilentModel(String mode, String time, String callBack) {
		String name = getFormatStr(mode);
		String paramCallback = getMethodName(callBack);
		// Stays "Unknown Error" when mode is neither open nor close, or when the preference
		// manager is missing. The callback still receives it in quotes.
		String result = "Unknown Error";

		/**
		 * JS接口设置静默模式
		 * 
		 * @param type open,close时间段将会被清除
		 *            "time":{"beginHour":"18","beginMin":"0","endHour":"7","endMin":"0","week":"1,2,3,4,5"}
		 */
		if ("close".equals(name) && mExJsPreferencesManager != null) {
			// Closing clears only the week key; the begin and end times stay stored.
			mExJsPreferencesManager.saveKeyValue("new", "silent", "close");
			mExJsPreferencesManager.cleanValue("new", "week");
			result = "Close Success";
		} else if ("open".equals(name) && mExJsPreferencesManager != null) {
			// time: {"beginHour":"18","beginMin":"0","endHour": "7","endMin": "0","week": "1,2,3,4,5"}
			String timeJson = getFormatStr(time);
			if (!"".equals(timeJson)) {
				try {
					// Stripped a second time, so a value wrapped in two pairs of quotes still
					// reaches the JSON parser as a bare object.
					timeJson = getFormatStr(timeJson);
					JSONObject jsonObject = new JSONObject(timeJson);
					String beginHour = jsonObject.getString("beginHour");
					String beginMin = jsonObject.getString("beginMin");
					String endHour = jsonObject.getString("endHour");
					String endMin = jsonObject.getString("endMin");
					String week = jsonObject.getString("week");
					// "silent" is set to open before the four times are parsed. Each time field
					// must be an integer string; only a JSONException, from bad JSON or a missing
					// key, turns into "Open Fail".
					mExJsPreferencesManager.saveKeyValue("new", "silent", "open");
					mExJsPreferencesManager.saveKeyValueInt("new", "beginHour", Integer.parseInt(beginHour));
					mExJsPreferencesManager.saveKeyValueInt("new", "beginMin", Integer.parseInt(beginMin));
					mExJsPreferencesManager.saveKeyValueInt("new", "endHour", Integer.parseInt(endHour));
					mExJsPreferencesManager.saveKeyValueInt("new", "endMin", Integer.parseInt(endMin));
					mExJsPreferencesManager.saveKeyValue("new", "week", week);
					result = "Open Success";
				} catch (JSONException e) {
					result = "Open Fail";
					e.printStackTrace();
				}
			} else {
				result = "Open Fail";
			}
		}
		if (paramCallback != null) {
			invokeJsMethod(paramCallback, "\"" + result + "\"");
		}
	}

	/*
	 * 判断是否为一个URL）
	 */
	static boolean checkURL(String str) {
		String regex = "(https?://(w{3}\\.)?)?[\\w-]+\\.[\\w-]+(\\.[\\w-]+)*(:\\d{1,5})?(/[\\w.-]*)*(\\??(.+=.*)?(&.+=.*)?)?";
		Pattern patt = Pattern.compile(regex);
		Matcher matcher = patt.matcher(str);
		// matches() needs the whole string to fit the pattern, not just a part of it.
		return matcher.matches();
	}

	/**
	 * Removes exactly one pair of enclosing double quotes, for example "\"abc\"" becomes abc.
	 * Inner quotes stay, and null, empty or unquoted input comes back unchanged.
	 */
	private String getFormatStr(String str) {
		if (!TextUtils.isEmpty(str) && str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);

		}
		return str;

	}

	@ExJSInterface
	public void checkNetworkStateOld(String message) {
		// The outer implementation reports the VPN state as message text. The reply pairs it with
		// the current network state, for example name("VPN_ON","NET_WIFI"); other message codes
		// are ignored.
		final String handleNetMethod = getMethodName(message);
		VPNState vpnState = VPNState.VPN_OFF;
		mOuterImpl.onCheckNetworkState(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == IExJsObjectImpl.MSG_VPN_STATE) {
					invokeJsMethod(handleNetMethod, "\"" + msg.obj.toString() + "\",\"" + getNetState().toString()
							+ "\"");
				}
				return true;
			}
		});
	}

	@ExJSInterface
	public String checkNetworkState() {
		// Synchronous version: returns the NetState name, such as "NET_4G", straight to the
		// calling script.
		return getNetState().toString();
	}

	private NetState getNetState() {
		// NET_NO is kept when there is no active network or it is neither connected nor
		// connecting.
		NetState result = NetState.NET_NO;
		ConnectivityManager cm =
				(ConnectivityManager) mExWebview.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			switch (info.getType()) {
				case ConnectivityManager.TYPE_MOBILE: {

					// Groups mobile subtypes by generation. LTE is the only 4G case, so any
					// subtype not listed, including newer ones, falls to NET_UNKNOWN.
					switch (info.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_GPRS:
							result = NetState.NET_2G;
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							result = NetState.NET_3G;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							result = NetState.NET_4G;
							break;
						default:
							result = NetState.NET_UNKNOWN;
							break;
					}

				}
					// Leaves the outer switch after the mobile branch so it does not fall into the
					// Wi-Fi case.
					break;
				case ConnectivityManager.TYPE_WIFI:
					result = NetState.NET_WIFI;
					break;
				// Any other active transport, neither mobile nor Wi-Fi, counts as NET_UNKNOWN.
				default:
					result = NetState.NET_UNKNOWN;
					break;
			}
		}
		return result;
	}

	@ExJSInterface
	public void openOABusiness(String businessName, String oaParam, String message) {
		final String reopenCallback = message;
		if (mOuterImpl != null) {
			mOuterImpl.openOABusiness(oaParam, new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_REOPEN) {
						// On a reopen message the page gets businessName exactly as it came in,
						// with its quotes. The function name is derived only when the message
						// arrives.
						invokeJsMethod(getMethodName(reopenCallback), businessName);
					}
					return true;
				}
			});
		}
	}

	@ExJSInterface
	public void openThirdApp(String nameParam, String param, String status, String callBack) {
		// param is JSON with openUrl and downloadUrl. Gson returns null for a null or empty
		// string, and in that case the method returns without doing anything.
		ThirdAppUrls appUrls = gson.fromJson(param, ThirdAppUrls.class);
		if (appUrls == null) {
			return;
		}
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mExWebview.getReplaceUrl(appUrls.openUrl)));
		// The chooser opens only when some installed activity can handle the rewritten URL;
		// otherwise nothing happens.
		if (appIntent.resolveActivity(mExWebview.getContext().getPackageManager()) != null) {
			mExWebview.getContext().startActivity(Intent.createChooser(appIntent, "打开方式"));
		}

	}

	/**
	 * Field names match the JSON keys that openThirdApp parses.
	 */
	public class ThirdAppUrls {
		public String openUrl;
		public String downloadUrl;
	}

	@ExJSInterface
	public void isThirdAppExist(String tag, String url, String callBack) {
		final String paramCallback = getMethodName(callBack);

		if (TextUtils.isEmpty(paramCallback)) {
			Log.e(TAG, "检查第三方应用是否存在回调函数为空");
			return;
		}

		// The URL is unquoted and rewritten before it is checked against the installed apps.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mExWebview.getReplaceUrl(getFormatStr(url))));
		if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) == null) {
			// The tag is sent exactly as passed, and the result is a bare boolean literal, for
			// example name("t",false).
			invokeJsMethod(paramCallback, tag + "," + "false");
		} else {
			invokeJsMethod(paramCallback, tag + "," + "true");
		}

	}

	@ExJSInterface
	public void getAppinfo(String key, String callBack) {
		callBack = getMethodName(callBack);
		if (mExJsPreferencesManager != null) {
			// The key is stripped only for the lookup in section "appInfo"; the reply repeats the
			// raw key, so "\"ver\"" gives name("ver","value").
			invokeJsMethod(callBack, key + ",\""
					+ mExJsPreferencesManager.getKeyValue("appInfo", getFormatStr(key)) + "\"");
		}
	}

	public boolean setMediaStoreDir(String mediaStoreDir) {
		File file = new File(mediaStoreDir);
		// mkdirs returns false when the directory already exists, so isDirectory accepts an
		// existing folder. It rejects a path that names an ordinary file.
		if (!file.mkdirs() && !file.isDirectory())
			return false;
		if (!file.exists())
			return false;

		// The directory is stored only when it exists after these checks.
		mMediaStoreDir = mediaStoreDir;
		return true;
	}

	@ExJSInterface
	public void selectFile(String tag, String acceptType, String captureType, String callBack, boolean multiple) {
		// Checks the raw callback string, before getMethodName runs.
		if (TextUtils.isEmpty(callBack)) {
			Log.e(TAG, "选择文件回调函数为空");
			return;
		}
		// !multiple is passed to the outer implementation, so a multi-select request sends false
		// there.
		final RootExplorerNode explorerRootNode = mOuterImpl.getExplorerRootNode(!multiple, getFormatStr(acceptType), getFormatStr(captureType));
		final String paramTag = tag;
		final String onFileSelected = callBack;
		// The parameters must be set before doAction starts the selector, because the helper reads
		// them when it launches.
		mFileSelectHelper.setParam(true, explorerRootNode, mMediaStoreDir);
		mFileSelectHelper.doAction(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg != null) {
					// Stays empty when the selection is cancelled, so the page gets name(tag,[])
					// and not silence.
					List<JSFile> selectFiles = new ArrayList<JSFile>();
					if (msg.what == Activity.RESULT_OK) {
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null) {
							ArrayList<FileProvider> provideFiles =
									(ArrayList<FileProvider>) bundle.get("SELECTED_FILES");
							if (provideFiles != null) {
								for (FileProvider provideFile : provideFiles) {
									JSFile file = new JSFile();
									file.name = provideFile.getName();
									file.path = provideFile.file.getAbsolutePath();
									selectFiles.add(file);
								}
							}
						}
					}

					String paramMethodName = getMethodName(onFileSelected);
					// Gson writes the list as a JSON array of {"name":...,"path":...} objects,
					// which is a valid script literal as the second argument.
					invokeJsMethod(paramMethodName, paramTag + "," + gson.toJson(selectFiles));
				}
				return true;
			}

		});

	}

	@ExJSInterface
	public void saveKeyValue(String sectionName, String key, String value) {

		// Section, key and value are each unquoted before they are written.
		if (mExJsPreferencesManager != null) {
			mExJsPreferencesManager.saveKeyValue(getFormatStr(sectionName), getFormatStr(key),
					getFormatStr(value));
		}
	}

	@ExJSInterface
	public void getValueByKey(String sectionName, String key, String callBack) {
		if (mExJsPreferencesManager != null) {
			String result = mExJsPreferencesManager.getKeyValue(getFormatStr(sectionName), getFormatStr(key));
			callBack = getMethodName(callBack);
			// The stored value is looked up with unquoted names, but the raw section and key
			// arguments are sent back ahead of it in quotes.
			invokeJsMethod(callBack, sectionName + "," + key + ",\"" + result + "\"");
		}

	}

	@ExJSInterface
	public void cleanValueByKey(String sectionName, String key) {
		if (mExJsPreferencesManager != null) {
			mExJsPreferencesManager.cleanValue(getFormatStr(sectionName), getFormatStr(key));
		}

	}

	@ExJSInterface
	public String getValueByKeyWithoutCallBack(String sectionName, String key) {
		if (mExJsPreferencesManager != null) {
			return mExJsPreferencesManager.getKeyValue(getFormatStr(sectionName), getFormatStr(key));
		}
		// Returns an empty string when the preference manager was never created.
		return "";
	}

	@ExJSInterface
	public void dbCreate(String dbName, int dbVersion, String createSql, String callback) {
		final String methodName = getMethodName(callback);
		dbName = getFormatStr(dbName);
		createSql = getFormatStr(createSql);
		try {
			// A manager is built only the first time a name is seen. A repeat call replies SUCCESS
			// with the "already initialized" text, and the new version and create SQL are not
			// used.
			if (!managers.containsKey(dbName)) {
				JSDatabaseManager manager =
						new JSDatabaseManager(mExWebview.getContext(), dbName, dbVersion, createSql);
				managers.put(dbName, manager);
				invokeJsMethod(methodName, "\"" + "SUCCESS" + "\",\"" + "数据库" + dbName + " 初始化成功" + "\"");
			} else {
				invokeJsMethod(methodName, "\"" + "SUCCESS" + "\",\"" + "数据库" + dbName + " 已经初始化" + "\"");
			}

		} catch (Exception e) {
			// JSONObject.quote escapes the exception text, so quotes in a database error cannot
			// break the reply.
			invokeJsMethod(methodName, "\"" + "FAIL" + "\"," + JSONObject.quote("数据库" + dbName + " 初始化失败:" + e.getMessage()));

		}
	}

	@ExJSInterface
	public void execSql(String dbName, final String sql, String callBack) {
		final String methodName = getMethodName(callBack);
		dbName = getFormatStr(dbName);
		String newSqlString = getFormatStr(sql);
		if (managers.containsKey(dbName)) {
			// Opens the database for writing and runs the statement while holding the shared lock,
			// so no other write or query runs at the same time.
			synchronized (LOCK) {
				try {
					JSDatabaseManager manager = managers.get(dbName);
					manager.openWriteDB();
					manager.mDatabase.execSQL(newSqlString);
					invokeJsMethod(methodName,
							"\"" + "SUCCESS" + "\",\"" + "数据库" + dbName + " 执行操作语句成功" + "\"");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
					// Only android.database.SQLException is caught here; its message is quoted
					// into the FAIL reply.
					invokeJsMethod(methodName,
							"\"" + "FAIL" + "\"," + JSONObject.quote("数据库" + dbName + " 执行操作语句失败:" + e.getMessage()));
				}
			}
		} else {
			invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + "未初始化" + " \"");
		}

	}

	@ExJSInterface
	public void insert(String dbName, String sql, String callBack) {
		final String methodName = getMethodName(callBack);
		dbName = getFormatStr(dbName);
		String newSqlString = getFormatStr(sql);
		if (managers.containsKey(dbName)) {
			synchronized (LOCK) {
				try {
					JSDatabaseManager manager = managers.get(dbName);
					manager.openWriteDB();
					manager.mDatabase.execSQL(newSqlString);
					invokeJsMethod(methodName, "\"" + "SUCCESS" + "\",\"" + "数据库" + dbName + " 插入成功" + "\"");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
					invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + " 插入失败" + "\"");
				}
			}
		} else {
			invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + "未初始化" + " \"");
		}
	}

	@ExJSInterface
	public void update(String dbName, String sql, String callBack) {
		final String methodName = getMethodName(callBack);
		dbName = getFormatStr(dbName);
		String newSqlString = getFormatStr(sql);
		if (managers.containsKey(dbName)) {
			synchronized (LOCK) {
				try {
					JSDatabaseManager manager = managers.get(dbName);
					manager.openWriteDB();
					manager.mDatabase.execSQL(newSqlString);
					invokeJsMethod(methodName, "\"" + "SUCCESS" + "\",\"" + "数据库" + dbName + " 更新成功" + "\"");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
					invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + " 更新失败" + "\"");
				}
			}

		} else {
			invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + "未初始化" + " \"");
		}

	}

	@ExJSInterface
	public void delete(String dbName, String sql, String callBack) {
		final String methodName = getMethodName(callBack);
		dbName = getFormatStr(dbName);
		String newSqlString = getFormatStr(sql);
		if (managers.containsKey(dbName)) {
			synchronized (LOCK) {
				try {
					JSDatabaseManager manager = managers.get(dbName);
					manager.openWriteDB();
					manager.mDatabase.execSQL(newSqlString);
					invokeJsMethod(methodName, "\"" + "SUCCESS" + "\",\"" + "数据库" + dbName + " 删除成功" + "\"");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
					invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + " 删除失败" + "\"");
				}
			}

		} else {
			invokeJsMethod(methodName, "\"" + "FAIL" + "\",\"" + "数据库" + dbName + "未初始化" + "\"");
		}
	}

	@ExJSInterface
	public String query(final String dbName, final String selectSql, final String callBack) {
		final String methodName = getMethodName(callBack);
		final String newdbName = getFormatStr(dbName);
		if (managers.containsKey(newdbName)) {
			Future<String> select =
					ThreadPool.GENERAL_THREAD_POOL.submit(new Callable<String>() {

						@Override
						public String call() throws Exception {
							String result = null;

							// Holds the same lock as the write methods, so a query never overlaps
							// a write from another instance.
							synchronized (LOCK) {
								try {
									JSDatabaseManager manager = managers.get(getFormatStr(dbName));
									manager.openWriteDB();
									Cursor mCursor =
											manager.mDatabase.rawQuery(getFormatStr(selectSql), null);
									result = cur2Json(mCursor);
								} catch (android.database.SQLException e) {
									e.printStackTrace();
									// An SQL error returns null here, so get() yields null rather
									// than the failure text.
									return result;
								}
							}
							return result;

						}

					});

			try {
				String resultString = select.get();
				return resultString;
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from get(), such as an interruption or a wrapped worker exception,
				// returns a fixed failure message instead of JSON.
				return "数据库查询失败";
			}

		}
		// Names that dbCreate never registered get the unquoted name followed by the
		// not-initialized text.
		return getFormatStr(dbName) + "未初始化";

	}

	/**
	 * Turns each row into a JSON object keyed by column name, read with getString. For example, a
	 * row id=1, name=a gives [{"id":"1","name":"a"}]. An empty cursor gives "[]", and any
	 * exception while building gives null.
	 */
	private String cur2Json(Cursor cursor) {
		JSONArray array = null;
		try {
			array = new JSONArray();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int nColumn = cursor.getColumnCount();

				JSONObject jsonObject = new JSONObject();
				for (int i = 0; i < nColumn; i++) {
					if (cursor.getColumnName(i) != null) {
						try {
							// A SQL NULL comes back from getString as null, and putting null into
							// a JSONObject removes the key, so NULL columns are left out of that
							// row.
							jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
						} catch (Exception e) {
							Log.d(TAG, e.getMessage());
						}
					}

				}
				array.put(jsonObject);
				cursor.moveToNext();
			}
			// Closed only after every row is read; the array is then returned as a single string.
			cursor.close();
			return array.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@ExJSInterface
	public void uploadFileByAbsPath(String tag,String localPath, String remotePath, String serverFileCreatedFun,
					String reportProgressFun, String finishedFun) {
		localPath = getFormatStr(localPath);
		remotePath = getFormatStr(remotePath);
		final String paramTag = tag;
		final String createFileMethod = serverFileCreatedFun;
		final String progressMethod = reportProgressFun;
		final String finishingMethod = finishedFun;
		mOuterImpl.onLocalUploadFile(localPath, remotePath, new Callback() {
			// 定义上传后回调函数
			@Override
			public boolean handleMessage(Message msg) {
				// 设定远程文件 上传成功后回调
				if (msg.what == IExJsObjectImpl.MSG_SERVERFILECREATED) {
					String paramMethodName = getMethodName(createFileMethod);
					invokeJsMethod(paramMethodName,paramTag+", "+"\"" + msg.obj.toString() + "\"");
				}
				// 上传进度回调
				else if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
					String paramMethodName = getMethodName(progressMethod);
					invokeJsMethod(paramMethodName, paramTag+", "+msg.obj.toString());
				} else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
					String paramMethodName = getMethodName(finishingMethod);
					String result = msg.obj.toString();
					String errorMsg = "";
					// Only the exact result FAIL gets an error text; any other finished result is
					// passed through with an empty second string.
					if ("FAIL".equals(result)) {
						errorMsg = "上传失败";
					}
					invokeJsMethod(paramMethodName, paramTag+", " + "\""  + result
							+ "\", \"" + errorMsg + "\"");
				}
				return true;
			}
		});
	}

	@ExJSInterface
	public void setIsListenBandageNum(String oaBusiness, String oaParam, String callBack) {
		// Turns a list such as "[\"a\",'b']" into {"a","b"} by removing brackets and both kinds of
		// quotes, then splitting on commas. Spaces are kept, so "[a, b]" gives "a" and " b".
		String[] businesss = getFormatStr(oaParam).replace("[", "").replace("]", "").replace("'", "").replace("\"", "").split(",");
		final String handleBandageNum = getMethodName(callBack);
		final String businessParam = oaBusiness;
		mOuterImpl.onListenPushOABandageNum(businesss, new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == IExJsObjectImpl.MSG_PUSHOABANDGENUM) {
					String result = msg.obj.toString();
					// The outer implementation sends "business_count". The text is split at the
					// first underscore, so "mail_3" becomes mail and 3, and the reply is sent only
					// when both parts are non-empty.
					String businessName = result.substring(0, result.indexOf("_"));
					String num = result.substring(result.indexOf("_") + 1);
					if(!TextUtils.isEmpty(num)&&!TextUtils.isEmpty(businessName))
						invokeJsMethod(handleBandageNum, businessParam + ",\"" + businessName + "\",\"" + num + "\"");
				}
				return true;
			}

		});

	}

	@ExJSInterface
	public void downloadSerivceFile(String tag, String fileId, String savePath, String reportProgressFun,
			String finishedFun) {
		fileId = getFormatStr(fileId);
		// An empty id shows a toast and returns before any callback is set up, so the page gets no
		// reply.
		if (TextUtils.isEmpty(fileId)) {
			Toast.makeText(mExWebview.getContext(), "fileId为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		savePath = getFormatStr(savePath);

		final String paramTag = tag;
		final String progressMethod = reportProgressFun;
		final String finishingMethod = finishedFun;

		mOuterImpl.onDownloadServiceFile(fileId, savePath, new Callback() {
			// 定义下载回调函数
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
					String paramMethodName = getMethodName(progressMethod);
					invokeJsMethod(paramMethodName, paramTag+", "+msg.obj.toString());
				} else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
					String paramMethodName = getMethodName(finishingMethod);
					String result = msg.obj.toString();
					String errorMsg = "";
					if ("FAIL".equals(result)) {
						errorMsg = "下载serviceFile失败";
					} else if (result.startsWith("SUCCESS_")) {
						errorMsg = result.substring(result.indexOf("_") + 1);
						result = "SUCCESS";
					}
					invokeJsMethod(paramMethodName, paramTag+", " + "\"" + result
							+ "\", \"" + errorMsg + "\"");
				}
				return true;
			}
		});

	}

	@ExJSInterface
	public void downloadHttpFile(String tag, String url, String savePath, String reportProgressFun, String finishedFun) {

		url = getFormatStr(url);
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(mExWebview.getContext(), "url为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		savePath = getFormatStr(savePath);

		final String progressMethod = reportProgressFun;
		final String finishingMethod = finishedFun;

		// The outer call gets the unquoted tag and the rewritten URL, but the replies below repeat
		// the raw tag argument.
		mOuterImpl.onDownloadHttpFile(getFormatStr(tag),mExWebview.getReplaceUrl(url), savePath, new Callback() {
			// 定义下载回调函数
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
					String paramMethodName = getMethodName(progressMethod);
					invokeJsMethod(paramMethodName, tag+", "+msg.obj.toString());
				} else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
					String paramMethodName = getMethodName(finishingMethod);
					String result = msg.obj.toString();

					String errorMsg = "";
					if ("FAIL".equals(result)) {
						errorMsg = "下载HttpFile失败";
					} else if (result.startsWith("SUCCESS_")) {
						errorMsg = result.substring(result.indexOf("_") + 1);
						result = "SUCCESS";
					}
					invokeJsMethod(paramMethodName, tag+", " + "\"" + result
							+ "\", \"" + errorMsg + "\"");
				}
				return true;
			}
		});
		
	}

	@ExJSInterface
	public void openWebModule(String params, final String ondidCloseCallBack) {
		try {

			// Config.isOpenWebModule blocks a second open while it is set. This method sets it,
			// and clears it only when an exception is thrown here.
			if (!Config.isOpenWebModule) {
				Config.isOpenWebModule = true;
				NewWebModuleBean bean = new Gson().fromJson(params, NewWebModuleBean.class);
				bean.setUrl(mExWebview.getReplaceUrl(bean.getUrl()));
				mOuterImpl.onStartNewWebView(bean, new ICloseExWebViewCallBack() {

					@Override
					public void onDidCloseCallBack(String requestID) {
						// A close callback given as the literal two-quote string is skipped.
						// Otherwise the page gets the bean's request id and the closing request
						// id, both in single quotes.
						if (!"\"\"".equals(ondidCloseCallBack)) {
							invokeJsMethod(getMethodName(ondidCloseCallBack), "'" + bean.getRequestId() + "','"
									+ requestID + "'");
						}

					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
			Config.isOpenWebModule = false;
		}
	}

	@ExJSInterface
	public void setStatusBarStyle(String style, String colors) {

		// Expects three integers separated by single spaces. For example, "255 128 0" becomes
		// Color.rgb(255,128,0) = 0xFFFF8000, which is stored as the decimal text -32768.
		String[] rgbs = getFormatStr(colors).split(" ");
		int r = Integer.parseInt(rgbs[0].trim());
		int g = Integer.parseInt(rgbs[1].trim());
		int b = Integer.parseInt(rgbs[2].trim());
		if (mExJsPreferencesManager != null) {
			mExJsPreferencesManager.saveKeyValue("new", "color", (Color.rgb(r, g, b)) + "");
		}

	}

	@ExJSInterface
	public void setStatusBarText(String contents) {
		// Passes the unquoted text to the outer implementation.
		mOuterImpl.setStatusBarText(getFormatStr(contents));
	}

	@ExJSInterface
	public void closeWebModule(String paramTag) {
		// Passes the unquoted tag to the outer implementation's closeWeb.
		mOuterImpl.closeWeb(getFormatStr(paramTag));
	}

	@ExJSInterface
	public void openFile(String path, final String callback) {
		final String mDidOpenCallBack = getMethodName(callback);
		path = getFormatStr(path);
		try {

			File file = new File(path);
			// A missing file shows a toast and replies "Fail" at once; an existing file is opened
			// by the outer implementation, which reports back with the open-file message.
			if (!file.exists()) {
				Toast.makeText(mExWebview.getContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
				invokeJsMethod(mDidOpenCallBack, "\"Fail" + "\"");

			} else {
				mOuterImpl.onOpenFile(path, new Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == IExJsObjectImpl.MSG_OPENFILE) {
							invokeJsMethod(mDidOpenCallBack, "\"" + msg.obj.toString() + "\"");
						}
						return true;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as from the outer call, also replies "Fail" to the same
			// callback.
			invokeJsMethod(mDidOpenCallBack, "\"" + "Fail" + "\"");
		}
	}

	@ExJSInterface
	public void resourceVersion(String message) {
		final String callBack = getMethodName(message);
		if (mOuterImpl != null) {
			// Sends the version text in quotes when the resource-version message arrives; other
			// codes are ignored.
			mOuterImpl.onResourceVersion(new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_RESOURCEVERSION)
						invokeJsMethod(callBack, "\"" + msg.obj.toString() + "\"");
					return true;
				}
			});
		}
	}

	@ExJSInterface
	public void updateResource(String message) {
		if (mOuterImpl != null) {
			// Hands the unquoted argument to the outer implementation.
			mOuterImpl.updateResource(getFormatStr(message));
		}
	}

	@ExJSInterface
	public void loginFeedBack(String userId, String path) {
		userId = getFormatStr(userId);
		path = getFormatStr(path);
		if (mOuterImpl != null) {
			// Both arguments are unquoted before the outer call.
			mOuterImpl.loginFeedBack(userId, path);
		}
	}

	@ExJSInterface
	public void mainModule(String message) {
		// Passes the unquoted module text to the outer implementation.
		message = getFormatStr(message);
		if (mOuterImpl != null) {
			mOuterImpl.mainModule(message);
		}
	}

	/**
	 * Exit is delegated to the outer implementation when one is set.
	 */
	@ExJSInterface
	public void Exit() {
		if (mOuterImpl != null) {
			mOuterImpl.Exit();
		}
	}

	@ExJSInterface
	public void getSystemConfig(final String message) {
		if (mOuterImpl != null) {
			mOuterImpl.getSystemConfig(new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_GET_SYSTEMCONFIG)
						invokeJsMethod(getMethodName(message), JSONObject.quote(msg.obj.toString()));
					return true;
				}
			});
		}
	}

	@ExJSInterface
	public void saveSystemConfig(String message) {
		message = getFormatStr(message);
		// An empty configuration shows a toast and returns without calling the outer
		// implementation.
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(mExWebview.getContext(), "系统参数为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null) {
			mOuterImpl.saveSystemConfig(message);
		}
	}

	@ExJSInterface
	public void appCheckUpdate() {
		// Update checking is delegated to the outer implementation.
		if (mOuterImpl != null) {
			mOuterImpl.appCheckUpdate();
		}

	}

	@ExJSInterface
	public void getLocalTheme(final String getLocalThemeCallback) {
		if (mOuterImpl != null) {
			mOuterImpl.getLocalTheme(new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_GET_THEMELIST) {
						// The message has the form "themeId_status" and is split at the first
						// underscore. Quotes in the status are escaped, so a JSON status can sit
						// inside the quoted second argument.
						String resString = msg.obj.toString();
						String status = resString.substring(resString.indexOf("_") + 1);
						String themeId = resString.substring(0, resString.indexOf("_"));
						invokeJsMethod(getMethodName(getLocalThemeCallback), "\"" + themeId + "\",\""
								+ status.replace("\"", "\\\"") + "\"");
					}
					return true;
				}
			});
		}
	}

	@ExJSInterface
	public void downloadTheme(String themeId, final String callback) {
		themeId = getFormatStr(themeId);
		// An empty theme id shows a toast and skips the download.
		if (TextUtils.isEmpty(themeId)) {
			Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null) {
			mOuterImpl.downloadTheme(themeId, new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD) {
						String resString = msg.obj.toString();
						// Splits the message the same way as getLocalTheme, but the status is
						// inserted without escaping.
						String status = resString.substring(resString.indexOf("_") + 1);
						String themeId = resString.substring(0, resString.indexOf("_"));
						invokeJsMethod(getMethodName(callback), "\"" + themeId + "\",\"" + status + "\"");
					}
					return true;
				}
			});
		}

	}

	@ExJSInterface
	public void deleteTheme(String themeId, final String callback) {
		themeId = getFormatStr(themeId);
		// An empty theme id shows a toast and skips the deletion.
		if (TextUtils.isEmpty(themeId)) {
			Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null) {
			mOuterImpl.deleteTheme(themeId, new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DELETE) {
						String resString = msg.obj.toString();
						// Splits the message at the first underscore into theme id and status,
						// like downloadTheme.
						String status = resString.substring(resString.indexOf("_") + 1);
						String themeId = resString.substring(0, resString.indexOf("_"));
						invokeJsMethod(getMethodName(callback), "\"" + themeId + "\",\"" + status + "\"");

					}
					return true;
				}
			});
		}

	}

	@ExJSInterface
	public void selectTheme(String themeId) {
		themeId = getFormatStr(themeId);
		// An empty theme id shows a toast; otherwise the outer implementation selects the theme.
		if (TextUtils.isEmpty(themeId)) {
			Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (mOuterImpl != null) {
			mOuterImpl.selectTheme(themeId);
		}
	}

	@ExJSInterface
	public void registerTerminal(String registerName, String terminalInfo, String registerCallback) {
		final String mRegisterCallBack = getMethodName(registerCallback);
		registerName = getFormatStr(registerName);
		// The registration name must not be empty; in that case a toast is shown and the outer
		// call is skipped.
		if (TextUtils.isEmpty(registerName)) {
			Toast.makeText(mExWebview.getContext(), "注册名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null) {
			mOuterImpl.onRegisterTerminal(registerName, getFormatStr(terminalInfo), new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_REGISTER_TERMINAL) {
						String resString = msg.obj.toString();
						// Here the part before the underscore is the status and the part after it
						// is the result, for example "OK_x" gives name("OK","x").
						String result = resString.substring(resString.indexOf("_") + 1);
						String status = resString.substring(0, resString.indexOf("_"));
						invokeJsMethod(mRegisterCallBack, "\"" + status + "\",\"" + result + "\"");
					}
					return true;
				}
			});
		}
	}

	@ExJSInterface
	public void activateTerminal(String activateAPI, String terminalInfo, String activateCode, String activateCallback) {
		final String mActivateCallBack = getMethodName(activateCallback);
		activateCode = getFormatStr(activateCode);
		// The activation code must not be empty; in that case a toast is shown and the outer call
		// is skipped.
		if (TextUtils.isEmpty(activateCode)) {
			Toast.makeText(mExWebview.getContext(), "激活码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null) {
			mOuterImpl.onActivateTerminal(getFormatStr(activateAPI), getFormatStr(terminalInfo), activateCode, new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == IExJsObjectImpl.MSG_ACTIVATE_TERMINAL) {
						// Split at the first underscore into status and result, in the same order
						// as registerTerminal.
						String resString = msg.obj.toString();
						String result = resString.substring(resString.indexOf("_") + 1);
						String status = resString.substring(0, resString.indexOf("_"));
						invokeJsMethod(mActivateCallBack, "\"" + status + "\",\"" + result + "\"");
					}
					return true;
				}
			});
		}
	}

	@ExJSInterface
	public void urlRedirect(String orginUrl, String translateUrl) {
		orginUrl = getFormatStr(orginUrl);
		// An empty original URL shows a toast; the translated URL is unquoted and passed on with
		// it.
		if (TextUtils.isEmpty(orginUrl)) {
			Toast.makeText(mExWebview.getContext(), "URL不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null) {
			mOuterImpl.onUrlRedirect(orginUrl, getFormatStr(translateUrl));
		}
	}

	@ExJSInterface
	public void extendButtonAction(boolean isCallback, String passActionOrCallbackName) {
		if (mOuterImpl != null) {
			if (!TextUtils.isEmpty(passActionOrCallbackName)) {
				// When isCallback is true, the argument becomes a function name through
				// getMethodName; otherwise the raw action string is passed on unchanged.
				String action = isCallback ? getMethodName(passActionOrCallbackName) : passActionOrCallbackName;
				mOuterImpl.extendButtonAction(isCallback, action);
			}
		}
	}

	@ExJSInterface
	public void backButtonAction(String actionString) {
		if (mOuterImpl != null) {
			// Passes the unquoted action to the outer implementation.
			mOuterImpl.backButtonAction(getFormatStr(actionString));
		}
	}

	@ExJSInterface
	public void changeScreen(String message) {
		// Utils.changeScreen gets the web view's Activity, the outer implementation and the
		// unquoted mode.
		Utils.changeScreen((Activity) mExWebview.getContext(), mOuterImpl, getFormatStr(message));
	}

	/**
	 * Finishes the hosting Activity, which must be the web view's context.
	 */
	@ExJSInterface
	public void closeAPP() {
		((Activity) mExWebview.getContext()).finish();
	}

	@ExJSInterface
	public void setLogUrl(String url) {
		// An empty URL is ignored; otherwise it is stored under section "new", key "logUrl".
		if (!TextUtils.isEmpty(getFormatStr(url))) {
			mExJsPreferencesManager.saveKeyValue("new", "logUrl", getFormatStr(url));
		}
	}

	@ExJSInterface
	public void startPushWork(String apiKey, String paramCallback) {
		jsMethod = getMethodName(paramCallback);
		String str = start(getFormatStr(apiKey));
		// start always returns "Connectting", so the page gets an immediate
		// name("Connectting","null"). The real bind result comes later through the bind broadcast,
		// sent to the same jsMethod.
		if (str.equals("Connectting") && jsMethod != null) {
			invokeJsMethod(jsMethod, "\"Connectting\",\"null\"");
		}
	}

	private String start(String apiKey) {
		// Starts the push library with the application context and the unquoted API key.
		PushManager.startWork(mExWebview.getContext().getApplicationContext(), 0,
				apiKey);
		return "Connectting";
	}

	@ExJSInterface
	public void resumePushWork() {
		// Resumes the push service for the web view's context.
		PushManager.resumeWork(mExWebview.getContext());
	}

	@ExJSInterface
	public void stopPushWork(String callback) {
		stopMethod = getMethodName(callback);
		String str = stop();
		// stop always returns "stopping", so this reply is sent right away. The unbind result
		// follows through the broadcast receiver to stopMethod.
		if (str.equals("stopping")) {
			invokeJsMethod(stopMethod, "\"stopping\",\"null\"");
		}
	}

	private String stop() {
		PushManager.stopWork(mExWebview.getContext());
		return "stopping";
	}

	@ExJSInterface
	public boolean isPushEnable() {
		// Returns the push library's enabled state directly to the calling script.
		return PushManager.isPushEnabled(mExWebview.getContext());
	}

	@ExJSInterface
	public void getNotification(String paramCallback) {

		String method = getMethodName(paramCallback);
		// Stores the function that receives push message text; it is static and shared with
		// NotificationReceiver.
		callback = method;
	}

	@ExJSInterface
	public void setBackCallback(String paramCallback) {
		String method = getMethodName(paramCallback);
		// Stores the function name in the inherited onBackPressed field.
		onBackPressed = method;
	}

	@ExJSInterface
	public void goToMain(String paramCallBack) {
		CallbackBean bean = new CallbackBean();
		bean.methodName = getMethodName(paramCallBack);
		// method keeps the whole unquoted argument while methodName is derived from it. The bean
		// form of invokeJsMethod loads method followed by a call to methodName(), so the argument
		// serves as both script body and name.
		bean.method = getFormatStr(paramCallBack);
		if (mOuterImpl != null) {
			mOuterImpl.gotoMain(bean);
		}

	}

	/**
	 * Handles the three push actions registered in the constructor. It reaches the page only
	 * through the static web view, outer implementation and callback names set by other methods.
	 */
	public static class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.baidu.pushreceiver.MESSAGEARRIED")) {
				if (callback != null) {
					String message = intent.getStringExtra("message");
					// When both the app and this activity are in front, the raw message text
					// becomes the script argument, so it must already be a valid expression such
					// as a JSON object. When the app is in front but another activity is on top,
					// nothing happens.
					if (ApplicationUtil.isAppOnTaskTop(mExWebview.getContext())
							&& ApplicationUtil.isActivityOnTaskTop(mExWebview.getContext())) {
						invokeJsMethod(callback, message);
					} else if (!ApplicationUtil.isAppOnTaskTop(mExWebview.getContext())) {
						// In the background, the message is parsed as a push bean and given a
						// default tag if it has none. Its sound is saved synchronously to the
						// "ExJsCustomParam" preferences, and a system notification is raised
						// through the outer implementation.
						BaiduPushMessageBean bean = new Gson().fromJson(message, BaiduPushMessageBean.class);
						if (bean.getTag() == null) {
							bean.setTag("ExJsObjectImpl");
						}
						mExWebview.getContext()
								.getSharedPreferences("ExJsCustomParam", Context.MODE_PRIVATE).edit()
								.putString("new:flag", bean.getSound()).commit();
						mOuterImpl.setNotification(bean.getTag(), bean.getTitle(), bean.getMessage(), bean.getUrl());
					}
				}
			}
			if (action.equals("com.baidu.pushreceiver.BINDCALLBACK")) {
				if (jsMethod != null) {
					// Code 0 means SUCCESS; any other code, and -1 when the extra is missing,
					// means FAIL.
					String result = intent.getIntExtra("code", -1) == 0 ? "SUCCESS" : "FAIL";
					String clientid =
							"{\"pushType\":\"Android\",\"deviceToken\":\"" + BaiduyunPushReceiver.mChannelId + "\"}";
					// The token object has its quotes escaped so it fits inside a quoted argument,
					// for example name("SUCCESS","0","{\"pushType\":...}").
					invokeJsMethod(jsMethod, "\"" + result + "\",\"" + intent.getIntExtra("code", -1) + "\",\""
							+ clientid.replace("\"", "\\\"") + "\"");
				}
			}
			if (action.equals("com.baidu.pushreceiver.UNBINDCALLBACK")) {
				if (stopMethod != null) {
					// Reports the unbind result in the same code-to-status form as the bind case,
					// without a token.
					String result = intent.getIntExtra("code", -1) == 0 ? "SUCCESS" : "FAIL";
					invokeJsMethod(stopMethod, "\"" + result + "\",\"" + intent.getIntExtra("code", -1) + "\"");
				}
			}
		}
	}

	/**
	 * 调用js函数（头部+尾部） static实现 无view实体通过静态mWebView来实现 适用于非回调间接调用js
	 * 
	 * @param callBackBean
	 */
	public static void invokeJsMethod(CallbackBean callBackBean) {
		// Loads the bean's script text, then a newline, then a call to its methodName with no
		// arguments.
		mExWebview.loadUrl("javascript:" + callBackBean.method + "\n" + callBackBean.methodName + "()");
	}

	/**
	 * 调用js函数 static实现 无view实体通过静态mWebView来实现
	 * 
	 * @param funcName
	 * @param params
	 */
	public static void invokeJsMethod(String funcName, String params) {
		Log.d("ExWebView", "invokeJsMethod:" + "javascript:" + funcName + "(" + params + ")");
		// params is inserted exactly as given, so callers must quote string arguments themselves.
		// For example, ("cb","\"a\",1") loads javascript:cb("a",1).
		mExWebview.loadUrl("javascript:" + funcName + "(" + params + ")");
	}

	/**
	 * 清除缓存
	 * @param address
	 */
	@ExJSInterface
	public void clearCache(String address){
		// Clears the web view's cache, including disk files, then confirms with a toast.
		mExWebview.clearCache(true);
		Toast.makeText(mExWebview.getContext(),"清除缓存成功",Toast.LENGTH_SHORT).show();
	}

	@ExJSInterface
	public void installApp(String mcAddress, String progressCallback, String resultCallback){
		final String progressMethod = getMethodName(progressCallback);
		final String resultMethod = getMethodName(resultCallback);
		// The download URL is unquoted and rewritten before the outer implementation downloads the
		// package.
		mOuterImpl.onDownloadApp(mExWebview.getReplaceUrl(getFormatStr(mcAddress)), new Callback() {
			// 下载进度，及下载结果 SUCCESS_安装包路径 或 FAIL
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
					// Progress text is sent unquoted as the only argument, while the final result
					// is sent quoted.
					invokeJsMethod(progressMethod, msg.obj.toString());
				} else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
					invokeJsMethod(resultMethod, "\"" + msg.obj.toString() + "\"");
				}
				return true;
			}
		});
	}

	@ExJSInterface
	public void mail(String path, String subject){
		Context context = mExWebview.getContext();
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to mail apps. The file URI comes from
		// CallOtherOpeanFile.getUri, and the read-grant flag lets the receiving app open the
		// attachment.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, getFormatStr(subject));
		intent.putExtra(Intent.EXTRA_STREAM, CallOtherOpeanFile.getUri(context, new File(getFormatStr(path))));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * Gson serializes each selected file as {"name":...,"path":...} in the selectFile reply.
	 */
	public class JSFile implements Serializable {
		public String name;
		public String path;

	}

	/**
	 * The constant names are the exact strings returned to script by checkNetworkState and
	 * checkNetworkStateOld.
	 */
	enum NetState {
		NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
	}

	public enum VPNState {
		VPN_ON, VPN_OFF
	}

}
