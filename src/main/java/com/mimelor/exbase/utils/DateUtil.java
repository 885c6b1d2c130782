/*
 * Static helpers that turn timestamps and Date values into display strings, parse strings back
 * into Dates and trim date strings by character count. Parsing goes through StringToDate, which
 * turns any failure into null. SmartStringToDate runs it over a fixed list of patterns, and
 * changeStrDateFormat, toLongTime and toIMLongTime build on SmartStringToDate. The display helpers
 * compare the value with the current year, month and day to choose a label such as 今天 or 昨天. Each
 * call makes its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.mimelor.exbase.utils;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description : 时间解析、格式化及显示的辅助类
 *
 */
public class DateUtil {
    /**
     * 10分钟
     */
    public static final int TEN_MINUTES = 10 * 60 * 1000;
    
    /**
     * 
     * 功能描述: 输出星期
     *
     * @param time 长整型时间
     * @return String 星期{f.每周的第一天：星期日}
     */
    public static String getWeekOfDate(long time) {
        Date date = new Date(time);
        return getWeekOfDate(date);
    }
    
    /**
     * 
     * 功能描述: 获取周
     *
     * @param date 时间
     * @return String 星期{f.每周的第一天：星期日}
     */
    public static String getWeekOfDate(Date date) {
        String[] weekOfDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // the array index. For example, Monday is 2, which gives index 1 and 星期一.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) w = 0;
        return weekOfDays[w];
    }
    
