/*
 * Request settings read by CurrentPositionHelper; boxed fields let each one be null.
 */
package com.mimelor.widget.exwebview.jsmethod.geolocation;

import java.io.Serializable;

public class PositionOptions implements Serializable {
    public Boolean enableHighAccuracy = false;
    /**
     * Milliseconds; null or non-positive sets no timer.
     */
    public Long timeout = 10000L;
    /**
     * Milliseconds; 0 forces a fresh fix, and null or negative accepts any cached one.
     */
    public Long maximumAge = 0L;
}

//    enableHighAccuracy：是否需要高精度位置信息；默认为false，不强制需要打开gps获取位置信息；
//    timeout：超时时间（以毫秒为单位）；默认为10秒，如果超过10秒后没有获取位置则报错；
//    maximumAge：上一个缓存的位置信息，据当前获取位置信息过了多久(以毫秒为单位)；默认为0，直接获取最新的位置信息；

//    PERMISSION_DENIED           //没有权限
//    POSITION_UNAVAILABLE        //没网络没定位之类的，获取不到
//    TIMEOUT                     //获取超时
//    UNKNOWN_ERROR               //未知
