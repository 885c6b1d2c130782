/*
 * Produces a stable per-install device identifier and keeps it in two places: a private
 * SharedPreferences entry and a text file under the app's external files directory.
 * getDeviceUniqueId checks the preference first, then the file, copying a found value back into
 * the preference. Only when both are empty does it build a new id from the IMEI, Android ID, IMSI
 * and serial number, hash it with MD5Util and write it to both stores. The file helpers take no
 * Context and read the static mContext, so they rely on getDeviceUniqueId having set it first.
 */
package com.mimelor.module.masp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mimelor.exbase.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceIdUtil {
    private static final String TAG = "device";
    /**
     * 存放唯一设备号的文件夹:android_id
     */
    private static final String FILE_FOLDER = "android_id";
    /**
     * 存放唯一设备号的文件
     */
    private static final String FILE_NAME = "device_id.txt";
    /**
     * 唯一设备号SharedPreferences文件
     */
    private static final String SP_FILE = "sp_device_id";
    /**
     * 缓存设备唯一号的KEY
     */
    private static final String SP_KEY = "key_device_unique_id";
    public static Context mContext;
    /**
     * 得到设备的唯一值
     *
     * @param context context
     * @return str
     */
    public static String getDeviceUniqueId(Context context) {
        String deviceId = getDeviceUniqueId_SP(context);
        // Must be assigned before the file read and write below, since both build their path from
        // mContext; the preference read above takes context directly.
        mContext = context;

        if (!TextUtils.isEmpty(deviceId)){
            Log.d(TAG,"get device unique id from Sharedpreference.");
            return deviceId;
        }

        // Reached when the preference is empty but the file may still exist; a value found here is
        // copied back so the next call returns from the preference.
        deviceId = getDeviceUniqueId_Sdcard();
        if (!TextUtils.isEmpty(deviceId)){
            Log.d(TAG,"get device unique id from Sdcard.");
            saveDeviceUniqueId_SP(context,deviceId);
            Log.d(TAG,"save device unique id to SP");
            return deviceId;
        }

        String compoundIds = getCompoundUniqueIds(context);
        Log.d(TAG,"CREATE device unique id for the first time.");
        // Each source yields "" when unavailable, so if all four fail the compound is "" and a
        // random UUID is used instead, which makes the id unique per install rather than derived
        // from the device.
        if ("".equals(compoundIds) || "unknow".equals(compoundIds)) {
            compoundIds = String.valueOf(UUID.randomUUID());
        }
        // md5加密
        try {
            // If encode throws, the unhashed compound string is what gets saved and returned.
            compoundIds = MD5Util.encode(compoundIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveDeviceUniqueId_SP(context, compoundIds);
        Log.d(TAG,"save device unique id to SP");
        saveDeviceUniqueId_Sdcard(compoundIds);
        Log.d(TAG,"save device unique id to Sdcard.");
        return compoundIds;
    }

    /**
     * 表示当用户第一次使用或者将手机恢复出厂设置后，得到的是一个固定的64位字符串
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        } else {
            return androidId;
        }
    }

    /**
     * 返回手机识别号(IMEI识别号)
     */
    public static String getDeviceId(Context context) {
        // tm.getDeviceId can throw, for example a SecurityException without the phone-state
        // permission; the catch keeps deviceId at "" so the compound id simply omits it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        } else {
            return deviceId;
        }
    }

    /**
     * 国际移动用户识别码(SIM卡唯一标识)
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imsi)) {
            return "";
        } else {
            return imsi;
        }
    }

    /**
     * 硬件序列号.
     * 使用android.os.SystemProperties的get(String key, String def)方法获取。
     */
    public static String getSearialNum(Context context) {
        String serial = "";
        try {
            // SystemProperties is not public SDK API, so it is reached by reflection; invoke gets
            // the Class object as receiver, which a static method ignores. A missing property
            // returns "unknown", and any reflection failure gives "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c
                    .getMethod("get", new Class<?>[]{String.class, String.class});
            serial = (String) get.invoke(c, new Object[]{"ro.serialno", "unknown"});
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(serial)) {
            return "";
        } else {
            return serial;
        }
    }

    public static String getCompoundUniqueIds(Context context){
        // Joins the four values with no separator in the fixed order IMEI, Android ID, IMSI,
        // serial; if only the Android ID is readable, the result is that Android ID alone.
        return getDeviceId(context) + getAndroidId(context) + getSubscriberId(context) + getSearialNum(context);
    }

    /**
     * 从SP获取唯一设备号
     */
    private static String getDeviceUniqueId_SP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE,
                Context.MODE_PRIVATE);
        return sp.getString(SP_KEY, "");
    }

    /**
     * 将唯一设备号缓存在SP
     */
    private static void saveDeviceUniqueId_SP(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY, id);
        // commit writes synchronously, so the id is stored before getDeviceUniqueId returns.
        editor.commit();
    }

    /**
     * 从Sdcard获取唯一设备号
     */
    private static String getDeviceUniqueId_Sdcard() {
        String id = "";
        try {
            //获取文件路径
            String filePath = mContext.getExternalFilesDir("").getPath() + "/"+ FILE_FOLDER + "/" + FILE_NAME;
            File sdFile = new File(filePath);
            InputStream instream = new FileInputStream(sdFile);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            // Copies the whole file in 1024-byte chunks until read returns -1.
            while ((length = instream.read(buffer)) != -1) {
                bout.write(buffer, 0, length);
            }
            byte[] eData = bout.toByteArray();
            id = new String(eData, "UTF_8");
            bout.close();
            instream.close();
        } catch (Exception e) {
            // Any failure, such as a missing file or a null external files directory, leaves id as
            // "", which the caller treats as not stored.
            Log.i(TAG, "getDeviceUniqueId_Sdcard error");
        }
        return id;
    }

    /**
     * 将唯一设备号缓存在Sdcard
     */
    private static void saveDeviceUniqueId_Sdcard(String id) {
        FileOutputStream fos = null;
        try {
            String folderPath = mContext.getExternalFilesDir("").getPath() + "/"+ FILE_FOLDER;
            File localFile = new File(folderPath);
            if (!localFile.exists()) {
                localFile.mkdirs();
            }
            String filePath = folderPath + "/" + FILE_NAME;
            localFile = new File(filePath);
            if (!localFile.exists()) {
                localFile.createNewFile();
            }
            // 第二个参数false代表覆盖原有文件内容，true代表追加内容到原有文件之后
            fos = new FileOutputStream(localFile, false);
            // The stream was opened with append false, so each save replaces the file's contents
            // instead of adding a second id.
            fos.write(id.getBytes("UTF_8"));
            fos.close();
        } catch (Exception e) {
            Log.i(TAG, "saveDeviceUniqueId_Sdcard error");
        } finally {
            // Closes the stream when an exception skipped the close above; its IOException is
            // ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
