/*
 * Exposes native Android features to script in an ExWebView. Each @ExJSInterface method takes
 * string arguments, usually quoted literals that getFormatStr unwraps, and either acts itself
 * through intents, system services, preferences and SQLite or passes the request to the outer
 * IExJsObjectImpl. Results go back through invokeJsMethod, which loads a javascript: URL calling a
 * callback name from getMethodName, with strings escaped by escapeJs. The web view and outer
 * handler are static, so the latest construction governs every instance and the broadcast
 * receiver, and the constructor must run before any bridge call. SQL methods need an earlier
 * dbCreate for the same name, and releaseAllResource and unregisterBroadcastReceiver give back
 * what was acquired.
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
import android.database.SQLException;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.exbase.utils.ApplicationUtil;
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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExJsObjectImp6 extends AbstractExJsObjectImpl {
    /**
     * js虚拟机管理的模块，
     * 负责js方法的调用转换、
     * java方法的回调js，
     * 以及通知到外层的处理
     */
    /**===========================in虚拟机管理初始化区===========================*/
    public ExJsObjectImp6() {

    }
    /**
     * Stores the web view and outer handler in static fields, so every instance, including ones
     * built with the no-argument constructor, uses the values from the most recent call here; the
     * file helper stays per instance.
     */
    public ExJsObjectImp6(ExWebView exWebview, IExJsObjectImpl exJsObjectImplMethodsCallBack,
                          FileSelectHelper mFileSelectHelper) {
        this.mExWebview = exWebview;
        this.mOuterImpl = exJsObjectImplMethodsCallBack;
        this.mFileSelectHelper = mFileSelectHelper;
        // Resetting the push callback to empty makes the receiver drop arriving messages until the
        // page calls getNotification again.
        callback6="";
        // mBarCodeHelper is an instance field and is still null here, so a helper is created for
        // this web view's context, which the cast requires to be an Activity.
        if (mBarCodeHelper == null) {
            mBarCodeHelper = new BarCodeHelper((Activity) mExWebview.getContext());
        }
        // Preferences are created per instance; the methods that read or write settings check this
        // field for null before use.
        mExJsPreferencesManager = new ExJsPreferencesManager(exWebview.getContext());
        // The static flag keeps a single receiver registration across instances;
        // unregisterBroadcastReceiver clears it so the next construction registers again.
        if (!broadcaseReceiverFlag) {
            broadcaseReceiverFlag = true;
            mBroadcastReceiver = new NotificationReceiver6();
            // Three push actions are registered, but onReceive acts only on the message-arrived
            // one; bind and unbind broadcasts reach it and are dropped.
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.baidu.pushreceiver.MESSAGEARRIED");
            mIntentFilter.addAction("com.baidu.pushreceiver.BINDCALLBACK");
            mIntentFilter.addAction("com.baidu.pushreceiver.UNBINDCALLBACK");
            mExWebview.getContext().registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    /**===========================out虚拟机内部函数声明区===========================*/
    static String callback6;//推送消息回调
    /**
     * Public and static so code outside this class can read the name stored by setBackCallback; it
     * is null until that call and shared by every instance.
     */
    public static String onBackPressed;//本页的返回键回调

    /**
     * Static nested receiver so it can be held in a static field; it reaches the page only through
     * the static web view and callback6.
     */
    public static class NotificationReceiver6 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Forwarding needs the message-arrived action and a callback name stored by
            // getNotification; a null or empty callback6 drops the message.
            if(action.equals("com.baidu.pushreceiver.MESSAGEARRIED")&&(callback6!=null)&&(!"".equals(callback6))) {
                String message = intent.getStringExtra("message");
                // The message is passed on only when both ApplicationUtil checks on the web view's
                // context pass; otherwise it is discarded, not queued.
                if(ApplicationUtil.isAppOnTaskTop(ExJsObjectImp6.mExWebview.getContext())) {
                    if(ApplicationUtil.isActivityOnTaskTop(ExJsObjectImp6.mExWebview.getContext())) {
                        // toJsArgument decides whether the message goes in as a JSON value or as a
                        // quoted string.
                        invokeJsMethod(callback6, toJsArgument(message));
                    }
                }
            }
        }
    }

    /**===========================out注册的js方法实现区===========================*/

    /**
     * 注销广播接收器
     */
    public static void unregisterBroadcastReceiver() {
        // The flag turns a second call into a no-op, because the platform throws when asked to
        // unregister a receiver that is not registered.
        if(broadcaseReceiverFlag) {
            broadcaseReceiverFlag = false;
            mExWebview.getContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 回收所有ExJsObjectImp资源
     */
    public void releaseAllResource() {
        // The helper exists only after getCurrentPosition has run once; releasing it stops its
        // location listener.
        if(positionHelper != null) {
            positionHelper.releaseLocationListener();
        }
        // Every cached JSDatabaseManager is closed through closeDB.
        if(!managers.isEmpty()) {
            for(String key : managers.keySet()) {
                managers.get(key).closeDB();
            }
        }
    }

    /**
     * 通过通知栏获取消息
     * @param success 获取到消息时回调
     */
    @ExJSInterface
    public void getNotification(String success) {
        // Only the resolved callback name is kept; each call replaces the previous one for all
        // instances, and the receiver reads it when a push message arrives.
        callback6 = getMethodName(success);
    }

    /**
     * 屏幕横竖切换
     * @param type 屏幕方向参数
     */
    @ExJSInterface
    public void changeScreen(String type) {
        // The orientation argument is unquoted before Utils.changeScreen receives it together with
        // the outer handler.
        Utils.changeScreen((Activity)mExWebview.getContext(), mOuterImpl, getFormatStr( type));
    }

    /**
     * 设置后退按钮回调
     * @param success 点击后退按钮回调
     */
    @ExJSInterface
    public void setBackCallback(String success) {
        // Stores only the resolved name; each call replaces the previous one for every instance.
        onBackPressed = getMethodName(success);
    }

    /**
     * 切换H5页面到主页
     * @param success 点击主页后回调
     */
    @ExJSInterface
    public void goToMain(String success) {
        // The bean carries both the resolved callback name and the unquoted raw argument, leaving
        // the outer handler to choose; without an outer handler nothing happens.
        CallbackBean bean = new CallbackBean();
        bean.methodName = getMethodName(success);
        bean.method = getFormatStr(success);
        if(mOuterImpl != null) {
            mOuterImpl.gotoMain(bean);
        }
    }

    /**
     * 清空浏览器缓存接口
     * @param param
     */
    @ExJSInterface
    public void clearCache(String param) {
        // Passing true clears disk cache files as well as memory; the toast is shown whatever the
        // outcome.
        mExWebview.clearCache(true);
        Toast.makeText(mExWebview.getContext(),"清除缓存成功" , Toast.LENGTH_SHORT).show();
    }

    /**
     * 安装app
     * @param url 安装包地址
     * @param progressCallback 安装进度回调
     * @param resultCallback 下载结果回调
     */
    @ExJSInterface
    public void installApp(String url, String progressCallback, String resultCallback) {
        // Callback names are resolved once, before the asynchronous download, so the handler only
        // has to format arguments.
        final String progressMethod = getMethodName(progressCallback);
        final String resultMethod = getMethodName(resultCallback);
        // The URL is unquoted and then rewritten by getReplaceUrl before the outer handler
        // downloads it.
        mOuterImpl.onDownloadApp(mExWebview.getReplaceUrl(getFormatStr(url)), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    // Progress text is inserted without quotes, so the outer handler must send
                    // something that is already a script value, such as a number.
                    invokeJsMethod(progressMethod, msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    // The finish result is sent as an escaped string literal, e.g. a result OK
                    // calls resultCb("OK").
                    invokeJsMethod(resultMethod, "\"" + escapeJs(msg.obj.toString(), false) + "\"");
                }
                // Returning true marks every message as handled, including ones with other what
                // codes, which are ignored.
                return true;
            }
        });
    }

    /**
     * 关闭app
     */
    @ExJSInterface
    public void closeAPP() {
        ((Activity)mExWebview.getContext()).finish();
    }

    /**
     * 设置日志输出host Url
     * @param url
     */
    @ExJSInterface
    public void setLogUrl(String url) {
        // Empty or missing values are ignored so a saved log URL is not erased; the value is
        // stored under section new, key logUrl.
        if(!TextUtils.isEmpty(getFormatStr( url)))
            mExJsPreferencesManager.saveKeyValue("new", "logUrl", getFormatStr( url));
    }

    /**
     * 在WebView中调用js方法
     * @param methodName js方法名
     * @param params 参数
     */
    public static void invokeJsMethod(String methodName, String params) {
        // Builds a URL of the form javascript:name(params), e.g. name cb with params "ok",1 loads
        // javascript:cb("ok",1). params is inserted verbatim, so each caller must supply argument
        // text that is already quoted and escaped.
        Log.d("ExWebView", "invokeJsMethod:javascript:" + methodName + "(" + params + ")");
        // Runs through the static web view, so it targets the page of the most recently
        // constructed instance.
        mExWebview.loadUrl("javascript:" + methodName + "(" + params + ")");
    }

    /**
     * 转义字符串，使其可放入js字符串字面量或JSON文本中
     * @param value 原始内容
     * @param inJson 是否为已序列化的JSON文本
     */
    private static String escapeJs(String value, boolean inJson) {
        // A null value becomes the bare word null; callers that wrap the result in quotes
        // therefore send the string "null".
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            // Angle brackets, percent, ampersand and U+2028/U+2029, which end a string literal in
            // older script engines, are escaped in both modes; quotes, backslashes and control
            // characters are escaped only outside JSON, where the JSON text needs them intact.
            boolean special = c == '<' || c == '>' || c == '%' || c == '&'
                    || c == (char) 0x2028 || c == (char) 0x2029
                    || (!inJson && (c == '"' || c == '\'' || c == '\\' || c < 0x20));
            if (special) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 将消息内容转换为js参数：JSON对象/数组原样传递，其余作为字符串传递
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        try {
            // nextValue reads one JSON value from the start of the text: {"a":1} yields a
            // JSONObject, 42 a Number, true a Boolean, and a quoted or bare word a String.
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                // Objects and arrays go in as literals, escaped only for the characters listed in
                // escapeJs that are not JSON syntax; their own quotes stay.
                return escapeJs(parsed.toString(), true);
            } else if (parsed instanceof Number || parsed instanceof Boolean) {
                // Numbers and booleans go in as bare literals, e.g. message 42 calls cb(42).
                return parsed.toString();
            } else if (parsed instanceof String) {
                // Strings are escaped and quoted again, e.g. message hello calls cb("hello").
                return "\"" + escapeJs((String) parsed, false) + "\"";
            }
        } catch (JSONException e) {
            Log.d(TAG, "message is not json");
        }
        // Reached on a parse failure and for JSON null, which matches no branch above, so the text
        // null arrives as the string "null".
        return "\"" + escapeJs(value, false) + "\"";
    }

    public static final String SHARED_PREFERENCES_NAME = "JsCustomParam";
    public static final String TAG = "ExJsObjectImpl";

    /**
     * Static so the static receiver and invokeJsMethod can reach the page; each full construction
     * replaces it.
     */
    protected static ExWebView mExWebview;
    /**
     * Outer handler for the features this class hands on; some methods check it for null, others
     * call it directly.
     */
    private static IExJsObjectImpl mOuterImpl;
    /**
     * Zero-length array used only as a monitor; the statement methods and the pooled query task
     * all lock it, so those database operations run one at a time.
     */
    protected static final byte[] LOCK = new byte[0];
    /**
     * One Gson instance serves the position, option, third-app and file-list conversions.
     */
    final Gson gson = new Gson();

    private FileSelectHelper mFileSelectHelper;
    private BarCodeHelper mBarCodeHelper;
    /**
     * Position callback names are fields rather than locals because the listener created once in
     * getCurrentPosition reads them when a result is delivered.
     */
    private String showPositionMethod;
    private String showErrorMethod;
    /**
     * Created on the first getCurrentPosition and reused by later calls.
     */
    private CurrentPositionHelper positionHelper;
    private static NotificationReceiver6 mBroadcastReceiver;
    /**
     * True while the static receiver is registered; shared by all instances.
     */
    private static boolean broadcaseReceiverFlag;

    ExJsPreferencesManager mExJsPreferencesManager;


    /**
     * 获取定位
     *
     * @param positionCallback
     * @param errorCallback
     * @param positionOptionsStr
     */
    @ExJSInterface
    public void getCurrentPosition(String positionCallback, String errorCallback, String positionOptionsStr) {
        // The error callback is checked first because every later failure, including missing
        // permission or arguments, is reported through it; without one the call only logs.
        Log.d(TAG, "getCurrentPosition参数 :" + positionCallback + "\n\n    " + errorCallback + "\n\n    " + positionOptionsStr);

        if (TextUtils.isEmpty(errorCallback)) {
            Log.e(TAG, "错误处理函数为空");
            return;
        } else {
            showErrorMethod = getMethodName(errorCallback);
        }
        PackageManager pm = mExWebview.getContext().getPackageManager();
        // Either fine or coarse location permission is enough; the non-short-circuit | evaluates
        // both checks.
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", mExWebview.getContext().getPackageName())) | (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", mExWebview.getContext().getPackageName()));
        if (permission == false) {
            // Missing permission reports a PositionError with the permission-denied code,
            // serialised by Gson as the error callback's argument.
            PositionError positionError = new PositionError(PositionError.VALUE_PERMISSION_DENIED, "无定位权限");
            invokeJsMethod(showErrorMethod, gson.toJson(positionError));
            return;
        }
        if (TextUtils.isEmpty(positionCallback)) {
            Log.e(TAG, "位置接收处理函数为空");
            PositionError error = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, "位置接收处理函数为空");
            invokeJsMethod(showErrorMethod, gson.toJson(error));
            return;
        } else {
            showPositionMethod = getMethodName(positionCallback);
        }
        // Options are required; an empty string reports an unknown-error PositionError instead of
        // falling back to defaults.
        if (TextUtils.isEmpty(positionOptionsStr)) {
            Log.e(TAG, "位置参数为空");
            PositionError error = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, "位置参数为空");
            invokeJsMethod(showErrorMethod, gson.toJson(error));
            return;
        }
        // Gson maps the options JSON onto PositionOptions; malformed JSON throws out of this
        // method.
        PositionOptions positionOptions = gson.fromJson(positionOptionsStr, PositionOptions.class);
        // The first call builds the helper with the location service and a listener; later calls
        // only swap the options, and the listener reads whatever callback names the latest call
        // stored.
        if (null == positionHelper) {
            positionHelper = new CurrentPositionHelper((LocationManager) mExWebview.getContext().getSystemService(Context.LOCATION_SERVICE), positionOptions, new ICurrentPositionRseult() {

                @Override
                public void success(Position position) {
                    invokeJsMethod(showPositionMethod, gson.toJson(position));
                }

                @Override
                public void error(PositionError positionError) {
                    invokeJsMethod(showErrorMethod, gson.toJson(positionError));
                }
            });
        } else {
            positionHelper.setPositionOptions(positionOptions);
        }
        // Starts one position request with the current options; the outcome comes back through the
        // listener.
        positionHelper.getCurrentPosition();
    }


    /**
     * 扫描二维码
     *
     * @param requestId  请求ID
     * @param callBackFn 回调函数
     * @return
     */
    @ExJSInterface
    public boolean scanBarCode(String requestId, String callBackFn) {
        // The callback name is resolved before the scan starts, so the handler only has to format
        // arguments.
        final String handleBarCodeInfoMethod = getMethodName(callBackFn);
        mBarCodeHelper.doAction(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (null != msg) {
                    String ret = "";
                    // A non-OK result, or an OK result without a bundle, leaves the code empty and
                    // the callback still fires, e.g. cb("r1","") for request id r1.
                    if (msg.what == Activity.RESULT_OK) {
                        Bundle bundle = (Bundle) msg.obj;
                        if (null != bundle) {
                            ret = bundle.getString("BARCODE_RESULT");
                        }
                    }
                    invokeJsMethod(handleBarCodeInfoMethod, "\"" + getFormatStr( requestId) +
                            "\",\"" + escapeJs(ret, false) + "\"");
                }
                return true;
            }
        });
        // Returns true at once; the scan outcome is delivered only through the callback.
        return true;
    }

    /**
     * 调用电话
     *
     * @param number
     */
    @ExJSInterface
    public void tel(String number) {
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission; an empty number
        // does nothing.
        String tnumber = getFormatStr( number);
        if (!TextUtils.isEmpty(tnumber)) {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tnumber));
            mExWebview.getContext().startActivity(phoneIntent);
        }
    }

    /**
     * 发送短信
     *
     * @param number
     * @param content
     */
    @ExJSInterface
    public void sms(String number, String content) {
        String tnumber = getFormatStr( number);
        if (!TextUtils.isEmpty(tnumber)) {
            // Number and body are joined into an sms: URI, e.g. number 123 and content hi give
            // sms:123?body=hi; missing content gives an empty body.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + tnumber + "?body=" + (TextUtils.isEmpty(content) ? "" : getFormatStr( content))));
            mExWebview.getContext().startActivity(smsIntent);
        }
    }

    @ExJSInterface
    public void openBrower(String url) {
        String tUrl = getFormatStr( url);
        // The URL is unquoted, rewritten by getReplaceUrl and then checked by checkURL; anything
        // failing the pattern is ignored without feedback.
        tUrl = mExWebview.getReplaceUrl(tUrl);
        if (!TextUtils.isEmpty(tUrl)&&checkURL(tUrl)) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tUrl));
            mExWebview.getContext().startActivity(viewIntent);
        }
    }

    /**
     * 用于检验浏览器访问的URL地址是否有效
     * URLs in the `HOST[:PORT]' and
     * `scheme://HOST[:PORT][/PATH]' forms and
     * scheme: `http' or `https'.
     *
     * @param url
     * @return
     */
    static boolean checkURL(String url) {
        String regex = "(https?://(w{3}\\.)?)?[\\w-]+\\.[\\w-]+(\\.[\\w-]+)*(:\\d{1,5})?(/[\\w.-]*)*(\\??(.+=.*)?(&.+=.*)?)?";
        return Pattern.matches(regex, url);
    }

    /**
     * 显示Toast信息
     *
     * @param message
     */
    @ExJSInterface
    public void showToast(String message) {
        Toast.makeText(mExWebview.getContext(), getFormatStr( message), Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存内容复制到剪切板
     *
     * @param message
     */
    @ExJSInterface
    public void saveToClipboard(String message) {
        ClipboardManager cmb = (ClipboardManager) mExWebview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The confirmation toast appears whatever text was copied.
        cmb.setText(getFormatStr( message));
        Toast.makeText(mExWebview.getContext(), "已復制到剪貼板", Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享接口
     * @param shareType     分享方式 "common": 系统分享 其他：交由外层处理
     * @param shareObj      分享数据
     */
    @ExJSInterface
    public void basicShare(String shareType, String shareObj, String sendCallback, String receiveCallback) {
        // Only the exact type common, after unquoting, uses the system chooser; any other value
        // goes to the outer handler.
        if("common".equals(getFormatStr( shareType))){
            Gson gson = new Gson();
            ShareBean shareBean = gson.fromJson(shareObj, ShareBean.class);
            Intent share_intent = new Intent(Intent.ACTION_SEND);//启动分享发送的属性
            share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享");//分享的主题
            // Only the bean's desc field is shared; the subject is fixed.
            share_intent.putExtra(Intent.EXTRA_TEXT, shareBean.desc);//分享的内容
            share_intent.setType("text/plain");//分享发送的数据类型
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mExWebview.getContext().startActivity(Intent.createChooser(share_intent, "分享"));//目标应用选择对话框的标题
        }else {
            Gson gson = new Gson();
            ShareBean shareBean = gson.fromJson(shareObj, ShareBean.class);
            // Gson parses shareObj without unquoting and the bean is handed to the outer handler
            // as is.
            mOuterImpl.share(shareBean);
        }
    }

    /**
     * 系统通知
     *
     * @params:notificaMode 通知模式
     **/
    @ExJSInterface
    public void startSystemNotification(String notificaMode) {
        String formatStr = getFormatStr( notificaMode);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mExWebview.getContext(), notification);
        Vibrator vibrator = (Vibrator) mExWebview.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on durations in milliseconds, giving two 20 ms pulses
        // back to back; repeat index -1 plays it once.
        long[] pattern = {0, 20, 0, 20}; // 停止 开启 停止 开启
        // Mode 1 plays the default notification sound, 2 vibrates, 3 does both; any other value
        // does nothing.
        switch (formatStr) {
            case "1":
                //声音通知
                r.play();
                break;
            case "2":
                //振动通知
                vibrator.vibrate(pattern, -1);
                break;
            case "3":
                //声音和振动同时
                r.play();
                vibrator.vibrate(pattern, -1);
                break;
            default:
                //不通知
                break;
        }
    }

    /**
     * 消息提醒通知设置
     *
     * @params:flag 标识码
     **/
    @ExJSInterface
    public void setNotificationFlag(String flag) {
        String formatStr = getFormatStr( flag);
        if (null != mExJsPreferencesManager) {
            // Maps the numeric flag to a stored word under section new, key flag: 1 sound, 2
            // vibrate, 3 sound and vibrate, anything else silent.
            switch (formatStr) {
                case "1":
                    //声音通知
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "sound");
                    break;
                case "2":
                    //振动通知
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "vibrate");
                    break;
                case "3":
                    //声音和振动同时
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "sound and vibrate");
                    break;
                default:
                    //不通知
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "silent");
                    break;
            }
        }

    }

    /**
     * setNotification设置
     *
     * @params:flag 标识码
     **/
    @ExJSInterface
    public void setNotification(String titles, String contents, String notificationTitles, String url, String flag) {
        if (null != mExJsPreferencesManager) {
            // Unlike setNotificationFlag, the flag is stored exactly as passed, not mapped to a
            // word; the outer handler is called only when preferences exist.
            mExJsPreferencesManager.saveKeyValue("new", "flag", getFormatStr( flag));
            mOuterImpl.setNotification(getFormatStr( titles), getFormatStr( contents), getFormatStr( notificationTitles), mExWebview.getReplaceUrl(getFormatStr( url)));
        }
    }

    /**
     * 免打扰模式
     * @request：status(String) 免打扰时段 close：关闭  open：打开
     *         intervalTime(String) json，包含beginHour、beginMin、endHour、endMin、week
     * @response: info(String)
     **/

    @ExJSInterface
    public void setSilentModel(String status, String intervalTime, String callback) {
        // info ends as one of four fixed texts and is always reported if a callback name resolves.
        String info = "";
        String formatStr = getFormatStr( status);
        String vMethodName = getMethodName(callback);
        // close stores silent=close and removes the stored week; hours and minutes from an earlier
        // open stay stored.
        if("close".equals(formatStr) && null != mExJsPreferencesManager) {
            mExJsPreferencesManager.saveKeyValue("new", "silent", "close");
            mExJsPreferencesManager.cleanValue("new", "week");
            info = "Close Success";
        } else if("open".equals(formatStr) && null != mExJsPreferencesManager) {
            String timeStr = getFormatStr( intervalTime);
            if(!"".equals(timeStr)) {
                try {
                    // The period JSON needs all five keys; getString also accepts numbers, e.g.
                    // beginHour 22, beginMin 0, endHour 7, endMin 30 are stored as those ints. A
                    // missing key throws JSONException and reports Open Fail before anything is
                    // saved.
                    JSONObject jsonObject = new JSONObject(getFormatStr( timeStr));
                    String beginHour = jsonObject.getString("beginHour");
                    String beginMin = jsonObject.getString("beginMin");
                    String endHour = jsonObject.getString("endHour");
                    String endMin = jsonObject.getString("endMin");
                    String week = jsonObject.getString("week");
                    mExJsPreferencesManager.saveKeyValue("new", "silent", "open");
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginHour", Integer.parseInt(beginHour));
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginMin", Integer.parseInt(beginMin));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endHour", Integer.parseInt(endHour));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endMin", Integer.parseInt(endMin));
                    mExJsPreferencesManager.saveKeyValue("new", "week", week);
                    info = "Open Success";
                } catch(JSONException e) {
                    e.printStackTrace();
                    info = "Open Fail";
                }
            } else {
                info = "Open Fail";
            }
        } else {
            info = "Unknown Error";
        }
        // The info text is one of the fixed words, so it is quoted without escaping.
        if(null != vMethodName) {
            invokeJsMethod(vMethodName, "\"" +info+ "\"");
        }
    }

    /**
     * Removes one pair of surrounding double quotes, e.g. "abc" with its quotes becomes abc, while
     * abc or a value quoted on one side only comes back unchanged; null and empty strings are
     * returned as they are.
     */
    private String getFormatStr(String str){
        if(TextUtils.isEmpty(str)) return str;
        if(str.startsWith("\"")&&str.endsWith("\"")){
            str = str.substring(1,str.length()-1);
        }
        return str;
    }

    /**
     * checkNetworkState returns these names to script unchanged, e.g. NET_WIFI.
     */
    enum NetState{
        NET_NO,	//无网络
        NET_2G, //2g
        NET_3G,	//3g
        NET_4G,//4g

        NET_WIFI, //wifi
        NET_UNKNOWN	//未知
    }

    /**
     * 检测网络状态接口
     */
    @ExJSInterface
    public String checkNetworkState(){
        // The enum name is the bridge call's return value; no callback is involved.
        return getNetState().toString();
    }

    /**
     * 获取网络状态，wifi,2g,3g,4g.
     *
     * @return NetState
     */
    private NetState getNetState() {
        // 结果返回值
        NetState netState = NetState.NET_NO;
        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) mExWebview.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo对象
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // NetworkInfo对象为空 则代表没有网络
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // 否则 NetworkInfo对象不为空 则获取该networkInfo的类型
            int nType = networkInfo.getType();
            // Reached only with an active network that is connected or connecting, otherwise the
            // result stays NET_NO; Wi-Fi wins, mobile is graded by subtype, and any other type is
            // NET_UNKNOWN.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                // WIFI
                netState = NetState.NET_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // Only LTE counts as 4G; e.g. HSPAP maps to NET_3G and EDGE to NET_2G, while
                // subtypes not listed fall to NET_UNKNOWN.
                if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netState = NetState.NET_4G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    netState = NetState.NET_3G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    netState = NetState.NET_2G;
                } else {
                    netState = NetState.NET_UNKNOWN;
                }
            } else {
                netState = NetState.NET_UNKNOWN;
            }
        }
        return netState;

    }


    /**
     * Element of the selectFile callback array; Gson writes each as an object with name and path.
     */
    public class JSFile implements Serializable{
        public String name;
        public String path;

    }

    /**
     * Parsed from the urls argument of openThirdApp, which reads only openUrl.
     */
    public class ThirdAppUrls {
        public String openUrl;
        public String downloadUrl;
    }

    /**
     * 打开第三方应用
     * @param paramsTag  参数
     * @param urls  跳转地址集合
     * @param selectCallback
     * @param progressCallback
     */
    @ExJSInterface
    public void openThirdApp(String paramsTag, String urls, String selectCallback, String progressCallback) {
        //通过Gson解析urls,获取openUrl
        ThirdAppUrls appUrls = gson.fromJson(urls, ThirdAppUrls.class);
        // Gson returns null for an empty urls string, which ends the call without feedback.
        if(appUrls==null){
            return;
        }
        // openUrl comes from parsed JSON, so it is rewritten by getReplaceUrl without unquoting.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mExWebview.getReplaceUrl(appUrls.openUrl)));
        //存在可处理该地址的应用时才打开
        if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) != null) {
            // Started only when some activity can handle the URL; otherwise nothing happens and no
            // callback is made.
            mExWebview.getContext().startActivity(Intent.createChooser(intent, "打开方式"));
        }
    }

    /**
     * 通过intent判断第三方应用是否存在
     * @param paramsTag  参数
     * @param openUrl  跳转地址
     * @param checkCallback
     */
    @ExJSInterface
    public void isThirdAppExist(String paramsTag, String openUrl, String checkCallback){
        String checkMethodName = getMethodName(checkCallback);
        if(TextUtils.isEmpty(checkMethodName)){
            Log.e(TAG,"检查第三方应用是否存在回调函数为空");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mExWebview.getReplaceUrl(getFormatStr( openUrl))));
        if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) == null) {
            // paramsTag goes in as raw script text, so callers pass it already quoted, e.g. "t1"
            // gives cb("t1",false) when nothing handles the URL.
            invokeJsMethod(checkMethodName, paramsTag +",false");
        }else{
            invokeJsMethod(checkMethodName, paramsTag +",true");
        }
    }

    /**
     * 获取当前app信息
     * @param callback
     */
    @ExJSInterface
    public void getAppinfo(String param, String callback) {
        String methodName = getMethodName(callback);
        if(null != mExJsPreferencesManager) {
            // Reads section appInfo with the unquoted key but sends param in its raw form as the
            // first argument, e.g. param "ver" gives cb("ver","value").
            invokeJsMethod(methodName, param + ",\"" + mExJsPreferencesManager.getKeyValue("appInfo", getFormatStr( param)) + "\"");
        }
    }

    private String mMediaStoreDir = "";

    /**
     * mkdirs returns false both on failure and when the directory already exists, so existence
     * decides: an existing or newly created directory is stored and true returned, otherwise the
     * previous value stays and false is returned.
     */
    public boolean setMediaStoreDir(String dirPath) {
        File mediaStoreDir = new File(dirPath);
        boolean mkdirsResult = mediaStoreDir.mkdirs();
        // mkdirs() 在目录已存在时也返回false
        if (mkdirsResult == false && mediaStoreDir.exists() == false) {
            return false;
        }
        if (mediaStoreDir.exists() == false) {
            return false;
        }
        this.mMediaStoreDir = dirPath;
        return true;
    }

    /**
     * 选择文件接口
     *
     * @param paramsTag           回调时原样返回的标识
     * @param acceptType          可选的文件类型，如image/*
     * @param captureType         采集方式，如camera
     * @param selectedFileCallFun 选择文件结果后的回调
     * @param multiple            是否多选
     */
    @ExJSInterface
    public void selectFile(final String paramsTag, String acceptType, final String captureType, final String selectedFileCallFun, boolean multiple) {
        if (TextUtils.isEmpty(selectedFileCallFun)) {
            Log.e(TAG, "选择文件回调函数为空");
            return;
        }
        // Passing !multiple gives the outer handler a single-selection flag; accept and capture
        // types are unquoted first.
        RootExplorerNode rootNode = mOuterImpl.getExplorerRootNode(!multiple, getFormatStr( acceptType), getFormatStr( captureType));
        // The directory from setMediaStoreDir, empty by default, goes to the helper with the root
        // node.
        mFileSelectHelper.setParam(true, rootNode, mMediaStoreDir);
        mFileSelectHelper.doAction(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (null != msg) {
                    ArrayList<JSFile> jsFileArray = new ArrayList<JSFile>();
                    // Cancellation or any non-OK result still calls back, with an empty array,
                    // e.g. cb("tag",[]).
                    if (msg.what == Activity.RESULT_OK && null != msg.obj) {
                        Bundle resultBundle = (Bundle) msg.obj;
                        if (resultBundle != null) {
                            // SELECTED_FILES holds FileProvider entries; each becomes a JSFile
                            // with its name and absolute path.
                            ArrayList<FileProvider> nodes = (ArrayList<FileProvider>) resultBundle.get("SELECTED_FILES");
                            if (nodes != null) {
                                for (FileProvider node : nodes) {
                                    JSFile jsFile = new JSFile();
                                    jsFile.name = node.getName();
                                    jsFile.path = node.file.getAbsolutePath();
                                    jsFileArray.add(jsFile);
                                }
                            }
                        }
                    }
                    // The callback name is resolved at delivery, and paramsTag is inserted raw
                    // before the Gson array text.
                    invokeJsMethod(getMethodName(selectedFileCallFun), paramsTag + "," + gson.toJson(jsFileArray));
                }
                return true;
            }
        });
    }

    /**
     * 存储键值对数据（本地存储）
     * @param key
     * @param value
     */
    @ExJSInterface
    public void saveKeyValue(String section, String key, String value) {
        if(null != mExJsPreferencesManager) {
            // All three parts are unquoted before storage, so "a" and a address the same entry.
            mExJsPreferencesManager.saveKeyValue(getFormatStr( section),getFormatStr( key), getFormatStr( value));
        }
    }


    /**
     * 获取存储键值对的键值（本地存储）
     * @param section
     * @param key
     * @param callback
     */
    @ExJSInterface
    public void getValueByKey(String section, String key,String callback) {
        if (null != mExJsPreferencesManager) {
            String result = mExJsPreferencesManager.getKeyValue(getFormatStr( section), getFormatStr( key));
            String methodName = getMethodName(callback);
            // section and key are echoed in raw form, so they must already be script literals; the
            // stored value is escaped and quoted, and escapeJs turns a null value into the text
            // null.
            invokeJsMethod(methodName, "" + section + "," + key + "," + "\""+escapeJs(result, false)+"\"");
        }
    }

    /**
     * 删除section下某个key的数据（本地存储）
     * @param section
     * @param key
     */
    @ExJSInterface
    public void cleanValueByKey(String section, String key) {
        if(null != mExJsPreferencesManager) {
            mExJsPreferencesManager.cleanValue(getFormatStr( section), getFormatStr( key));
        }
    }

    @ExJSInterface
    public String getValueByKeyWithoutCallBack(String section, String key) {
        if (null != mExJsPreferencesManager) {
            // Synchronous variant: the value is returned directly, and an absent preferences
            // manager gives an empty string.
            return mExJsPreferencesManager.getKeyValue(getFormatStr( section), getFormatStr( key));
        }
        return "";
    }


    // 创建缓存的数据库池
    private Map<String, JSDatabaseManager> managers = new HashMap<String, JSDatabaseManager>();

    /**
     * 新建数据库
     * 参数: dbName {string or object} 数据库名称 version
     * {int} 版本号 createSql {string} 建表语句 callback 结果回调
     * 如果以前创建过数据库,则只回调已经初始化
     */
    @ExJSInterface
    public void dbCreate(String dbName, int version, String createSql,final String callback) {
        // The unquoted name keys the managers cache; when it is already present, version and
        // createSql are ignored and only an already-initialised message is sent.
        final String menthodCallBack = getMethodName(callback);
        String db = getFormatStr( dbName);
        String sql = getFormatStr( createSql);
        try {
            if(!managers.containsKey(db)) {
                JSDatabaseManager dbHelper = new JSDatabaseManager(mExWebview.getContext(), db, version, sql);
                managers.put(db, dbHelper);
                invokeJsMethod(menthodCallBack, "\"SUCCESS\",\"数据库" + db + " 初始化成功\"");
            } else {
                invokeJsMethod(menthodCallBack, "\"SUCCESS\",\"数据库" + db + " 已经初始化\"");
            }
        } catch (Exception e) {
            // JSONObject.quote turns the failure text into a quoted, escaped string literal, so
            // quotes in the exception message cannot break the call.
            invokeJsMethod(menthodCallBack, "\"FAIL\"," + JSONObject.quote("数据库" + db + " 初始化失败:" + e.getMessage()));
        }
    }

    /**
     * 操作数据库语句
     * @param dbName
     * @param sql
     */
    @ExJSInterface
    public void execSql(String dbName, String sql,final String callback) {
        final String menthodCallBack = getMethodName(callback);
        String db = getFormatStr( dbName);
        String normalSql = getFormatStr( sql);
        // Only names registered by dbCreate are accepted; any other name reports FAIL without
        // touching storage.
        if(managers.containsKey(db)) {
            // The lock serialises this statement with the other statement methods and the pooled
            // query.
            synchronized(LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(db);
                    // The write connection is opened before each statement; execSQL runs one
                    // statement and returns nothing, so success means only that no SQLException
                    // was thrown.
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(normalSql);
                    invokeJsMethod(menthodCallBack, "\"SUCCESS\",\"数据库" + db + " 执行操作语句成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Unlike insert, update and delete, the failure text here includes the
                    // exception message.
                    invokeJsMethod(menthodCallBack, "\"FAIL\"," + JSONObject.quote("数据库" + db + " 执行操作语句失败:" + e.getMessage()));
                }
            }
        } else {
            invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + "未初始化 \"");
        }
    }

    /**
     * 插入数据
     * @param dbName
     * @param sql
     */
    @ExJSInterface
    public void insert(String dbName, String sql,final String callback) {
        final String menthodCallBack = getMethodName(callback);
        String db = getFormatStr( dbName);
        String insertSql = getFormatStr( sql);
        // Same flow as execSql; only the wording differs, and the failure text carries no
        // exception detail.
        if(managers.containsKey(db)) {
            synchronized(LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(db);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(insertSql);
                    invokeJsMethod(menthodCallBack, "\"SUCCESS\",\"数据库" + db + " 插入成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + " 插入失败\"");
                }
            }
        } else {
            invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + "未初始化 \"");
        }
    }

    /**
     * 更新数据
     * @param dbName
     * @param sql
     */
    @ExJSInterface
    public void update(String dbName, String sql,final String callback) {
        final String menthodCallBack = getMethodName(callback);
        String db = getFormatStr( dbName);
        String updateSql = getFormatStr( sql);
        // Same flow as insert, with update wording.
        if(managers.containsKey(db)) {
            synchronized(LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(db);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(updateSql);
                    invokeJsMethod(menthodCallBack, "\"SUCCESS\",\"数据库" + db + " 更新成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + " 更新失败\"");
                }
            }
        } else {
            invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + "未初始化 \"");
        }
    }

    /**
     * 删除数据
     * @param dbName
     * @param sql
     */
    @ExJSInterface
    public void delete(String dbName, String sql,final String callback) {
        final String menthodCallBack = getMethodName(callback);
        String db = getFormatStr( dbName);
        String deleteSql = getFormatStr( sql);
        // Same flow as insert, with delete wording.
        if(managers.containsKey(db)) {
            synchronized(LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(db);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(deleteSql);
                    invokeJsMethod(menthodCallBack, "\"SUCCESS\",\"数据库" + db + " 删除成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + " 删除失败\"");
                }
            }
        } else {
            invokeJsMethod(menthodCallBack, "\"FAIL\",\"数据库" + db + "未初始化\"");
        }
    }

    /**
     * 查询数据库
     * @param dbName
     * @param sql
     */
    @ExJSInterface
    public String query(final String dbName, final String sql,String callback) {
        final String menthodCallBack = getMethodName(callback);
        String db = getFormatStr( dbName);
        // The rows are the call's return value; unlike the other SQL methods, no callback is
        // invoked.
        if(managers.containsKey(db)) {
            // The query runs on the shared pool, but result.get() blocks the calling thread until
            // it finishes, so the caller still waits for the whole result.
            Future<String> result = ThreadPool.GENERAL_THREAD_POOL.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    synchronized(LOCK) {
                        try {
                            // The name is unquoted again inside the task, which can reach only the
                            // final parameters.
                            JSDatabaseManager manager = managers.get(getFormatStr( dbName));
                            manager.openWriteDB();
                            // The SQL is unquoted and run with no bind arguments.
                            Cursor cursor = manager.mDatabase.rawQuery(getFormatStr( sql), null);
                            return cur2Json(cursor);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return  null;
                        }
                    }
                }
            });
            try {
                // A task that hit SQLException returns null, which becomes the call's value; other
                // failures, including exceptions thrown by get, give the fixed failure text.
                return result.get();
            } catch (Exception e) {
                e.printStackTrace();
                return "数据库查询失败";
            }
        } else {
            // An unknown name returns the name followed by a not-initialised note.
            return db + "未初始化";
        }
    }

    /**
     * Turns each row into a JSON object keyed by column name with every value read as a string,
     * e.g. a row id=1, name=a becomes [{"id":"1","name":"a"}]; an empty result gives [].
     */
    private String cur2Json(Cursor cursor) {
        try {
            JSONArray resultSet = new JSONArray();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    if (cursor.getColumnName(i) != null) {
                        try {
                            // getString gives null for SQL NULL, and JSONObject.put with a null
                            // value removes the key, so NULL columns are absent from the row
                            // object.
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
                resultSet.put(rowObject);
                cursor.moveToNext();
            }
            // The cursor is closed on the normal path before the array text is returned.
            cursor.close();
            return resultSet.toString();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 上传本地文件
     * @param paramsTag 回调时原样返回的标识
     * @param absPath
     */
    @ExJSInterface
    public void uploadFileByAbsPath(final String paramsTag, final String absPath, final String fileId, final String serverFileCreatedFun, final String reportProgressFun, String finishedFun) {
        mOuterImpl.onLocalUploadFile(getFormatStr( absPath), getFormatStr( fileId), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The server file-created value is escaped and quoted, progress goes in raw, and
                // the finish call gets paramsTag, the result and an error text.
                if (msg.what == IExJsObjectImpl.MSG_SERVERFILECREATED) {
                    //serverFileCreated
                    invokeJsMethod(getMethodName(serverFileCreatedFun), paramsTag + ", \"" + escapeJs(msg.obj.toString(), false) + "\"");
                }else if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //reportProgress
                    invokeJsMethod(getMethodName(reportProgressFun), paramsTag + ", " + msg.obj.toString());
                }else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    // finished
                    String result = msg.obj.toString();
                    String errorCode = "";
                    // Only a result of exactly FAIL adds an error text; any other result leaves it
                    // empty.
                    if("FAIL".equals(result)){
                        errorCode = "上传失败";
                    }
                    invokeJsMethod(getMethodName(finishedFun), paramsTag + ", \"" + escapeJs(result, false) + "\", \"" + errorCode + "\"");
                }
                return true;
            }
        });
    }

    //监听推送
    @ExJSInterface
    public void setIsListenBandageNum(final String toId, String appIds, final String handleBandageNum) {
        // The id list is unquoted, stripped of brackets and both kinds of quote, then split on
        // commas, e.g. ['a','b'] gives a and b; spaces after commas are kept.
        String ids = getFormatStr(appIds);
        ids = ids.replace("[", "").replace("]", "").replace("'", "").replace("\"", "");
        String[] appCodes = ids.split(",");
        final String callback = getMethodName(handleBandageNum);
        mOuterImpl.onListenPushOABandageNum(appCodes, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_PUSHOABANDGENUM) {
                    String result = msg.obj.toString();
                    // Messages take the form code_count split at the first underscore, e.g. oa_3
                    // gives code oa and count 3; an empty code or count sends nothing.
                    String appCode = result.substring(0, result.indexOf("_"));
                    String msgCount = result.substring((result.indexOf("_") + 1));
                    if(!TextUtils.isEmpty(msgCount) && !TextUtils.isEmpty(appCode)) {
                        invokeJsMethod(callback, toId + ",\"" + escapeJs(appCode, false) + "\",\"" + escapeJs(msgCount, false) + "\"");
                    }
                }
                return true;
            }
        });
    }

    //下载
    @ExJSInterface
    public void downloadSerivceFile(String toId, String fileId, String savePath, String reportProgressFun, String finishedFun) {
        String newFileId = getFormatStr(fileId);
        // An empty file id shows a toast, and no callback fires.
        if(TextUtils.isEmpty(newFileId)) {
            Toast.makeText(mExWebview.getContext(), "fileId为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String newSavePath = getFormatStr(savePath);
        mOuterImpl.onDownloadServiceFile(newFileId, newSavePath, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //reportProgress
                    invokeJsMethod(getMethodName(reportProgressFun), toId + ", " + msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    // finished
                    String result = msg.obj.toString();
                    String errorCode = "";
                    if ("FAIL".equals(result)) {
                        errorCode = "下载serviceFile失败";
                    } else if (result.startsWith("SUCCESS_")) {
                        // A result starting with SUCCESS_ is reported as SUCCESS with the rest as
                        // the second value, e.g. SUCCESS_x gives cb(toId,"SUCCESS","x"); FAIL
                        // comes with an error text.
                        errorCode = result.substring(result.indexOf("_") + 1);
                        result = "SUCCESS";
                    }
                    invokeJsMethod(getMethodName(finishedFun), toId + ", \"" + escapeJs(result, false) + "\", \"" + escapeJs(errorCode, false) + "\"");
                }
                return true;
            }
        });
    }

    //下载
    @ExJSInterface
    public void downloadHttpFile(String toId, String url, String savePath, String reportProgressFun, String finishedFun) {
        String newUrl = getFormatStr(url);
        if(TextUtils.isEmpty(newUrl)) {
            Toast.makeText(mExWebview.getContext(), "url为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        String newSavePath = getFormatStr(savePath);
        // Unlike the service download, the outer handler gets an unquoted toId and a URL rewritten
        // by getReplaceUrl; the callbacks still use toId raw.
        mOuterImpl.onDownloadHttpFile(getFormatStr(toId),mExWebview.getReplaceUrl(newUrl), newSavePath, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //reportProgress
                    invokeJsMethod(getMethodName(reportProgressFun), toId + ", " + msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    // finished
                    String result = msg.obj.toString();
                    String errorCode = "";
                    if ("FAIL".equals(result)) {
                        errorCode = "下载HttpFile失败";
                    } else if (result.startsWith("SUCCESS_")) {
                        // Same SUCCESS_ split as the service download: the text after the first
                        // underscore becomes the second value.
                        errorCode = result.substring(result.indexOf("_") + 1);
                        result = "SUCCESS";
                    }
                    invokeJsMethod(getMethodName(finishedFun), toId + ", \"" + escapeJs(result, false) + "\", \"" + escapeJs(errorCode, false) + "\"");
                }
                return true;
            }
        });
    }

    @ExJSInterface
    public void openWebModule(String json, final String ondidCloseCallBack) {
        try {
            // Config.isOpenWebModule blocks a second module while set; it is set before starting
            // and cleared here only when parsing or starting throws.
            if(!Config.isOpenWebModule) {
                Config.isOpenWebModule = true;
                final NewWebModuleBean bean = new Gson().fromJson(json, NewWebModuleBean.class);
                // Gson maps the JSON onto NewWebModuleBean, and its URL is rewritten by
                // getReplaceUrl before the outer handler opens it.
                bean.setUrl(mExWebview.getReplaceUrl(bean.getUrl()));
                mOuterImpl.onStartNewWebView(bean, new ICloseExWebViewCallBack() {
                    @Override
                    public void onDidCloseCallBack(String requestID) {
                        // The close callback is skipped when the argument is exactly an empty
                        // quoted string; arguments go in single-quoted, e.g. cb('r1','done').
                        if (!"\"\"".equals(ondidCloseCallBack)) {
                            invokeJsMethod(getMethodName(ondidCloseCallBack), "'" + bean.getRequestId() + "','" + escapeJs(requestID, false) + "'");
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            Config.isOpenWebModule = false;
        }
    }

    @ExJSInterface
    public void setStatusBarStyle(String toId, String rgb) {
        // Expects three space-separated decimals, e.g. 255 0 0; Color.rgb packs them with full
        // alpha into -65536, which is stored as text under section new, key color.
        String newRgb = getFormatStr(rgb);
        String[] colorRgbs = newRgb.split(" ");
        int r,g,b;
        r = Integer.parseInt(colorRgbs[0].trim());
        g = Integer.parseInt(colorRgbs[1].trim());
        b = Integer.parseInt(colorRgbs[2].trim());
        if (null != mExJsPreferencesManager) {
            mExJsPreferencesManager.saveKeyValue("new",
                    "color", Color.rgb(r, g, b) + "");
        }
    }

    @ExJSInterface
    public void setStatusBarText(String text) {
        mOuterImpl.setStatusBarText(getFormatStr(text));
    }

    @ExJSInterface
    public void closeWebModule(String requestId) {
        mOuterImpl.closeWeb(getFormatStr(requestId));
    }

    @ExJSInterface
    public void updateResource(String force) {
        // Without an outer handler the request is dropped silently.
        if(null != mOuterImpl) {
            mOuterImpl.updateResource(getFormatStr( force));
        }
    }

    @ExJSInterface
    public void resourceVersion(final String verCallBack) {
        // The version reaches the page as an escaped string once the outer handler sends the
        // matching message.
        final String callBack = getMethodName(verCallBack);
        if(null != mOuterImpl) {
            mOuterImpl.onResourceVersion(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_RESOURCEVERSION) {
                        invokeJsMethod(callBack, "\"" + escapeJs(msg.obj.toString(), false) + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void openFile(String path, String didOpenCallBack) {
        final String mDidOpenCallBack = getMethodName(didOpenCallBack);
        String newPath = getFormatStr(path);
        try {
            File file = new File(newPath);
            // A missing file shows a toast and calls back with "Fail" at once, without reaching
            // the outer handler.
            if (!file.exists()) {
                Toast.makeText(mExWebview.getContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
                invokeJsMethod(mDidOpenCallBack, "\"" + "Fail" + "\"");
                return;
            }
            mOuterImpl.onOpenFile(newPath, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_OPENFILE) {
                        // The outer handler's result text is escaped and quoted.
                        invokeJsMethod(mDidOpenCallBack, "\"" + escapeJs(msg.obj.toString(), false) + "\"");
                    }
                    return true;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // Any exception, e.g. File rejecting a null path, also reports Fail.
            invokeJsMethod(mDidOpenCallBack, "\"" + "Fail" + "\"");
        }
    }

    @ExJSInterface
    public void loginFeedBack(String feedTitle, String feedContent) {
        String title = getFormatStr(feedTitle);
        String content = getFormatStr(feedContent);
        if(null != mOuterImpl) {
            mOuterImpl.loginFeedBack(title, content);
        }
    }

    @ExJSInterface
    public void mainModule(String moduleName) {
        String newModuleName = getFormatStr(moduleName);
        if(null != mOuterImpl) {
            mOuterImpl.mainModule(newModuleName);
        }
    }

    @ExJSInterface
    public void Exit() {
        if(null != mOuterImpl) {
            mOuterImpl.Exit();
        }
    }

    @ExJSInterface
    public void getSystemConfig(final String callback) {
        if(null != mOuterImpl) {
            mOuterImpl.getSystemConfig(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_SYSTEMCONFIG) {
                        // The callback name is resolved only when the matching message arrives,
                        // and the config text is escaped and quoted.
                        invokeJsMethod(getMethodName(callback), "\"" + escapeJs(msg.obj.toString(), false) + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void saveSystemConfig(String value) {
        String configValue = getFormatStr(value);
        // Empty config shows a toast and is not saved.
        if(TextUtils.isEmpty(configValue)) {
            Toast.makeText(mExWebview.getContext(), "系统参数为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.saveSystemConfig(configValue);
        }
    }

    @ExJSInterface
    public void appCheckUpdate() {
        if(null != mOuterImpl) {
            mOuterImpl.appCheckUpdate();
        }
    }

    @ExJSInterface
    public void getLocalTheme(final String callback) {
        if(null != mOuterImpl) {
            mOuterImpl.getLocalTheme(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEMELIST) {
                        String result = msg.obj.toString();
                        // Results take the form flag_value split at the first underscore, e.g.
                        // OK_a_b gives flag OK and value a_b; both are escaped and quoted.
                        String returnValue = result.substring(result.indexOf("_") + 1);
                        String flag = result.substring(0, result.indexOf("_"));
                        invokeJsMethod(getMethodName(callback), "\"" + escapeJs(flag, false) + "\",\"" + escapeJs(returnValue, false)+ "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void downloadTheme(final String themeId, final String callback) {
        String newThemeId = getFormatStr(themeId);
        // An empty theme id stops with a toast before the outer handler is called.
        if(TextUtils.isEmpty(newThemeId)) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.downloadTheme(newThemeId, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD) {
                        String result = msg.obj.toString();
                        // Same flag_value split as getLocalTheme.
                        String returnValue = result.substring(result.indexOf("_") + 1);
                        String flag = result.substring(0, result.indexOf("_"));
                        invokeJsMethod(getMethodName(callback), "\"" + escapeJs(flag, false) + "\",\"" + escapeJs(returnValue, false) + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void deleteTheme(String themeId, final String callback) {
        String newThemeId = getFormatStr(themeId);
        if(TextUtils.isEmpty(newThemeId)) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.deleteTheme(newThemeId, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DELETE) {
                        String result = msg.obj.toString();
                        // Same flag_value split as getLocalTheme.
                        String returnValue = result.substring(result.indexOf("_") + 1);
                        String flag = result.substring(0, result.indexOf("_"));
                        invokeJsMethod(getMethodName(callback), "\"" + escapeJs(flag, false) + "\",\"" + escapeJs(returnValue, false) + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void selectTheme(String themeId) {
        String newThemeId = getFormatStr(themeId);
        // No callback follows a selection; an empty id only shows a toast.
        if(TextUtils.isEmpty(newThemeId)) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.selectTheme(newThemeId);
        }
    }

    @ExJSInterface
    public void registerTerminal(String registerName, String terminalInfo, final String registerCallback) {
        final String mRegisterCallBack = getMethodName(registerCallback);
        String terminalName = getFormatStr(registerName);
        // Only the name is required; terminalInfo is unquoted and passed on even when empty.
        if(TextUtils.isEmpty(terminalName)) {
            Toast.makeText(mExWebview.getContext(), "注册名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.onRegisterTerminal(terminalName, getFormatStr(terminalInfo), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_REGISTER_TERMINAL) {
                        String registerMsg = msg.obj.toString();
                        // The result splits at the first underscore into flag and text, both sent
                        // as escaped strings.
                        String msgValue = registerMsg.substring(registerMsg.indexOf("_") + 1);
                        String msgFlag = registerMsg.substring(0, registerMsg.indexOf("_"));
                        invokeJsMethod(mRegisterCallBack, "\"" + escapeJs(msgFlag, false) + "\",\"" + escapeJs(msgValue, false) + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void activateTerminal(String activateAPI, String terminalInfo, String activateCode, final String activateCallback) {
        final String mActivateCallBack = getMethodName(activateCallback);
        String newActivateCode = getFormatStr(activateCode);
        // Only the activation code is checked for emptiness; API and terminal info are unquoted
        // and passed as given.
        if(TextUtils.isEmpty(newActivateCode)) {
            Toast.makeText(mExWebview.getContext(), "激活码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.onActivateTerminal(getFormatStr(activateAPI), getFormatStr(terminalInfo), newActivateCode, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_ACTIVATE_TERMINAL) {
                        String activeResult = msg.obj.toString();
                        // Same first-underscore split into title and text as registerTerminal.
                        String activeText = activeResult.substring(activeResult.indexOf("_") + 1);
                        String activeTitle = activeResult.substring(0, activeResult.indexOf("_"));
                        invokeJsMethod(mActivateCallBack, "\"" + escapeJs(activeTitle, false) + "\",\"" + escapeJs(activeText, false) + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void urlRedirect(String originUrl, String translateUrl) {
        String newOriginUrl = getFormatStr(originUrl);
        // The origin URL is required; the translated URL may be empty.
        if(TextUtils.isEmpty(newOriginUrl)) {
            Toast.makeText(mExWebview.getContext(), "URL不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null != mOuterImpl) {
            mOuterImpl.onUrlRedirect(newOriginUrl, getFormatStr(translateUrl));
        }
    }

    @ExJSInterface
    public void extendButtonAction(boolean isShow, String buttonAction) {
        // An empty action is ignored; when showing, the action is resolved to a callback name, and
        // when hiding it is passed raw.
        if(null != mOuterImpl && !TextUtils.isEmpty(buttonAction))
            mOuterImpl.extendButtonAction(isShow, isShow ? getMethodName(buttonAction) : buttonAction);
    }

    @ExJSInterface
    public void backButtonAction(String isClose) {
        if(null != mOuterImpl) {
            // The close flag is unquoted, and the outer handler decides what it means.
            mOuterImpl.backButtonAction(getFormatStr(isClose));
        }
    }
}
