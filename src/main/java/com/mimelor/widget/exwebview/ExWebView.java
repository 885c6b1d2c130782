/*
 * A WebView subclass that applies fixed settings at construction and offers its own route for
 * exposing Java objects to page scripts. Every constructor runs init. Init creates an
 * ExWebViewJsInterfaceManager, drops three built-in script interfaces, and sets encoding, zoom,
 * scripting, caching and geolocation. Unless mIsUseOriginalAddJsInterface is set, added objects go
 * to the manager, and ExWebChromeClient hands each script prompt to handleJsInterface so the
 * manager can answer calls. It also rewrites URLs by plain substring replacement from a
 * caller-supplied map.
 */
package com.mimelor.widget.exwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mimelor.module.masp.config.SourseConfig;
import com.mimelor.widget.exwebview.jsmethod.IExJsObjectImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责装载 Html格式内容，并负责和Html进行交互
 */
public class ExWebView extends WebView {

	public static final String TAG = "ExWebView";
	private String mDeviceInfoStr;
	private HashMap<String, String> mReplaceMap;
	private WebSettings mWebSettings;

	/**
	 * Package-private so ExWebChromeClient can read it. It must be chosen before any
	 * addJavascriptInterface call, since adds and removes go to whichever side it names at that
	 * moment.
	 */
	boolean mIsUseOriginalAddJsInterface = false;
	/**
	 * ExWebChromeClient hides and shows the title bar through this object during fullscreen.
	 */
	protected IExJsObjectImpl mImpl;
	private ExWebViewJsInterfaceManager mJsInterfaceManager = null;

	public ExWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public ExWebView(Context context) {
		this(context, (AttributeSet) null);
	}

	public ExWebView(Context context, String deviceInfoStr) {
		super(context, null, android.R.attr.webViewStyle);
		// Device info must be stored before init, because init passes it to the manager; the other
		// constructors leave it null.
		mDeviceInfoStr = deviceInfoStr;
		init();
	}

	/**
	 * 设置URL中需要替换的固定字符串
	 *
	 * @param mReplaceMap
	 */
	public void setReplaceMap(HashMap<String, String> mReplaceMap) {
		this.mReplaceMap = mReplaceMap;
	}

	/**
	 * 替换过后的URL
	 *
	 * @param url
	 * @return 替换过后的URL
	 */
	public String getReplaceUrl(String url) {
		// A null or empty URL comes back unchanged.
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String replacedUrl = url;
		if (mReplaceMap != null) {
			// Entries are applied in HashMap order, each to the result of the one before, so
			// overlapping keys depend on order. For example, {"a"->"b", "b"->"c"} turns "a" into
			// either "b" or "c".
			for (Map.Entry<String, String> entry : mReplaceMap.entrySet()) {
				replacedUrl = replacedUrl.replace(entry.getKey(), entry.getValue());
			}
		}
		return replacedUrl;
	}

	private void init() {
		mWebSettings = getSettings();

		mJsInterfaceManager = new ExWebViewJsInterfaceManager(getContext(), mDeviceInfoStr);
		removeBugJsInterface();

		defaultWebSettings();
		setH5CacheEnabled(SourseConfig.html5cache);
		// Because this runs after setH5CacheEnabled, DOM storage ends up on even when the H5 cache
		// is off.
		setGpsEnabled(true);
		setImageVisiable(true);
	}

	/**
	 * 默认的webview设置
	 */
	private void defaultWebSettings() {
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setBuiltInZoomControls(true);// 支持缩放
		mWebSettings.setDisplayZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);// 启用js使用
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
		mWebSettings.setAllowFileAccess(true);// 支持通过文件URL加载内容。默认为true
		mWebSettings.setUseWideViewPort(true);// true：支持viewport属性在HTML中适合屏幕;false：将当前webview宽度的WIDE_VIEWPORT用于HTML布局
		mWebSettings.setTextZoom(100);// 将WebView内的内容的文本设为特定放大比例：默认数值为100；80,90,110,120
		// 不允许文件URL中的js访问任意来源的内容
		mWebSettings.setAllowUniversalAccessFromFileURLs(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 设置 MIXED_CONTENT_NEVER_ALLOW ，不允许(https)站点中加载(http)内容
			mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setWebContentsDebuggingEnabled(true);
		}