    /**
     * 
     * 功能描述: 获取周
     *
     * @param date 时间
     * @return String 星期{f.每周的第一天：周日}
     */
    public static String getWeekOfDate2(Date date) {
        String[] weekOfDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the same index mapping as getWeekOfDate but returns the short 周 labels.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) w = 0;
        return weekOfDays[w];
    }
    
    /**
     * 
     * 功能描述: 获取时间字符串
     *
     * @param longTime 长整型表式时间
     * @param formatString  格式化字符串
     * @return 时间字符串
     */
    public static String getCurrentDateStr(long longTime, String formatString) {
        Date date = new Date(longTime);
        // The pattern uses the default locale and time zone, and an invalid pattern throws
        // IllegalArgumentException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(date);
    }
    
    /**
     * 
     * 功能描述: 获取当前时间字符串
     *
     * @param formatString  格式化字符串
     * @return 时间字符串
     */
    public static String getCurrentDateStr(String formatString) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(date);
    }
    
    /**
     * 
     * 功能描述: 日期转字符串
     *
     * @param date 时间
     * @param formatString 格式化字符串
     * @return  字符串
     */
    public static String dateToString(Date date, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        
        return sdf.format(date);
    }
    
    /**
     * Uses a fixed pattern with dashes, while getCurrentTime below uses slashes.
     */
    public static String dateToString(Date date) {
        return dateToString(date, "yyyy-MM-dd HH:mm:ss");
    }
    
    public static String getCurrentTime() {
        return getCurrentTime("yyyy/MM/dd HH:mm:ss");
    }
    
    public static String getCurrentTime(String formatString) {
        Date date = new Date();
        
        return dateToString(date, formatString);
    }
    
    /**
     * 
     * 功能描述: 字符串转日期
     *
     * @param dateString 字符串
     * @param formatString 格式化字符串
     * @return 时间，解析失败时为null
     */
    public static Date StringToDate(String dateString, String formatString) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        try {
            // Any exception, including a ParseException or a null dateString, is swallowed and
            // null is returned. DateFormat.parse(String) does not have to use the whole text, so a
            // shorter pattern can match a longer string and silently drop its trailing fields.
            date = sdf.parse(dateString);
        } catch (Exception e) {
            
        }
        return date;
    }
    
    /**
     * 
     * 功能描述: 智能拼装将字符串转换成日期，先用指定格式，失败后依次尝试常用格式
     *
     * @param sDate 字符串
     * @param userFormatString 格式化字符串
     * @return 日期，所有格式都无法解析时为null
     */
    public static Date SmartStringToDate(String sDate, String userFormatString) {
        Date date = null;
        // A null or empty user pattern is skipped, and the fixed list is tried straight away.
        if (userFormatString != null && userFormatString.length() > 0) {
            date = StringToDate(sDate, userFormatString);
        }
        
        // Patterns with more fields come first because a matching prefix is enough to succeed. For
        // "10:20:30,123" the .SSS pattern fails at the comma and the ,SSS pattern then reads the
        // whole text, but trying yyyy-MM-dd HH:mm first would have kept only hours and minutes.
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd HH:mm:ss.SSS");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd HH:mm:ss,SSS");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd H:m:s");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd HH:mm");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd HH:mm:ss");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd");
        }
        
        if (date == null) {
            date = StringToDate(sDate, "yyyy-M-d");
        }
        
        if (date == null) {
            date = StringToDate(sDate, "yyyy-MM-dd H:m:s");
        }
        
        if (date == null) {
            // The 年月日 patterns cover Chinese-style input, which every dash pattern rejects at the
            // first 年.
            date = StringToDate(sDate, "yyyy年MM月dd日 HH:mm:ss,SSS");
        }
        
        if (date == null) {
            date = StringToDate(sDate, "yyyy年MM月dd日 HH:mm:ss");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy年MM月dd日 HH:mm");
        }
        
        if (date == null) {
            date = StringToDate(sDate, "yyyy年MM月dd日");
        }
        if (date == null) {
            date = StringToDate(sDate, "yyyy年M月d日");
        }
        return date;
    }
    
    /**
     * 
     * 功能描述: 智能格式化日期(慎用！！！)
     *
     * @param source 字符串
     * @param formatString 格式化字符串,为null或""时返回null
     * @return 字符串
     */
    public static String SmartDateToString(Date source, String formatString) {
        String value = null;
        if (formatString != null && formatString.length() > 0) {
            // SimpleDateFormat has no pattern letter for a Chinese weekday name, so this one
            // pattern is built by hand and every other pattern goes to dateToString. source must
            // not be null.
            if ("yyyy年MM月dd日 星期W HH:mm".equals(formatString)) {
                value = "";
                
                // Date.getYear() counts from 1900 and getMonth() counts from 0, so both are
                // shifted back. For example, getMonth() returning 2 becomes "03月".
                String YearStr = source.getYear() + 1900 + "年";
                
                String MonthStr = getDoubleInt(source.getMonth() + 1)
                        + "月";
                
                String DayStr = getDoubleInt(source.getDate()) + "日";
                
                String WeekStr = " " + getWeekOfDate(source) + " ";
                
                String HourStr = getDoubleInt(source.getHours()) + ":";
                
                String MinuteStr = getDoubleInt(source.getMinutes()) + "";
                
                value = YearStr + MonthStr + DayStr + WeekStr + HourStr
                        + MinuteStr;
            } else {
                value = dateToString(source, formatString);
            }
        }
        return value;
    }
    
    /**
     * Pads to two digits, so 7 gives "07" and 12 stays "12".
     */
    private static String getDoubleInt(int value) {
        return value < 10 ? "0" + value : value + "";
    }
    
    /**
     * 
     * 功能描述: 获取当前年份
     *
     * @return 年
     */
    public static int getCurYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return year;
    }
    
    /**
     * 
     * 功能描述: 如果含逗号则先去掉末尾4个字符（逗号及毫秒），再去掉末尾3个字符（秒）
     *
     * @param sDate 当前时间
     * @return String 参数设置
     */
    public static String cutDateString(String sDate) {
        
        // For example, "10:20:30,123" loses ",123" here and then ":30" below, which leaves
        // "10:20". Without a comma only the last three characters are removed, so the text is
        // expected to end in ":ss".
        if (!TextUtils.isEmpty(sDate) && sDate.contains(",")) {
            sDate = sDate.substring(0, sDate.length() - 4);
        }
        try {
            // A null value or one shorter than three characters makes length or substring throw.
            // The exception is swallowed and the value is returned as it stands at that point.
            sDate = sDate.substring(0, sDate.length() - 3);
            
        } catch (Exception e) {
            
        }
        
        return sDate;
    }
    
    /**
     * 
     * 功能描述: 判断逗号是否存在，如果存在则返回逗号之前的部分
     *
     * @param sDate 当前时间
     * @return String 参数设置
     */
    public static String cutDateStringSecond(String sDate) {
        
        if (!TextUtils.isEmpty(sDate) && sDate.contains(",")) {
            // Keeps only the part before the first comma, so "10:20:30,123" gives "10:20:30".
            String[] sArr;
            sArr = sDate.split(",");
            return sArr[0];
        }
        
        return sDate;
    }
    
    /**
     * 
     * 功能描述: 截取时间得到日期部分
     *
     * @param sDate 当前时间
     * @return String 参数设置
     */
    public static String cutDateStringSecondforData(String sDate) {
        if (!TextUtils.isEmpty(sDate) && sDate.length() >= 10) {
            // Ten characters is the length of a yyyy-MM-dd prefix, and shorter or empty input
            // comes back unchanged.
            return sDate.substring(0, 10);
        }
        return sDate;
    }
    
    /**
     * 
     * 功能描述: 改变时间
     *
     * @param source 时间前（yyyy-MM-dd HH:mm:ss）
     * @param newFormatString 时间后（MM月dd日）
     * @return String 时间
     */
    public static String changeStrDateFormat(String source, String newFormatString) {
        // The ,SSS pattern is only the first attempt, and SmartStringToDate then works through its
        // own list. A source that cannot be parsed gives "" rather than null.
        Date date = SmartStringToDate(source, "yyyy-MM-dd HH:mm:ss,SSS");// 自动适配格式
        if (date == null) {
            return "";
        }
        return dateToString(date, newFormatString);
    }
    
    /**
     * 
     * 功能描述: 获取日期
     *
     * @param smsTime 时间
     * @param dayCount 增加天数
     * @return 日期
     */
    public static Date getDateAfter(Date smsTime, int dayCount) {
        
        Calendar calendar = Calendar.getInstance();
        
        calendar.setTime(smsTime);
        
        // Calendar is lenient by default, so a day past the end of the month rolls into the next
        // month and a negative dayCount moves backwards across months.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + dayCount);
        
        return calendar.getTime();
    }
    
    /**
     * 
     * 功能描述: 聊天时间显示：当天显示"今天 09:12"，昨天显示"昨天 09:12"，同年显示"3月12日 09:12"，跨年显示"2012年03月20日"
     *
     * @param timeMill 当前时间戳
     * @return String 时间
     */
    public static String toDisplayTime_Chatting(long timeMill) {
        Date smsTime = new Date(timeMill);
        Calendar today = Calendar.getInstance();
        Calendar smsCalendar = Calendar.getInstance();
        today.setTime(new Date());
        smsCalendar.setTime(smsTime);
        String updateTime = null;
        SimpleDateFormat sdf;
        // The checks go from year down to day, so a time on the last day of the previous month
        // fails the month test and shows as a month and day, not as 昨天.
        if (today.get(Calendar.YEAR) != smsCalendar.get(Calendar.YEAR)) {
            // 2012年8月2日
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        } else if (today.get(Calendar.MONTH) != smsCalendar.get(Calendar.MONTH)) {
            // 8月20日 17:32
            sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        } else if (today.get(Calendar.DAY_OF_MONTH) != smsCalendar.get(Calendar.DAY_OF_MONTH)) {
            // Reached only within the same month. A difference of exactly 1 means yesterday and is
            // marked with a null sdf, which is handled below, while a later day gives a negative
            // difference and the month-day format.
            if (today.get(Calendar.DAY_OF_MONTH)
                    - smsCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                sdf = null;
            } else {
                sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            }
        } else {
            // 今天 17:32
            sdf = new SimpleDateFormat("今天 HH:mm");
        }
        
        if (sdf != null) {
            updateTime = sdf.format(smsTime);
            // Removes one leading zero from the month-day formats, so "03月12日 09:12" becomes
            // "3月12日 09:12".
            if (updateTime.startsWith("0")) {
                updateTime = updateTime.substring(1);
            }
        } else {
            sdf = new SimpleDateFormat("昨天 HH:mm");
            updateTime = sdf.format(smsTime);
        }
        return updateTime;
    }
    
    /**
     * 
     * 功能描述: 转化为长整型时间 当转换出错时，以当前时间为基准
     *
     * @param timeDate 当前时间
     * @return 长整形时间
     */
    public static long toLongTime(String timeDate) {
        try {
            // Parse failures already come back as null, so an unreadable string also falls through
            // to the current time.
            Date date = SmartStringToDate(timeDate, "yyyy-MM-dd HH:mm:ss");
            if (date != null) {
                return date.getTime();
            }
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
        return System.currentTimeMillis();
    }
    
    /**
     * 
     * 功能描述: 转化为长整型时间 当转换出错时，以当前时间为基准
     *
     * @param timeDate 当前时间
     * @return 长整形时间
     */
    public static long toIMLongTime(String timeDate) {
        try {
            // Works like toLongTime but tries the .SSS pattern first, so text that carries
            // milliseconds keeps them.
            Date date = SmartStringToDate(timeDate,
                    "yyyy-MM-dd HH:mm:ss.SSS");
            if (date != null) {
                return date.getTime();
            }
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
        return System.currentTimeMillis();
    }
    
    /**
     * 
     * 功能描述: 显示时间格式化
     *
     * @param timeMill 时间
     * @return yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public static String toDisplayTimeFormat(long timeMill) {
        Date smsTime = new Date(timeMill);
        Calendar smsCalendar = Calendar.getInstance();
        smsCalendar.setTime(smsTime);
        
        String formatStr = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        
        // The Calendar round trip gives back the same instant, so this matches formatting smsTime
        // directly.
        return sdf.format(smsCalendar.getTime());
    }
    
    /**
     * 
     * 功能描述: 转换消息列表的标准时间
     *
     * @param timeMill 时间
     * @return String 当天显示"今天 09:12"，昨天显示"昨天 09:12"，同年显示"3月12日"，跨年显示"2012年03月20日"
     */
    public static String toDiplayTime(long timeMill) {
        Date smsTime = new Date(timeMill);
        Calendar today = Calendar.getInstance();
        Calendar smsCalendar = Calendar.getInstance();
        today.setTime(new Date());
        smsCalendar.setTime(smsTime);
        String updateTime = null;
        SimpleDateFormat sdf;
        // Follows the same branch order and yesterday rule as toDisplayTime_Chatting, but dates
        // other than today and yesterday show no time of day.
        if (today.get(Calendar.YEAR) != smsCalendar.get(Calendar.YEAR)) {
            // 2012年8月2日
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        } else if (today.get(Calendar.MONTH) != smsCalendar.get(Calendar.MONTH)) {
            // 8月20日
            sdf = new SimpleDateFormat("MM月dd日");
        } else if (today.get(Calendar.DAY_OF_MONTH) != smsCalendar.get(Calendar.DAY_OF_MONTH)) {
            if (today.get(Calendar.DAY_OF_MONTH)
                    - smsCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                sdf = null;
            } else {
                // 8月20日
                sdf = new SimpleDateFormat("MM月dd日");
            }
        } else {
            // 今天 17:32
            sdf = new SimpleDateFormat("今天 HH:mm");
        }
        
        if (sdf != null) {
            updateTime = sdf.format(smsTime);
            if (updateTime.startsWith("0")) {
                updateTime = updateTime.substring(1);
            }
        } else {
            sdf = new SimpleDateFormat("昨天 HH:mm");
            updateTime = sdf.format(smsTime);
        }
        return updateTime;
    }
    
    /**
     * 
     * 功能描述: 显示时间格式
     *
     * @param timeMill 时间
     * @return String 时间
     */
    public static String toDisplayTime_LookChatting(long timeMill) {
        Date smsTime = new Date(timeMill);
        Calendar today = Calendar.getInstance();
        Calendar smsCalendar = Calendar.getInstance();
        today.setTime(new Date());
        smsCalendar.setTime(smsTime);
        String updateTime = null;
        // Always uses the full year-to-minute pattern, however far the time is from now.
        SimpleDateFormat sdf;
        // 2012年8月2日 17:32
        sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        updateTime = sdf.format(smsTime);
        if (updateTime.startsWith("0")) {
            updateTime = updateTime.substring(1);
        }
        return updateTime;
    }
    
    /**
     * 
     * 功能描述: 判断现在时间是否在给出的时间段之内
     * 时间段可以跨天，例如：
     * 9:00 - 10:00
     * 17:00 - 01:00
     * 跨天时把开始时间移到昨天比较，再判断是否已过今天的开始时间。
     * @param beginHour 开始小时
     * @param beginMin 开始分钟
     * @param endHour 结束小时
     * @param endMin 结束分钟
     * @return true，false
     *         如果时间段中无分钟设置，则传入0就好
     */
    private boolean isCurrentInTimeScope(int beginHour, int beginMin,
            int endHour, int endMin) {
        boolean result = false;
        // The product 86,400,000 fits in an int, so it cannot overflow before being widened to
        // long.
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();
        
        Time now = new Time();
        now.set(currentTimeMillis);
        
        // Start and end take today's date and the current seconds from now, and only their hour
        // and minute are replaced.
        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;
        
        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;
        
        // A start that is not before the end means the range crosses midnight, and equal times
        // such as 9:00-9:00 also land here and match the whole day. In this case the start is
        // moved back one day, so the test covers the span from the previous evening up to today's
        // end time.
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况（比如22:00-8:00）
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true)
                    + aDayInMillis);
            // For example, with 22:00-08:00 at 23:30, the start becomes the previous day's 22:00
            // and now is after today's 08:00, so the first test is false. Today's 22:00 is not
            // after now, so the result becomes true.
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情况(比如 8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
        }
        return result;
    }
}
