/*
 * Connects a page shown in an ExWebView to native Android features and to a host implementation.
 * Each annotated method takes its arguments as strings or primitives and removes one pair of
 * surrounding quotes with getFormatStr. It then does a device, preference, SQLite or host action
 * and replies by loading a "javascript:method(args)" URL through invokeJsMethod. Work that the
 * host owns goes to mOuterImpl together with a Handler.Callback, which turns the returned Message
 * into JS arguments. The webview, the host implementation, the push callback and the broadcast
 * receiver are static, so the most recently constructed instance sets them for every instance.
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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 模块中用到的js交互方法的实现
 * <p>
 * 传参： 一律用可识别类型（String 或数字），如果用带引号的数字作为参数传进来就是String 类型； 实现方法名字要跟Js
 * 中的方法 一模一样 包括首字母大小写
 */
public class ExJsObjectImp5 extends AbstractExJsObjectImpl {
    /**
     * Log tag used by this class; invokeJsMethod logs under its own separate tag.
     */
    public static final String TAG = "ExJsObjectImpl";
    /**
     * Created by the first getCurrentPosition call that passes all argument checks. Later calls
     * reuse it with new options, and releaseAllResource releases its listener.
     */
    private CurrentPositionHelper positionHelper;
    /**
     * The helper's listener reads this field and showErrorMethod each time it fires, not when the
     * helper was built. A later getCurrentPosition call therefore also redirects results that are
     * still pending from an earlier request.
     */
    private String showPositionMethod;// 位置回调方法
    private String showErrorMethod;// 位置错误回调方法
    final Gson gson = new Gson();
    /**
     * Stays empty until setMediaStoreDir succeeds. selectFile passes it to
     * FileSelectHelper.setParam.
     */
    private String mMediaStoreDir = "";// 媒体文件保存的目录 扫描二维码的图片保存到此目录
    /**
     * A zero-length array used only as a monitor. Because it is static, SQL work from execSql,
     * insert, update, delete and query is serialized across all instances.
     */
    protected final static byte[] LOCK = new byte[0];
    // database map
    private Map<String, JSDatabaseManager> managers = new HashMap<>();
    public static final String SHARED_PREFERENCES_NAME = "JsCustomParam";
    /**
     * Built in the three-argument constructor and null after the no-argument one, which is why
     * most preference methods check it before use.
     */
    ExJsPreferencesManager mExJsPreferencesManager;
    private FileSelectHelper mFileSelectHelper;
    /**
     * Replaced by every constructor call. invokeJsMethod and NotificationReceiver5 always act on
     * the latest webview.
     */
    protected static ExWebView mExWebview;
    private static IExJsObjectImpl mOuterImpl;
    /**
     * Name of the JS function that receives push messages. Each constructor resets it to "", and
     * getNotification sets it; while it is empty the receiver drops incoming messages.
     */
    static String callback5;
    /**
     * Holds the resolved method name from setBackCallback. It is static, so one value is shared by
     * every instance.
     */
    public static String onBackPressed;//本页的返回键回调
    private static NotificationReceiver5 mBroadcastReceiver;
    /**
     * Makes sure the single static receiver is registered at most once until
     * unregisterBroadcastReceiver clears the flag.
     */
    private static boolean broadcaseReceiverFlag;

    private BarCodeHelper mBarCodeHelper;

    /**
     * Leaves mExJsPreferencesManager, mBarCodeHelper and mFileSelectHelper null and does not touch
     * the static fields. Only calls that guard against those nulls, or that rely on static state
     * from another instance, work after this constructor.
     */
    public ExJsObjectImp5() {
    }

