/*
 * Forwards a message unchanged to LogFrame's method of the same name, as a short entry point.
 */
package com.mimelor.exbase.utils;

import com.mimelor.exbase.logframe.LogFrame;

/**
 * 简写的日志输出，交给LogFrame
 */
public class LogUtils {
    public static void e(String output) {
        LogFrame.e(output);
    }
}
