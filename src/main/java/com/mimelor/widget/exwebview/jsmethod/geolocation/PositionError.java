/*
 * Error result made of a numeric code and a message; CurrentPositionHelper passes the VALUE_
 * constants as codes.
 */
package com.mimelor.widget.exwebview.jsmethod.geolocation;

public class PositionError {
    public static final int VALUE_PERMISSION_DENIED = 1;
    public static final int VALUE_POSITION_UNAVAILABLE = 2;
    public static final int VALUE_TIMEOUT = 3;
    /**
     * The helper shown raises only codes 2 and 3.
     */
    public static final int VALUE_UNKNOWN_ERROR = 0;
    protected int PERMISSION_DENIED = 1;
    protected int POSITION_UNAVAILABLE = 2;
    protected int TIMEOUT = 3;
    protected int UNKNOWN_ERROR = 0;
    public int code;
    public String message;

    public PositionError(int code, String msg) {
        this.code = code;
        this.message = msg;
    }
}
