package com.mimelor.exbase.logframe;

import android.util.Log;

import com.mimelor.exbase.logframe.util.EventUtil;
import com.mimelor.exbase.logframe.util.LogFileUtil;
import com.mimelor.exbase.logframe.util.LogLevel;
import com.mimelor.exbase.logframe.util.LogUtil;

import java.util.HashMap;

/**
 * <pre>
 *  log框架,提供android调试日志打印到logcat中和保存日志到文件<br/>
 *　使用方法：<br/>
 *　LogFrame.debugFlag 控制logcat输出，LogFrame.saveFlag 控制日志保存<br/>
 *　使用logcat输出日志到控制台<br/>
 *　LogFrame.v("logTag", "XXX developer", "output");
 *　或者
 *　LogFrame.v("output")
 *　LogFrame.d 开发调试级别<br/>
 *　LogFrame.i 标准输出级别<br/>
 *　LogFrame.w 系统警告级别<br/>
 *　LogFrame.e 系统崩溃级别<br/>
 *　使用其他对象输出异常信息<br/>
 *　try{<br/>
 *　   int err = 1/0;<br/>
 *　}catch(Exception e){<br/>
 *　   LogFrame.e("logTag", "XXX developer", e);<br/>
 *　}<br/></pre>
 */

public class LogFrame {

    /**
     * debug开关，默认为true，监视App运行状态
     */
    public static boolean debugFlag = true;

    /**
     * 日志记录开关，默认为false，不记录
     */
    public static boolean saveFlag = false;

    /**
     * 打印V类型日志，使用该方法表明无tag标签，无developer描述
     *
     * @param output 需要输出的内容
     */
    public static void v(String output) {
        // Empty tag and developer make LogUtil.printLog fall back to the caller frame's source
        // file name as tag and to its DEVELOPER default. The other one-argument methods behave the
        // same way.
        LogUtil.printLog(LogLevel.VERBOSE, "", "", output);
    }

    /**
     * 打印D类型日志，使用该方法表明无tag标签，无developer描述
     *
     * @param output 需要输出的内容
     */
    public static void d(String output) {
        LogUtil.printLog(LogLevel.DEBUG, "", "", output);
    }

    /**
     * 打印I类型日志，使用该方法表明无tag标签，无developer描述
     *
     * @param output 需要输出的内容
     */
    public static void i(String output) {
        LogUtil.printLog(LogLevel.INFO, "", "", output);
    }

    /**
     * 打印W类型日志，使用该方法表明无tag标签，无developer描述
     *
     * @param output 需要输出的内容
     */
    public static void w(String output) {
        LogUtil.printLog(LogLevel.WARN, "", "", output);
    }

    /**
     * 打印E类型日志，使用该方法表明无tag标签，无developer描述
     *
     * @param output 需要输出的内容
     */
    public static void e(String output) {
        LogUtil.printLog(LogLevel.ERROR, "", "", output);
    }

    /**
     * 打印V类型日志，完整参数一般用于模块开发
     *
     * @param logTag    日志tag标签，根据模块不同一般约定为moduleName
     * @param developer 开发者备注，用于提示该日志由哪位开发者添加
     * @param output    需要输出的内容
     */
    public static void v(String logTag, String developer, String output) {
        // Passing null or "" for logTag or developer gives the same fallbacks as the one-argument
        // form. Whether anything is emitted depends on debugFlag and saveFlag, which act
        // independently.
        LogUtil.printLog(LogLevel.VERBOSE, logTag, developer, output);
    }

    /**
     * 打印D类型日志，完整参数一般用于模块开发
     *
     * @param logTag    日志tag标签，根据模块不同一般约定为moduleName
     * @param developer 开发者备注，用于提示该日志由哪位开发者添加
     * @param output    需要输出的内容
     */
    public static void d(String logTag, String developer, String output) {
        LogUtil.printLog(LogLevel.DEBUG, logTag, developer, output);
    }

    /**
     * 打印I类型日志，完整参数一般用于模块开发
     *
     * @param logTag    日志tag标签，根据模块不同一般约定为moduleName
     * @param developer 开发者备注，用于提示该日志由哪位开发者添加
     * @param output    需要输出的内容
     */
    public static void i(String logTag, String developer, String output) {
        LogUtil.printLog(LogLevel.INFO, logTag, developer, output);
    }

    /**
     * 打印W类型日志，完整参数一般用于模块开发
     *
     * @param logTag    日志tag标签，根据模块不同一般约定为moduleName
     * @param developer 开发者备注，用于提示该日志由哪位开发者添加
     * @param output    需要输出的内容
     */
    public static void w(String logTag, String developer, String output) {
        LogUtil.printLog(LogLevel.WARN, logTag, developer, output);
    }

    /**
     * 打印E类型日志，完整参数一般用于模块开发
     *
     * @param logTag    日志tag标签，根据模块不同一般约定为moduleName
     * @param developer 开发者备注，用于提示该日志由哪位开发者添加
     * @param output    需要输出的内容
     */
    public static void e(String logTag, String developer, String output) {
        LogUtil.printLog(LogLevel.ERROR, logTag, developer, output);
    }

