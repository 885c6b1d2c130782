/*
 * Runs a one-shot current-position lookup over LocationManager and reports through
 * ICurrentPositionRseult. getCurrentPosition picks the GPS or network provider from the enabled
 * providers and enableHighAccuracy, returns a cached fix if maximumAge allows, and otherwise
 * registers the shared listener. isFinished lets only the first of a fix or the timeout report,
 * and isSecondTime lets a GPS timeout retry once on the network provider. releaseLocationListener
 * is meant for the host's onPause to stop updates.
 */
package com.mimelor.widget.exwebview.jsmethod.geolocation;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class CurrentPositionHelper {
    private LocationManager locationManager;
    private PositionOptions options;
    private ICurrentPositionRseult callback;
    /**
     * True while no request is pending; the listener and the timeout each getAndSet it, so
     * whichever comes first is the only one that reports.
     */
    private AtomicBoolean isFinished = new AtomicBoolean(true);
    /**
     * Set when a GPS request may fall back to network after a timeout; the fallback clears it.
     */
    private AtomicBoolean isSecondTime = new AtomicBoolean(false);

    /**
     * @param options         如果传入null，将使用默认配置
     */
    public CurrentPositionHelper(LocationManager locationManager,
                                 PositionOptions options, ICurrentPositionRseult callback) {
        this.options = options;
        this.locationManager = locationManager;
        this.callback = callback;
    }

    /**
     * 请在onPause()中调用
     */
    public void releaseLocationListener() {
        // A pending timeout then neither reports nor registers the network fallback.
        isFinished.set(true);
        locationManager.removeUpdates(listener);
    }

    public void setPositionOptions(PositionOptions options) {
        this.options = options;
    }

    public void getCurrentPosition() {
        // A null options is replaced by defaults: 10000 ms timeout, maximumAge 0, no high
        // accuracy.
        if (options == null) {
            options = new PositionOptions();
        }

        String provider = LocationManager.GPS_PROVIDER;
        // With GPS off, network is the only alternative, and if it is off too,
        // POSITION_UNAVAILABLE is reported.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (options.enableHighAccuracy)//已设置高精度。没有开启GPS只管报错，不尝试Network
            {
                callback.error(new PositionError(PositionError.VALUE_POSITION_UNAVAILABLE, "位置服务暂不可用"));
                return;
            } else {
                provider = LocationManager.NETWORK_PROVIDER;
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    callback.error(new PositionError(PositionError.VALUE_POSITION_UNAVAILABLE, "位置服务暂不可用"));
                    return;
                }
            }
        }
        Log.d("ExWebView", "位置服务" + provider);

        Location location = locationManager.getLastKnownLocation(provider);
        // A cached fix is used when maximumAge is null or negative, or when it is positive and the
        // fix is younger; e.g. 5000 with a fix 3000 ms old returns it, while 0 always asks for a
        // fresh fix.
        if (location != null && (options.maximumAge == null || options.maximumAge < 0 ||
                (options.maximumAge > 0 && ((System.currentTimeMillis() - location.getTime()) < options.maximumAge)))) {
            callback.success(new Position(location));
            return;
        }

        Log.d("ExWebView", "判断：" + (provider.equals(LocationManager.GPS_PROVIDER)) + "，" + (!options.enableHighAccuracy));
        if (provider.equals(LocationManager.GPS_PROVIDER) && !options.enableHighAccuracy)//允许Network
        {
            // GPS was chosen without high accuracy, so a GPS timeout may retry on network once.
            isSecondTime.set(true);
        } else {
            isSecondTime.set(false);
        }

        isFinished.set(false);
        getLocation(provider);
    }

    private void getLocation(String provider) {
        // Updates at most every 500 ms with no minimum distance; the listener removes itself after
        // the first fix.
        locationManager.requestLocationUpdates(provider, 500, 0, listener);

        // Without a positive timeout no timer is set, so a lookup that gets no fix never reports.
        if (options.timeout != null && options.timeout > 0)//有超时
        {
            // new Handler() binds to the calling thread's Looper, so with a timeout
            // getCurrentPosition must run on a Looper thread such as main.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinished.getAndSet(true)) {
                        locationManager.removeUpdates(listener);

                        // getAndSet(false) limits the fallback to one retry, and the network
                        // attempt gets a fresh timer of the same length.
                        if (isSecondTime.getAndSet(false) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            isFinished.set(false);
                            getLocation(LocationManager.NETWORK_PROVIDER);
                            return;
                        }
                        callback.error(new PositionError(PositionError.VALUE_TIMEOUT, "获取位置超时"));
                    }
                }
            }, options.timeout);
        }
    }

    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Reports only if nothing has reported yet, so a fix arriving after the timeout is
            // dropped.
            if (!isFinished.getAndSet(true)) {
                callback.success(new Position(location));
            }
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}