		mWebSettings.setPluginState(WebSettings.PluginState.ON);// 开启插件
	}

	private boolean removeBugJsInterface() {
		// 移除系统默认注入的存在漏洞的js接口
		super.removeJavascriptInterface("searchBoxJavaBridge_");
		super.removeJavascriptInterface("accessibility");
		super.removeJavascriptInterface("accessibilityTraversal");

		return false;
	}

	public void setCacheMode(int cacheMode) {
		mWebSettings.setCacheMode(cacheMode);
	}

	public void setImageVisiable(boolean isVisiable) {
		// Both flags follow the one argument, so hiding images also blocks all network loads.
		mWebSettings.setBlockNetworkImage(!isVisiable);
		mWebSettings.setBlockNetworkLoads(!isVisiable);
	}

	/**
	 * 是否使用原生addJSInterface<br/>
	 * （此方法废弃，但此方法前必须设置，建立使用默认值。）
	 * 
	 * @param isUseOriginalAddJsInterface
	 *            true：原生的addJSInterface（候补解决方案）；
	 *            false：特殊机制的addJSInterface（优先解决方案），优点：支持5.0以后，缺点：不方便调试h5显示對象的方法
	 */
	@Deprecated
	public boolean setUseOriginalAddJsInterface(boolean isUseOriginalAddJsInterface) {
		mIsUseOriginalAddJsInterface = isUseOriginalAddJsInterface;
		return true;
	}

	/**
	 * 根据h5页面中String类型的调用进行处理，执行已经注册的an Android class method
	 * 
	 * @param object
	 *            继承自AbstractExJsObjectImpl并{@link}ExJSInterface注解方法
	 * @param name
	 *            object对象在js中的name
	 * @return void
	 */
	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		// Empty names and objects that do not extend AbstractExJsObjectImpl are dropped without
		// notice.
		if (!TextUtils.isEmpty(name) && object instanceof AbstractExJsObjectImpl) {
			if (mIsUseOriginalAddJsInterface) {
				super.addJavascriptInterface(object, name);
			} else {
				mJsInterfaceManager.addJavascriptInterface(object, name);
			}
		}
	}

	@Override
	public void removeJavascriptInterface(String name) {
		if (mIsUseOriginalAddJsInterface) {
			super.removeJavascriptInterface(name);
		} else {
			mJsInterfaceManager.removeJavascriptInterface(name);
		}
	}

	/**
	 * （插件加载）重新注入JsInterface，一般用于分页加载页面（FragmentPagerAdapter）
	 */
	public void reinjectJavascriptInterfaces() {
		// Only the manager route needs re-injection; with the original interface these calls do
		// nothing.
		if (!mIsUseOriginalAddJsInterface) {
			mJsInterfaceManager.loadJavascriptInterfaces(ExWebView.this);
		}
	}

	/**
	 * （插件加载）重新注入JsInterface，一般用于主页加载后（FragmentPagerAdapter）
	 */
	public void reinjectJavascriptInterfaces_onload() {
		if (!mIsUseOriginalAddJsInterface) {
			mJsInterfaceManager.loadJavascriptInterfaces_onlad(ExWebView.this);
		}
	}

	/**
	 * 当h5触发了js调用时，进入此处处理
	 * 
	 * @param message
	 * @param result
	 * @return
	 */
	boolean handleJsInterface(String message, JsPromptResult result) {
		// Returning false lets the prompt fall through to the normal dialog.
		if (mJsInterfaceManager == null) {
			return false;
		} else {
			return mJsInterfaceManager.handleJsInterface(message, result);
		}
	}

	/**
	 * （<b>谨慎设置</b>）设置新的App缓存機制
	 * 
	 * @param isH5CacheEnabled
	 *            true:缓存 html5内容；false 不缓存
	 */
	public void setH5CacheEnabled(boolean isH5CacheEnabled) {
		mWebSettings.setAppCacheEnabled(isH5CacheEnabled);
		mWebSettings.setDomStorageEnabled(isH5CacheEnabled);
		// Both branches set the same 8 MB limit (1024*1024*8 = 8,388,608 bytes) and the same app
		// cache dir; only the cache mode differs, LOAD_DEFAULT versus LOAD_NO_CACHE.
		if (isH5CacheEnabled) {
			mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);// APP开启cache缓存 缓存文件最大值为8M
			mWebSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
		} else {
			mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
			mWebSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
			mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用cache机制
		}
	}

	public void setGpsEnabled(boolean enabled) {
		mWebSettings.setGeolocationEnabled(enabled); // 启用地理定位
		// Passing false only turns geolocation off; the database and DOM storage settings stay as
		// they were.
		if (enabled) {
			mWebSettings.setDatabaseEnabled(enabled);
			mWebSettings.setDomStorageEnabled(enabled);
			// Databases and geolocation data go into app-private dirs from getDir, which creates
			// them if missing.
			final String databasePath = getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
			mWebSettings.setDatabasePath(databasePath); // 设置数据库路径
			final String cacheGPSPath = getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath();
			mWebSettings.setGeolocationDatabasePath(cacheGPSPath); // 设置定位的数据库路径
			Log.i(ExWebView.TAG, databasePath + "\n" + cacheGPSPath);
		}
	}
}
