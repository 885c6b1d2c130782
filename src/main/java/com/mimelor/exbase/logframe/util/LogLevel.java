/*
 * Defines the five level codes that LogUtil compares and dispatches on, and the one-letter labels
 * written into saved log lines; getLogLevel maps a code to its label.
 */
package com.mimelor.exbase.logframe.util;

/**
 * The codes rise from VERBOSE to ERROR, and LogUtil relies on that order when it compares them
 * against its minimum level.
 */
public class LogLevel {
	/** 开发调试级别  */
	public static final int VERBOSE = 0xA1;
	
	/** 开发调试级别  */
	public static final int DEBUG = 0xA2;
	
	/** 标准输出级别  */
	public static final int INFO = 0xA3;
	
	/** 系统警告级别  */
	public static final int WARN = 0xA4;
	
	/** 系统崩溃级别  */
	public static final int ERROR = 0xA5;
	
	/** 开发调试级别  */
	public static final String LEVEL_V = "V";
	
	/** 开发调试级别  */
	public static final String LEVEL_D = "D";
	
	/** 标准输出级别  */
	public static final String LEVEL_I = "I";
	
	/** 系统警告级别  */
	public static final String LEVEL_W = "W";
	
	/** 系统崩溃级别  */
	public static final String LEVEL_E = "E";
	
    /**
     * 根据日志级别获取对应的日志等级字段
     * @param logLevel
     * @return
     */
    public static String getLogLevel(int logLevel) {
        // Codes other than the five constants match no case and yield the empty string.
        String level = "";
        switch (logLevel) {
	        case VERBOSE:
	        	level = LEVEL_V;
	        	break;
            case DEBUG:
                level = LEVEL_D;
                break;
            case INFO:
            	level = LEVEL_I;
            	break;
        	case WARN:
        		level = LEVEL_W;
        		break;
        	case ERROR:
        		level = LEVEL_E;
        		break;
        }
        return level;
    }
}
