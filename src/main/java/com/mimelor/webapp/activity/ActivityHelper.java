/*
 * Singleton helpers for the app's activities. It reads the top task's activity to tell whether
 * this app or a home launcher is in front. It posts a notification that opens SecondActivity with
 * a URL, choosing sound and vibration from the "ExJsCustomParam" preferences together with the
 * week and time checks below. It also starts LoginActivity to show the index page, pass a callback
 * bean, or log out.
 */
package com.mimelor.webapp.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mimelor.exbase.utils.DateUtil;
import com.mimelor.webapp.R;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityHelper {

    private ActivityHelper() {
    }

    private static ActivityHelper mInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ActivityHelper getInstance(){
        if(mInstance==null){
            mInstance = new ActivityHelper();
        }
        return mInstance;
    }



    /**
     * Asks for only the most recent task and treats its top activity as the one in front; on
     * recent Android versions this call reports only the caller's own tasks.
     */
    public ComponentName getTopActivity(Context context){
        ActivityManager manager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        if(runningTaskInfo!=null){
            return runningTaskInfo.topActivity;
        }else{
            return null;
        }
    }


    /**
     * 前台进程activity className
     * @param context
     * @return
     */
    public String getTopActivityName(Context context){
        // Returns the fully qualified class name, which isRunningForeground compares with the
        // package name.
        return getTopActivity(context).getClassName();
    }



    /** 设置通知栏消息
     * @param context
     * @param title
     * @param contentText
     * @param url
     */
    public void setNotification(Context context, String notice, String title, String contentText, String url) {

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // The reminder flag, silent switch, week days and begin and end times are read from these
        // preferences; missing keys give sound and vibrate with silent mode closed.
        SharedPreferences sp = context.getSharedPreferences("ExJsCustomParam",Context.MODE_PRIVATE);

        // 提醒方式：sound、vibrate、silent，其余按默认的 sound and vibrate
        String flag = sp.getString("new:flag", "sound and vibrate");
        if (!"sound".equals(flag) && !"vibrate".equals(flag) && !"silent".equals(flag)) {
            flag = "sound and vibrate";
        }
        // 静默模式开启时，所设星期内的时段中既不响铃也不振动
        if ("open".equals(sp.getString("new:silent", "close")) && whetherContain(sp.getString("new:week", ""))
                && isInTimeScope(sp.getInt("new:beginHour", 0), sp.getInt("new:beginMin", 0),
                sp.getInt("new:endHour", 0), sp.getInt("new:endMin", 0))) {
            flag = "silent";
        }
        // "sound and vibrate" sets both, "sound" only sound, "vibrate" only vibration, and
        // "silent" neither.
        boolean sound = flag.startsWith("sound");
        boolean vibrate = flag.endsWith("vibrate");

        Intent intent = new Intent(context, SecondActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isTitle", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
        // notification replaces its url extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound and vibration are fixed once it exists, so each flag has its own channel.
            String CHANNEL_ID = sound && vibrate ? "my_channel_01" : "my_channel_" + flag;//这个是通道ID
            String CHANNEL_NAME = sound ? (vibrate ? "消息推送" : "消息推送(响铃)")
                    : (vibrate ? "消息推送(振动)" : "消息推送(静音)");//通道名字
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                // A null sound removes the channel's default sound, leaving only vibration or
                // nothing.
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            mNotifyMgr.createNotificationChannel(channel);

            notification = new Notification.Builder(context,CHANNEL_ID)
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(title) // 设置下拉列表里的标题
                    .setContentText(contentText) // 设置上下文内容
                    .setTicker(" ")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build(); // 创建通知
        } else {
            // Before API 26 the notification is ongoing, so the user cannot swipe it away, and
            // the defaults add the lights and, as the flag says, the default sound and vibration.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setTicker(" ")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);

            builder.setDefaults(Notification.DEFAULT_LIGHTS | (sound ? Notification.DEFAULT_SOUND : 0)
                    | (vibrate ? Notification.DEFAULT_VIBRATE : 0));

            notification = builder.build();

        }
        // The fixed id 0 makes each call replace the previous notification instead of adding
        // another.
        mNotifyMgr.notify(0, notification);

    }




    /**
     * For example, package "com.mimelor.webapp" matches
     * "com.mimelor.webapp.activity.SecondActivity"; an activity whose class lives in another
     * package does not count as foreground.
     */
    public boolean isRunningForeground (Context context) {
        String currentPackageName = context.getPackageName();
        String cn = getTopActivityName(context);
        if (currentPackageName != null && cn != null && cn.startsWith(currentPackageName)) {
            return true;
        }
        return false;
    }

    /**
     * Starts the launcher in a new task, as pressing the home button does.
     */
    private void gotoHome(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);

    }

    /**
     * 判断栈顶Activity 是否属于桌面应用
     */
    boolean isHome(Context context) {
        // Collects the package of every activity that answers the main home intent, then checks
        // whether the top task's package is among them.
        List<String> homes = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            homes.add(ri.activityInfo.packageName);
            // 打印输出系统中可以作为Home应用程序的包名
            System.out.println(ri.activityInfo.packageName);
        }

        return homes.contains(getTopActivity(context).getPackageName());

    }

    /**
     * CLEAR_TOP finishes the activities above an existing LoginActivity, and SINGLE_TOP lets that
     * instance take the intent without being recreated. An empty url adds no extra, and the method
     * always returns true.
     */
    public boolean gotoIndexActivity(Context context, String url){
        Intent intent = new Intent(context,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(!TextUtils.isEmpty(url)){
            intent.putExtra("url", url);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Same navigation as the url variant, but the callback bean travels as the "callbackbean"
     * extra.
     */
    public boolean gotoIndexActivity(Context context, CallbackBean callbackBean){
        Intent intent = new Intent(context,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("callbackbean", callbackBean);
        context.startActivity(intent);
        return true;
    }

    /**
     * Sets only CLEAR_TOP, without SINGLE_TOP, so the existing LoginActivity is not asked to take
     * the intent as the top instance.
     */
    public boolean logout(Context context){
        Intent intent = new Intent(context,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * This is a substring test, so weekDays may use the tokens that DateUtil.getWeekOfDate2
     * returns, or the day numbers 1 (周一) to 7 (周日), e.g. "1,2,3,4,5" for the working days.
     */
    private boolean whetherContain(String weekDays) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); Monday 2 gives 1 and Sunday 1 gives 7.
        String dayNumber = String.valueOf((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        return weekDays.contains(DateUtil.getWeekOfDate2(calendar.getTime())) || weekDays.contains(dayNumber);
    }

    /**
     * Compares minutes since midnight, inclusive at both ends. For example, 8:30 to 17:00 is 510
     * to 1020. A range whose start is later than its end crosses midnight: 18:00 to 7:00 holds
     * from 1080 on and up to 420.
     */
    private boolean isInTimeScope(int starthour,int startminute,int endhour,int endminute){
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
        int start = starthour*60+startminute;
        int end = endhour*60+endminute;
        if(start <= end ? minute >= start && minute <= end : minute >= start || minute <= end){
            return true;
        }
        return false;
    }
}
