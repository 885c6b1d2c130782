/*
 * Caches MASP responses on disk and records each request's last-modified time in shared
 * preferences, both keyed by a name hashed from the request's service name and parameter string.
 * saveCache stores the header time first and then, when there is response data, serializes it
 * through CacheUtil into one of up to 39 sub-folders. getCacheObject, isCacheExist and clearCache
 * rebuild the same folder and name from the request, so they find an entry only if service name,
 * parameters and cache root match those used at save time. When no time has been stored, the fixed
 * default time is passed as the fallback.
 */
package com.mimelor.exbase.http.masp;

import android.content.Context;
import android.text.TextUtils;

import com.mimelor.exbase.cache.CacheUtil;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.utils.SharedPrefUtil;

/**
 * @description Masp请求缓存工具
 */
public class MaspCacheUtil {

    private static final String FILE_EXOA = "APP_NAME";
    private static final String FILE_CACHE_FILE_NAME = "pre_cache_file_paths" ;
    private static final String FILE_LAST_MODIFIED_TIME = "pre_last_modified_time" ;
    private static final String ATTACH_NOPAGE_CACHE_FILE_NAME = "file_attach_nopage_paths";

    /*缓存文件夹名称*/
    private static final String MASP_HTTP_CACHE_FILE_FOLDER = "maspHttpCache";

    /**
     * @Description 得到缓存对象的文件名
     */
    private static String getSerializableObjName(String requestType, String paramsStr) {
        // The key is the decimal hash of the service name, an underscore and the parameters, and a
        // null part becomes the text null. Example: "a" and "b" give "a_b", whose hash is 96260,
        // so the name is "96260".
        return (requestType+"_"+paramsStr).hashCode() + "";
    }

    /**
     * @Description 获取缓存文件夹下的文件路径也就是缓存文件路径
     * @param requestType
     * @param paramsStr
     * @return
     */
    private static String getCacheFilePath(String requestType, String paramsStr) {
        return MASP_HTTP_CACHE_FILE_FOLDER + "/" + getSubFolderName(requestType, paramsStr);
    }

    /**
     * @Description 根据requestType和params生成唯一标识符并且将此标识符进行分组
     * @param requestType
     * @param paramsStr
     * @return
     */
    private static String getSubFolderName(String requestType, String paramsStr) {
        // Hashes the name string again and takes the remainder by 20, which in Java keeps the
        // sign, so folders run from -19 to 19. Example: "96260" hashes to 54299183, remainder 3,
        // giving maspHttpCache/3.
        return getSerializableObjName(requestType, paramsStr).hashCode() % 20 + "";
    }

    /**
     * @Description 获取缓存最后修改时间
     * @param context
     * @param request
     * @return
     */
    public static String getLastModifiedTime(Context context, MaspHttpRequest request){
        // Looks up the stored time under the same hashed name that saveCache writes to.
        return getLastModifiedTime(context, getSerializableObjName(request.getRequestType(), request.getParamsStr()));
    }

    /**
     * @Description 保存缓存
     * @param context
     * @param request
     * @param response
     */
    public static void saveCache(Context context, MaspHttpRequest request, HttpResponse response) {

        // The time is stored before the data, and it is stored even when the response carries no
        // data.
        saveCacheTime(context, request, response);

        // CacheUtil receives the folder, the file name and the request's cache root; with no data,
        // nothing is written to disk.
        if (response.getResponseData() != null) {
            CacheUtil.saveObject(response.getResponseData(),getCacheFilePath(request.getRequestType(), request.getParamsStr()),
                    getSerializableObjName(request.getRequestType(), request.getParamsStr()),request.getmCachePath());
        }
    }
    /**
     * @Description 更新缓存时间
     * @param context
     * @param request
     * @param response
     */
    private static void saveCacheTime(Context context, MaspHttpRequest request, HttpResponse response) {
        // An empty or absent header leaves any earlier stored time in place.
        String newLastModifiedTime = response.getHeader("Last-Modified-Time");

        //保存时间，用来判断更新有效期
        if (!TextUtils.isEmpty(newLastModifiedTime)) {
            saveLastModifiedTime(context, getSerializableObjName(request.getRequestType(), request.getParamsStr()), newLastModifiedTime);
            LogFrame.d("HTTP_MASP", "", "更新缓存时间:" + request.toString() + "    newLastModifiedTime=" + newLastModifiedTime);
        }
    }
    /**
     * @Description 获取缓存数据
     * @param request
     * @return
     */
    public static Object getCacheObject(MaspHttpRequest request) {
        Object obj = CacheUtil.readObject(getCacheFilePath(request.getRequestType(), request.getParamsStr()), getSerializableObjName(request.getRequestType(), request.getParamsStr()),
                request.getmCachePath());        
        return obj;
    }

    /**
     * @Description 判断缓存文件是否存在
     * @param request
     * @param cachePath
     * @return
     */
	public static boolean isCacheExist(MaspHttpRequest request, String cachePath ) {
        boolean isCacheExist = CacheUtil.isCacheExist(getCacheFilePath(request.getRequestType(), request.getParamsStr()),
                getSerializableObjName(request.getRequestType(), request.getParamsStr()), cachePath);
        return isCacheExist;
    }

    /**
     * @Description 清除缓存数据
     * @param context
     * @param request
     */
    public static void clearCache(Context context, MaspHttpRequest request) {
    	// Both the preference entry and the cached file are removed, so a later lookup falls back
    	// to the default time and finds no cache.
    	String key = getSerializableObjName(request.getRequestType(), request.getParamsStr());
        SharedPrefUtil.remove(FILE_LAST_MODIFIED_TIME, context, key);
        CacheUtil.deleteObject(getCacheFilePath(request.getRequestType(), request.getParamsStr()),
                getSerializableObjName(request.getRequestType(), request.getParamsStr()),
                request.getmCachePath());
        LogFrame.d("HTTP_MASP", "", "清除缓存:" + key);
    }

    /**
     * @Description 获取修改更新时间
     * @param context
     * @param fiileName
     * @return
     */
    public static String getLastModifiedTime(Context context, String fiileName) {
        // The file name is the key inside the last-modified preferences file, and the default time
        // is passed as the fallback value.
        return SharedPrefUtil.getString(FILE_LAST_MODIFIED_TIME, context, fiileName, getDefaultLastModifiedTime());
    }

    /**
     * @Description 保存修改更新时间
     * @param context
     * @param fiileName
     * @param lastModifiedTime
     */
    public static void saveLastModifiedTime(Context context, String fiileName, String lastModifiedTime) {
        SharedPrefUtil.saveString(FILE_LAST_MODIFIED_TIME, context, fiileName, lastModifiedTime);
    }

    /**
     * @Description 获取默认时间
     * @return
     */
    public static String getDefaultLastModifiedTime() {
        return "2000-10-10 10:10:10";
    }
}
