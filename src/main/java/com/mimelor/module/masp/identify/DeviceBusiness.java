package com.mimelor.module.masp.identify;

import android.content.Context;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.masp.MaspHttpRequest;
import com.mimelor.exbase.http.masp.MaspHttpUtil;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.module.masp.bean.identify.RegistActivateBean;
import com.mimelor.module.masp.config.SettingBus;
import com.mimelor.module.masp.constant.HttpRequestType;
import com.mimelor.module.masp.utils.MaspHelper;

import org.json.JSONObject;

/**
 * 设备注册业务类
 */
public class DeviceBusiness {

    /**
     * 设备注册接口
     * @param context 上下文
     * @param remark 设备备注
     * @param phoneNum 手机号码
     * @param listener 监听器
     */
    public static void registerTerminal(Context context, String remark, String phoneNum, HttpRequest.DoRequestListener listener) {
        // Runs on the pool, as checkTerminalRegisterState does. The JSON body is built by hand, and
        // JSONObject.quote escapes quotes and backslashes, so a"b becomes "a\"b".
        executeInPool(new MaspHttpRequest(context,
                SettingBus.getInstance().getmSettingBean(context).getServerUrl(),
                MaspHelper.getHttpHeaderParam(context),
                HttpRequestType.TAG_REGISTER_TERMINAL, "{\"remark\":" + JSONObject.quote(remark)
                + ",\"phoneNum\":"
                + JSONObject.quote(phoneNum) + "}", null, listener));
    }

    /**
     * 激活设备接口
     * @param context 上下文
     * @param remark 设备备注
     * @param phoneNum 手机号码
     * @param activationCode 激活码
     * @param listener 监听器
     */
    public static void activateTerminal(Context context, String remark, String phoneNum, String activationCode, HttpRequest.DoRequestListener listener) {
        // Uses the same request type and body as registerTerminal, plus activationCode. It also
        // runs on the pool.
        executeInPool(new MaspHttpRequest(context,
                SettingBus.getInstance().getmSettingBean(context).getServerUrl(),
                MaspHelper.getHttpHeaderParam(context),
                HttpRequestType.TAG_REGISTER_TERMINAL, "{\"remark\":" + JSONObject.quote(remark)
                + ",\"phoneNum\":"
                + JSONObject.quote(phoneNum) + ",\"activationCode\":" + JSONObject.quote(activationCode) + "}", null,
                listener));
    }


    /**
     * 设备注册状态查询接口
     * @param context 上下文
     * @param listener 监听器
     */
    public static void checkTerminalRegisterState(Context context, HttpRequest.DoRequestListener listener) {

        // Settings and headers are read on the caller's thread; only the network call moves to the
        // pool.
        MaspHttpRequest maspRequest = new MaspHttpRequest(context,
                SettingBus.getInstance().getmSettingBean(context).getServerUrl(),
                MaspHelper.getHttpHeaderParam(context),
                HttpRequestType.TAG_TERMINAL_REGISTERED_NEW, "{}",
                RegistActivateBean.class, listener);

        // 在线程池中执行请求
        executeInPool(maspRequest);
    }

    /**
     * 在线程池中执行请求，不占用调用线程（页面调用时即UI线程）
     */
    private static void executeInPool(final MaspHttpRequest maspRequest) {
        ThreadPool.GENERAL_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                MaspHttpUtil.doHttpRequestSyn(maspRequest);
            }
        });
    }

}
