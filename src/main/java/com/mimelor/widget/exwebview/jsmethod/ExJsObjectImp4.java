/*
 * Bridges JavaScript running in an ExWebView to native Android features: location, barcode
 * scanning, calls and SMS, sharing, notification settings, key-value storage, per-name SQLite
 * databases, file selection, upload and download, themes and terminal registration. Methods marked
 * @ExJSInterface take string arguments that may still carry enclosing double quotes. Most of them
 * strip those quotes with getFormatStr, then either act locally or hand the work to the outer
 * IExJsObjectImpl along with a Handler.Callback. Results return through invokeJsMethod, which
 * loads a javascript: URL that calls the named page function with argument text the caller has
 * already formatted as JS literals. The web view, outer implementation, push callback name and
 * receiver registration are static, so the most recently constructed instance's values serve every
 * instance, and all database statements share one static lock.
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

public class ExJsObjectImp4 extends AbstractExJsObjectImpl
{

    public static final String TAG = "ExJsObjectImpl";

    /**
     * Static, so the push receiver is registered once per process: the first constructor call sets
     * it, unregisterBroadcastReceiver clears it, and later constructors skip registration while it
     * is true.
     */
    private static boolean broadcaseReceiverFlag; // 接收广播的标志位，已注册时为true

    /**
     * Created lazily by the first getCurrentPosition call and reused afterwards;
     * releaseAllResource removes its location listener.
     */
    private CurrentPositionHelper positionHelper;
    /**
     * Resolved JS callback names that the position listener reads each time it fires, so a later
     * getCurrentPosition call redirects the shared helper's results to that call's callbacks.
     */
    private String                showPositionMethod;
    private String                showErrorMethod;

    /**
     * Shared Gson instance that serializes positions, position errors and selected file lists, and
     * parses PositionOptions.
     */
    final Gson gson = new Gson();

    /**
     * 文件操作管理类
     */
    private FileSelectHelper mFileSelectHelper;

    private BarCodeHelper mBarCodeHelper; //二维码

    /**
     * Zero-length array used only as a monitor; being static, it serializes database statements
     * from every instance and from the query worker thread.
     */
    protected static final byte[] LOCK = new byte[0];
    /**
     * Static: each constructor call replaces it, so every instance forwards to the most recently
     * supplied outer implementation.
     */
    private static IExJsObjectImpl mOuterImpl;
    /**
     * Static target of invokeJsMethod and source of the Context for the native calls; the newest
     * constructed instance's web view is used by every instance, including the push receiver.
     */
    protected static ExWebView mExWebview;
    /**
     * Stores settings in tables named by the caller, most often the table "new"; the no-argument
     * constructor leaves it null, and many methods check for that first.
     */
    ExJsPreferencesManager mExJsPreferencesManager;

    /**
     * Directory handed to the file selector; empty until setMediaStoreDir succeeds.
     */
    private String mMediaStoreDir = "";

    public static final String SHARED_PREFERENCES_NAME = "JsCustomParam";

    /**
     * Sets none of the web view, outer implementation, helpers or preferences manager, so on such
     * an instance the methods guarded by a null check on mExJsPreferencesManager do nothing.
     */
    public ExJsObjectImp4()
    {
    }

    /**
     * 数据库管理器
     */
    private Map<String, JSDatabaseManager> managers = new HashMap<>();

    /**
     * The static web view is assigned first because the barcode helper, the preferences manager
     * and the receiver registration all read its Context, which must be an Activity for the
     * BarCodeHelper cast. Resetting callback4 to an empty string stops push messages from reaching
     * the page until getNotification is called again.
     */
    public ExJsObjectImp4(ExWebView exWebview, IExJsObjectImpl outerImpl, FileSelectHelper fileSelectHelper)
    {
        mExWebview = exWebview;
        mOuterImpl = outerImpl;
        mFileSelectHelper = fileSelectHelper;
        callback4 = "";
        if (mBarCodeHelper == null)
        {
            mBarCodeHelper = new BarCodeHelper((Activity) mExWebview.getContext());
        }
        mExJsPreferencesManager = new ExJsPreferencesManager(mExWebview.getContext());


        // Only the first instance registers the receiver, on its own web view's context, for the
        // three push actions; later instances rely on that registration.
        if (!broadcaseReceiverFlag)
        {
            broadcaseReceiverFlag = true;
            mBroadcastReceiver = new NotificationReceiver4();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.pushreceiver.MESSAGEARRIED");
            filter.addAction("com.baidu.pushreceiver.BINDCALLBACK");
            filter.addAction("com.baidu.pushreceiver.UNBINDCALLBACK");
            mExWebview.getContext().registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * Single receiver shared by all instances, kept so unregisterBroadcastReceiver can remove it.
     */
    private static NotificationReceiver4 mBroadcastReceiver;

    /**
     * Gson serializes each selected file as an object with its name and absolute path for the
     * selectFile callback.
     */
    public class JSFile implements Serializable
    {
        public String name;
        public String path;
    }

    /**
     * Gson target for openThirdApp's JSON; only openUrl is read there.
     */
    public class ThirdAppUrls
    {
        public String downloadUrl;
        public String openUrl;
    }

    /**
     * Clears the flag before unregistering and uses the current static web view's context; a call
     * while the flag is false does nothing, so a second call has no effect.
     */
    public static void unregisterBroadcastReceiver()
    {
        if (broadcaseReceiverFlag)
        {
            broadcaseReceiverFlag = false;
            mExWebview.getContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Removes the location listener and calls closeDB on every database that dbCreate registered
     * on this instance; the map entries themselves are not removed.
     */
    public void releaseAllResource()
    {

        // 移除定位监听器
        if (positionHelper != null)
        {
            positionHelper.releaseLocationListener();
        }

        // 关闭并释放数据库资源
        if (!managers.isEmpty())
        {
            for (String key : managers.keySet())
            {
                managers.get(key).closeDB();
            }
        }
    }

    /**
     * 获取设备当前位置
     *
     * @param showPositionFun
     * @param showErrorFun
     * @param options
     */
    @ExJSInterface
    public void getCurrentPosition(String showPositionFun, String showErrorFun, String options)
    {
        Log.d(TAG, "getCurrentPosition参数 :" + showPositionFun + "\n\n    " + showErrorFun + "\n\n    " + options);
        // 检查是否有错误回调方法
        if (TextUtils.isEmpty(showErrorFun))
        {
            Log.e(TAG, "错误处理函数为空");
            return;
        }

        // The error callback is checked and resolved first because every later failure, including
        // a missing permission, a missing position callback or empty options, is reported through
        // it; with no error callback the call only logs.
        showErrorMethod = getMethodName(showErrorFun);
        PackageManager manager = mExWebview.getContext().getPackageManager();
        // Either ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION granted to this package counts as
        // permission; with neither, the page receives a PERMISSION_DENIED PositionError serialized
        // by Gson.
        boolean AccessLocation = manager.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED || manager.checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION",
                mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (!AccessLocation)
        {
            invokeJsMethod(showErrorMethod,
                    gson.toJson(new PositionError(PositionError.VALUE_PERMISSION_DENIED, "无定位权限")));
            return;
        }
        // 检查位置回调方法
        if (TextUtils.isEmpty(showPositionFun))
        {
            Log.e(TAG, "位置接收处理函数为空");
            PositionError error = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, "位置接收处理函数为空");
            invokeJsMethod(showErrorMethod, gson.toJson(error)); // 调用错误回调
            return;
        }

        showPositionMethod = getMethodName(showPositionFun);

        // 检查位置定位参数
        if (TextUtils.isEmpty(options))
        {
            Log.e(TAG, "位置参数为空");
            PositionError error = new PositionError(PositionError.VALUE_UNKNOWN_ERROR, "位置参数为空");
            invokeJsMethod(showErrorMethod, gson.toJson(error)); // 调用错误回调
            return;
        }

        // 解析参数
        final PositionOptions finalOptions = gson.fromJson(options, PositionOptions.class);

        // 初始化定位服务，并开始定位
        if (positionHelper == null)
        {
            // The helper is built once with the first call's parsed options, and its listener
            // looks up showPositionMethod and showErrorMethod when it delivers; later calls only
            // swap the options with setPositionOptions before starting a new request.
            LocationManager locationManager = (LocationManager) mExWebview.getContext().getSystemService(
                    Context.LOCATION_SERVICE);
            positionHelper = new CurrentPositionHelper(locationManager, finalOptions, new ICurrentPositionRseult()
            {
                @Override
                public void success(Position position)
                {
                    invokeJsMethod(showPositionMethod, gson.toJson(position));
                }

                @Override
                public void error(PositionError e)
                {
                    invokeJsMethod(showErrorMethod, gson.toJson(e));
                }
            });
        }
        else
        {
            positionHelper.setPositionOptions(finalOptions);
        }

        // 开始定位
        positionHelper.getCurrentPosition();
    }

    /**
     * 扫描二维码
     *
     * @param requestId
     * @param handleBarCodeInfoMethod
     */
    @ExJSInterface
    public boolean scanBarCode(final String requestId, final String handleBarCodeInfoMethod)
    {
        // The page callback receives two JS strings: the request id with enclosing quotes removed,
        // and the scanned text. Any message other than RESULT_OK, or RESULT_OK without a bundle,
        // sends an empty result, so a cancelled scan calls handler("id",""). The method returns
        // true as soon as the scan has been started.
        final String handleBarCodeInfo = getMethodName(handleBarCodeInfoMethod);
        mBarCodeHelper.doAction(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // A null message is consumed without calling the page.
                if (msg == null)
                {
                    return true;
                }
                String result = "";
                switch (msg.what)
                {
                    case Activity.RESULT_OK:
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle != null)
                        {
                            result = bundle.getString("BARCODE_RESULT");
                        }
                        break;
                }
                invokeJsMethod(handleBarCodeInfo, toJsString(getFormatStr(requestId)) + "," + toJsString(result));
                return true;
            }
        });
        return true;
    }

    /**
     * 拨打电话
     */
    @ExJSInterface
    public void tel(String telId)
    {
        // Only a non-empty number starts ACTION_CALL, which places the call directly instead of
        // opening the dialer; an empty number does nothing.
        telId = getFormatStr(telId);
        if (!TextUtils.isEmpty(telId))
        {
            String telUri = "tel:" + telId;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
            mExWebview.getContext().startActivity(intent);
        }

    }

    /**
     * 发送短信
     */
    @ExJSInterface
    public void sms(String telId, String message)
    {
        telId = getFormatStr(telId);
        if (!TextUtils.isEmpty(telId))
        {
            // The body is appended without URL encoding, so telId 123 with message hi gives
            // sms:123?body=hi, and an empty message leaves body= with nothing after it.
            String smsUri = "sms:" + telId + "?body=" + (TextUtils.isEmpty(message) ? "" : getFormatStr(message));
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri));
            mExWebview.getContext().startActivity(intent);
        }
    }

    /**
     * 打开对应url
     *
     * @param url
     */
    @ExJSInterface
    public void openBrower(String url)
    {
        // The URL is first rewritten by the web view's getReplaceUrl and then tested with
        // checkURL; a URL that is empty or fails the pattern is dropped without any notice to the
        // page.
        url = getFormatStr(url);
        url = mExWebview.getReplaceUrl(url);
        if (!TextUtils.isEmpty(url) && checkURL(url))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mExWebview.getContext().startActivity(intent);
        }
    }

    /**
     * 显示Toast
     */
    @ExJSInterface
    public void showToast(String message)
    {
        // Enclosing quotes are removed so the toast shows the bare text.
        String messageNomal = getFormatStr(message);
        Toast.makeText(mExWebview.getContext(), messageNomal, Toast.LENGTH_SHORT).show();
    }

    /**
     * 复制文本到剪贴板
     */
    @ExJSInterface
    public void saveToClipboard(String content)
    {
        // Uses the text-only setText of ClipboardManager, then confirms with a fixed toast
        // whatever the content was.
        ClipboardManager clipboardManager = (ClipboardManager) mExWebview.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(getFormatStr(content));
        Toast.makeText(mExWebview.getContext(), "已復制到剪貼板", Toast.LENGTH_SHORT).show();
    }

    @ExJSInterface
    public void basicShare(String type, String shareJSON, String status, String callBack)
    {

        // The type "common" opens the system chooser with the ShareBean's desc as plain text and a
        // fixed subject; any other type passes the whole parsed ShareBean to the outer
        // implementation's share. shareJSON is parsed without quote stripping, so it has to arrive
        // as raw JSON.
        type = getFormatStr(type);

        // 调用系统分享
        if ("common".equals(type))
        {
            Gson gson = new Gson();
            ShareBean shareBean = gson.fromJson(shareJSON, ShareBean.class);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBean.desc);
            sendIntent.setType("text/plain");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mExWebview.getContext().startActivity(Intent.createChooser(sendIntent, "分享"));
        }
        else
        { // 调用分享sdk
            Gson gson = new Gson();
            ShareBean shareBean = gson.fromJson(shareJSON, ShareBean.class);
            mOuterImpl.share(shareBean);
        }
    }

    /**
     * 系统提醒：1 铃声，2 震动，3 铃声和震动
     */
    @ExJSInterface
    public void startSystemNotification(String type)
    {
        // The default notification ringtone and the vibrator are fetched on every call; a type
        // other than "1", "2" or "3" leaves both unused.
        type = getFormatStr(type);
        //默认为通知铃声
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(mExWebview.getContext(), soundUri);

        //震动
        Vibrator vibrator = (Vibrator) mExWebview.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Durations alternate off and on in milliseconds: 0 ms wait, 20 ms buzz, 0 ms wait, 20 ms
        // buzz, so two back-to-back 20 ms pulses; the repeat index -1 plays the pattern once.
        long[] pattern = {0, 20, 0, 20};   // 停止 开启 停止 开启

        switch (type)
        {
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
        }
    }

    @ExJSInterface
    public void setNotificationFlag(String type)
    {
        // Type codes map to the "flag" entry of table "new": "1" sound, "2" vibrate, "3" sound and
        // vibrate, and any other non-null code, including an empty one, silent.
        type = getFormatStr(type);
        if (mExJsPreferencesManager != null)
        {
            switch (type)
            {
                //铃声
                case "1":
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "sound");
                    break;
                //震动
                case "2":
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "vibrate");
                    break;
                case "3":
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "sound and vibrate");
                    break;
                default:
                    //silence
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "silent");
                    break;
            }
        }
    }

    @ExJSInterface
    public void setNotification(String title, String content, String btnName, String url, String typeFlag)
    {
        if (mExJsPreferencesManager != null)
        {
            // Unlike setNotificationFlag, typeFlag is stored with quotes removed but without
            // mapping, and the URL passes through getReplaceUrl before the outer implementation
            // builds the notification.
            mExJsPreferencesManager.saveKeyValue("new", "flag", getFormatStr(typeFlag));
            mOuterImpl.setNotification(getFormatStr(title), getFormatStr(content), getFormatStr(btnName),
                    mExWebview.getReplaceUrl(getFormatStr(url)));
        }
    }

    @ExJSInterface
    public void setSilentModel(String type, String time, String didSilentModelCallBack)
    {
        // val starts as "Unknown Error" and is sent unchanged when type is neither "close" nor
        // "open" or when there is no preferences manager.
        String data = "";
        type = getFormatStr(type);
        String val = "Unknown Error";
        String didSilentModelMethod = getMethodName(didSilentModelCallBack);
        if ("close".equals(type) && mExJsPreferencesManager != null)
        {
            // Closing stores silent=close and removes the week entry; the stored begin and end
            // times stay in place.
            mExJsPreferencesManager.saveKeyValue("new", "silent", "close");
            mExJsPreferencesManager.cleanValue("new", "week");
            val = "Close Success";
        }
        else if ("open".equals(type) && mExJsPreferencesManager != null)
        {
            data = getFormatStr(time);
            if (!"".equals(data))
            {
                try
                {
                    // time must be a JSON object with beginHour, beginMin, endHour, endMin and
                    // week. getString also accepts numbers, so {"beginHour":22,...} stores the int
                    // 22. All five keys are read before anything is saved, so a missing key
                    // reports "Open Fail" and leaves the stored values untouched.
                    JSONObject jsonObj = new JSONObject(getFormatStr(data));
                    String beginHourV = jsonObj.getString("beginHour");
                    String beginMinV = jsonObj.getString("beginMin");
                    String endHourV = jsonObj.getString("endHour");
                    String endMinV = jsonObj.getString("endMin");
                    String weekV = jsonObj.getString("week");

                    mExJsPreferencesManager.saveKeyValue("new", "silent", "open");
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginHour", Integer.parseInt(beginHourV));
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginMin", Integer.parseInt(beginMinV));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endHour", Integer.parseInt(endHourV));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endMin", Integer.parseInt(endMinV));
                    mExJsPreferencesManager.saveKeyValue("new", "week", weekV);
                    val = "Open Success";
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    val = "Open Fail";
                }
            }
            else
            {
                val = "Open Fail";
            }
        }

        // The result is wrapped in double quotes without escaping; this works because every
        // possible val is a fixed string with no quote characters.
        if (didSilentModelMethod != null)
        {
            invokeJsMethod(didSilentModelMethod, "\"" + val + "\"");
        }
    }


    /**
     * 校验URL格式
     */
    static boolean checkURL(String url)
    {
        String regex = "(https?://(w{3}\\.)?)?[\\w-]+\\.[\\w-]+(\\.[\\w-]+)*(:\\d{1,5})?(/[\\w.-]*)*(\\??(.+=.*)?(&.+=.*)?)?";
        return Pattern.matches(regex, url);
    }

    /**
     * Removes one pair of enclosing double quotes only when both ends have one, so "\"abc\""
     * becomes abc while abc and "\"abc" come back unchanged; null and empty input are returned as
     * they are, and inner escapes are not decoded.
     */
    private String getFormatStr(String str)
    {
        if (!TextUtils.isEmpty(str) && str.startsWith("\"") && str.endsWith("\""))
        {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * 将文本转为js字符串字面量
     */
    private static String toJsString(String value)
    {
        // String.valueOf turns null into the text null, so a null value reaches JS as the string
        // "null"; quote adds the outer quotes and escapes quotes, backslashes and control
        // characters, so a"b becomes "a\"b".
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * 将JSON文本转为js对象字面量，非JSON对象或数组时按字符串传递
     */
    private static String toJsValue(String json)
    {
        // A null message becomes the JS literal null. Text that parses as a JSON object or array
        // is passed as a literal, re-serialized by org.json. Anything else, including a bare
        // number such as 42 or invalid JSON, is passed as a quoted string.
        if (json == null)
        {
            return "null";
        }
        try
        {
            // nextValue reads only the first JSON value, so {"a":1} followed by other text is
            // still sent as {"a":1}.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray)
            {
                return value.toString();
            }
        }
        catch (JSONException e)
        {
            Log.d(TAG, "message is not json");
        }
        return toJsString(json);
    }

    /**
     * 检查连接网络的状态
     */
    @ExJSInterface
    public String checkNetworkState()
    {
        // Returns the enum constant's name, such as NET_WIFI or NET_4G, directly to the calling
        // script rather than through a callback.
        NetState state = getNetState();
        return state.toString();
    }

    /**
     * 网络连接状态
     */
    enum NetState
    {
        NET_NO, // 没有网络
        NET_2G, // 2G
        NET_3G, // 3G
        NET_4G, // 4G
        NET_WIFI, // wifi
        NET_UNKNOWN; // 未知网络
    }

    /**
     * 获取网络状态，wifi,2g,3g,4g.
     *
     * @return NetState
     */
    private NetState getNetState()
    {
        // NET_NO is returned when there is no active network or it is neither connected nor
        // connecting. Mobile networks are graded by subtype: the listed UMTS, EVDO, HSPA and eHRPD
        // types count as 3G, LTE as 4G, and GPRS, EDGE, CDMA, 1xRTT and iDEN as 2G. Any other
        // subtype, and any transport besides mobile and Wi-Fi such as Ethernet, gives NET_UNKNOWN.
        NetState stateCode = NetState.NET_NO;
        ConnectivityManager cm = (ConnectivityManager) mExWebview.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnectedOrConnecting())
        {
            switch (nInfo.getType())
            {
                case ConnectivityManager.TYPE_MOBILE: // 手机网络
                    switch (nInfo.getSubtype())
                    {

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            stateCode = NetState.NET_3G;
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            stateCode = NetState.NET_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            stateCode = NetState.NET_2G;
                            break;
                        default:
                            stateCode = NetState.NET_UNKNOWN; // 无法获取网络类型
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI: // wifi网络
                    stateCode = NetState.NET_WIFI;
                    break;

                default:// 未知网络
                    stateCode = NetState.NET_UNKNOWN; // 无法获取网络类型
            }
        }
        return stateCode;
    }

    @ExJSInterface
    public void openThirdApp(String name, String urls, String status, String callBack)
    {
        Gson gson = new Gson();
        // Gson returns null for empty input, which ends the call. Only openUrl is used, rewritten
        // by getReplaceUrl, and resolveActivity confirms that some app handles the URI before the
        // chooser is shown, so an unhandled URI does nothing.
        ThirdAppUrls thirdAppBean = gson.fromJson(urls, ThirdAppUrls.class);
        Context context = mExWebview.getContext();
        if (thirdAppBean == null)
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mExWebview.getReplaceUrl(thirdAppBean.openUrl)));
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(Intent.createChooser(intent, "打开方式"));
        }
    }

    @ExJSInterface
    public void isThirdAppExist(String tag, String url, String didThirdAppExistCallBack)
    {
        // The callback receives tag exactly as passed, unstripped, followed by a JS boolean, so
        // tag "\"a\"" with a resolvable URL gives handler("a",true). Existence means that some
        // installed activity handles ACTION_VIEW on the rewritten URL.
        String didThirdAppExistMethod = getMethodName(didThirdAppExistCallBack);
        if (TextUtils.isEmpty(didThirdAppExistMethod))
        {
            Log.e(TAG, "检查第三方应用是否存在回调函数为空");
            return;
        }

        url = getFormatStr(url);
        url = mExWebview.getReplaceUrl(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = mExWebview.getContext().getPackageManager();
        if (intent.resolveActivity(packageManager) == null)
        {
            invokeJsMethod(didThirdAppExistMethod, tag + "," + false);
        }
        else
        {
            invokeJsMethod(didThirdAppExistMethod, tag + "," + true);
        }

    }

    @ExJSInterface
    public void getAppinfo(String key, String callback)
    {
        // The value is looked up in table appInfo with the stripped key, but the key is echoed
        // unstripped and the value is wrapped in quotes without escaping: key "\"ver\"" with
        // stored 1.0 yields handler("ver","1.0"). Nothing is called when there is no preferences
        // manager.
        String getAppinfoMethod = getMethodName(callback);
        String value = "";
        if (mExJsPreferencesManager != null)
        {
            value = mExJsPreferencesManager.getKeyValue("appInfo", getFormatStr(key));
            value = key + ",\"" + value + "\"";
            invokeJsMethod(getAppinfoMethod, value);
        }
    }

    /**
     * Creates the directory and any missing parents, and stores the path only if the directory
     * exists afterwards; on false, mMediaStoreDir keeps its previous value, which selectFile
     * passes to the file selector.
     */
    public boolean setMediaStoreDir(String dir)
    {
        File mkDir = new File(dir);
        if (!mkDir.exists() && !mkDir.mkdirs())
        {
            return false;
        }
        if (!mkDir.exists())
        {
            return false;
        }
        mMediaStoreDir = dir;
        return true;
    }

    /**
     * 选择文件
     *
     * @param tag                js回调标识参数
     * @param acceptType         可选的文件类型，如image/*
     * @param captureType        采集方式，如camera
     * @param onFileSelected     当文件选择时的回调方法
     * @param multiple           是否多选
     */
    @ExJSInterface
    public void selectFile(final String tag, String acceptType, String captureType, final String onFileSelected, boolean multiple)
    {
        // The selector's root node comes from the outer implementation, with multiple negated into
        // its first argument; the helper is then configured with that node and mMediaStoreDir
        // before doAction starts it.
        if (TextUtils.isEmpty(onFileSelected))
        {
            Log.e(TAG, "选择文件回调函数为空");
            return;
        }
        // acceptType格式处理
        acceptType = getFormatStr(acceptType);

        // captureType格式处理
        captureType = getFormatStr(captureType);

        RootExplorerNode rootNode = mOuterImpl.getExplorerRootNode(!multiple, acceptType, captureType);
        mFileSelectHelper.setParam(true, rootNode, mMediaStoreDir);
        mFileSelectHelper.doAction(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Every non-null message produces a callback with the raw tag. A RESULT_OK message
                // with SELECTED_FILES lists each file, for example
                // handler(tag,[{"name":"a.jpg","path":"/sdcard/a.jpg"}]), and any other outcome
                // sends an empty array, handler(tag,[]).
                if (msg != null)
                {
                    String val = "";
                    ArrayList<JSFile> jsFiles = new ArrayList<>();
                    switch (msg.what)
                    {
                        case Activity.RESULT_OK:
                            Bundle bundle = (Bundle) msg.obj;
                            if (bundle != null)
                            {
                                @SuppressWarnings("unchecked")
                                ArrayList<FileProvider> files = (ArrayList<FileProvider>) bundle.get(
                                        "SELECTED_FILES");
                                if (files != null)
                                {
                                    for (FileProvider file : files)
                                    {
                                        JSFile jsFile = new JSFile();
                                        jsFile.name = file.getName();
                                        jsFile.path = file.file.getAbsolutePath();
                                        jsFiles.add(jsFile);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }


                    // 获取回调js方法
                    val = tag + "," + gson.toJson(jsFiles);
                    String method = getMethodName(onFileSelected);
                    invokeJsMethod(method, val);
                }
                return true;
            }
        });
    }

    @ExJSInterface
    public void saveKeyValue(String tableName, String key, String value)
    {
        if (mExJsPreferencesManager != null)
        {
            // All three arguments are stripped of enclosing quotes, so the stored value is the
            // bare text.
            mExJsPreferencesManager.saveKeyValue(getFormatStr(tableName), getFormatStr(key), getFormatStr(value));
        }
    }

    @ExJSInterface
    public void getValueByKey(String name, String key, String callback)
    {
        if (mExJsPreferencesManager != null)
        {
            // Name and key go back to the page as the raw text the caller sent, while the stored
            // value is quoted by toJsString; with literal arguments this gives
            // handler("t","k","v").
            String value = mExJsPreferencesManager.getKeyValue(getFormatStr(name), getFormatStr(key));
            value = name + "," + key + "," + toJsString(value);
            String method = getMethodName(callback);
            invokeJsMethod(method, value);
        }
    }

    @ExJSInterface
    public void cleanValueByKey(String name, String key)
    {
        if (mExJsPreferencesManager != null)
        {
            mExJsPreferencesManager.cleanValue(getFormatStr(name), getFormatStr(key));
        }
    }

    /**
     * Synchronous variant that returns the stored value directly, or an empty string when there is
     * no preferences manager.
     */
    @ExJSInterface
    public String getValueByKeyWithoutCallBack(String name, String key)
    {
        if (mExJsPreferencesManager != null)
        {
            return mExJsPreferencesManager.getKeyValue(getFormatStr(name), getFormatStr(key));
        }
        return "";
    }

    /**
     * 初始化SQLite数据库
     *
     * @param dbName
     * @param dbVersion
     * @param createSql
     * @param dbResultAction
     */
    @ExJSInterface
    public void dbCreate(String dbName, int dbVersion, String createSql, String dbResultAction)
    {
        // A manager is created once per stripped name and kept in managers; repeating the call
        // with the same name reports success without using the new version or SQL. The page
        // receives two JS strings, status and message, and exception text is quoted by
        // JSONObject.quote.
        String dbResMethod = getMethodName(dbResultAction);
        String result = "";
        String name = getFormatStr(dbName);
        String sql = getFormatStr(createSql);
        try
        {
            if (!managers.containsKey(name))
            {
                JSDatabaseManager admin = new JSDatabaseManager(mExWebview.getContext(), name, dbVersion, sql);
                managers.put(name, admin);
                result = "\"SUCCESS\",\"数据库" + name + " 初始化成功\"";
            }
            else
            {
                result = "\"SUCCESS\",\"数据库" + name + " 已经初始化\"";
            }
        }
        catch (Exception e)
        {
            result = "\"FAIL\"," + JSONObject.quote("数据库" + name + " 初始化失败:" + e.getMessage());
        }
        invokeJsMethod(dbResMethod, result);
    }

    /**
     * 执行SQL语句
     */
    @ExJSInterface
    public void execSql(String dbName, String sqlStatement, String dbResultAction)
    {
        // Statements run under LOCK after openWriteDB, so only one database statement at a time
        // runs across all instances. Only SQLException is caught, and it is reported as FAIL with
        // its message; an unknown name reports FAIL without touching any database.
        String dbResMethod = getMethodName(dbResultAction);
        String result = "";
        String name = getFormatStr(dbName);
        String sql = getFormatStr(sqlStatement);
        if (managers.containsKey(name))
        {
            synchronized (LOCK)
            {
                try
                {

                    JSDatabaseManager admin = managers.get(name);
                    admin.openWriteDB();
                    admin.mDatabase.execSQL(sql);
                    result = "\"SUCCESS\",\"数据库" + name + " 执行操作语句成功\"";
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    result = "\"FAIL\"," + JSONObject.quote("数据库" + name + " 执行操作语句失败:" + e.getMessage());
                }
            }
        }
        else
        {
            result = "\"FAIL\",\"数据库" + name + "未初始化 \"";
        }
        invokeJsMethod(dbResMethod, result);
    }

    /**
     * 单条数据插入
     *
     * @param dbName
     * @param insertSql
     * @param dbResultAction
     */
    @ExJSInterface
    public void insert(String dbName, String insertSql, String dbResultAction)
    {
        // Same flow as execSql with fixed messages; since the statement runs through execSQL, no
        // row id or row count reaches the page.
        String dbResMethod = getMethodName(dbResultAction);
        String result = "";
        String name = getFormatStr(dbName);
        String sql = getFormatStr(insertSql);
        if (managers.containsKey(name))
        {
            synchronized (LOCK)
            {
                try
                {

                    JSDatabaseManager admin = managers.get(name);
                    admin.openWriteDB();
                    admin.mDatabase.execSQL(sql);
                    result = "\"SUCCESS\",\"数据库" + name + " 插入成功\"";
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    result = "\"FAIL\",\"数据库" + name + " 插入失败\"";
                }
            }
        }
        else
        {
            result = "\"FAIL\",\"数据库" + name + "未初始化 \"";
        }
        invokeJsMethod(dbResMethod, result);
    }

    /**
     * 单条数据更新
     *
     * @param dbName
     * @param updateSql
     * @param dbResultAction
     */
    @ExJSInterface
    public void update(String dbName, String updateSql, String dbResultAction)
    {
        // Same as insert apart from the messages; how many rows change depends only on the SQL
        // text.
        String dbResMethod = getMethodName(dbResultAction);
        String result = "";
        String name = getFormatStr(dbName);
        String sql = getFormatStr(updateSql);
        if (managers.containsKey(name))
        {
            synchronized (LOCK)
            {
                try
                {

                    JSDatabaseManager admin = managers.get(name);
                    admin.openWriteDB();
                    admin.mDatabase.execSQL(sql);
                    result = "\"SUCCESS\",\"数据库" + name + " 更新成功\"";
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    result = "\"FAIL\",\"数据库" + name + " 更新失败\"";
                }
            }
        }
        else
        {
            result = "\"FAIL\",\"数据库" + name + "未初始化 \"";
        }
        invokeJsMethod(dbResMethod, result);
    }

    /**
     * 单条数据删除
     * @param dbName
     * @param deleteSql
     * @param dbResultAction
     */
    @ExJSInterface
    public void delete(String dbName, String deleteSql, String dbResultAction)
    {
        // Same as insert apart from the messages; an unknown database name is reported before any
        // statement runs.
        String dbResMethod = getMethodName(dbResultAction);
        String result = "";
        String name = getFormatStr(dbName);
        String sql = getFormatStr(deleteSql);
        if (managers.containsKey(name))
        {
            synchronized (LOCK)
            {
                try
                {
                    JSDatabaseManager admin = managers.get(name);
                    admin.openWriteDB();
                    admin.mDatabase.execSQL(sql);
                    result = "\"SUCCESS\",\"数据库" + name + " 删除成功\"";
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    result = "\"FAIL\",\"数据库" + name + " 删除失败\"";
                }
            }
        }
        else
        {
            result = "\"FAIL\",\"数据库" + name + "未初始化\"";
        }
        invokeJsMethod(dbResMethod, result);
    }

    /**
     * 查询
     * @param dbName
     * @param sqlStatement
     * @param dbResultAction
     * @return
     */
    @ExJSInterface
    public String query(final String dbName, final String sqlStatement, String dbResultAction)
    {
        // Unlike the other database calls, the result is returned directly: JSON array text from
        // cur2Json, null when the worker caught an SQLException, a fixed failure text when the
        // future fails, or the name followed by a not-initialized message for an unknown database.
        String dbResMethod = getMethodName(dbResultAction);
        String result;
        String name = getFormatStr(dbName);
        if (managers.containsKey(name))
        {
            // The query runs on the shared general pool and takes LOCK there, but task.get()
            // blocks the calling bridge thread until it finishes, so the call stays synchronous
            // for the script.
            Future<String> task = ThreadPool.GENERAL_THREAD_POOL.submit(new Callable<String>()
            {
                @Override
                public String call() throws Exception
                {
                    String result;
                    synchronized (LOCK)
                    {
                        try
                        {
                            // The name is stripped again inside the task because only the raw
                            // final parameters are captured.
                            JSDatabaseManager admin = managers.get(getFormatStr(dbName));
                            admin.openWriteDB();
                            Cursor cursor = admin.mDatabase.rawQuery(getFormatStr(sqlStatement), null);
                            result = cur2Json(cursor);
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                            result = null;
                        }
                    }
                    return result;
                }
            });

            try
            {
                result = task.get();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = "数据库查询失败";
            }

        }
        else
        {
            result = getFormatStr(dbName) + "未初始化";
        }
        return result;
    }

    /**
     * 将Cursor转化为JSONArray
     * @param cursor
     * @return
     */
    private String cur2Json(Cursor cursor)
    {
        // Builds one JSON object per row and reads every column with getString, so numbers arrive
        // as strings: a row id=1, name=a gives [{"id":"1","name":"a"}]. A NULL column yields null,
        // and org.json's put drops a key whose value is null, so that column is left out. An empty
        // cursor gives [], and any exception returns null.
        try
        {
            JSONArray resultSet = new JSONArray();
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false)
            {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++)
                {
                    if (cursor.getColumnName(i) != null)
                    {
                        try
                        {
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        catch (Exception e)
                        {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
                resultSet.put(rowObject);
                cursor.moveToNext();
            }
            cursor.close();
            return resultSet.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * js上传本地文件至远程
     *
     * @param tag                   js回调标识参数
     * @param filePath              本地文件绝对路径
     * @param serverUrl             服务器的URL
     * @param serverFileCreatedFun  平台服务器返回fileId后，fileId回调js
     * @param reportProgressFun     文件上传过程中，后台报告上传进度
     * @param localFileUploadedFun  上传文件完成后，后台返回处理结果
     */
    @ExJSInterface
    public void uploadFileByAbsPath(
            final String tag,
            String filePath,
            String serverUrl,
            final String serverFileCreatedFun,
            final String reportProgressFun,
            final String localFileUploadedFun)
    {
        // Three message kinds are forwarded, each prefixed by the raw tag. MSG_SERVERFILECREATED
        // sends the server file id as a JS string. MSG_REPORTPROGRESS sends msg.obj text unquoted,
        // so it has to be a JS literal such as 42. MSG_FINISHED sends the result plus a message
        // that is non-empty only for FAIL.
        mOuterImpl.onLocalUploadFile(getFormatStr(filePath), getFormatStr(serverUrl), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == IExJsObjectImpl.MSG_SERVERFILECREATED)
                {
                    invokeJsMethod(getMethodName(serverFileCreatedFun), tag + ", " + toJsString(msg.obj.toString()));
                }
                else if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS)
                {
                    invokeJsMethod(getMethodName(reportProgressFun), tag + ", " + msg.obj.toString());
                }
                else if (msg.what == IExJsObjectImpl.MSG_FINISHED)
                {
                    String returnVal = msg.obj.toString();
                    String value = "";
                    if ("FAIL".equals(returnVal))
                    {
                        value = "上传失败";
                    }
                    invokeJsMethod(getMethodName(localFileUploadedFun),
                            tag + ", " + toJsString(returnVal) + ", " + toJsString(value));
                }
                return true;
            }
        });
    }


    @ExJSInterface
    public void setIsListenBandageNum(final String tag, String nums, String markNumsFun)
    {
        // Reduces a JS or JSON list to comma-separated tokens: "['a','b']" becomes a,b and then
        // the array {a, b} handed to the outer implementation. Spaces are kept, so ["a", "b"]
        // yields a and " b".
        nums = getFormatStr(nums);
        nums = nums.replace("[", "").replace("]", "").replace("'", "").replace("\"", "");
        final String[] numberTag = nums.split(",");
        final String markNumsMethod = getMethodName(markNumsFun);
        mOuterImpl.onListenPushOABandageNum(numberTag, new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Each badge message is text of the form type_num, split at the first underscore,
                // so mail_5 calls handler(tag,"mail","5"); an empty type or count is skipped.
                if (msg.what == IExJsObjectImpl.MSG_PUSHOABANDGENUM)
                {
                    String value = msg.obj.toString();
                    String type = value.substring(0, value.indexOf("_"));
                    String num = value.substring(value.indexOf("_") + 1);
                    if (TextUtils.isEmpty(num) || TextUtils.isEmpty(type))
                    {
                        return true;
                    }
                    invokeJsMethod(markNumsMethod, tag + "," + toJsString(type) + "," + toJsString(num));
                }
                return true;
            }
        });
    }

    /**
     * js下载远程文件至本地
     * @param tag                   js回调标识
     * @param fileId                文件ID
     * @param FileInfo              包含文件名称、版本号等信息
     * @param reportProgressFun     文件下载过程中，后台报告下载进度
     * @param serviceFileDownFun    文件下载后，后台返回下载结果
     *                              SUCCESS_正常状态
     *                              FAIL 异常状态
     */
    @ExJSInterface
    public void downloadSerivceFile(final String tag,
                                    String fileId,
                                    String FileInfo,
                                    final String reportProgressFun,
                                    final String serviceFileDownFun)
    {
        // An empty fileId only shows a toast, and no callback is made.
        fileId = getFormatStr(fileId);

        if (TextUtils.isEmpty(fileId))
        {
            Toast.makeText(mExWebview.getContext(), "fileId为空！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            FileInfo = getFormatStr(FileInfo);
            mOuterImpl.onDownloadServiceFile(fileId, FileInfo, new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS)
                    {
                        invokeJsMethod(getMethodName(reportProgressFun), tag + ", " + msg.obj.toString());
                    }
                    else if (msg.what == IExJsObjectImpl.MSG_FINISHED)
                    {
                        // On finish, SUCCESS_<path> is split into the status SUCCESS and the text
                        // after the first underscore, so SUCCESS_/data/a.pdf sends
                        // handler(tag,"SUCCESS","/data/a.pdf"); FAIL sends a failure message, and
                        // any other text is forwarded as the status with an empty message.
                        String returnVal = msg.obj.toString();
                        String value = "";
                        if ("FAIL".equals(returnVal))
                        {
                            value = "下载serviceFile失败";
                        }
                        else if (returnVal.startsWith("SUCCESS_"))
                        {
                            value = returnVal.substring(returnVal.indexOf("_") + 1);
                            returnVal = "SUCCESS";
                        }
                        invokeJsMethod(getMethodName(serviceFileDownFun),
                                tag + ", " + toJsString(returnVal) + ", " + toJsString(value));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * js下载远程文件至本地
     *
     * @param tag                   js回调标识参数
     * @param downloadUrl           http文件地址
     * @param FileInfo              包含文件名称、版本号等信息
     * @param reportProgressFun     文件下载过程中，后台报告下载进度
     * @param httpFileDownFun       文件下载后，后台返回下载结果
     *                              SUCCESS_正常状态
     *                              FAIL 异常状态
     */
    @ExJSInterface
    public void downloadHttpFile(final String tag,
                                 String downloadUrl,
                                 String FileInfo,
                                 final String reportProgressFun,
                                 final String httpFileDownFun)
    {
        // The tag is stripped for the outer implementation but sent raw in callbacks, and the URL
        // is rewritten by getReplaceUrl; finish messages are split the same way as in
        // downloadSerivceFile.
        downloadUrl = getFormatStr(downloadUrl);

        if (TextUtils.isEmpty(downloadUrl))
        {
            Toast.makeText(mExWebview.getContext(), "url为空！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            FileInfo = getFormatStr(FileInfo);
            mOuterImpl.onDownloadHttpFile(getFormatStr(tag), mExWebview.getReplaceUrl(downloadUrl), FileInfo, new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS)
                    {
                        invokeJsMethod(getMethodName(reportProgressFun), tag + ", " + msg.obj.toString());
                    }
                    else if (msg.what == IExJsObjectImpl.MSG_FINISHED)
                    {
                        String returnVal = msg.obj.toString();
                        String value = "";
                        if ("FAIL".equals(returnVal))
                        {
                            value = "下载HttpFile失败";
                        }
                        else if (returnVal.startsWith("SUCCESS_"))
                        {
                            value = returnVal.substring(returnVal.indexOf("_") + 1);
                            returnVal = "SUCCESS";
                        }
                        invokeJsMethod(getMethodName(httpFileDownFun),
                                tag + ", " + toJsString(returnVal) + ", " + toJsString(value));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 启动打开新的webview
     * @param classconfig
     * @param didOpenWebModuleCallBack
     */
    @ExJSInterface
    public void openWebModule(String classconfig, String didOpenWebModuleCallBack)
    {

        // Config.isOpenWebModule is set before the new web view starts, so further calls do
        // nothing while it is true; this method clears it only when parsing or starting throws.
        // The page URL is rewritten through getReplaceUrl before the bean reaches the outer
        // implementation.
        try
        {
            if (!Config.isOpenWebModule)
            {
                Config.isOpenWebModule = true;
                final Gson gson = new Gson();
                final NewWebModuleBean bean = gson.fromJson(classconfig, NewWebModuleBean.class);
                String url = bean.getUrl();
                bean.setUrl(mExWebview.getReplaceUrl(url));
                mOuterImpl.onStartNewWebView(bean, new ICloseExWebViewCallBack()
                {
                    @Override
                    public void onDidCloseCallBack(String value)
                    {

                        // A callback argument of exactly two quote characters means no callback;
                        // otherwise the page gets the request id and the close value as JS
                        // strings.
                        if (!"\"\"".equals(didOpenWebModuleCallBack))
                        {
                            String call = getMethodName(didOpenWebModuleCallBack);
                            String val = toJsString(bean.getRequestId()) + "," + toJsString(value);
                            invokeJsMethod(call, val);
                        }

                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Config.isOpenWebModule = false;
        }
    }

    @ExJSInterface
    public void setStatusBarStyle(String type, String value)
    {
        // value holds three space-separated decimal channels: "255 0 0" becomes Color.rgb
        // 0xFFFF0000, which is stored as the signed decimal text -65536 under color in table new.
        value = getFormatStr(value);
        String[] strs = value.split(" ");
        int colorRGB0 = Integer.parseInt(strs[0].trim());
        int colorRGB1 = Integer.parseInt(strs[1].trim());
        int colorRGB2 = Integer.parseInt(strs[2].trim());

        if (mExJsPreferencesManager != null)
        {
            mExJsPreferencesManager.saveKeyValue("new", "color", "" + Color.rgb(colorRGB0, colorRGB1, colorRGB2));

        }
    }

    @ExJSInterface
    public void setStatusBarText(String value)
    {
        value = getFormatStr(value);
        mOuterImpl.setStatusBarText(value);
    }

    @ExJSInterface
    public void closeWebModule(String requestId)
    {
        requestId = getFormatStr(requestId);
        mOuterImpl.closeWeb(requestId);
    }

    @ExJSInterface
    public void openFile(String filePath, String didOpenCallBack)
    {
        // A missing file shows a toast and reports "Fail" at once; otherwise the outer
        // implementation opens the file and its MSG_OPENFILE text is returned as a JS string. An
        // exception while checking or handing off also reports "Fail".
        final String mDidOpenCallBack = getMethodName(didOpenCallBack);
        filePath = getFormatStr(filePath);
        try
        {
            File file = new File(filePath);
            if (!file.exists())
            {
                Toast.makeText(mExWebview.getContext(), "文件不存在！", Toast.LENGTH_SHORT).show();
                invokeJsMethod(mDidOpenCallBack, "\"Fail\"");
                return;
            }

            mOuterImpl.onOpenFile(filePath, new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_OPENFILE)
                    {
                        invokeJsMethod(mDidOpenCallBack, toJsString(msg.obj.toString()));
                    }
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            invokeJsMethod(mDidOpenCallBack, "\"Fail\"");
        }

    }

    /**
     * 获取网络协同平台当前资源版本信息
     */
    @ExJSInterface
    public void resourceVersion(String getResourceVersonCallBack)
    {
        // Only MSG_RESOURCEVERSION messages reach the page, quoted as one JS string; nothing
        // happens without an outer implementation.
        final String callBack = getMethodName(getResourceVersonCallBack);
        if (mOuterImpl != null)
        {
            mOuterImpl.onResourceVersion(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_RESOURCEVERSION)
                    {
                        invokeJsMethod(callBack, toJsString(msg.obj.toString()));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 更新资源文件包
     */
    @ExJSInterface
    public void updateResource(String resourceUri)
    {
        if (mOuterImpl != null)
        {
            resourceUri = getFormatStr(resourceUri);
            mOuterImpl.updateResource(resourceUri);
        }
    }

    /**
     * 登录页意见反馈
     */
    @ExJSInterface
    public void loginFeedBack(String url, String origin)
    {
        url = getFormatStr(url);
        origin = getFormatStr(origin);
        if (mOuterImpl != null)
        {
            mOuterImpl.loginFeedBack(url, origin);
        }
    }

    /**
     * 进入主模块
     */
    @ExJSInterface
    public void mainModule(String data)
    {
        data = getFormatStr(data);
        if (mOuterImpl != null)
        {
            mOuterImpl.mainModule(data);
        }
    }

    @ExJSInterface
    public void Exit()
    {
        if (mOuterImpl != null)
        {
            mOuterImpl.Exit();
        }
    }


    /**
     * 获取网络协同平台系统参数
     */
    @ExJSInterface
    public void getSystemConfig(String getSystemConfigCallBack)
    {
        // Same pattern as resourceVersion, keyed on MSG_GET_SYSTEMCONFIG.
        final String callback = getMethodName(getSystemConfigCallBack);
        if (mOuterImpl != null)
        {
            mOuterImpl.getSystemConfig(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_GET_SYSTEMCONFIG)
                    {
                        invokeJsMethod(callback, toJsString(msg.obj.toString()));
                    }
                    return true;
                }
            });
        }
    }

    @ExJSInterface
    public void saveSystemConfig(String systemConfig)
    {
        // Empty configuration text is refused with a toast before it can reach the outer
        // implementation.
        systemConfig = getFormatStr(systemConfig);
        if (TextUtils.isEmpty(systemConfig))
        {
            Toast.makeText(mExWebview.getContext(), "系统参数为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOuterImpl != null)
        {
            mOuterImpl.saveSystemConfig(systemConfig);
        }
    }

    /**
     * app检查更新
     */
    @ExJSInterface
    public void appCheckUpdate()
    {
        if (mOuterImpl != null)
        {
            mOuterImpl.appCheckUpdate();
        }
    }

    /**
     * 获取本地主题
     */
    @ExJSInterface
    public void getLocalTheme(String getLocalThemeCallback)
    {
        final String callback = getMethodName(getLocalThemeCallback);
        if (mOuterImpl != null)
        {
            mOuterImpl.getLocalTheme(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEMELIST)
                    {
                        // The message text is split at its first underscore into status and
                        // payload, so OK_list sends handler("OK","list"); downloadTheme,
                        // deleteTheme, registerTerminal and activateTerminal use the same split.
                        String value = msg.obj.toString();
                        value = value.substring(value.indexOf("_") + 1);
                        String type = msg.obj.toString().substring(0, msg.obj.toString().indexOf("_"));
                        invokeJsMethod(callback,
                                toJsString(type) + "," + toJsString(value));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 下载初始化主题
     */
    @ExJSInterface
    public void downloadTheme(String paramThemeID, String downloadInitTeamCallback)
    {
        // An empty theme id stops with a toast before any callback is resolved or sent.
        paramThemeID = getFormatStr(paramThemeID);
        if (TextUtils.isEmpty(paramThemeID))
        {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null)
        {
            final String callback = getMethodName(downloadInitTeamCallback);
            mOuterImpl.downloadTheme(paramThemeID, new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD)
                    {
                        String value = msg.obj.toString();
                        value = value.substring(value.indexOf("_") + 1);
                        String type = msg.obj.toString().substring(0, msg.obj.toString().indexOf("_"));
                        invokeJsMethod(callback, toJsString(type) + "," + toJsString(value));
                    }
                    return true;
                }
            });
        }

    }

    /**
     * 删除初始化主题
     */
    @ExJSInterface
    public void deleteTheme(String paramThemeID, String deleteInitTeamCallback)
    {
        paramThemeID = getFormatStr(paramThemeID);
        if (TextUtils.isEmpty(paramThemeID))
        {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null)
        {
            final String callback = getMethodName(deleteInitTeamCallback);
            mOuterImpl.deleteTheme(paramThemeID, new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DELETE)
                    {
                        String value = msg.obj.toString();
                        value = value.substring(value.indexOf("_") + 1);
                        String type = msg.obj.toString().substring(0, msg.obj.toString().indexOf("_"));
                        invokeJsMethod(callback, toJsString(type) + "," + toJsString(value));
                    }
                    return true;
                }
            });
        }

    }

    /**
     * 选择主题
     */
    @ExJSInterface
    public void selectTheme(String paramThemeID)
    {
        paramThemeID = getFormatStr(paramThemeID);
        if (TextUtils.isEmpty(paramThemeID))
        {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null)
        {
            mOuterImpl.selectTheme(paramThemeID);
        }

    }

    /**
     * 注册终端
     */

    @ExJSInterface
    public void registerTerminal(String paramName, String paramInfo, String registerCallback)
    {
        // The callback name is resolved before validation, but an empty registration name still
        // ends with only a toast.
        final String mRegisterCallBack = getMethodName(registerCallback);
        paramName = getFormatStr(paramName);
        if (TextUtils.isEmpty(paramName))
        {
            Toast.makeText(mExWebview.getContext(), "注册名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null)
        {
            paramInfo = getFormatStr(paramInfo);
            mOuterImpl.onRegisterTerminal(paramName, paramInfo, new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    if (msg.what == IExJsObjectImpl.MSG_REGISTER_TERMINAL)
                    {
                        String value = msg.obj.toString();
                        value = value.substring(value.indexOf("_") + 1);
                        String type = msg.obj.toString().substring(0, msg.obj.toString().indexOf("_"));
                        invokeJsMethod(mRegisterCallBack, toJsString(type) + "," + toJsString(value));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 激活终端
     */
    @ExJSInterface
    public void activateTerminal(String activateAPI,
                                 String terminalID,
                                 String activeNumber,
                                 String activeTerminalCallback)
    {
        // Only the activation code is required; the API and terminal id are stripped and passed on
        // even when they are empty.
        final String mActivateCallBack = getMethodName(activeTerminalCallback);
        activeNumber = getFormatStr(activeNumber);
        if (TextUtils.isEmpty(activeNumber))
        {
            Toast.makeText(mExWebview.getContext(), "激活码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null)
        {
            mOuterImpl.onActivateTerminal(getFormatStr(activateAPI),
                    getFormatStr(terminalID),
                    activeNumber,
                    new Handler.Callback()
                    {
                        @Override
                        public boolean handleMessage(Message msg)
                        {
                            if (msg.what == IExJsObjectImpl.MSG_ACTIVATE_TERMINAL)
                            {
                                String value = msg.obj.toString();
                                value = value.substring(value.indexOf("_") + 1);
                                String type = msg.obj.toString().substring(0, msg.obj.toString().indexOf("_"));
                                invokeJsMethod(mActivateCallBack, toJsString(type) + "," + toJsString(value));
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * 自定义URL重定向
     */
    @ExJSInterface
    public void urlRedirect(String url, String original)
    {
        // original is stripped and forwarded with the URL, which unlike in openBrower is neither
        // rewritten by getReplaceUrl nor tested by checkURL.
        url = getFormatStr(url);
        if (TextUtils.isEmpty(url))
        {
            Toast.makeText(mExWebview.getContext(), "URL不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mOuterImpl != null)
        {
            mOuterImpl.onUrlRedirect(url, getFormatStr(original));
        }
    }

    /**
     * 扩展按钮行为
     */
    @ExJSInterface
    public void extendButtonAction(boolean isCallback, String extendButtonAction)
    {
        // With isCallback true the argument is resolved to a callback name by getMethodName;
        // otherwise the raw text, quotes included, is forwarded. Empty input does nothing.
        if (mOuterImpl != null && !TextUtils.isEmpty(extendButtonAction))
        {
            String parameter = isCallback ? getMethodName(extendButtonAction) : extendButtonAction;
            mOuterImpl.extendButtonAction(isCallback, parameter);
        }
    }

    /**
     * 返回按钮行为
     */
    @ExJSInterface
    public void backButtonAction(String backButtonAction)
    {
        if (mOuterImpl != null)
        {
            backButtonAction = getFormatStr(backButtonAction);
            mOuterImpl.backButtonAction(backButtonAction);
        }
    }

    /**
     * Finishes the Activity that hosts the web view; the cast requires the web view's context to
     * be an Activity.
     */
    @ExJSInterface
    public void closeAPP()
    {
        ((Activity) mExWebview.getContext()).finish();
    }

    @ExJSInterface
    public void setLogUrl(String url)
    {
        // Non-empty URLs are stored under logUrl in table new, stripped of quotes but not
        // rewritten.
        if (!TextUtils.isEmpty(getFormatStr(url)))
        {
            mExJsPreferencesManager.saveKeyValue("new", "logUrl", getFormatStr(url));
        }
    }

    /**
     * Push callback name set by getNotification and cleared by each constructor; it is static so
     * the static receiver can read it.
     */
    static String callback4;
    /**
     * Static holder set by setBackCallback; the latest call from any instance replaces it.
     */
    public static String onBackPressed;//本页的返回键回调

    /**
     * Registers the page function that receives push messages; a later call replaces the earlier
     * one for every instance.
     */
    @ExJSInterface
    public void getNotification(String callback)
    {
        callback4 = getMethodName(callback);
    }


    /**
     * Only MESSAGEARRIED broadcasts are forwarded; the bind and unbind actions it is registered
     * for arrive here but are not acted on. A message is delivered only while a callback is set
     * and both the app and the activity are on top of the task, and its extra is converted with
     * toJsValue so JSON objects arrive as objects.
     */
    public static class NotificationReceiver4 extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.baidu.pushreceiver.MESSAGEARRIED"))
            {
                // 收到推送消息后回调js
                if (callback4 != null && !"".equals(callback4))
                {
                    String message = intent.getStringExtra("message");
                    if (ApplicationUtil.isAppOnTaskTop(mExWebview.getContext()) && ApplicationUtil.isActivityOnTaskTop(
                            mExWebview.getContext()))
                    {
                        invokeJsMethod(callback4, toJsValue(message));
                    }
                }
            }
        }
    }

    @ExJSInterface
    public void changeScreen(String screenType)
    {
        Utils.changeScreen((Activity) mExWebview.getContext(), mOuterImpl, getFormatStr(screenType));
    }

    @ExJSInterface
    public void setBackCallback(String callback)
    {
        onBackPressed = getMethodName(callback);
    }

    @ExJSInterface
    public void goToMain(String callback)
    {
        // The bean carries both the stripped callback text and the name from getMethodName, and
        // the outer implementation receives both.
        CallbackBean bean = new CallbackBean();
        String method = getFormatStr(callback);
        String methodPrex = getMethodName(callback);
        bean.methodName = methodPrex;
        bean.method = method;
        if (mOuterImpl != null)
        {
            mOuterImpl.gotoMain(bean);
        }
    }

    /**
     * Builds javascript:method(val) and loads it in the static web view, so val is spliced in as
     * raw argument text and callers must quote strings themselves: method cb with val "a",1 runs
     * cb("a",1). Because the web view is static, this always targets the most recently constructed
     * instance's web view.
     */
    public static void invokeJsMethod(String method, String val)
    {
        Log.d("ExWebView", "invokeJsMethod:javascript:" + method + "(" + val + ")");
        mExWebview.loadUrl("javascript:" + method + "(" + val + ")");
    }

    @ExJSInterface
    public void clearCache(String inclDiskCacheCallBack)
    {
        // clearCache(true) includes disk files as well as the in-memory cache, and a toast then
        // confirms it.
        mExWebview.clearCache(true);
        Toast.makeText(mExWebview.getContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
    }

    @ExJSInterface
    public void installApp(String url, String progressCallback, String resultCallback)
    {
        // Progress text is passed unquoted, so it has to be a JS literal already, while the final
        // result is quoted as one string.
        final String progressMethod = getMethodName(progressCallback);
        final String resultMethod = getMethodName(resultCallback);
        mOuterImpl.onDownloadApp(mExWebview.getReplaceUrl(getFormatStr(url)), new Handler.Callback()
        {
            // 下载进度，及下载结果 SUCCESS_安装包路径 或 FAIL
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS)
                {
                    invokeJsMethod(progressMethod, msg.obj.toString());
                }
                else if (msg.what == IExJsObjectImpl.MSG_FINISHED)
                {
                    invokeJsMethod(resultMethod, toJsString(msg.obj.toString()));
                }
                return true;
            }
        });
    }

}