    /**
     * The webview's context must be an Activity, because it is cast for BarCodeHelper and later
     * for closeAPP and changeScreen. Every call overwrites the static webview, the host
     * implementation and the push callback name.
     */
    public ExJsObjectImp5(ExWebView inWebView, IExJsObjectImpl outjsImp, FileSelectHelper fileSelectHelpr) {
        mExWebview = inWebView;
        mOuterImpl = outjsImp;
        mFileSelectHelper = fileSelectHelpr;
        callback5 = "";
        if (mBarCodeHelper == null) {
            mBarCodeHelper = new BarCodeHelper((Activity) inWebView.getContext());
        }
        mExJsPreferencesManager = new ExJsPreferencesManager(inWebView.getContext());
        // Registration happens only on the first construction while the flag is clear, using the
        // context of the webview present at that time. Later instances share that receiver.
        if (!broadcaseReceiverFlag){
            broadcaseReceiverFlag = true;
            mBroadcastReceiver = new NotificationReceiver5();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.pushreceiver.MESSAGEARRIED");
            filter.addAction("com.baidu.pushreceiver.BINDCALLBACK");
            filter.addAction("com.baidu.pushreceiver.UNBINDCALLBACK");
            mExWebview.getContext().registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * Registered for three actions but handles only the message-arrived one. It forwards the
     * "message" extra to callback5 through the static invokeJsMethod, and the bind and unbind
     * actions fall through without effect.
     */
    public static class NotificationReceiver5 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.baidu.pushreceiver.MESSAGEARRIED")) {
                if (callback5 != null && !"".equals(callback5)) {
                    String result = intent.getStringExtra("message");
                    // A message that arrives while the app or its activity is not on top of the
                    // task is dropped, not queued.
                    if (ApplicationUtil.isAppOnTaskTop(mExWebview.getContext())
                            && ApplicationUtil.isActivityOnTaskTop(mExWebview.getContext())) {
                        // The message text becomes the call argument without quoting, so it is
                        // read as a JS expression. For example, a message {"n":1} arrives as an
                        // object literal.
                        invokeJsMethod(callback5, result);
                    }
                }
            }
        }
    }

    /**
     * Uses the context of the current static webview and clears the flag, so the next constructor
     * call registers a new receiver.
     */
    public static void unregisterBroadcastReceiver() {
        if (broadcaseReceiverFlag) {
            broadcaseReceiverFlag = false;
            mExWebview.getContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * 释放跟JS交互时申请的所有资源
     */
    public void releaseAllResource() {
        // Frees what the page acquired through this instance: the location listener and every
        // opened database. The static receiver is handled separately by
        // unregisterBroadcastReceiver.
        if (positionHelper != null) {
            // 释放位置监听
            positionHelper.releaseLocationListener();
        }

        // 数据库释放资源
        if (!managers.isEmpty()) {
            Iterator<String> iterator = managers.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                managers.get(next).closeDB();
            }
        }
    }

    /**
     * 获取当前位置
     *
     * @param showPositionFunction ：新位置收到时被调用的回调函数 可以选择的传参参数
     *                             Postion。这个函数应该包括参照于 Position 接口的这个功能变量。成功创建一个 Position
     *                             时使用 这个回调函数的参数
     * @param showErrorFunction    ：位置出现错误时的回调函数。如果出现错误弹出这个回调函数的时候使用它的 PositionError 参数。
     * @param options              格式如下 { timeout:60000, //: 回调函数处理保持运行的最大允许时间,在这个时间内，应返回
     *                             Position 对象的成功调用否则错误回调函数被调用
     *                             maximumAge:60000, //: 避免敏捷的硬件设备发生的代价很高的位置查找
     *                             enableHighAccuracy:true //: 高精确度
     *                             }
     */

    @ExJSInterface
    public void getCurrentPosition(String showPositionFunction, String showErrorFunction, String options) {
        // Check order matters. The error callback is resolved first because every later failure is
        // reported through it, and without it the method returns silently.
        Log.d(TAG, "getCurrentPosition参数 :" + showPositionFunction + "\n\n    " + showErrorFunction + "\n\n    " + options);
        // 判断错误处理函数是否为空
        if (TextUtils.isEmpty(showErrorFunction)) {
            Log.e(TAG, "错误处理函数为空");
            // 进到这里错误处理函数都为空,调了也没用
            return;
        }
        showErrorMethod = getMethodName(showErrorFunction);

        // 判断是否有定位权限
        PackageManager pm = mExWebview.getContext().getPackageManager();
        // Either fine or coarse location permission is enough. The check runs before the other
        // arguments are validated, so a page missing both permissions gets PERMISSION_DENIED even
        // when its other arguments are empty.
        boolean locationPermissionCheck = pm.checkPermission(
                "android.permission.ACCESS_FINE_LOCATION",
                mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED
                || pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (!locationPermissionCheck) {
            invokeJsMethod(showErrorMethod, gson.toJson(new PositionError(PositionError.VALUE_PERMISSION_DENIED, "无定位权限")));
            return;
        }
        // 判断接收处理函数是否为空
        if (TextUtils.isEmpty(showPositionFunction)) {
            String mess = "位置接收处理函数为空";
            Log.e(TAG, mess);
            PositionError error = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, mess);
            invokeJsMethod(showErrorMethod, gson.toJson(error));
            return;
        }
        showPositionMethod = getMethodName(showPositionFunction);
        // 判断位置参数是否为空
        if (TextUtils.isEmpty(options)) {
            String mess = "位置参数为空";
            Log.e(TAG, mess);
            PositionError error = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, mess);
            invokeJsMethod(showErrorMethod, gson.toJson(error));
            return;
        }
        // 把参数转化为bean
        PositionOptions positionOptions = gson.fromJson(options, PositionOptions.class);
        // 判断是否为首次传入参数，如果是则new ,不是则修改参数;
        if (positionHelper == null) {
            positionHelper = new CurrentPositionHelper((LocationManager) mExWebview.getContext().getSystemService(Context.LOCATION_SERVICE), positionOptions,
                    new ICurrentPositionRseult() {
                        @Override
                        public void success(Position position) {
                            invokeJsMethod(showPositionMethod, gson.toJson(position));
                        }

                        @Override
                        public void error(PositionError error) {
                            invokeJsMethod(showErrorMethod, gson.toJson(error));
                        }
                    });
        } else {
            positionHelper.setPositionOptions(positionOptions);
        }
        // Starts a new lookup on every call, whether the helper is new or reused.
        positionHelper.getCurrentPosition();
    }

    /**
     * Returns true at once; the barcode result arrives later through the handler callback. A
     * cancelled scan or a missing extras Bundle still calls back, with an empty code.
     */
    @ExJSInterface
    public boolean scanBarCode(final String requestId, String callback) {

        final String method = getMethodName(callback);

        Handler.Callback callback1 = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    String code = "";
                    if (msg.what == Activity.RESULT_OK) {
                        Bundle mExtras = (Bundle) msg.obj;
                        if (mExtras != null) {
                            code = mExtras.getString("BARCODE_RESULT");
                        }
                    }
                    // requestId is unquoted and then wrapped in quotes again, while the scanned
                    // code is JSON-quoted. For example, requestId "\"r1\"" and code ABC give
                    // method("r1","ABC").
                    invokeJsMethod(method, "\"" + getFormatStr(requestId) + "\"," + JSONObject.quote(code));
                }
                return true;
            }
        };
        mBarCodeHelper.doAction(callback1);
        return true;
    }

    /**
     * 拨打电话
     *
     * @param phoneNum 电话号码
     */

    @ExJSInterface
    public void tel(String phoneNum) {
        // A null or empty number, after unquoting, does nothing. Otherwise ACTION_CALL dials
        // directly instead of opening the dialer, which on Android needs the CALL_PHONE
        // permission.
        String telPhone = getFormatStr(phoneNum);
        if (!TextUtils.isEmpty(telPhone)) {
            // uri
            Uri uri = Uri.parse("tel:" + telPhone);
            // intent
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            mExWebview.getContext().startActivity(intent);
        }
    }

    /**
     * 发短信
     *
     * @param phoneNum 发送号码
     * @param content  待发送短信的内容。
     */

    @ExJSInterface
    public void sms(String phoneNum, String content) {
        String phone = getFormatStr(phoneNum);
        if (!TextUtils.isEmpty(phone)) {
            if (TextUtils.isEmpty(content)) {
                content = "";
            } else {
                content = getFormatStr(content);
            }
            // ACTION_SENDTO with an sms: URI opens a messaging app with the number and body filled
            // in; the message is not sent here. A null or empty content becomes an empty body.
            Uri uri = Uri.parse("sms:" + phone + "?body=" + content);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            mExWebview.getContext().startActivity(intent);
        }
    }

    /**
     * 浏览器中打开一个网页
     *
     * @param url
     */
    @ExJSInterface
    public void openBrower(String url) {
        // The URL is unquoted, then rewritten by getReplaceUrl, and only then checked for
        // emptiness and validated by checkURL. Any failure returns silently without telling the
        // page.
        String openUrl = getFormatStr(url);
        openUrl = mExWebview.getReplaceUrl(openUrl);
        if (TextUtils.isEmpty(openUrl)) {
            return;
        }

        boolean url_check = checkURL(openUrl);
        if (!url_check) {
            return;
        }

        Uri uri = Uri.parse(openUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mExWebview.getContext().startActivity(intent);
    }

    /**
     * 显示一条短时提示
     *
     * @param text 提示文本
     */
    @ExJSInterface
    public void showToast(String text) {
        Toast.makeText(mExWebview.getContext(), getFormatStr(text), Toast.LENGTH_SHORT).show();
    }

    /**
     * 文本形式保存到剪贴板中
     *
     * @param text 要保存的文本
     */

    @ExJSInterface
    public void saveToClipboard(String text) {
        // Writes plain text to the system clipboard and always shows the confirmation toast
        // afterwards.
        ClipboardManager clipboard = (ClipboardManager) mExWebview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(getFormatStr(text));
        Toast.makeText(mExWebview.getContext(), "已復制到剪貼板", Toast.LENGTH_SHORT).show();
    }

    /**
     * 向其他移动应用分享文本
     *
     * @param shareType 为common时调用系统分享，否则调用自带分享
     * @param content   要分享的内容对应的JSON格式：
     */

    @ExJSInterface
    public void basicShare(String shareType, String content, String successCallback, String errorCallback) {
        // Only shareType is unquoted; content must be raw JSON for ShareBean. With "common",
        // bean.desc is shared as text/plain through the system chooser, and any other value hands
        // the whole bean to the host's share.
        if ("common".equals(getFormatStr(shareType))) {
            ShareBean bean = new Gson().fromJson(content, ShareBean.class);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, bean.desc);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent shareIntent = Intent.createChooser(intent, "分享");
            mExWebview.getContext().startActivity(shareIntent);
        } else {
            ShareBean bean = new Gson().fromJson(content, ShareBean.class);
            mOuterImpl.share(bean);
        }
    }

    /*
      * 推送系统通知
      *@param alertType 声音= 1 / 振动= 2 / 声音和振动= 3
      */
    @ExJSInterface
    public void startSystemNotification(String alertType) {
        // 1为播放声音；2为振动；3同时播放声音和振动；
        String type = getFormatStr(alertType);

        // 获取默认铃声
        Uri alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 获取一个铃声对象
        final Ringtone rt = RingtoneManager.getRingtone(mExWebview.getContext(), alertUri);
        // The pattern alternates delay and vibration lengths in milliseconds: start at once,
        // vibrate 20, pause 0, vibrate 20. A repeat index of -1 plays it once.
        Vibrator vibrator = (Vibrator) mExWebview.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 20, 0, 20};

        // Only "1" (sound), "2" (vibration) and "3" (both) do anything; every other value returns
        // without an alert.
        switch (type) {
            case "1":
                rt.play();
                break;
            case "2":
                vibrator.vibrate(pattern, -1);
                break;
            case "3":
                rt.play();
                vibrator.vibrate(pattern, -1);
                break;
            default:
                break;
        }
    }

    /**
     * 设置在应用内是否允许伴随震动或铃声
     *
     * @param alertType 0 : 默认值0或不传时：为消息静默推送 1 : 为消息有声音 2 : 为消息伴随震动 3 : 为消息既有声音又有震动
     */
    @ExJSInterface
    public void setNotificationFlag(String alertType) {
        // Stores a word in session "new", key "flag": 1 becomes sound, 2 vibrate, 3 sound and
        // vibrate, and anything else silent.
        String flag = getFormatStr(alertType);
        if (mExJsPreferencesManager == null) {
            return;
        }
        // 根据alertType进行判断 保存声音还是震动通知
        switch (flag) {
            case "1":
                mExJsPreferencesManager.saveKeyValue("new", "flag", "sound");
                break;
            case "2":
                mExJsPreferencesManager.saveKeyValue("new", "flag", "vibrate");
                break;
            case "3":
                mExJsPreferencesManager.saveKeyValue("new", "flag", "sound and vibrate");
                break;
            default:
                mExJsPreferencesManager.saveKeyValue("new", "flag", "silent");
                break;
        }
    }

    @ExJSInterface
    public void setNotification(String title, String content, String extra, String iconURL, String alertType) {
        if (mExJsPreferencesManager == null) {
            return;
        }
        // Stores the unquoted alertType as it is under the same "new"/"flag" key that
        // setNotificationFlag fills with words. Readers of that key may therefore find either a
        // digit or a word.
        mExJsPreferencesManager.saveKeyValue("new", "flag", getFormatStr(alertType));
        mOuterImpl.setNotification(getFormatStr(title), getFormatStr(content),
                getFormatStr(extra), mExWebview.getReplaceUrl(getFormatStr(iconURL)));
    }

    /**
     * 更新静默模式
     *
     * @param flag         open 或 close
     * @param time         开启时的静默时间参数(JSON)
     * @param callback     回调方法
     */
    @ExJSInterface
    public void setSilentModel(String flag, String time, String callback) {
        // The reply is always one quoted string: "Close Success", "Open Success" or "Open Fail".
        // It is "Unknown Error" when the flag is neither close nor open, or when there is no
        // preferences manager.
        String affectFlag = getFormatStr(flag);
        String mCallback = getMethodName(callback);
        String reallyCallback = "Unknown Error";// 真正的回调
        if ("close".equals(affectFlag) && mExJsPreferencesManager != null) {
            mExJsPreferencesManager.saveKeyValue("new", "silent", "close");
            // Closing removes only the stored week. The saved begin and end hours and minutes stay
            // in place.
            mExJsPreferencesManager.cleanValue("new", "week");
            reallyCallback = "Close Success";
        } else if ("open".equals(affectFlag) && mExJsPreferencesManager != null) {
            // 检查静默模型 的参数结构
            String param = getFormatStr(time);
            if (!"".equals(param)) {
                try {
                    // Expected shape:
                    // {"beginHour":"22","beginMin":"0","endHour":"7","endMin":"30","week":"1,2,3"}.
                    // getString also accepts numbers, which then reach Integer.parseInt as text. A
                    // missing key raises JSONException and produces "Open Fail".
                    JSONObject jsonObject = new JSONObject(getFormatStr(param));
                    // 解析起止时分
                    String mBeginHour = jsonObject.getString("beginHour");
                    String mBeginMinute = jsonObject.getString("beginMin");
                    String mEndHour = jsonObject.getString("endHour");
                    String mEndMinute = jsonObject.getString("endMin");
                    String dayOfWeek = jsonObject.getString("week");
                    // 存储静默模式
                    mExJsPreferencesManager.saveKeyValue("new", "silent", "open");
                    // 存储起始时分
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginHour", Integer.parseInt(mBeginHour));
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginMin", Integer.parseInt(mBeginMinute));
                    // 存储结束时分
                    mExJsPreferencesManager.saveKeyValueInt("new", "endHour", Integer.parseInt(mEndHour));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endMin", Integer.parseInt(mEndMinute));
                    // 存储周
                    mExJsPreferencesManager.saveKeyValue("new", "week", dayOfWeek);
                    reallyCallback = "Open Success";
                } catch (JSONException e) {
                    e.printStackTrace();
                    reallyCallback = "Open Fail";
                }
            } else {
                reallyCallback = "Open Fail";
            }
        }

        if (mCallback != null) {
            invokeJsMethod(mCallback, "\"" + reallyCallback + "\"");
        }
    }

    static boolean checkURL(String URL) {
        String regex = "(https?://(w{3}\\.)?)?[\\w-]+\\.[\\w-]+(\\.[\\w-]+)*(:\\d{1,5})?(/[\\w.-]*)*(\\??(.+=.*)?(&.+=.*)?)?";
        return Pattern.matches(regex, URL);
    }

    /**
     * Removes exactly one pair of surrounding double quotes and nothing else; inner quotes and
     * escapes are kept. For example, "\"abc\"" becomes abc, while abc and "\"abc" come back
     * unchanged, as do null and "".
     */
    private String getFormatStr(String value) {
        if (!TextUtils.isEmpty(value) && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    @ExJSInterface
    public String checkNetworkState() {
        // Returns the enum constant's name, for example "NET_WIFI" or "NET_4G".
        NetState netState = getNetState();
        return netState.toString();
    }

    enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    /**
     * 检测网络状态
     */
    private NetState getNetState() {
        // NET_NO is kept when there is no active network or it is neither connected nor
        // connecting. A network that is still connecting already counts as its type.
        NetState stateCode = NetState.NET_NO;
        ConnectivityManager cm = (ConnectivityManager) mExWebview.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            // Wi-Fi maps directly. Mobile subtypes map to 2G (1xRTT, CDMA, EDGE, GPRS, IDEN), 3G
            // (EVDO 0/A/B, HSDPA, HSPA, HSUPA, UMTS, EHRPD, HSPAP) or 4G (LTE). Other network
            // types and unlisted subtypes give NET_UNKNOWN.
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    stateCode = NetState.NET_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            stateCode = NetState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            stateCode = NetState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            stateCode = NetState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            stateCode = NetState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            stateCode = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            stateCode = NetState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            stateCode = NetState.NET_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            stateCode = NetState.NET_UNKNOWN;
                            break;
                        default:
                            stateCode = NetState.NET_UNKNOWN;
                            break;

                    }
                    break;
                default:
                    stateCode = NetState.NET_UNKNOWN;
            }
        }
        return stateCode;
    }

    /**
     * 跳转到功能扩展
     *
     * @param urls 扩展应用链接的JSON，含openUrl和downloadUrl
     */
    @ExJSInterface
    public void openThirdApp(String name, String urls, String installUrl, String maxVers) {
        // Only the urls JSON is read, and only its openUrl field. After getReplaceUrl, the chooser
        // opens only when some activity can handle the VIEW intent; otherwise nothing happens.
        ThirdAppUrls appurl = gson.fromJson(urls, ThirdAppUrls.class);
        if (appurl == null) {
            return;
        }
        String openUrl = appurl.openUrl;
        openUrl = mExWebview.getReplaceUrl(openUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) != null) {
            mExWebview.getContext().startActivity(Intent.createChooser(intent, "打开方式"));
        }
    }

    /**
     * 是否已安装某第三方应用，只判断是否存在不判断版本
     *
     * @param tag 原样回传给回调函数的参数
     * @param openUrl 判断应用是否已安装的参数 (应用的打开链接)
     */
    @ExJSInterface
    public void isThirdAppExist(String tag, String openUrl, String callback) {
        // 获取回调函数
        String method = getMethodName(callback);
        if (TextUtils.isEmpty(method)) {
            Log.e(TAG, "检查第三方应用是否存在回调函数为空");
            return;
        }

        // An installed app is detected purely by whether any activity resolves a VIEW intent for
        // the rewritten URL, so no version is checked.
        openUrl = mExWebview.getReplaceUrl(getFormatStr(openUrl));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) == null) {
            // tag is passed through as the page sent it, so it must already be a JS literal. For
            // example, tag "\"t1\"" gives method("t1",true), with the boolean sent unquoted.
            invokeJsMethod(method, tag + "," + "false");
        } else {
            invokeJsMethod(method, tag + "," + "true");
        }
    }

    /**
     * 获取已保存的应用信息
     *
     * @param key      获取数据的key
     * @param callBack 回调方法
     */
    @ExJSInterface
    public void getAppinfo(String key, String callBack) {
        // Reads session "appInfo" and replies with the raw key followed by the value wrapped in
        // quotes. The value is not escaped, and no reply is made when the preferences manager is
        // null.
        String mCallBack = getMethodName(callBack);
        if (mExJsPreferencesManager != null) {
            String value = mExJsPreferencesManager.getKeyValue("appInfo", getFormatStr(key));
            invokeJsMethod(mCallBack, key + ",\"" + value + "\"");
        }
    }

    /**
     * 设置扫描二维码时要保存生成的临时图片的目录路径
     *
     * @param dir
     * @return 目录是否可用；如果路径下有同名问题，不处理
     */
    public boolean setMediaStoreDir(String dir) {
        // 保存文件至此处
        File mediaDir = new File(dir);
        // The result of mkdirs is ignored. The exists check accepts both a directory that was just
        // created and one that was already there, and a regular file at that path also passes.
        mediaDir.mkdirs();
        if (!mediaDir.exists()) {
            return false;
        }
        mMediaStoreDir = dir;
        return true;
    }

    @SuppressWarnings("unused")
    public class ThirdAppUrls {
        public String openUrl;
        public String downloadUrl;
    }

    /**
     * 选择文件 此方法由于返回结果相当的多，所以设置成由参数回调的方式
     *
     * @param tag             原样回传给回调函数的参数
     * @param acceptType      可选的文件类型，如image/*
     * @param captureType     采集方式，如camera
     * @param callback        回调函数
     * @param multiple        是否多选
     */
    @ExJSInterface
    public void selectFile(String tag, String acceptType, String captureType, String callback,
                           boolean multiple) {
        // The raw callback is checked for emptiness before unquoting. With no callback, no picker
        // is opened.
        if (TextUtils.isEmpty(callback)) {
            Log.e(TAG, "选择文件回调函数为空");
            return;
        }
        // multiple is inverted into the single-selection flag of getExplorerRootNode. The media
        // directory given to setParam is empty until setMediaStoreDir succeeds.
        RootExplorerNode root = mOuterImpl.getExplorerRootNode(!multiple, getFormatStr(acceptType), getFormatStr(captureType));
        mFileSelectHelper.setParam(true, root, mMediaStoreDir);
        mFileSelectHelper.doAction(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    // Replies with tag and a JSON array of {name, path}, which is empty when the
                    // picker is cancelled. For example, one file gives
                    // method("t",[{"name":"a.jpg","path":"/x/a.jpg"}]).
                    ArrayList<JSFile> array = new ArrayList<>();
                    if (msg.what == Activity.RESULT_OK) {
                        Bundle mExtras = (Bundle) msg.obj;
                        if (mExtras != null) {
                            @SuppressWarnings("unchecked")
                            ArrayList<FileProvider> fileList = (ArrayList<FileProvider>) mExtras.get("SELECTED_FILES");
                            if (fileList != null) {
                                for (FileProvider file1 : fileList) {
                                    JSFile js = new JSFile();
                                    js.name = file1.getName();
                                    js.path = file1.file.getAbsolutePath();
                                    array.add(js);
                                }
                            }

                        }
                    }
                    invokeJsMethod(getMethodName(callback), tag + "," + gson.toJson(array));
                }
                return true;
            }
        });
    }

    /**
     * Serialized by gson into the name/path objects that selectFile sends to the page.
     */
    public class JSFile implements Serializable {
        public String name;
        public String path;
    }

    /**
     * 保存数据到手机内存公共方法
     *
     * @param sessionName
     * @param key
     * @param value
     */
    @ExJSInterface
    public void saveKeyValue(String sessionName, String key, String value) {
        // Unquotes all three strings before storing, so values sent with or without quotes are
        // stored the same way.
        if (mExJsPreferencesManager == null) {
            return;
        }
        sessionName = getFormatStr(sessionName);
        key = getFormatStr(key);
        value = getFormatStr(value);
        mExJsPreferencesManager.saveKeyValue(sessionName, key, value);
    }

    @ExJSInterface
    public void getValueByKey(String sessionName, String key, String callback) {
        if (mExJsPreferencesManager == null) {
            return;
        }
        String mValue = mExJsPreferencesManager.getKeyValue(getFormatStr(sessionName), getFormatStr(key));
        // sessionName and key are echoed raw, still quoted as the page sent them. The stored value
        // is wrapped in quotes without escaping.
        invokeJsMethod(getMethodName(callback), sessionName + "," + key + ",\"" + mValue + "\"");
    }

    @ExJSInterface
    public void cleanValueByKey(String sessionName, String key) {
        if (mExJsPreferencesManager == null) {
            return;
        }
        sessionName = getFormatStr(sessionName);
        key = getFormatStr(key);
        mExJsPreferencesManager.cleanValue(sessionName, key);
    }

    /**
     * The synchronous form of getValueByKey: it returns the value directly, or "" when there is no
     * preferences manager.
     */
    @ExJSInterface
    public String getValueByKeyWithoutCallBack(String sessionName, String key) {
        if (mExJsPreferencesManager == null) {
            return "";
        }
        sessionName = getFormatStr(sessionName);
        key = getFormatStr(key);
        String mValue = mExJsPreferencesManager.getKeyValue(sessionName, key);
        return mValue;
    }

    /**
     * 初始化数据库
     *
     * @param name     数据库名称
     * @param version  数据库版本
     * @param sql      创建表的sql
     * @param callback
     */
    @ExJSInterface
    public void dbCreate(String name, int version, String sql, String callback) {
        // 回调函数
        String method = getMethodName(callback);
        name = getFormatStr(name);
        sql = getFormatStr(sql);
        try {
            // A name already in managers is reported as already initialized. The new version and
            // SQL are ignored, and no upgrade is attempted here.
            if (!managers.containsKey(name)) {
                JSDatabaseManager manger = new JSDatabaseManager(mExWebview.getContext(), name, version, sql);
                managers.put(name, manger);
                invokeJsMethod(method, "\"SUCCESS\",\"数据库" + name + " 初始化成功\"");
            } else {
                invokeJsMethod(method, "\"SUCCESS\",\"数据库" + name + " 已经初始化\"");
            }
        } catch (Exception e) {
            // Any exception from constructing the manager is caught. Its message is JSON-quoted,
            // so quotes inside it cannot break the JS call.
            invokeJsMethod(method, "\"FAIL\"," + JSONObject.quote("数据库" + name + " 初始化失败:" + e.getMessage()));
        }
    }

    @ExJSInterface
    public void execSql(final String name, String sql, String callback) {
        // 回调函数
        final String method = getMethodName(callback);
        final String sql1 = getFormatStr(sql);
        // 执行sql语句 无返回值
        final String name1 = getFormatStr(name);

        // The database must have been created by dbCreate in this instance; otherwise the reply is
        // FAIL with a "not initialized" text.
        if (managers.containsKey(name1)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager db = managers.get(name1);
                    // The write connection is opened before each statement. The whole statement
                    // runs under the static LOCK, and only SQLException is turned into a FAIL
                    // reply.
                    db.openWriteDB();
                    db.mDatabase.execSQL(sql1);
                    invokeJsMethod(method, "\"SUCCESS\",\"数据库" + name1 + " 执行操作语句成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(method, "\"FAIL\"," + JSONObject.quote("数据库" + name1 + " 执行操作语句失败:" + e.getMessage()));
                }
            }
        } else {
            invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + "未初始化 \"");
        }

    }

    /**
     * js中调用的有关数据库的方法
     */

    @ExJSInterface
    public void insert(String name, String sql, String callback) {
        // 回调函数
        final String method = getMethodName(callback);
        final String sql1 = getFormatStr(sql);
        // 执行sql语句 无返回值
        final String name1 = getFormatStr(name);

        if (managers.containsKey(name1)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager db = managers.get(name1);
                    db.openWriteDB();
                    db.mDatabase.execSQL(sql1);
                    invokeJsMethod(method, "\"SUCCESS\",\"数据库" + name1 + " 插入成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + " 插入失败\"");
                }
            }
        } else {
            invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + "未初始化 \"");
        }
    }

    @ExJSInterface
    public void update(String name, String sql, final String callback) {
        // 回调函数
        final String method = getMethodName(callback);
        final String sql1 = getFormatStr(sql);
        // 执行sql语句 无返回值
        final String name1 = getFormatStr(name);

        if (managers.containsKey(name1)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager db = managers.get(name1);
                    db.openWriteDB();
                    db.mDatabase.execSQL(sql1);
                    invokeJsMethod(method, "\"SUCCESS\",\"数据库" + name1 + " 更新成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + " 更新失败\"");
                }
            }
        } else {
            invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + "未初始化 \"");
        }
    }

    @ExJSInterface
    public void delete(String name, String sql, String callback) {
        // 回调函数
        final String method = getMethodName(callback);
        final String sql1 = getFormatStr(sql);
        // 执行sql语句 无返回值
        final String name1 = getFormatStr(name);

        if (managers.containsKey(name1)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager db = managers.get(name1);
                    db.openWriteDB();
                    db.mDatabase.execSQL(sql1);
                    invokeJsMethod(method, "\"SUCCESS\",\"数据库" + name1 + " 删除成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + " 删除失败\"");
                }
            }
        } else {
            invokeJsMethod(method, "\"FAIL\",\"数据库" + name1 + "未初始化\"");
        }
    }

    /**
     * Returns the result directly. The query runs on GENERAL_THREAD_POOL, but task.get blocks the
     * caller until it finishes.
     */
    @ExJSInterface
    public String query(String name, final String sql, String callback) {
        // 回调函数
        String method = getMethodName(callback);
        String name1 = getFormatStr(name);
        String mReturn = "";
        // 查看数据库是否已初始化
        if (managers.containsKey(name1)) {
            // 多线程
            class MyCallable implements Callable<String> {
                @Override
                public String call() throws Exception {
                    String result;
                    // The static LOCK keeps this read from overlapping the write methods. The name
                    // and SQL are unquoted again inside the task because the outer parameters are
                    // captured raw.
                    synchronized (LOCK) {
                        try {
                            JSDatabaseManager db = managers.get(getFormatStr(name));
                            db.openWriteDB();
                            Cursor c = db.mDatabase.rawQuery(getFormatStr(sql), null);
                            result = cur2Json(c);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    return result;
                }
            }

            Future<String> task = ThreadPool.GENERAL_THREAD_POOL.submit(new MyCallable());
            try {
                mReturn = task.get();
            } catch (Exception e) {
                e.printStackTrace();
                // The return value can be a JSON array string, or null when the query or
                // conversion fails. It can also be this failure text when the task throws, or
                // "<name>未初始化" when the database is unknown.
                mReturn = "数据库查询失败";
            }
        } else {
            mReturn = getFormatStr(name) + "未初始化";
        }
        return mReturn;
    }

    /**
     * 游标转换成json
     *
     * @param cursor
     * @return
     */
    private String cur2Json(Cursor cursor) {
        try {
            JSONArray jsonArray = new JSONArray();
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int total = cursor.getColumnCount();
                JSONObject rowObj = new JSONObject();
                for (int i = 0; i < total; i++) {
                    if (cursor.getColumnName(i) != null) {
                        try {
                            rowObj.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
                jsonArray.put(rowObj);
                cursor.moveToNext();
            }
            // The cursor is closed only after a full pass. When a later step throws, the method
            // returns null.
            cursor.close();
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传文件
     *
     * @param fromPath
     * @param toPath
     * @param uploadingCallback 服务器文件创建后的回调
     * @param progressCallback  上传进度回调
     * @param finishedCallback  上传完成回调
     */
    @ExJSInterface
    public void uploadFileByAbsPath(final String tag, String fromPath, String toPath,
                                    final String uploadingCallback, final String progressCallback, final String finishedCallback) {
        // Paths are unquoted before they reach the host. The handler sends the server file URL,
        // the progress value and the completion status to three different callbacks, each starting
        // with the raw tag.
        mOuterImpl.onLocalUploadFile(getFormatStr(fromPath), getFormatStr(toPath),new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_SERVERFILECREATED) {
                    //上报文件到服务器的URL
                    String url = msg.obj.toString();
                    invokeJsMethod(getMethodName(uploadingCallback), tag + ", \"" + url + "\"");
                } else if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //上报百分比
                    String MathPercent = msg.obj.toString();
                    // The percentage is inserted as a bare number. For example, tag "\"u\"" and 45
                    // give progress("u", 45).
                    invokeJsMethod(getMethodName(progressCallback), tag + ", " + MathPercent);
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    //上报文件上传完成
                    String obj = msg.obj.toString();
                    String resultDesc = "";
                    // Only the exact status "FAIL" gets a description; any other status is sent
                    // with an empty one.
                    if ("FAIL".equals(obj)) {
                        resultDesc = "上传失败";
                    }
                    invokeJsMethod(getMethodName(finishedCallback), tag + ", \"" + obj + "\", \"" + resultDesc + "\"");
                }
                return true;
            }
        });
    }

    /**
     * 设置要监听的服务器通知的数组
     *
     * @param bandgeNum 数组的字符串
     */

    @ExJSInterface
    public void setIsListenBandageNum(final String tag, String bandgeNum, final String callback) {
        // 对传入json字符串进行处理
        bandgeNum = getFormatStr(bandgeNum);
        // Turns an array-like string into plain tokens by removing brackets and both kinds of
        // quotes, then splitting on commas. For example, "['a','b']" becomes a and b, while "[1,
        // 2]" keeps the space in " 2".
        bandgeNum = bandgeNum.replace("[", "").replace("]", "");
        bandgeNum = bandgeNum.replace("'", "").replace("\"", "");
        final String[] numbers = bandgeNum.split(",");
        final String method = getMethodName(callback);
        mOuterImpl.onListenPushOABandageNum(numbers,new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_PUSHOABANDGENUM) {
                    //传回的数据格式是appId_数量
                    String str = msg.obj.toString();
                    // The host's message has the form appId_count and is split at its first
                    // underscore. For example, "mail_3" gives callback(tag,"mail","3"), and an
                    // empty part on either side means no callback.
                    String appId = str.substring(0, str.indexOf("_"));
                    String count = str.substring(str.indexOf("_") + 1);
                    if (!TextUtils.isEmpty(count) && !TextUtils.isEmpty(appId)) {
                        invokeJsMethod(method, tag + ",\"" + appId + "\",\"" + count + "\"");
                    }
                }
                return true;
            }
        });
    }

    /**
     * 通过fileId 下载ServiceFile
     *
     * @param tag                 原样回传给回调函数的参数
     * @param fileId              服务器文件的fileId
     * @param toPath              本地保存路径
     * @param downloadingCallback
     * @param downloadedCallback
     */
    @ExJSInterface
    public void downloadSerivceFile(final String tag, String fileId, final String toPath,
                                    final String downloadingCallback, final String downloadedCallback) {
        String serverFileId = getFormatStr(fileId);
        // An empty fileId shows a toast and stops before the host is called, so no JS callback is
        // made.
        if (TextUtils.isEmpty(serverFileId)) {
            Toast.makeText(mExWebview.getContext(), "fileId为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String savePath = getFormatStr(toPath);
        mOuterImpl.onDownloadServiceFile(serverFileId, savePath, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //上报百分比
                    String MathPercent = msg.obj.toString();
                    invokeJsMethod(getMethodName(downloadingCallback), tag + ", " + MathPercent);
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    //上报文件下载完成
                    String obj = msg.obj.toString();
                    String resultDesc = "";
                    if ("FAIL".equals(obj)) {
                        resultDesc = "下载serviceFile失败";
                    } else if (obj.startsWith("SUCCESS_")) {
                        resultDesc = obj.substring(obj.indexOf("_") + 1);
                        obj = "SUCCESS";
                    }
                    invokeJsMethod(getMethodName(downloadedCallback), tag + ", \"" + obj + "\", \"" + resultDesc + "\"");
                }
                return true;
            }
        });
    }

    /**
     * 下载httpFile
     *
     * @param url                 下载链接的URL地址
     * @param fileName            存储的文件命名
     * @param downloadingCallback
     * @param downloadedCallback
     */
    @ExJSInterface
    public void downloadHttpFile(final String tag, String url, final String fileName,
                                 final String downloadingCallback, final String downloadedCallback) {
        String Url = getFormatStr(url);
        if (TextUtils.isEmpty(Url)) {
            Toast.makeText(mExWebview.getContext(), "url为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String fileName1 = getFormatStr(fileName);
        // The host receives the unquoted tag, while the JS callbacks get the raw tag. The URL is
        // rewritten by getReplaceUrl before it is handed over.
        mOuterImpl.onDownloadHttpFile(getFormatStr(tag), mExWebview.getReplaceUrl(Url), fileName1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //上报百分比
                    String MathPercent = msg.obj.toString();
                    invokeJsMethod(getMethodName(downloadingCallback), tag + ", " + MathPercent);
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    //上报文件下载完成
                    String obj = msg.obj.toString();
                    String resultDesc = "";
                    if ("FAIL".equals(obj)) {
                        resultDesc = "下载HttpFile失败";
                    } else if (obj.startsWith("SUCCESS_")) {
                        resultDesc = obj.substring(obj.indexOf("_") + 1);
                        obj = "SUCCESS";
                    }
                    invokeJsMethod(getMethodName(downloadedCallback), tag + ", \"" + obj + "\", \"" + resultDesc + "\"");
                }
                return true;
            }
        });
    }



    @ExJSInterface
    public void openWebModule(final String bean, final String callBack) {
        try{
            // The flag is set before parsing, so more calls are ignored while it stays true.
            // Inside this method it is reset only when something here throws.
            if (!Config.isOpenWebModule) {
                Config.isOpenWebModule = true;
                Gson gson = new Gson();
                final NewWebModuleBean newWebModuleBean = gson.fromJson(bean, NewWebModuleBean.class);
                String targetUrl = newWebModuleBean.getUrl();
                newWebModuleBean.setUrl(mExWebview.getReplaceUrl(targetUrl));
                mOuterImpl.onStartNewWebView(newWebModuleBean, new ICloseExWebViewCallBack() {
                    @Override
                    public void onDidCloseCallBack(String requestID) {
                        // The callback is skipped only when the raw argument is exactly two quote
                        // characters. Its two arguments use single quotes, for example
                        // ('req1','id2').
                        if (!"\"\"".equals(callBack)) {
                            invokeJsMethod(getMethodName(callBack), "'" + newWebModuleBean.getRequestId() + "','" + requestID + "'");
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            Config.isOpenWebModule =false;
        }
    }

    /**
     * 修改状态栏的样式
     *
     * @param type  未使用
     * @param color 颜色，格式为"红 绿 蓝"
     */
    @ExJSInterface
    public void setStatusBarStyle(String type, String color) {
        // Expects three space-separated decimal channels. For example, "255 128 0" becomes
        // Color.rgb with alpha 255, stored as the signed int text "-32768" under "new"/"color".
        String col1 = getFormatStr(color);
        String[] docolor = col1.split(" ");
        int red = Integer.parseInt(docolor[0].trim());
        int green = Integer.parseInt(docolor[1].trim());
        int blue = Integer.parseInt(docolor[2].trim());
        if (mExJsPreferencesManager != null) {
            mExJsPreferencesManager.saveKeyValue("new", "color", Color.rgb(red, green, blue) + "");
        }
    }

    /**
     * 修改状态栏的文字
     *
     * @param text
     */
    @ExJSInterface
    public void setStatusBarText(String text) {
        mOuterImpl.setStatusBarText(getFormatStr(text));
    }

    /**
     * 关闭模块
     */
    @ExJSInterface
    public void closeWebModule(String requestId) {
        mOuterImpl.closeWeb(getFormatStr(requestId));
    }

    /**
     * 打开文件
     *
     * @param path 文件路劲
     */
    @ExJSInterface
    public void openFile(String path, final String callback) {
        // A missing file shows a toast and replies "Fail". A null path makes new File throw, and
        // the catch sends the same "Fail" reply.
        final String mDidOpenCallBack = getMethodName(callback);
        String realPath = getFormatStr(path);

        try {
            File file = new File(realPath);
            if (!file.exists()) {
                Toast.makeText(mExWebview.getContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
                invokeJsMethod(mDidOpenCallBack, "\"Fail\"");
                return;
            } else {
                mOuterImpl.onOpenFile(realPath, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only the MSG_OPENFILE message is forwarded, with the host's result
                        // string wrapped in quotes.
                        if (msg.what == IExJsObjectImpl.MSG_OPENFILE) {
                            // 获取回调函数
                            String str = msg.obj.toString();
                            invokeJsMethod(mDidOpenCallBack, "\"" + str + "\"");
                        }
                        return true;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            invokeJsMethod(mDidOpenCallBack, "\"Fail\"");
        }

    }

    /**
     * 获取资源版本号
     *
     * @param callback
     */
    @ExJSInterface
    public void resourceVersion(final String callback) {
        // Nothing happens and no callback is made when no host implementation is set. The host's
        // version string is returned quoted.
        final String mCallBack = getMethodName(callback);
        if (mOuterImpl != null) {
            mOuterImpl.onResourceVersion(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_RESOURCEVERSION) {
                        // 获取回调函数
                        String str = msg.obj.toString();
                        invokeJsMethod(mCallBack, "\"" + str + "\"");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 更新资源
     *
     * @param fileName 下载文件的URL
     */
    @ExJSInterface
    public void updateResource(String fileName) {
        // Forwards the unquoted argument to the host, which does the actual update.
        if (mOuterImpl != null) {
            mOuterImpl.updateResource(getFormatStr(fileName));
        }
    }

    /**
     * 登陆反馈
     *
     * @param phoneModel 手机型号
     * @param sysVersion 手机系统版本号
     */
    @ExJSInterface
    public void loginFeedBack(String phoneModel, String sysVersion) {
        phoneModel = getFormatStr(phoneModel);
        sysVersion = getFormatStr(sysVersion);
        if (mOuterImpl != null) {
            mOuterImpl.loginFeedBack(phoneModel, sysVersion);
        }
    }

    @ExJSInterface
    public void mainModule(String appName) {
        appName = getFormatStr(appName);
        if (mOuterImpl != null) {
            mOuterImpl.mainModule(appName);
        }
    }

    @ExJSInterface
    public void Exit() {
        if (mOuterImpl != null) {
            mOuterImpl.Exit();
        }
    }

    @ExJSInterface
    public void getSystemConfig(final String callback) {
        if (mOuterImpl != null) {
            mOuterImpl.getSystemConfig(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The config string is JSON-quoted, so quotes and line breaks inside it reach
                    // the page as one valid JS string.
                    if (msg.what == IExJsObjectImpl.MSG_GET_SYSTEMCONFIG) {
                        // 获取回调函数
                        String str = msg.obj.toString();
                        invokeJsMethod(getMethodName(callback), JSONObject.quote(str));
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void saveSystemConfig(String systemConfig) {
        systemConfig = getFormatStr(systemConfig);
        if (TextUtils.isEmpty(systemConfig)) {
            Toast.makeText(mExWebview.getContext(), "系统参数为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOuterImpl != null) {
            mOuterImpl.saveSystemConfig(systemConfig);
        }
    }


    @ExJSInterface
    public void appCheckUpdate() {
        if (mOuterImpl != null) {
            mOuterImpl.appCheckUpdate();
        }
    }

    @ExJSInterface
    public void getLocalTheme(final String callback) {
        if (mOuterImpl != null) {
            mOuterImpl.getLocalTheme(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The host replies with themeId_themeInfo. The id is the text before the first
                    // underscore and the info is everything after it, with double quotes
                    // backslash-escaped. For example, blue_{"c":1} gives ("blue","{\"c\":1}").
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEMELIST) {
                        // 获取回调函数
                        String str = msg.obj.toString();
                        // 解析出themeid和themeInfo
                        String themeInfo = str.substring(str.indexOf("_") + 1);
                        String themeId = str.substring(0, str.indexOf("_"));
                        invokeJsMethod(getMethodName(callback), "\"" + themeId + "\",\"" + themeInfo.replace("\"", "\\\"") + "\"");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 主题的下载
     *
     * @param themeId
     */
    @ExJSInterface
    public void downloadTheme(String themeId, final String callback) {
        themeId = getFormatStr(themeId);
        if (TextUtils.isEmpty(themeId)) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOuterImpl != null) {
            mOuterImpl.downloadTheme(themeId, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Split the same way as getLocalTheme, but themeInfo is inserted without
                    // escaping its quotes.
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD) {
                        // 获取回调函数
                        String str = msg.obj.toString();
                        // 解析出themeid和themeInfo
                        String themeInfo = str.substring(str.indexOf("_") + 1);
                        String themeId = str.substring(0, str.indexOf("_"));
                        invokeJsMethod(getMethodName(callback), "\"" + themeId + "\",\"" + themeInfo + "\"");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 删除主题
     *
     * @param themeId
     */
    @ExJSInterface
    public void deleteTheme(String themeId, final String callback) {
        themeId = getFormatStr(themeId);
        if (TextUtils.isEmpty(themeId)) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOuterImpl != null) {
            mOuterImpl.deleteTheme(themeId, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Split the same way as downloadTheme, at the first underscore and with no
                    // escaping.
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DELETE) {
                        // 获取回调函数
                        String str = msg.obj.toString();
                        // 解析出themeid和themeInfo
                        String themeInfo = str.substring(str.indexOf("_") + 1);
                        String themeId = str.substring(0, str.indexOf("_"));
                        invokeJsMethod(getMethodName(callback), "\"" + themeId + "\",\"" + themeInfo + "\"");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 主题的选择
     *
     * @param themeId
     */
    @ExJSInterface
    public void selectTheme(String themeId) {
        // An empty id shows a toast. Otherwise the selection goes to the host and no callback is
        // made.
        themeId = getFormatStr(themeId);
        if (TextUtils.isEmpty(themeId)) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOuterImpl != null) {
            mOuterImpl.selectTheme(themeId);
        }
    }

    @ExJSInterface
    public void registerTerminal(String afferentAccount, String afferentInstallcode, final String callback) {
        final String mRegisterCallBack = getMethodName(callback);

        //获取传入参数
        String registerAccount = getFormatStr(afferentAccount);
        // Only the account is required. The install code is unquoted and passed on even when
        // empty.
        if (TextUtils.isEmpty(registerAccount)) {
            Toast.makeText(mExWebview.getContext(), "注册名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null) {
            mOuterImpl.onRegisterTerminal(registerAccount, getFormatStr(afferentInstallcode), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 注册终端返回标记
                    if (msg.what == IExJsObjectImpl.MSG_REGISTER_TERMINAL) {
                        // 返回的结果
                        String resultStr = msg.obj.toString();
                        // The reply has the form code_desc and is split at the first underscore.
                        // For example, "0_ok" gives callback("0","ok").
                        String registResultDesc = resultStr.substring(resultStr.indexOf("_") + 1);
                        String registResultCode = resultStr.substring(0, resultStr.indexOf("_"));
                        // 调用js回调方法
                        invokeJsMethod(mRegisterCallBack, "\"" + registResultCode + "\",\"" + registResultDesc + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void activateTerminal(String activateAccount, String secretKey, String code, String callback) {
        final String mActivateCallBack = getMethodName(callback);

        String activateCode = getFormatStr(code);
        // Only the activation code is required; account and key are unquoted and passed on as they
        // are.
        if (TextUtils.isEmpty(activateCode)) {
            Toast.makeText(mExWebview.getContext(), "激活码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null) {
            mOuterImpl.onActivateTerminal(getFormatStr(activateAccount), getFormatStr(secretKey), activateCode, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 激活终端结果返回标记
                    if (msg.what == IExJsObjectImpl.MSG_ACTIVATE_TERMINAL) {
                        String result = msg.obj.toString();
                        // Split at the first underscore like registerTerminal, giving the result
                        // code and its description.
                        String activateDesc = result.substring(result.indexOf("_") + 1);
                        String activateCode = result.substring(0, result.indexOf("_"));
                        invokeJsMethod(mActivateCallBack, "\"" + activateCode + "\",\"" + activateDesc + "\"");
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void urlRedirect(String urlStr, String interfaceStr) {
        String url = getFormatStr(urlStr);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mExWebview.getContext(), "URL不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOuterImpl != null) {
            // Unlike openBrower, the URL is not rewritten by getReplaceUrl or checked with
            // checkURL.
            mOuterImpl.onUrlRedirect(url, getFormatStr(interfaceStr));
        }
    }

    @ExJSInterface
    public void extendButtonAction(boolean isEnable, String callback){
        // Nothing is passed on for an empty callback. When enabling, the host gets the resolved
        // method name; when disabling, it gets the raw callback text.
        if (mOuterImpl != null && !TextUtils.isEmpty(callback)) {
            String mcallback = "";
            if (isEnable) {
                mcallback = getMethodName(callback);
            }else{
                mcallback = callback;
            }
            mOuterImpl.extendButtonAction(isEnable, mcallback);
        }
    }

    @ExJSInterface
    public void backButtonAction(String callback) {
        if (mOuterImpl != null) {
            // The host receives the unquoted text, not a name resolved by getMethodName.
            mOuterImpl.backButtonAction(getFormatStr(callback));
        }
    }

    /**
     * Finishes the Activity that hosts the webview, which relies on the context cast.
     */
    @ExJSInterface
    public void closeAPP() {
        ((Activity) mExWebview.getContext()).finish();
    }

    @ExJSInterface
    public void setLogUrl(String url) {
        if(TextUtils.isEmpty(getFormatStr(url)))
            return;
        // Stores the unquoted URL under session "new", key "logUrl"; an empty value is ignored.
        mExJsPreferencesManager.saveKeyValue("new","logUrl",getFormatStr(url));
    }

    @ExJSInterface
    public void getNotification(String callbackName){
        // After this call, NotificationReceiver5 forwards push messages to this function while the
        // app is in the foreground.
        callback5 = getMethodName(callbackName);
    }

    @ExJSInterface
    public void installApp(String url,String progressCallback,String resultCallback){
        // Progress values are sent unquoted. The final status is quoted as one string argument.
        final String progressMethod = getMethodName(progressCallback);
        final String resultMethod = getMethodName(resultCallback);
        mOuterImpl.onDownloadApp(mExWebview.getReplaceUrl(getFormatStr(url)), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    //上报百分比
                    invokeJsMethod(progressMethod, msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    //下载结果：SUCCESS_安装包路径 或 FAIL
                    invokeJsMethod(resultMethod, "\"" + msg.obj.toString() + "\"");
                }
                return true;
            }
        });
    }

    @ExJSInterface
    public void changeScreen(String fullScreen){
        // Hands the unquoted flag, the host implementation and the hosting Activity to
        // Utils.changeScreen.
        Utils.changeScreen((Activity) mExWebview.getContext(),mOuterImpl,getFormatStr(fullScreen));
    }

    @ExJSInterface
    public void setBackCallback(String backCallback){
        // Shared through the static field, so the latest call decides the back-key callback for
        // every instance.
        onBackPressed = getMethodName(backCallback);
    }

    @ExJSInterface
    public void goToMain(String callback){
        // The bean carries both the resolved method name and the unquoted callback text for the
        // host.
        CallbackBean bean = new CallbackBean();
        bean.methodName = getMethodName(callback);
        bean.method = getFormatStr(callback);
        if(mOuterImpl!=null){
            mOuterImpl.gotoMain(bean);
        }
    }

    /**
     * param must already be valid JS argument text, because nothing is escaped here. For example,
     * method onDone and param "\"a\",1" load javascript:onDone("a",1) into the static webview.
     */
    public static void invokeJsMethod(String method, String param) {
        String javascriptCmd = "javascript:" + method + "(" + param + ")";
        Log.d("ExWebView", "invokeJsMethod:" + javascriptCmd);
        mExWebview.loadUrl(javascriptCmd);
    }

    @ExJSInterface
    public void clearCache(String name){
        // Passing true also deletes the WebView's on-disk cache files. The toast is shown on every
        // call.
        mExWebview.clearCache(true);
        Toast.makeText(mExWebview.getContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
    }
}