    /**
     * <pre>
     *  打印异常对象日志<br/>
     *　try{<br/>
     *　   int err = 1/0;<br/>
     *　}catch(Exception e){<br/>
     *　   LogFrame.e("tag", "developer", e);<br/>
     *　}<br/></pre>
     *
     * @param logTag    模块用于标识模块名和类名,tag为空时使用文件名称
     * @param developer 当前开发者或者开发者添加的注释信息
     * @param e         发生的异常对象
     */
    public static void v(String logTag, String developer, Throwable e) {
        // Every Throwable overload writes to logcat through Log.e. The level here only decides the
        // letter written to the file and the LOG_LEVEL check.
        LogUtil.printStackTrace(LogLevel.VERBOSE, logTag, developer, e);
    }

    /**
     * <pre>
     *  打印异常对象日志<br/>
     *　try{<br/>
     *　   int err = 1/0;<br/>
     *　}catch(Exception e){<br/>
     *　   LogFrame.e("tag", "developer", e);<br/>
     *　}<br/></pre>
     *
     * @param logTag    模块用于标识模块名和类名,tag为空时使用文件名称
     * @param developer 当前开发者或者开发者添加的注释信息
     * @param e         发生的异常对象
     */
    public static void d(String logTag, String developer, Throwable e) {
        LogUtil.printStackTrace(LogLevel.DEBUG, logTag, developer, e);
    }

    /**
     * <pre>
     *  打印异常对象日志<br/>
     *　try{<br/>
     *　   int err = 1/0;<br/>
     *　}catch(Exception e){<br/>
     *　   LogFrame.e("tag", "developer", e);<br/>
     *　}<br/></pre>
     *
     * @param logTag    模块用于标识模块名和类名,tag为空时使用文件名称
     * @param developer 当前开发者或者开发者添加的注释信息
     * @param e         发生的异常对象
     */
    public static void i(String logTag, String developer, Throwable e) {
        LogUtil.printStackTrace(LogLevel.INFO, logTag, developer, e);
    }

    /**
     * <pre>
     *  打印异常对象日志<br/>
     *　try{<br/>
     *　   int err = 1/0;<br/>
     *　}catch(Exception e){<br/>
     *　   LogFrame.e("tag", "developer", e);<br/>
     *　}<br/></pre>
     *
     * @param logTag    模块用于标识模块名和类名,tag为空时使用文件名称
     * @param developer 当前开发者或者开发者添加的注释信息
     * @param e         发生的异常对象
     */
    public static void w(String logTag, String developer, Throwable e) {
        LogUtil.printStackTrace(LogLevel.WARN, logTag, developer, e);
    }

    /**
     * <pre>
     *  打印异常对象日志<br/>
     *　try{<br/>
     *　   int err = 1/0;<br/>
     *　}catch(Exception e){<br/>
     *　   LogFrame.e("tag", "developer", e);<br/>
     *　}<br/></pre>
     *
     * @param logTag    模块用于标识模块名和类名,tag为空时使用文件名称
     * @param developer 当前开发者或者开发者添加的注释信息
     * @param e         发生的异常对象
     */
    public static void e(String logTag, String developer, Throwable e) {
        LogUtil.printStackTrace(LogLevel.ERROR, logTag, developer, e);
    }

    /**
     * <pre>
     *  事件记录系统对外接口，对象组件触发事件时可调用该方法<br/>
     *　1.是否输出到logcat和是否保存由LogFrame.debugFlag和LogFrame.saveFlag控制<br/>
     *  <br/>
     *　2.事件类型的定义，请见类OnEvent<br/>
     *　例如当监听按钮被点击时onEvent("Button", OnEvent.ON_CLICK, null);<br/></pre>
     *
     * @param objectType 对象类型，即为被触发事件组件的类型
     * @param eventType  事件类型，即为触发事件动作的类型
     * @param params     事件触发之后额外的参数信息（例如可存放接口请求返回信息）
     */
    public static void onEvent(String objectType, int eventType, HashMap<String, String> params) {
        // The fixed index 5 counts frames from the top of the current stack. Adding or removing a
        // method between the caller and this line changes which frame is reported. A stack
        // shallower than six frames throws ArrayIndexOutOfBoundsException.
        StackTraceElement stacktrace = Thread.currentThread().getStackTrace()[5];
        //获取触发事件的信息
        String eventStr = EventUtil.getEventStr(eventType);
        //判断是否开启调试模式
        if (LogFrame.debugFlag) {
            // eventType must be an OnEvent constant. Any other value makes eventStr null, and
            // building the record then throws NullPointerException.
            Log.i("EventRecord", EventUtil.getEveRecordStr(objectType, eventStr, params, stacktrace, false));
        }
        //判断是否开启日志记录
        if (LogFrame.saveFlag) {
            // The record is built a second time for the file, with a timestamp and trailing line
            // breaks that the logcat version omits. Saving happens even when debugFlag is false.
            LogFileUtil.saveEveRecordInSdcard(EventUtil.getEveRecordStr(objectType, eventStr, params, stacktrace, true));
        }
    }
}
