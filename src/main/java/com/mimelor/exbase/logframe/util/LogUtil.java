/*
 * Carries out the message and stack-trace calls of LogFrame. printLog and printStackTrace pick a
 * caller frame, fill in a tag and developer when none is given, and drop levels below LOG_LEVEL.
 * They then send a logcat string while LogFrame.debugFlag is set, and a timestamped file string to
 * LogFileUtil while LogFrame.saveFlag is set. The string builders share getTraceInfo for the
 * file:line # method suffix, and getExceStackTrace flattens an exception chain into text for the
 * stack-trace path.
 */
package com.mimelor.exbase.logframe.util;

import android.text.TextUtils;
import android.util.Log;

import com.mimelor.exbase.logframe.LogFrame;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    
    /** 输出日志的最低级别 */
    private static final int LOG_LEVEL = LogLevel.VERBOSE;
    
    /**
     * Developer label used when the caller passes a null or empty one.
     */
    private static final String DEVELOPER = "exoa";

    /**
     * 按照规定格式获取对应的错误内容
     * @param trace
     * @return
     */
    public static String getTraceInfo(StackTraceElement trace) {
        // Yields e.g. " [ (Main.java:42) # onCreate ]"; the leading space lets it follow the
        // message directly.
        StringBuilder builder = new StringBuilder("");
        builder.append(" [ ");
        builder.append("(");// FileName
        builder.append(trace.getFileName());
        builder.append(":");
        // LineNumber
        builder.append(trace.getLineNumber());
        builder.append(")");
        builder.append(" # ");
        // MethodName
        builder.append(trace.getMethodName());
        builder.append(" ]");
        return builder.toString();
    }

    public static String getLogFileString(String logLevel, String devloper, String content, StackTraceElement trace){
        StringBuilder builder = new StringBuilder("");
        // A file record opens with a newline and closes with CRLF, so consecutive records are
        // separated by a blank line; the level letter comes from LogLevel.getLogLevel.
        builder.append("\n");
        builder.append("|{ ");
        SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = msdf.format(new Date());
        builder.append(dateTime);
        builder.append("  ");
        builder.append(logLevel);
        builder.append("    [");
        builder.append(devloper);
        builder.append("]debug[");
        builder.append(content);
        builder.append("]  ");
        builder.append(getTraceInfo(trace));
        builder.append(" }|\r\n");
        return builder.toString();
    }

    /**
     * Logcat counterpart of getLogFileString with no timestamp, level letter or line breaks; the
     * level is expressed by the android.util.Log method chosen instead.
     */
    public static String getLogCatString(String devloper, String content, StackTraceElement trace){
    	StringBuilder builder = new StringBuilder("");
        builder.append("|{ ");
        builder.append("[");
        builder.append(devloper);
        builder.append("]debug[");
        builder.append(content);
        builder.append("]  ");
        builder.append(getTraceInfo(trace));
        builder.append(" }|");
        return builder.toString();
    }
    
    public static String getExceStackTrace(Throwable e) {
        StringBuilder builder = new StringBuilder("");
        // Recurses into the cause first, so the deepest cause is written first and the outermost
        // exception last. Each part is the message (the text "null" when there is none) followed
        // by one frame per line.
        Throwable cause = e.getCause();
        if (cause != null) {
            String callCause = getExceStackTrace(cause);
            builder.append(callCause);
        }
        StackTraceElement[] stackTrace = e.getStackTrace();
        builder.append(e.getMessage());
        int exceNum = stackTrace.length;
        for (int index = 0; index < exceNum; index++) {
            builder.append("\n");
            builder.append(stackTrace[index].toString());
        }
        return builder.toString();
    }
    
    /**
     * Builds an event line "(object)事件发生了(event)行为" plus the trace suffix for logcat;
     * getEveRecordStrInFile below wraps the same layout with a leading newline, a timestamp and a
     * trailing CRLF.
     */
    public static String getEveRecordStrInCat(String objectType, String typeStr, StackTraceElement trace) {
        StringBuilder builder = new StringBuilder("");
        builder.append("|{ ");
        builder.append("(");
        builder.append(objectType);
        builder.append(")");
        builder.append("事件发生了");
        builder.append("(");
        builder.append(typeStr);
        builder.append(")");
        builder.append("行为     ");
        builder.append(getTraceInfo(trace));
        builder.append(" }|");
        return builder.toString();
    }
    
    public static String getEveRecordStrInFile(String objectType, String typeStr, StackTraceElement trace) {
        StringBuilder builder = new StringBuilder("");
        builder.append("\n");
        builder.append("|{ ");
        SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = msdf.format(new Date());
        builder.append(dateTime);
        builder.append("    ");
        builder.append("(");
        builder.append(objectType);
        builder.append(")");
        builder.append("事件发生了");
        builder.append("(");
        builder.append(typeStr);
        builder.append(")");
        builder.append("行为     ");
        builder.append(getTraceInfo(trace));
        builder.append(" }|\r\n");
        return builder.toString();
    }

    /**
     * 打印控制台日志信息和文件日志信息
     * @param logLevel
     * @param errorTag
     * @param devloper
     * @param content
     */
    public static void printLog(int logLevel, String errorTag, String devloper, String content) {
        // The fixed index 5 assumes a set call depth between this line and the logging caller;
        // adding or removing a wrapper layer changes which frame is reported.
        StackTraceElement stacktrace = Thread.currentThread().getStackTrace()[5];
        // TextUtils.isEmpty treats null and "" alike, so the no-tag overloads in LogFrame get the
        // frame's file name as their tag.
        if (TextUtils.isEmpty(errorTag)) {
            errorTag = stacktrace.getFileName();
        }
        if (TextUtils.isEmpty(devloper)) {
            devloper = DEVELOPER;
        }
        if(LOG_LEVEL <= logLevel){
            if (LogFrame.debugFlag) {
                printDefault(logLevel, errorTag, getLogCatString(devloper, content, stacktrace));
            }
            if (LogFrame.saveFlag) {
                LogFileUtil.saveLogInSdcard(getLogFileString(LogLevel.getLogLevel(logLevel), devloper, content, stacktrace));
            }
        }
    }

    /**
     * 打印控制台信息和文件信息
     * @param logLevel
     * @param errorTag
     * @param devloper
     * @param e
     */
    public static void printStackTrace(int logLevel, String errorTag, String devloper, Throwable e){
        StackTraceElement stacktrace = Thread.currentThread().getStackTrace()[5];
        if (TextUtils.isEmpty(errorTag)) {
            errorTag = stacktrace.getFileName();
        }
        if (TextUtils.isEmpty(devloper)) {
            devloper = DEVELOPER;
        }
        if(LOG_LEVEL <= logLevel){
            // Logcat output here is always at error priority whatever logLevel is; only the saved
            // line carries the requested level letter.
            if (LogFrame.debugFlag) {
                Log.e(errorTag, getLogCatString(devloper, "堆栈异常信息:" + getExceStackTrace(e), stacktrace));
            }
            if (LogFrame.saveFlag) {
                LogFileUtil.saveLogInSdcard(getLogFileString(LogLevel.getLogLevel(logLevel), devloper, "堆栈异常信息:" + getExceStackTrace(e), stacktrace));
            }
        }
    }

    /**
     * Maps a level code to the matching android.util.Log method; any other code prints nothing.
     */
    private static void printDefault(int logLevel, String errorTag, String logText) {
        switch (logLevel) {
            case LogLevel.VERBOSE:
            	Log.v(errorTag, logText);
                break;
            case LogLevel.DEBUG:
            	Log.d(errorTag, logText);
                break;
            case LogLevel.INFO:
            	Log.i(errorTag, logText);
                break;
            case LogLevel.WARN:
            	Log.w(errorTag, logText);
                break;
            case LogLevel.ERROR:
            	Log.e(errorTag, logText);
                break;
        }
    }
}
