/*
 * Wraps a MASP call as an HttpRequest, placing the header, service name and JSON parameters into a
 * parameter map under HEADER, SERVICE and PARAMS. The service name and parameter string also serve
 * as the cache key in MaspCacheUtil. The listener is wrapped so every finished callback gets a
 * MaspHttpResponse built by MaspHttpUtil.
 */
package com.mimelor.exbase.http.masp;

import android.content.Context;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;

import java.util.HashMap;

/**
 * @Description 请求的包装类
 */
public class MaspHttpRequest extends HttpRequest {

    private String mServiceName; //服务名
    /**
     * @Description MASP顶级节点的参数
     */
    private String mMaspParams = "";
    private String mMaspHeaders;
    private boolean isUseCacheData = false;
    private Context mContext;
    //下载地址
    private String downloadPath;
    /**
     * Root directory handed to CacheUtil for this request's cache files.
     */
    private String mCachePath;
    
    
    /**
     * The map is built after super receives null params and is then installed with setParams; the
     * listener is set last, through the wrapping override.
     */
    public MaspHttpRequest(Context context, String maspUrl, String header, String serviceName,
            String json, Class<? extends Object> responseClass, DoRequestListener ml) {
        super(maspUrl, null, responseClass);
        this.mContext = context;
        this.mMaspHeaders = header;
        this.mServiceName = serviceName;
        this.mMaspParams = json;
        HashMap<String, String> params = new HashMap<>();
        params.put("HEADER", mMaspHeaders);
        params.put("SERVICE", mServiceName);
        params.put("PARAMS", mMaspParams);
        super.setParams(params);
        setListener(ml);
    }

    /**
     * @Description 请求类型，就像action
     * @return
     */
    public String getRequestType() {
        // Used with getParamsStr to build the cache key, so two requests with the same service and
        // parameters share one cache entry.
        return mServiceName;
    }

    /**
     * @Description 请求参数
     * @return
     */
    public String getParamsStr() {
        return mMaspParams;
    }

    /**
     * @Description 设置是否使用缓存数据
     *
     * @param useCacheData
     */
    public void setUseCacheData(boolean useCacheData) {

        //缓存当前始终关闭，参数不生效
        isUseCacheData = false;
        if (isUseCacheData) {

            //从缓存中读取更新时间（用户请求缓存，有效期验证）
            String lastModifiedTime = MaspCacheUtil.getLastModifiedTime(getmContext(), this);
            if (lastModifiedTime == null) {
                lastModifiedTime = "";
            }

            /*如果缓存文件不存在(首次请求)，那么上传的newLastModifiedTime也不能有值，否则会返回304，因为304不会
            返回数据,所以也不会执行listener的finished*/
            if (!MaspCacheUtil.isCacheExist(this, getmCachePath())) {
            	lastModifiedTime ="";
            }
            mMaspHeaders = mMaspHeaders.replace("(last_modified_time)", lastModifiedTime);

            super.getParams().put("HEADER", mMaspHeaders);
        }
    }

    /**
     * @Description 是否使用缓存数据
     * @return
     */
    public boolean isUseCacheData() {
        return isUseCacheData;
    }

    @Override
    public String toString() {
        // This text appears in the cache log lines.
        return "SERVICE=" + mServiceName + "  PARAMS=" + mMaspParams;
    }

    /**
     * @Description 设置监听器
     * @param l
     */
    @Override
    public void setListener(final DoRequestListener l) {
        // A null listener leaves any earlier listener unchanged. Otherwise progress and data pass
        // through as they are, and finished first runs the response through getMaspHttpResponse,
        // which may read or write the cache.
        if (l != null)
            super.setListener(new DoRequestListener() {
                  @Override
				public void reportProgress(float percent) {
                    l.reportProgress(percent);
                }

                @Override
                public void processData(int readLen) {
                    l.processData(readLen);
                }

                @Override
                public void finished(HttpResponse response) {
                    l.finished(MaspHttpUtil.getMaspHttpResponse(MaspHttpRequest.this, response));
                }
            });
    }

    /**
     * downloadFileSync writes to this folder, followed by a slash and a random UUID.
     */
    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

	public String getmCachePath() {
		return mCachePath;
	}

	public void setmCachePath(String mCachePath) {
		this.mCachePath = mCachePath;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
