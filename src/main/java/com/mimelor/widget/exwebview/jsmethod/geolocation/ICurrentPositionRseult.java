/*
 * Receives the outcome of a CurrentPositionHelper lookup, either a Position or a PositionError.
 */
package com.mimelor.widget.exwebview.jsmethod.geolocation;

public interface ICurrentPositionRseult {
    public void success(Position position);
    public void error(PositionError error);
}
