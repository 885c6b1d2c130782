/*
 * Holds one custom permission name as a string constant for use in code.
 */
package com.mimelor.webapp;

@SuppressWarnings("all")
public final class Manifest {
    public static final class permission {
        public static final String feme = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.excellence.webapp.feme";
    }
}
