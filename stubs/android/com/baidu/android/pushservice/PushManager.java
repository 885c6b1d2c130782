package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's PushManager (the push service is not served here).
 * Like the service, it answers startWork / stopWork by broadcasting the bind / unbind result to
 * the app's PushMessageReceiver (declared in the manifest), and it keeps the push state and the
 * device's channel id. An empty api key fails to bind.
 */
public class PushManager {
    private static final String PREFS = "push_service_stand_in";
    private static final int ERROR_BIND_FAILED = 10001;

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = sp.getString("channel_id", UUID.randomUUID().toString().replace("-", ""));
        boolean bound = !TextUtils.isEmpty(apiKey);
        sp.edit().putString("api_key", apiKey).putString("channel_id", channelId).putBoolean("enabled", bound).commit();
        Intent intent = serviceIntent(context, "bind", bound ? 0 : ERROR_BIND_FAILED);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, bound ? channelId : null);
        context.sendBroadcast(intent);
    }

    /**
     * 恢复推送：用上次的api key重新绑定
     */
    public static void resumeWork(Context context) {
        String apiKey = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("api_key", null);
        startWork(context, 0, apiKey);
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("enabled", false).commit();
        context.sendBroadcast(serviceIntent(context, "unbind", 0));
    }

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    private static Intent serviceIntent(Context context, String method, int errorCode) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        return intent;
    }
}
