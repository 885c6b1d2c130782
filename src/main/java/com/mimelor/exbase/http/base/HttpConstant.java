/*
 * Shared settings for the HTTP layer: text encoding, connection and read timeouts in milliseconds,
 * a proxy address, a request header value, the upload thread count and the download buffer size.
 */
package com.mimelor.exbase.http.base;

public class HttpConstant {
    /**
     * CN网络编码
     */
    public static final String ENCODING_TYPE = "UTF-8";
    /**
     * 链接超时常量
     */
    public static final int CONNECT_TIME_OUT =6000; // 6 seconds
    /**
     * 读取流超时常量
     */
    public static final int READ_TIME_OUT = 9 * 60 * 1000; // 9 minutes
    /**
     * CMWAP的代理地址
     */
    public static final String CMWAP_IP = "http://10.0.0.172:80";
    /**
     * x-up-calling-line-id请求头的值
     */
    public static final String PHONE_NUMBER = "13900000000";

    /** 多文件上传的线程数 */
    public static final int THREAD_COUNT =3;

    /**
     * 文件下载时写文件缓冲区2k
     */
    public static final int FILE_DOWN_LOAD_BUF_SIZE = 2 * 1024;
}
