/*
 * Copies an Android Location into coordinates and a timestamp.
 */
package com.mimelor.widget.exwebview.jsmethod.geolocation;

import android.location.Location;

public class Position {
    public Coordinates coords;
    public Long timestamp;

    public Position(Location location) {
        // A null location leaves coords and timestamp null.
        if (location != null) {
            // The single accuracy value fills two Coordinates arguments.
            this.coords = new Coordinates(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    location.getAccuracy(), location.getAccuracy(), location.getBearing(), location.getSpeed());
            this.timestamp = location.getTime();
        }
    }
}
