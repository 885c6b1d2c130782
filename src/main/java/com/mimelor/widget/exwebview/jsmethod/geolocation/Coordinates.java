/*
 * A plain holder for one position reading. The constructor takes the seven values in field order
 * and stores each one unchanged.
 */
package com.mimelor.widget.exwebview.jsmethod.geolocation;

/**
 * 坐标，字段名与W3C Geolocation的Coordinates一致，由Gson转给页面
 */
public class Coordinates {
    public double latitude;
    public double longitude;
    public double altitude;
    public double accuracy;
    public double altitudeAccuracy;
    public double heading;
    public double speed;

    /**
     * The arguments must come in field order. All seven are doubles, so swapping two of them still
     * compiles.
     */
    public Coordinates(double latitude, double longitude, double altitude, double accuracy,
            double altitudeAccuracy, double heading, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.altitudeAccuracy = altitudeAccuracy;
        this.heading = heading;
        this.speed = speed;
    }
}
