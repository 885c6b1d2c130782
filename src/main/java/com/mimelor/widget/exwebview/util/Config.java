/*
 * Holds one global mutable flag for the H5 module switch, off by default.
 */
package com.mimelor.widget.exwebview.util;

public class Config {

    /**
     * H5框架开关
     */
    public static boolean isOpenWebModule = false;
}
