/*
 * Exposes native features to page script through methods marked ExJSInterface, and answers by
 * loading javascript:name(args) URLs into the web view through invokeJsMethod. Most entry points
 * strip one pair of surrounding quotes from their arguments with getFormatStr and pass callback
 * names through getMethodName. Some then do the work directly: calls, SMS, toasts, clipboard,
 * preferences and SQLite. Others hand it to the outer implementation with a Handler.Callback,
 * whose message code picks the script function to call. The web view, outer implementation, push
 * receiver and push callback are static, so each callback reaches the most recently constructed
 * instance's web view, even when an earlier instance started it. Construction registers the push
 * receiver once, and it is not registered again until unregisterBroadcastReceiver clears the flag.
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

public class ExJsObjectImp2 extends AbstractExJsObjectImpl {
    /**
     * Static monitor shared by every SQL call across all instances, so statements on any database
     * run one at a time.
     */
    protected static final byte[] LOCK = new byte[0];
    final Gson gson = new Gson();
    public static final String TAG = "ExJsObjectImpl";
    /**
     * Script function names from the latest getCurrentPosition call. The position helper's
     * listener reads these fields when it delivers, so a later call redirects results that are
     * still pending.
     */
    private String showErrorMethod;
    private String showPositionMethod;
    private CurrentPositionHelper positionHelper;
    /**
     * Static: each constructor call overwrites it, and invokeJsMethod and the push receiver use
     * whatever value is current.
     */
    protected static ExWebView mExWebview;
    private static IExJsObjectImpl mOuterImpl;
    /**
     * Directory handed to the file selector. It stays empty until setMediaStoreDir succeeds.
     */
    private String mMediaStoreDir = "";
    /**
     * Makes sure the static receiver is registered only once, however many instances are built.
     */
    private static boolean broadcaseReceiverFlag;
    private FileSelectHelper mFileSelectHelper;
    private BarCodeHelper mBarCodeHelper;
    ExJsPreferencesManager mExJsPreferencesManager;
    private static NotificationReceiver2 mBroadcastReceiver;
    /**
     * Database helpers keyed by the quote-stripped name given to dbCreate. The other SQL methods
     * work only on names present here.
     */
    private Map<String, JSDatabaseManager> managers = new HashMap<>();
    
    public static final String SHARED_PREFERENCES_NAME = "JsCustomParam";

    /**
     * Script function that receives push messages. Each constructor resets it to empty, so a page
     * must call getNotification again after a new instance is built.
     */
    static String callback2;
    /**
     * Holds the function name set by setBackCallback for the back key.
     */
    public static String onBackPressed;//本页的返回键回调

    /**
     * Leaves the instance fields null, so methods that check mExJsPreferencesManager do nothing on
     * such an instance.
     */
    public ExJsObjectImp2() {
    }

    public ExJsObjectImp2(ExWebView exWebview, IExJsObjectImpl outerImpl,
            FileSelectHelper fileSelectHelper) {
        mExWebview = exWebview;
        mOuterImpl = outerImpl;
        mFileSelectHelper = fileSelectHelper;
        callback2 = "";
        if (mBarCodeHelper == null) {
            // The helper takes the web view's context by cast, so that context must be an
            // Activity.
            mBarCodeHelper = new BarCodeHelper((Activity) exWebview.getContext());
        }
        mExJsPreferencesManager = new ExJsPreferencesManager(mExWebview.getContext());
        // The flag allows one registration across instances. unregisterBroadcastReceiver clears
        // it, so the next construction registers again.
        if (!broadcaseReceiverFlag) {
            broadcaseReceiverFlag = true;
            mBroadcastReceiver = new NotificationReceiver2();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.baidu.pushreceiver.MESSAGEARRIED");
            intentFilter.addAction("com.baidu.pushreceiver.BINDCALLBACK");
            intentFilter.addAction("com.baidu.pushreceiver.UNBINDCALLBACK");
            mExWebview.getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    public static void unregisterBroadcastReceiver() {
        if (broadcaseReceiverFlag) {
            broadcaseReceiverFlag = false;
            // Unregisters through the context of the web view that is current at call time.
            mExWebview.getContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Stops location listening and closes each database helper. The map is not cleared, so the
     * names stay known to the SQL methods.
     */
    public void releaseAllResource() {
        if (positionHelper != null) {
            positionHelper.releaseLocationListener();
        }
        if (!managers.isEmpty()) {
            for (String key : managers.keySet()) {
                managers.get(key).closeDB();
            }
        }
    }

    /**
     * Checks in this order: error callback, location permission, position callback, options JSON.
     * An empty error callback is only logged, and each later failure is reported as a
     * PositionError to the error callback. A CurrentPositionHelper is created on first use and
     * reused after that, with only its options replaced.
     */
    @ExJSInterface
    public void getCurrentPosition(final String mShowPositionCallBack,
            String mShowErrorCallBack, String options) {
        Log.d(TAG, "getCurrentPosition参数 :" + mShowPositionCallBack + "\n\n    "
                + mShowErrorCallBack + "\n\n    " + options);
        if (TextUtils.isEmpty(mShowErrorCallBack)) {
            Log.e(TAG, "错误处理函数为空");
            return;
        }
        showErrorMethod = getMethodName(mShowErrorCallBack);

        boolean gpsPermission = false;
        boolean networkPermission = false;
        PackageManager pm = mExWebview.getContext().getPackageManager();
        // Either fine or coarse permission is enough to go on. PERMISSION_DENIED is reported only
        // when both are missing.
        gpsPermission = (pm.checkPermission(
                "android.permission.ACCESS_FINE_LOCATION", mExWebview
                        .getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        networkPermission = (pm
                .checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                        mExWebview.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!gpsPermission && !networkPermission) {
            invokeJsMethod(showErrorMethod, gson.toJson(new PositionError(
                    PositionError.VALUE_PERMISSION_DENIED, "无定位权限")));
            return;
        }

        if (TextUtils.isEmpty(mShowPositionCallBack)) {
            Log.e(TAG, "位置接收处理函数为空");
            PositionError error = new PositionError(
                    PositionError.VALUE_UNKNOWN_ERROR, "位置接收处理函数为空");
            invokeJsMethod(showErrorMethod, gson.toJson(error));
            return;
        }
        showPositionMethod = getMethodName(mShowPositionCallBack);

        if (TextUtils.isEmpty(options)) {
            Log.e(TAG, "位置参数为空");
            PositionError error = new PositionError(
                    PositionError.VALUE_UNKNOWN_ERROR, "位置参数为空");
            invokeJsMethod(showErrorMethod, gson.toJson(error));
            return;
        }
        // Gson throws JsonSyntaxException on malformed JSON, and this method does not catch it.
        PositionOptions positionOptions = gson.fromJson(options,
                PositionOptions.class);
        if (positionHelper == null) {
            positionHelper = new CurrentPositionHelper(
                    (LocationManager) mExWebview.getContext().getSystemService(
                            Context.LOCATION_SERVICE), positionOptions,
                    new ICurrentPositionRseult() {

                        @Override
                        public void success(Position position) {
                            // Reads the field at delivery time, so the newest call's function name
                            // is used.
                            invokeJsMethod(showPositionMethod,
                                    gson.toJson(position));
                        }

                        @Override
                        public void error(PositionError error) {
                            invokeJsMethod(showErrorMethod, gson.toJson(error));
                        }
                    });
        } else {
            positionHelper.setPositionOptions(positionOptions);
        }

        positionHelper.getCurrentPosition();
    }

    /**
     * Starts the scanner and returns true at once, while the answer arrives later. The extra
     * argument names the callback, which receives the request id in quotes and the scanned code as
     * a JSON-quoted string.
     */
    @ExJSInterface
    public boolean scanBarCode(final String requestId, String extra) {
        final String handleBarCodeInfoMethod = getMethodName(extra);
        mBarCodeHelper.doAction(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String barCodeData = "";
                if (msg != null) {
                    if (msg.what == Activity.RESULT_OK) {
                        Bundle data = (Bundle) msg.obj;
                        if (data != null) {
                            barCodeData = data
                                    .getString("BARCODE_RESULT");
                        }
                    }
                    // Runs for any non-null message, so a cancelled scan or one with no data still
                    // gets a reply, with an empty code.
                    invokeJsMethod(handleBarCodeInfoMethod,
                            "\"" + getFormatStr(requestId) + "\","
                                    + JSONObject.quote(barCodeData));
                }
                return true;
            }
        });
        return true;
    }

    /**
     * ACTION_CALL dials at once. Without the CALL_PHONE permission, startActivity throws
     * SecurityException.
     */
    @ExJSInterface
    public void tel(String number) {
        String tmp = getFormatStr(number);
        if (!TextUtils.isEmpty(tmp)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + tmp));
            mExWebview.getContext().startActivity(intent);
        }
    }

    @ExJSInterface
    public void sms(String number, String body) {
        String tmp = getFormatStr(number);
        if (!TextUtils.isEmpty(tmp)) {
            // An empty or null body still produces the ?body= suffix with nothing after it.
            Intent intent = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("sms:"
                            + tmp
                            + "?body="
                            + (TextUtils.isEmpty(body) ? "" : getFormatStr(body))));
            mExWebview.getContext().startActivity(intent);
        }
    }

    @ExJSInterface
    public void openBrower(String weburl) {
        // Quotes are stripped before getReplaceUrl rewrites the URL. Only results that pass
        // checkURL are opened, and anything else is dropped silently.
        String tmpUrl = getFormatStr(weburl);
        tmpUrl = mExWebview.getReplaceUrl(tmpUrl);
        if (!TextUtils.isEmpty(tmpUrl)) {
            if (checkURL(tmpUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(tmpUrl));
                mExWebview.getContext().startActivity(intent);
            }
        }
    }

    @ExJSInterface
    public void showToast(String content) {
        String tmpContent = getFormatStr(content);
        Toast.makeText(mExWebview.getContext(), tmpContent, Toast.LENGTH_SHORT)
                .show();
    }

    @ExJSInterface
    public void saveToClipboard(String content) {
        String tmpContent = getFormatStr(content);
        final ClipboardManager myClipboard = (ClipboardManager) mExWebview
                .getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        myClipboard.setText(tmpContent);
        Toast.makeText(mExWebview.getContext(), "已復制到剪貼板",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A method name of common shares desc directly through the system chooser. Any other value
     * hands the parsed ShareBean to the outer implementation. JSONStr goes to Gson without quote
     * stripping.
     */
    @ExJSInterface
    public void basicShare(String methodName, String JSONStr,
            String isPromptName, String promptName) {
        String tmpMethodName = getFormatStr(methodName);
        if ("common".equals(tmpMethodName)) {
            ShareBean share = new Gson().fromJson(JSONStr, ShareBean.class);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            sendIntent.putExtra(Intent.EXTRA_TEXT, share.desc);
            sendIntent.setType("text/plain");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mExWebview.getContext().startActivity(
                    Intent.createChooser(sendIntent, "分享"));
        } else {
            ShareBean share = new Gson().fromJson(JSONStr, ShareBean.class);
            mOuterImpl.share(share);
        }

    }

    @ExJSInterface
    public void startSystemNotification(String flag) {
        String tmpFlag = getFormatStr(flag);
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mExWebview.getContext(),
                notification);
        Vibrator myVibrator = (Vibrator) mExWebview.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator reads the array as alternating wait and vibrate durations in milliseconds, and
        // a repeat index of -1 plays it once.
        long[] pattern = { 0, 20, 0, 20 };
        // 1 plays the default notification sound, 2 vibrates, 3 does both, and any other value
        // does nothing. A null flag makes the string switch throw.
        switch (tmpFlag) {
            case "1":
                r.play();
                break;
            case "2":
                myVibrator.vibrate(pattern, -1);
                break;
            case "3":
                r.play();
                myVibrator.vibrate(pattern, -1);
                break;
            default:
                break;
        }
    }

    @ExJSInterface
    public void setNotificationFlag(String flag) {
        String tmpFlag = getFormatStr(flag);
        if (mExJsPreferencesManager != null) {
            // 1, 2 and 3 are saved as sound, vibrate, and sound and vibrate under the flag key in
            // the new store. Any other value, including empty, is saved as silent.
            switch (tmpFlag) {
                case "1":
                    mExJsPreferencesManager.saveKeyValue("new", "flag", "sound");
                    break;
                case "2":
                    mExJsPreferencesManager.saveKeyValue("new", "flag",
                            "vibrate");
                    break;
                case "3":
                    mExJsPreferencesManager.saveKeyValue("new", "flag",
                            "sound and vibrate");
                    break;
                default:
                    mExJsPreferencesManager.saveKeyValue("new", "flag",
                            "silent");
                    break;
            }
        }
    }

    @ExJSInterface
    public void setNotification(String title, String content, String time,
            String url, String flag) {
        if (mExJsPreferencesManager != null) {
            String tmpFlag = getFormatStr(flag);
            // Saves the stripped flag as it came, unlike setNotificationFlag, which stores a word
            // such as sound.
            mExJsPreferencesManager.saveKeyValue("new", "flag", tmpFlag);
            mOuterImpl.setNotification(getFormatStr(title),
                    getFormatStr(content), getFormatStr(time),
                    mExWebview.getReplaceUrl(getFormatStr(url)));
        }
    }

    @ExJSInterface
    public void setSilentModel(String open, String time, String callback) {
        // close marks silent mode closed and clears the week entry. open parses a JSON object with
        // beginHour, beginMin, endHour, endMin and week, stores the four times as ints and week as
        // text, and reports Open Success. The callback receives Close Success, Open Success, Open
        // Fail or Unknown Error. For example, a beginHour of 22 is stored as the int 22.
        String tmpOpen = getFormatStr(open);
        String tmpCallback = getMethodName(callback);
        JSONObject jsonObject;
        String result = "Unknown Error";
        if ("close".equals(tmpOpen) && mExJsPreferencesManager != null) {
            mExJsPreferencesManager.saveKeyValue("new", "silent", "close");
            mExJsPreferencesManager.cleanValue("new", "week");
            result = "Close Success";
        } else if ("open".equals(tmpOpen) && mExJsPreferencesManager != null) {
            String tmpTime = getFormatStr(time);
            if (!"".equals(tmpTime)) {
                try {
                    // getFormatStr is applied a second time here, so a value wrapped in two pairs
                    // of quotes is unwrapped completely.
                    jsonObject = new JSONObject(getFormatStr(tmpTime));
                    String beginHour = jsonObject.getString("beginHour");
                    String beginMin = jsonObject.getString("beginMin");
                    String endHour = jsonObject.getString("endHour");
                    String endMin = jsonObject.getString("endMin");
                    String week = jsonObject.getString("week");
                    mExJsPreferencesManager.saveKeyValue("new", "silent",
                            "open");
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginHour",
                            Integer.parseInt(beginHour));
                    mExJsPreferencesManager.saveKeyValueInt("new", "beginMin",
                            Integer.parseInt(beginMin));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endHour",
                            Integer.parseInt(endHour));
                    mExJsPreferencesManager.saveKeyValueInt("new", "endMin",
                            Integer.parseInt(endMin));
                    mExJsPreferencesManager.saveKeyValue("new", "week", week);
                    result = "Open Success";

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "Open Fail";
                }
            } else {
                result = "Open Fail";
            }

        }
        // The result is wrapped in double quotes so the script receives it as a string.
        if (tmpCallback != null) {
            invokeJsMethod(tmpCallback, "\"" + result + "\"");
        }
    }

    static boolean checkURL(String URL) {
        String strRex = "(https?://(w{3}\\.)?)?[\\w-]+\\.[\\w-]+(\\.[\\w-]+)*(:\\d{1,5})?(/[\\w.-]*)*(\\??(.+=.*)?(&.+=.*)?)?";
        Pattern pattern = Pattern.compile(strRex);
        return pattern.matcher(URL).matches();
    }

    // Strips one pair of surrounding double quotes, if present.
    private String getFormatStr(String from) {
        String result = from;
        // Both ends must be quotes. "abc" becomes abc, while a string with only a leading quote
        // keeps it, and null or empty passes through unchanged. Only the outer pair is removed, so
        // a value wrapped in two pairs still has one pair left.
        if (!TextUtils.isEmpty(from) && from.startsWith("\"")
                && from.endsWith("\"")) {
            result = from.substring(1, from.length() - 1);
        }
        return result;
    }

    @ExJSInterface
    public String checkNetworkState() {
        // Returns the enum name, such as NET_WIFI or NET_4G, as the script's string.
        return getNetState().toString();
    }

    private NetState getNetState() {
        NetState netState = NetState.NET_NO;
        ConnectivityManager manager = (ConnectivityManager) mExWebview
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connection that is still being set up also counts, so it reports its type rather than
        // NET_NO.
        if (info != null && info.isConnectedOrConnecting()) {
            int netType = info.getType();
            int netSubtype = info.getSubtype();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                netState = NetState.NET_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes fall into 2G or 3G, and LTE counts as 4G. Any subtype not listed
                // here is NET_UNKNOWN.
                switch (netSubtype) {

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netState = NetState.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netState = NetState.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netState = NetState.NET_4G;
                        break;
                    default:
                        netState = NetState.NET_UNKNOWN;
                        break;
                }
            } else {
                // A connected type that is neither wifi nor mobile reports NET_UNKNOWN.
                netState = NetState.NET_UNKNOWN;
            }
        }
        return netState;
    }

    enum NetState {

        NET_NO,
        NET_2G,
        NET_3G,
        NET_4G,
        NET_WIFI,
        NET_UNKNOWN
    }

    /**
     * Static nested receiver that reaches the page through the static web view and push callback.
     * For a message-arrived broadcast, it forwards the message extra only when a callback is
     * registered and both the app and the web view's activity are on top.
     */
    public static class NotificationReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction()).equals("com.baidu.pushreceiver.MESSAGEARRIED")) {
                if (callback2 != null && !"".equals(callback2)) {
                    String messageText = intent.getStringExtra("message");
                    if (ApplicationUtil.isAppOnTaskTop(mExWebview.getContext()) &&
                            ApplicationUtil.isActivityOnTaskTop(mExWebview.getContext())) {
                        // toJsValue decides whether the text goes into the script as JSON or as a
                        // quoted string.
                        invokeJsMethod(callback2, toJsValue(messageText));
                    }
                }
            }
        }
    }

    /**
     * Turns message text into a script argument. Null gives null. Text that is exactly one JSON
     * object, array, number, boolean or null literal is inserted as JSON. A complete quoted JSON
     * string is quoted again. Anything else is quoted as a whole, so 42 becomes 42 while hello
     * becomes "hello".
     */
    private static String toJsValue(String text) {
        if (text == null) {
            return "null";
        }
        // Trimming lets padded JSON such as " [1] " be recognised, but the fallback at the end
        // quotes the original untrimmed text.
        String trimmed = text.trim();
        try {
            JSONTokener tokener = new JSONTokener(trimmed);
            Object value = tokener.nextValue();
            // more() is false only when nothing follows the first value, so 1 2 is quoted as one
            // string rather than passed as 1.
            if (!tokener.more()) {
                if (value instanceof JSONObject || value instanceof JSONArray
                        || value instanceof Number || value instanceof Boolean) {
                    return value.toString();
                }
                if (value == JSONObject.NULL) {
                    return "null";
                }
                // A bare word like hello also parses as a String, so the leading-quote check
                // separates real JSON strings from plain text.
                if (value instanceof String && trimmed.startsWith("\"")) {
                    return JSONObject.quote((String) value);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "message is not JSON");
        }
        return JSONObject.quote(text);
    }

    /**
     * Shape of the JSON that openThirdApp parses.
     */
    public class ThirdAppUrls {
        public String openUrl;
        public String downloadUrl;
    }

    /**
     * Parses urlJson without quote stripping and rewrites openUrl through getReplaceUrl. A chooser
     * is shown only if some activity can resolve the URI; otherwise nothing happens and no
     * callback is made.
     */
    @ExJSInterface
    public void openThirdApp(String option, String urlJson, String callback,
            String fun) {
        ThirdAppUrls thirdAppUrls = gson.fromJson(urlJson, ThirdAppUrls.class);
        if (thirdAppUrls == null) {
            return;
        }
        Uri uri = Uri.parse(mExWebview.getReplaceUrl(thirdAppUrls.openUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) != null) {
            mExWebview.getContext().startActivity(Intent.createChooser(intent, "打开方式"));
        }
    }

    /**
     * Replies with option and then true or false, depending on whether any activity can view the
     * URI. option is passed without stripping, so a quoted option reaches the script as a string:
     * "a" gives "a",true.
     */
    @ExJSInterface
    public void isThirdAppExist(String option, String urlObj, String callback) {
        String mCallBack = getMethodName(callback);
        if (TextUtils.isEmpty(mCallBack)) {
            Log.e(TAG, "检查第三方应用是否存在回调函数为空");
            return;
        }

        Uri uri = Uri
                .parse(mExWebview.getReplaceUrl(getFormatStr(urlObj)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(mExWebview.getContext().getPackageManager()) == null) {
            invokeJsMethod(mCallBack, option + "," + false);
        } else {
            invokeJsMethod(mCallBack, option + "," + true);
        }
    }

    /**
     * Looks up the stripped option in the appInfo store and replies with the raw option followed
     * by the value in quotes.
     */
    @ExJSInterface
    public void getAppinfo(String option, String callback) {
        String mCallBack = getMethodName(callback);
        if (mExJsPreferencesManager != null) {
            invokeJsMethod(mCallBack, option
                    + ",\""
                    + mExJsPreferencesManager.getKeyValue("appInfo",
                            getFormatStr(option)) + "\"");
        }
    }

    /**
     * Accepts the path when mkdirs creates it or it is already a directory. On success it becomes
     * the directory handed to the file selector.
     */
    public boolean setMediaStoreDir(String path) {
        File dirFile = new File(path);
        if (!dirFile.mkdirs() && !dirFile.isDirectory())
            return false;
        else if (!dirFile
                .exists())
            return false;
        mMediaStoreDir = path;
        return true;
    }

    /**
     * Gets a root node from the outer implementation, limited by single or multiple selection and
     * by the accept and capture types. It then opens the selector and replies with gatherjsId and
     * a JSON array of name and path objects. A cancelled or empty selection still replies, with
     * [].
     */
    @ExJSInterface
    public void selectFile(String gatherjsId, String acceptType, String captureType,
            final String fun, boolean multiple) {
        // fun is checked as given here, and it is resolved through getMethodName only when
        // replying.
        if (TextUtils.isEmpty(fun)) {
            Log.e(TAG, "选择文件回调函数为空");
            return;
        }
        RootExplorerNode rootExplorerNode = mOuterImpl.getExplorerRootNode(!multiple, getFormatStr(acceptType), getFormatStr(captureType));
        mFileSelectHelper.setParam(true, rootExplorerNode, mMediaStoreDir);
        mFileSelectHelper.doAction(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    ArrayList<JSFile> selectedFileList = new ArrayList<JSFile>();
                    if (msg.what == Activity.RESULT_OK) {
                        Bundle data = (Bundle) msg.obj;
                        if (data != null) {
                            // SELECTED_FILES is cast without a type check, so a list of another
                            // element type would fail when iterated.
                            @SuppressWarnings("unchecked")
                            ArrayList<FileProvider> fileProviderList = (ArrayList<FileProvider>) data
                                    .get("SELECTED_FILES");
                            if (fileProviderList != null) {
                                for (FileProvider provider : fileProviderList) {
                                    JSFile jsFile = new JSFile();
                                    jsFile.name = provider.getName();
                                    jsFile.path = provider.file
                                            .getAbsolutePath();
                                    selectedFileList.add(jsFile);
                                }
                            }
                        }
                    }

                    // gatherjsId is inserted as given, so the page must pass it already quoted or
                    // numeric.
                    invokeJsMethod(getMethodName(fun), gatherjsId + ","
                            + gson.toJson(selectedFileList));
                }
                return true;
            }
        });
    }

    /**
     * Gson writes each selected file as an object with the keys name and path.
     */
    public class JSFile implements Serializable {
        public String name;
        public String path;
    }

    /**
     * All three arguments are quote-stripped before saving, so "a" and a name the same entry.
     */
    @ExJSInterface
    public void saveKeyValue(String type, String options, String value) {
        if (mExJsPreferencesManager != null) {
            mExJsPreferencesManager
                    .saveKeyValue(getFormatStr(type), getFormatStr(options),
                            getFormatStr(value));
        }
    }

    @ExJSInterface
    public void getValueByKey(String type, String options, String callback) {
        if (mExJsPreferencesManager != null) {
            String tmpType = getFormatStr(type);
            String tmpOptions = getFormatStr(options);
            String value = mExJsPreferencesManager.getKeyValue(tmpType,
                    tmpOptions);
            // The raw type and options are echoed before the quoted value, so quoted inputs come
            // back to the script as strings.
            invokeJsMethod(getMethodName(callback), type + "," + options
                    + ",\"" + value + "\"");
        }
    }

    @ExJSInterface
    public void cleanValueByKey(String type, String options) {
        if (mExJsPreferencesManager != null) {
            String tmpType = getFormatStr(type);
            String tmpOptions = getFormatStr(options);
            mExJsPreferencesManager.cleanValue(tmpType, tmpOptions);
        }
    }

    /**
     * Synchronous variant that returns the value directly. Without a preferences manager it
     * returns an empty string.
     */
    @ExJSInterface
    public String getValueByKeyWithoutCallBack(String type, String options) {
        if (mExJsPreferencesManager != null) {
            return mExJsPreferencesManager.getKeyValue(getFormatStr(type),
                    getFormatStr(options));
        }
        return "";
    }

    /**
     * Creates one JSDatabaseManager per stripped name and keeps it. A repeated name only reports
     * that it is already initialised, so a second call with a new version or SQL has no effect.
     */
    @ExJSInterface
    public void dbCreate(String name, int version, String sql, String fun) {
        String callBack = getMethodName(fun);
        String dbName = getFormatStr(name);
        String sqls = getFormatStr(sql);
        try {
            if (!managers.containsKey(dbName)) {
                JSDatabaseManager manager = new JSDatabaseManager(mExWebview.getContext(), dbName, version, sqls);
                managers.put(dbName, manager);
                invokeJsMethod(callBack, "\"SUCCESS\",\"数据库" + dbName + " 初始化成功\"");
            } else {
                invokeJsMethod(callBack, "\"SUCCESS\",\"数据库" + dbName + " 已经初始化\"");
            }
        } catch (Exception e) {
            // The failure text is JSON-quoted because the exception message may contain quotes or
            // newlines.
            invokeJsMethod(callBack, "\"FAIL\"," + JSONObject.quote("数据库" + dbName + " 初始化失败:" + e.getMessage()));
        }
    }

    /**
     * Runs any statement on a known database while holding the shared lock, and replies SUCCESS or
     * FAIL with a message. insert, update and delete below follow the same steps and differ only
     * in their reply text.
     */
    @ExJSInterface
    public void execSql(String name, String sql, String fun) {
        String callBack = getMethodName(fun);
        String dbName = getFormatStr(name);
        String sqls = getFormatStr(sql);
        if (managers.containsKey(dbName)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(dbName);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(sqls);
                    invokeJsMethod(callBack, "\"SUCCESS\",\"数据库" + dbName + " 执行操作语句成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(callBack, "\"FAIL\"," + JSONObject.quote("数据库" + dbName + " 执行操作语句失败:" + e.getMessage()));
                }
            }
        } else {
            invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + "未初始化 \"");
        }
    }

    @ExJSInterface
    public void insert(String name, String sql, String fun) {
        String callBack = getMethodName(fun);
        String dbName = getFormatStr(name);
        String sqls = getFormatStr(sql);
        if (managers.containsKey(dbName)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(dbName);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(sqls);
                    invokeJsMethod(callBack, "\"SUCCESS\",\"数据库" + dbName + " 插入成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Unlike execSql, this failure reply leaves out the exception message.
                    invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + " 插入失败\"");
                }
            }
        } else {
            invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + "未初始化 \"");
        }
    }

    @ExJSInterface
    public void update(String name, String sql, String fun) {
        String callBack = getMethodName(fun);
        String dbName = getFormatStr(name);
        String sqls = getFormatStr(sql);
        if (managers.containsKey(dbName)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(dbName);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(sqls);
                    invokeJsMethod(callBack, "\"SUCCESS\",\"数据库" + dbName + " 更新成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + " 更新失败\"");
                }
            }
        } else {
            invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + "未初始化 \"");
        }
    }

    @ExJSInterface
    public void delete(String name, String sql, String fun) {
        String callBack = getMethodName(fun);
        String dbName = getFormatStr(name);
        String sqls = getFormatStr(sql);
        if (managers.containsKey(dbName)) {
            synchronized (LOCK) {
                try {
                    JSDatabaseManager manager = managers.get(dbName);
                    manager.openWriteDB();
                    manager.mDatabase.execSQL(sqls);
                    invokeJsMethod(callBack, "\"SUCCESS\",\"数据库" + dbName + " 删除成功\"");
                } catch (SQLException e) {
                    e.printStackTrace();
                    invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + " 删除失败\"");
                }
            }
        } else {
            invokeJsMethod(callBack, "\"FAIL\",\"数据库" + dbName + "未初始化\"");
        }
    }

    /**
     * Submits the query to GENERAL_THREAD_POOL but waits on future.get, so the calling thread
     * blocks until it finishes. The shared lock orders it with writes. Returns a JSON array of
     * rows, null on SQLException, a failure text if the task or the wait throws, or the name
     * followed by a not-initialised text.
     */
    @ExJSInterface
    public String query(final String name, final String sql, String fun) {
        final String dbName = getFormatStr(name);
        getMethodName(fun);
        if (managers.containsKey(dbName)) {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    synchronized (LOCK) {
                        try {
                            // The name is stripped again inside the task, giving the same key as
                            // dbName.
                            JSDatabaseManager manager = managers.get(getFormatStr(name));
                            manager.openWriteDB();
                            Cursor cursor = null;
                            String query = getFormatStr(sql);
                            cursor = manager.mDatabase.rawQuery(query, null);
                            return cur2Json(cursor);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            };
            Future<String> future = ThreadPool.GENERAL_THREAD_POOL.submit(callable);
            try {
                String result = future.get();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return "数据库查询失败";
            }
        } else {
            return dbName + "未初始化";
        }
    }

    /**
     * Walks every row from the first and builds one object per row keyed by column name. Every
     * value is read with getString, so numbers arrive as strings, and a NULL column is left out
     * because putting null removes the key. For example, a row with id 1 and a NULL name gives
     * {"id":"1"}. When two columns share a name, as in a join, the later one wins.
     */
    private String cur2Json(Cursor cursor) {  
        try {
            JSONArray retArray =new JSONArray();  
            int numColumns;  
            String[] columnName;  
            int i;  
            // For an empty result, moveToFirst fails and isAfterLast is true, so [] is returned.
            cursor.moveToFirst();  
            while(!cursor.isAfterLast())  
            {  
                numColumns = cursor.getColumnCount();  
                columnName = new String[numColumns];  
                JSONObject jsonObj = new JSONObject();  
                for(i=0;i<numColumns;++i)  
                {  
                    columnName[i] = cursor.getColumnName(i);  
                    if (null == columnName[i]) {
                        continue;
                    }
                    try {
                        // A failure on one column is only logged, and the rest of the row is still
                        // built.
                        jsonObj.put(columnName[i], cursor.getString(i));  
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }                    
                }  
                retArray.put(jsonObj);  
                cursor.moveToNext();  
            }  
            cursor.close();  
            return retArray.toString();  
         }  
         catch(Exception e)  
         {  
            e.printStackTrace();  
         }
        return null;
    }
    
    
    /**
     * Hands the upload to the outer implementation and maps message codes to three script
     * callbacks. The created callback gets gatherjsId and the quoted id text. The progress
     * callback gets gatherjsId and the value unchanged. The finished callback gets gatherjsId, the
     * quoted result and a quoted tip, which is a failure text only when the result is FAIL.
     */
    @ExJSInterface
    public void uploadFileByAbsPath(String gatherjsId, String filePath,
            String fileId, String serverFileCreatedFun,
            final String reportProgressFun, final String finishedFun) {
        mOuterImpl.onLocalUploadFile(getFormatStr(filePath), getFormatStr(fileId), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_SERVERFILECREATED) {
                    invokeJsMethod(
                            getMethodName(serverFileCreatedFun), gatherjsId + ", \"" + msg.obj.toString()
                                    + "\"");
                } else if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    invokeJsMethod(
                            getMethodName(reportProgressFun), gatherjsId + ", " + msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    String result = msg.obj.toString();
                    String tip = "FAIL".equals(result) ? "上传失败" : "";
                    invokeJsMethod(
                            getMethodName(finishedFun), gatherjsId + ", \"" + result
                                    + "\", \"" + tip + "\"");
                }
                return true;
            }
        });

    }

    /**
     * Removes brackets and every quote character, then splits on commas, so ['a','b'] becomes a
     * and b, with any spaces kept. Each push reply comes as id_number and is forwarded as option,
     * then the quoted id and number, when both parts are non-empty.
     */
    @ExJSInterface
    public void setIsListenBandageNum(String option, String FunNum,
            String callback) {
        String tmpFunNum = getFormatStr(FunNum)
                .replace("[", "")
                .replace("]", "")
                .replace("'", "")
                .replace("\"", "");
        String[] tmpGatherjsIdArrays = tmpFunNum.split(",");
        final String handleBandageNum = getMethodName(callback);
        mOuterImpl.onListenPushOABandageNum(tmpGatherjsIdArrays, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_PUSHOABANDGENUM) {
                    String result = msg.obj.toString();
                    // Splits at the first underscore, so in a_b_7 the id is a and the count is
                    // b_7.
                    String gatherjsId = result.substring(0, result.indexOf("_"));
                    String bandageNum = result.substring((result.indexOf("_") + 1));
                    if (!TextUtils.isEmpty(bandageNum) && !TextUtils.isEmpty(gatherjsId)) {
                        invokeJsMethod(handleBandageNum, option + ",\"" + gatherjsId + "\",\"" + bandageNum + "\""
                                );
                    }
                }
                return true;
            }
        });
    }

    /**
     * Requires a non-empty file id. Progress values pass straight through. A SUCCESS_ result is
     * split at its first underscore, so SUCCESS_a_b.pdf gives the result SUCCESS and the tip
     * a_b.pdf. FAIL gets a failure tip.
     */
    @ExJSInterface
    public void downloadSerivceFile(String gatherjsId, String fileId,
            String fileName, final String reportProgressFun, final String finishedFun) {
        final String tmpFileId = getFormatStr(fileId);
        if (TextUtils.isEmpty(tmpFileId)) {
            Toast.makeText(mExWebview.getContext(), "fileId为空！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final String tmpFileName = getFormatStr(fileName);
        mOuterImpl.onDownloadServiceFile(tmpFileId, tmpFileName, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    invokeJsMethod(
                            getMethodName(reportProgressFun), gatherjsId + ", "
                            + msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    String result = msg.obj.toString();
                    String tip = "";
                    if ("FAIL".equals(result)) {
                        tip = "下载serviceFile失败";
                    } else if (result.startsWith("SUCCESS_")) {
                        // on success the tip carries the downloaded file path
                        tip = result.substring(result.indexOf("_") + 1);
                        result = "SUCCESS";
                    }
                    invokeJsMethod(
                            getMethodName(finishedFun), gatherjsId
                            + ", \"" + result + "\", \"" + tip + "\"");
                }
                return true;
            }
        });

    }

    /**
     * Works like downloadSerivceFile, except the URL is rewritten with getReplaceUrl and the outer
     * implementation receives the stripped gatherjsId.
     */
    @ExJSInterface
    public void downloadHttpFile(String gatherjsId, String url,
            String fileName, final String reportProgressFun, final String finishedFun) {
        final String tmpUrl = getFormatStr(url);
        if (TextUtils.isEmpty(tmpUrl)) {
            Toast.makeText(mExWebview.getContext(), "url为空！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        final String tmpFileName = getFormatStr(fileName);
        // Only the outer call uses the stripped id. The replies below still echo the raw
        // gatherjsId.
        final String tmpGatherjsId = getFormatStr(gatherjsId);
        mOuterImpl.onDownloadHttpFile(
                tmpGatherjsId, mExWebview.getReplaceUrl(tmpUrl), tmpFileName, new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                            invokeJsMethod(
                                    getMethodName(reportProgressFun), gatherjsId + ", "
                                    + msg.obj.toString());
                        } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                            String result = msg.obj.toString();
                            String tip = "";
                            if ("FAIL".equals(result)) {
                                tip = "下载HttpFile失败";
                            } else if (result.startsWith("SUCCESS_")) {
                                // on success the tip carries the downloaded file path
                                tip = result
                                        .substring(result.indexOf("_") + 1);
                                result = "SUCCESS";
                            }
                            invokeJsMethod(
                                    getMethodName(finishedFun), gatherjsId
                                    + ", \"" + result + "\", \"" + tip + "\"");
                        }
                        return true;
                    }
                });
    }

    /**
     * Opens at most one module at a time through the static Config.isOpenWebModule flag: while the
     * flag is set, later calls do nothing. Here the flag is cleared only when parsing or starting
     * throws.
     */
    @ExJSInterface
    public void openWebModule(String newWebJson, String ondidCloseCallBack) {
        try {
            if (!Config.isOpenWebModule) {
                Config.isOpenWebModule = true;
                NewWebModuleBean bean = new Gson().fromJson(newWebJson,
                NewWebModuleBean.class);
                bean.setUrl(mExWebview.getReplaceUrl(bean.getUrl()));
                
                mOuterImpl.onStartNewWebView(bean, new ICloseExWebViewCallBack() {
                    
                    @Override
                    public void onDidCloseCallBack(final String result) {
                        // A callback argument of exactly two quote characters means no callback.
                        // Otherwise the close result is passed after the request id, both in
                        // single quotes, as in 'r1','ok'.
                        if (!"\"\"".equals(ondidCloseCallBack)) {
                            invokeJsMethod(getMethodName(
                                    ondidCloseCallBack), "'" + bean.getRequestId() + "','"
                                    + result + "'");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Config.isOpenWebModule = false;
        }
    }

    /**
     * Expects three decimal components, such as 0 128 255, and packs them with Color.rgb. The
     * resulting int is stored as text under color, so that example is saved as -16744193.
     */
    @ExJSInterface
    public void setStatusBarStyle(String type, String colorValue) {
        final String strColorValue = getFormatStr(colorValue);
        // Splitting on one space means the values must be separated by single spaces, since a
        // doubled space yields an empty part that parseInt rejects.
        final String[] strColors = strColorValue.split(" ");
        int r = Integer.parseInt(strColors[0].trim());
        int g = Integer.parseInt(strColors[1].trim());
        int b = Integer.parseInt(strColors[2].trim());
        if (mExJsPreferencesManager != null) {
            mExJsPreferencesManager.saveKeyValue("new", "color",
                    "" + Color.rgb(r, g, b));
        }
    }

    @ExJSInterface
    public void setStatusBarText(String content) {
        mOuterImpl.setStatusBarText(getFormatStr(content));
    }
    
    @ExJSInterface
    public void closeWebModule(String requestId) {
        mOuterImpl.closeWeb(getFormatStr(requestId));
    }

    /**
     * Checks that the file exists first, and replies "Fail" with a toast when it does not.
     * Otherwise the outer implementation opens it, and its reply text is passed back in quotes.
     */
    @ExJSInterface
    public void openFile(String filepath, String callback) {
        final String mDidOpenCallBack = getMethodName(callback);
        String tmpPath = getFormatStr(filepath);
        try {
            File file = new File(tmpPath);
            if (!file.exists()) {
                Toast.makeText(mExWebview.getContext(), "文件不存在！", Toast.LENGTH_SHORT)
                        .show();
                invokeJsMethod(mDidOpenCallBack, "\"Fail\"");
                return;
            }
            mOuterImpl.onOpenFile(tmpPath, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_OPENFILE) {
                        invokeJsMethod(mDidOpenCallBack, "\"" + msg.obj.toString() + "\"");
                    }
                    return true;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            invokeJsMethod(mDidOpenCallBack, "\"Fail\"");
        }
    }

    /**
     * Replies with the version text in quotes once the outer implementation answers. Without an
     * outer implementation, no reply is made.
     */
    @ExJSInterface
    public void resourceVersion(String callback) {
        final String callBack = getMethodName(callback);
        if (mOuterImpl != null)
            mOuterImpl.onResourceVersion(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_RESOURCEVERSION) {
                        invokeJsMethod(callBack, "\"" + msg.obj.toString() + "\"");
                    }
                    return true;
                }
            });

    }

    @ExJSInterface
    public void updateResource(String version) {
        if (mOuterImpl != null)
            mOuterImpl.updateResource(getFormatStr(version));
    }

    @ExJSInterface
    public void loginFeedBack(String type, String content) {
        String mType = getFormatStr(type);
        String mContent = getFormatStr(content);
        if (mOuterImpl != null)
            mOuterImpl.loginFeedBack(mType, mContent);
    }

    @ExJSInterface
    public void mainModule(String feedBackInfo) {
        String mFeedBackInfo = getFormatStr(feedBackInfo);
        if (mOuterImpl != null)
            mOuterImpl.mainModule(mFeedBackInfo);
    }

    @ExJSInterface
    public void Exit() {
        if (mOuterImpl != null)
            mOuterImpl.Exit();
    }

    @ExJSInterface
    public void getSystemConfig(String callback) {
        final String callBack = getMethodName(callback);
        if (mOuterImpl != null)
            mOuterImpl.getSystemConfig(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_SYSTEMCONFIG) {
                        // JSON-quoting keeps quotes and newlines in the config text inside a
                        // single string argument.
                        invokeJsMethod(callBack, JSONObject.quote(msg.obj.toString()));
                    }
                    return true;
                }
            });
    }

    @ExJSInterface
    public void saveSystemConfig(String systemConfig) {
        String mSystemConfig = getFormatStr(systemConfig);
        if (TextUtils.isEmpty(mSystemConfig)) {
            Toast.makeText(mExWebview.getContext(), "系统参数为空", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mOuterImpl != null)
            mOuterImpl.saveSystemConfig(mSystemConfig);
    }

    @ExJSInterface
    public void appCheckUpdate() {
        if (mOuterImpl != null)
            mOuterImpl.appCheckUpdate();
    }
    
    /**
     * Splits the reply at its first underscore: the text before it is the version, and the rest is
     * the theme data with its double quotes escaped. For example, 3_x"y gives "3","x\"y".
     */
    @ExJSInterface
    public void getLocalTheme(String getLocalThemeCallback) {
        if (mOuterImpl != null)
            mOuterImpl.getLocalTheme(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEMELIST) {
                        String theme = msg.obj.toString();
                        String tmp = theme.substring(theme.indexOf("_") + 1);
                        String version = theme.substring(0, theme.indexOf("_"));
                        invokeJsMethod(getMethodName(getLocalThemeCallback),
                                "\"" + version + "\",\""
                                        + tmp.replace("\"", "\\\"") + "\"");
                    }
                    return true;
                }
            });
    }

    /**
     * Requires a theme id and splits the reply at its first underscore into two quoted arguments,
     * so 1_ok gives "1","ok".
     */
    @ExJSInterface
    public void downloadTheme(String themeId, String callback) {
        if (TextUtils.isEmpty(getFormatStr(themeId))) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mOuterImpl != null)
            mOuterImpl.downloadTheme(getFormatStr(themeId), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD) {
                        String theme = msg.obj.toString();
                        String result = theme.substring(theme.indexOf("_") + 1);
                        String local = theme.substring(0, theme.indexOf("_"));
                        invokeJsMethod(getMethodName(callback),
                                "\"" + local + "\",\""
                                        + result + "\"");
                    }
                    return true;
                }
            });
    }

    /**
     * Builds the reply with the same first-underscore split into two quoted arguments as
     * downloadTheme.
     */
    @ExJSInterface
    public void deleteTheme(String themeId, String callback) {
        if (TextUtils.isEmpty(getFormatStr(themeId))) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mOuterImpl != null)
            mOuterImpl.deleteTheme(getFormatStr(themeId), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == IExJsObjectImpl.MSG_GET_THEME_DELETE) {
                        String theme = msg.obj.toString();
                        String result = theme.substring(theme.indexOf("_") + 1);
                        String local = theme.substring(0, theme.indexOf("_"));
                        invokeJsMethod(getMethodName(callback),
                                "\"" + local + "\",\""
                                        + result + "\"");
                    }
                    return true;
                }
            });
    }

    @ExJSInterface
    public void selectTheme(String themeId) {
        if (TextUtils.isEmpty(getFormatStr(themeId))) {
            Toast.makeText(mExWebview.getContext(), "主题id为空", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mOuterImpl != null)
            mOuterImpl.selectTheme(getFormatStr(themeId));
    }

	/**
	 * Requires a name. The reply is split at its first underscore into two quoted arguments for
	 * the register callback.
	 */
	@ExJSInterface
	public void registerTerminal(String terminalOrgName, String telephone,
			String fun) {
		final String mRegisterCallBack = getMethodName(fun);
		final String mTerminalOrgName = getFormatStr(terminalOrgName);
		if (TextUtils.isEmpty(mTerminalOrgName)) {
			Toast.makeText(mExWebview.getContext(), "注册名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mOuterImpl != null)
			mOuterImpl.onRegisterTerminal(mTerminalOrgName, getFormatStr(telephone),
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (msg.what == IExJsObjectImpl.MSG_REGISTER_TERMINAL) {
								String resultString = msg.obj.toString();
								String tmp = resultString.substring(resultString.indexOf("_") + 1);
								String local = resultString.substring(0, resultString.indexOf("_"));
								invokeJsMethod(mRegisterCallBack, "\"" + local + "\",\"" + tmp + "\"");
							}
							return true;
						}
					});
	}

	/**
	 * Requires the activation code rather than the name, and splits the reply the same way as
	 * registerTerminal.
	 */
	@ExJSInterface
	public void activateTerminal(String terminalOrgName, String telephone,
			String activateStr, String fun) {
		final String mActivateCallBack = getMethodName(fun);
		final String mActivateStr = getFormatStr(activateStr);
		if (TextUtils.isEmpty(mActivateStr)) {
			Toast.makeText(mExWebview.getContext(), "激活码不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (mOuterImpl != null)
			mOuterImpl.onActivateTerminal(getFormatStr(terminalOrgName),
					getFormatStr(telephone), mActivateStr, new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							if (msg.what == IExJsObjectImpl.MSG_ACTIVATE_TERMINAL) {
								String activetedMsg = msg.obj.toString();
								String tmp = activetedMsg.substring(activetedMsg
										.indexOf("_") + 1);
								String local = activetedMsg.substring(0,
										activetedMsg.indexOf("_"));
								invokeJsMethod(mActivateCallBack, "\"" + local + "\",\""
										+ tmp + "\"");
							}
							return true;
						}
					});
	}

	/**
	 * Unlike openBrower, the URL reaches the outer implementation without passing through
	 * getReplaceUrl.
	 */
	@ExJSInterface
	public void urlRedirect(String url, String relocationType) {
		final String mUrl = getFormatStr(url);
		if (TextUtils.isEmpty(mUrl)) {
			Toast.makeText(mExWebview.getContext(), "URL不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (mOuterImpl != null)
			mOuterImpl.onUrlRedirect(mUrl, getFormatStr(relocationType));
	}    

    /**
     * When type is true, the callback is resolved through getMethodName. When it is false, the raw
     * text is passed on, quotes included.
     */
    @ExJSInterface
    public void extendButtonAction(boolean type, String callback) {
        if (mOuterImpl != null) {
            if (!TextUtils.isEmpty(callback)) {
                String mCallBack = type ? getMethodName(callback) : callback;
                mOuterImpl.extendButtonAction(type, mCallBack);
            }
        }
    }
    
    @ExJSInterface
    public void backButtonAction(String callback) {
        if (mOuterImpl != null) {
            mOuterImpl.backButtonAction(getFormatStr(callback));
        }
    }
    
    /**
     * Finishes the web view's activity, so that context must be an Activity.
     */
    @ExJSInterface
    public void closeAPP() {
        ((Activity)mExWebview.getContext()).finish();
    }
    
    /**
     * Empty values are ignored, so a stored URL cannot be cleared through this method.
     */
    @ExJSInterface
    public void setLogUrl(String value) {
        if (!TextUtils.isEmpty(getFormatStr(value))) {
            mExJsPreferencesManager.saveKeyValue("new", "logUrl", getFormatStr(value));
        }
    }
    
    /**
     * Sets the static function that NotificationReceiver2 calls, so it serves whichever page set
     * it last.
     */
    @ExJSInterface
    public void getNotification(String mStrMehodName) {
        callback2 = getMethodName(mStrMehodName);
    }
        
    @ExJSInterface
    public void changeScreen(String type) {
        Utils.changeScreen((Activity)mExWebview.getContext(), mOuterImpl, getFormatStr(type));
    }

    /**
     * Static, so the name set by the latest page replaces any earlier one.
     */
    @ExJSInterface
    public void setBackCallback(String callback) {
        onBackPressed = getMethodName(callback);
    }
    
    /**
     * Passes both the resolved function name and the quote-stripped callback text.
     */
    @ExJSInterface
    public void goToMain(String callback) {
        CallbackBean mCallback = new CallbackBean();
        mCallback.methodName = getMethodName(callback);
        mCallback.method = getFormatStr(callback);
        if (mOuterImpl != null)
            mOuterImpl.gotoMain(mCallback);
    }
    
	/**
	 * Builds javascript:name(args) and loads it into the current static web view. value is
	 * inserted as script text, so callers quote string arguments themselves: name cb with value
	 * "1",true runs cb("1",true).
	 */
	public static void invokeJsMethod(String methodName, String value) {
	    Log.d("ExWebView", "invokeJsMethod:javascript:" + methodName + "(" + value + ")");
	    mExWebview.loadUrl("javascript:" + methodName + "(" + value + ")");

    }
    
    /**
     * Passing true also removes the cache files on disk.
     */
    @ExJSInterface
    public void clearCache(String value) {
        mExWebview.clearCache(true);
        Toast.makeText(mExWebview.getContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Progress values are passed through as they come, and the final result is wrapped in quotes
     * as one string.
     */
    @ExJSInterface
    public void installApp(String url, String progressCallback, String callback) {
        final String progressMethod = getMethodName(progressCallback);
        final String resultMethod = getMethodName(callback);
        mOuterImpl.onDownloadApp(mExWebview.getReplaceUrl(getFormatStr(url)), new Handler.Callback() {
            // 下载进度，及下载结果 SUCCESS_安装包路径 或 FAIL
            public boolean handleMessage(Message msg) {
                if (msg.what == IExJsObjectImpl.MSG_REPORTPROGRESS) {
                    invokeJsMethod(progressMethod, msg.obj.toString());
                } else if (msg.what == IExJsObjectImpl.MSG_FINISHED) {
                    invokeJsMethod(resultMethod, "\"" + msg.obj.toString() + "\"");
                }
                return true;
            }
        });
    }
}
