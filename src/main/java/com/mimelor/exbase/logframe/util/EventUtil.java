/*
 * Builds the one-line event records that LogFrame.onEvent prints to logcat or passes to the file
 * saver, and maps OnEvent codes to event names. getEventStr turns a code into a name.
 * getEveRecordStr pads the object and event into columns, appends the params and the caller frame
 * from getTraceInfo, and adds a timestamp and line breaks only for the file form.
 */
package com.mimelor.exbase.logframe.util;

import com.mimelor.exbase.logframe.OnEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件的字符串记录
 */
public class EventUtil {
    /**
     * 输出自定义事件记录的格式化内容
     * @param objectType
     * @param typeStr
     * @param params
     * @param stacktrace
     * @param whetherSaveFile
     * @return
     */
    public static String getEveRecordStr(String objectType, String typeStr, HashMap<String, String> params, StackTraceElement stacktrace, boolean whetherSaveFile){
        // Pads the object name to a 22-character column and the event name to a 16-character one,
        // and uses a single space when a name fills or overflows its column; e.g. "Button" (6)
        // gets 16 spaces and "OnClick" (7) gets 9. Both strings must be non-null because their
        // lengths are read.
        int objectTypeAlign = 22 - objectType.length();
        int objectEventAlign = 16 - typeStr.length();
        String objTyAlignStr = multipleSpaces(objectTypeAlign <= 0 ? 1 : objectTypeAlign);
        String objEventAlignStr = multipleSpaces(objectEventAlign <= 0 ? 1 : objectEventAlign);
        StringBuilder builder = new StringBuilder("");
        builder.append("|{ ");
        if (whetherSaveFile) {
            // Only the file form is stamped with the local time; a new formatter is made on each
            // call, so no formatter is shared between threads.
            SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime = msdf.format(new Date());
            builder.append(dateTime);
            builder.append(multipleSpaces(5));
        }
        builder.append("\"Object\":\"");
        builder.append(objectType);
        builder.append("\"");
        builder.append(objTyAlignStr);
        builder.append("\"Event\":\"");
        builder.append(typeStr);
        builder.append("\"");
        builder.append(objEventAlignStr);
        // 字符串的转换
        if (params != null) {
            builder.append("\"Params\":\"{");
            // num runs one ahead of the entries written, so a comma goes only between entries:
            // with 3 entries the test checks 2<=3, 3<=3 and 4<=3, giving two commas. Entries come
            // out in HashMap order, and an empty map yields {}.
            int num = 1;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append("\"");
                builder.append(key);
                builder.append("\":\"");
                builder.append(value);
                builder.append("\"");
                if (++num <= params.size()) {
                    builder.append(", ");
                }
            }
            builder.append("}\"");
            builder.append(multipleSpaces(5));
        }
        builder.append(getTraceInfo(stacktrace));
        // The file form ends with CRLF plus a newline so records are separated by a blank line;
        // the logcat form has no line break.
        if (whetherSaveFile) {
            builder.append(" }|\r\n\n");
        }else {
            builder.append(" }|");
        }
        return builder.toString();
    }

    public static String getTraceInfo(StackTraceElement stacktrace) {
        StringBuilder builder = new StringBuilder("");
        builder.append("[ ");
        builder.append("类:");
        builder.append(stacktrace.getFileName());
        builder.append(" ");
        builder.append("方法:");
        builder.append(stacktrace.getMethodName());
        builder.append(" ");
        builder.append("行数:");
        builder.append(stacktrace.getLineNumber());
        builder.append(" ]");
        return builder.toString();
    }

    private static String multipleSpaces(int multiple) {
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < multiple; i++) {
            builder.append(" ");
        }
        return builder.toString();
    }

    /**
     * 根据输入的事件返回对应的字符串存储格式
     * @param event
     * @return
     */
    public static String getEventStr(int event) {
        // Returns null for any code other than the six OnEvent constants.
        switch (event) {
            case OnEvent.ON_CLICK : return "OnClick";
            case OnEvent.ON_LONG_PRESS : return "OnLongPress";
            case OnEvent.ON_PULL_DOWN : return "OnPullDown";
            case OnEvent.ON_PULL_UP : return "OnPullUp";
            case OnEvent.ON_SLIP_LEFT : return "OnSlipLeft";
            case OnEvent.ON_SLIP_RIGHT : return "OnSlipRight";
        }
        return null;
    }
}
