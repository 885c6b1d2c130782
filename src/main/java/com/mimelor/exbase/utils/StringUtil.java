/*
 * Static string helpers with no shared state, so they can be called in any order: HTML colouring
 * and entity escaping for Html.fromHtml, UTF-8 conversion of bytes and raw resources, path
 * splitting, service address shaping, value parsing, regex checks, a Chinese time formatter and a
 * display-width measure. Many methods return null, an empty string or the input itself for null or
 * empty input. isNum, isInt, isFloat and isUpperCase pass their input straight to a regex matcher.
 */
package com.mimelor.exbase.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */

public class StringUtil {


    /**
     * 去掉最后7位
     * @param str
     * @return
     */
    public static String trimSuffix7Char(String str) {
        // Null, empty and strings of seven or fewer characters come back unchanged; a
        // ten-character "abcdefghij" becomes "abc".
        if (!TextUtils.isEmpty(str) && str.length() > 7) {
            return str.substring(0, str.length() - 7);
        }
        return str;
    }

    /**
     * 获取变色字符串
     * @param str
     * @return
     */
    public static String getStrWithColor(int str) {
        // Converts the number with String.valueOf and wraps it like the String overload, so 5
        // yields the font tag around "5".
        return getStrWithColor(String.valueOf(str));
    }

    /**
     * 获取变色字符串
     * @param str
     * @return
     */
    public static String getStrWithColor(String str) {
        // The text goes into the tag without escaping, unlike getHtmlStr, so any markup in str
        // stays markup once passed to Html.fromHtml.
        return "<font color=#E27507>" + str + "</font>";
    }

    /**
     * 字节数组转字符串
     * @param b
     * @return
     */
    public static String byteArrayToString(byte[] b) {
        String s = "";
        // Null or empty input gives an empty string, and if UTF-8 decoding throws, s keeps its
        // initial empty value.
        if (b == null || b.length < 1) {
            return "";
        }
        try {
            s = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 字符串转字节数组
     */
    public static byte[] stringToByteArray(String s) {
        byte[] data = null;
        try {
            // Null or empty input returns null rather than an empty array, and so does a failed
            // encoding.
            if (!TextUtils.isEmpty(s)) {
                data = s.getBytes("UTF-8");
                return data;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 文件路径分割,得到目录结构
     * 若路径为null 或空 或空格 则返回 null
     * 若路径为/开头的,则去掉/字符
     * 若路径为/结尾的,则去掉/字符
     *
     * @param dir
     * @return
     */
    public static String[] splitDirString(String dir) {
        String temp = dir;

        // A null, empty or whitespace-only path returns null; any other path is trimmed before its
        // slashes are checked.
        if (temp == null || "".equals(temp.trim())) {
            return null;
        }
        temp = temp.trim();

        // 去掉头部的'/'字符串
        if ('/' == temp.charAt(0)) {
            temp = temp.substring(1);
        }

        // 去掉尾部的'/'字符串
        if (temp != null && !"".equals(temp) && '/' == temp.charAt(temp.length() - 1)) {
            temp = temp.substring(0, temp.length() - 1);
        }


        // A path of just "/" or "//" is empty by this point and also returns null.
        if (temp == null || "".equals(temp)) {
            return null;
        }

        // String.split keeps empty strings between doubled slashes, so "a//b" gives {"a", "",
        // "b"}.
        String[] dirs = temp.split("/");
        return dirs;
    }

    /**
     * 获取字符串
     *
     * @param context 上下文
     * @param resId   资源ID
     * @return string String类型的字符串
     */
    public static String getString(Context context, int resId) {
        // Reads the whole raw resource through IOUtil.inputStreamToBytes and decodes it as UTF-8;
        // any exception there leaves the result null.
        InputStream is = context.getResources().openRawResource(resId);
        String string = null;
        try {
            byte[] b = IOUtil.inputStreamToBytes(is);
            string = new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 生成接口地址
     *
     * @return
     */
    public static String handleUserInputUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // A value already containing "/masp/services" anywhere is returned as entered; otherwise
        // the suffix is added with exactly one slash, so "host" and "host/" both become
        // "host/masp/services".
        if (!str.contains("/masp/services")) {
            if (str.endsWith("/")) {
                str = str + "masp" + "/services";
            } else {
                str = str + "/" + "masp" + "/services";
            }
        }
        return str;
    }

    /**
     * https_转成_http
     *
     * @return
     */
    public static String httpsToHttp(String str) {
        String httpStr = "";
        if (TextUtils.isEmpty(str)) {
            return httpStr;
        }
        httpStr = str.replace("https://", "http://");
        return httpStr;
    }

    /**
     * 获取Html文本
     *
     * @param str
     * @param color
     * @return
     */
    public static Spanned getHtmlStr(String str, String color) {
        // The text is escaped before it goes into the tag, so a "<" in str shows as text; color is
        // inserted as given.
        str = String.format("<font color=%s>%s</font>", color, replaceEscapeCharacter(str));
        return Html.fromHtml(str);
    }

    /**
     * 转化
     *
     * @param str
     */
    public static String replaceEscapeCharacter(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // "&" must be replaced first. Otherwise the "&" of the entities added by the later
        // replacements would be escaped again, and "<" would end up as "&amp;lt;".
        str = str.replace("&", "&amp;");
        str = str.replace("<", "&lt;");
        str = str.replace(">", "&gt;");
        str = str.replace("'", "&apos;");
        str = str.replace("\"", "&quot;");
        return str;
    }

    public static String encodeString(String str) {
        // Reverses the five entities that replaceEscapeCharacter produces; null and empty input
        // comes back unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        str = str.replace("&amp;", "&");
        str = str.replace("&lt;", "<");
        str = str.replace("&gt;", ">");
        str = str.replace("&apos;", "\'");
        str = str.replace("&quot;", "\"");
        return str;
    }


    /**
     * String转换为Boolean
     *
     * @param str
     * @return
     */
    public static boolean strToBoolean(String str) {
        boolean value = false;
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // True for "true" in any letter case or exactly "1"; every other value, such as "yes" or "
        // true", gives false.
        value = "true".equals(str.toLowerCase()) || "1".equals(str);
        return value;
    }

    /**
     * 获得文件名
     *
     * @param url
     * @return
     */
    public static String getFileName(String url) {
        String fileName = null;
        if (TextUtils.isEmpty(url)) {
            // Without a url a random UUID name ending in ".txt" is made, so each call gives a
            // different name.
            return UUID.randomUUID().toString() + ".txt";
        }
        try {
            // Takes the text after the last slash; with no slash lastIndexOf gives -1, so the
            // whole url is the name, and a url ending in "/" gives an empty name.
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * 判断纯数字
     *
     * @param str
     * @return
     */
    public static boolean isNum(String str) {
        // Matches only digit strings whose first digit is 1 to 9, so "120" passes while "0", "012"
        // and "-3" do not.
        Pattern pattern = Pattern.compile("^[1-9]+\\d*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 获取 时间
     *
     * @param t
     * @return
     */
    public static String formatTime(String t) {
        if (TextUtils.isEmpty(t)) {
            return "";
        }

        // Every colon becomes 点, the first two dashes become 年 and 月 with one zero right after
        // each dropped, the first space becomes 日 plus a space, and 分 is appended, so a time hh:mm
        // ends as hh点mm分.
        String y = t.replace(":", "点").replaceFirst("-", "年").replaceFirst("年0", "年").replaceFirst("-", "月").replaceFirst("月0", "月").replaceFirst(" ", "日 ") + "分";
        return y;
    }

    public static boolean notEmpty(String str) {
        // Only null and the empty string count as empty; a string of spaces returns true.
        return (str != null) && (!"".equals(str));
    }

    /**
     * 判断字符串是否是整数
     */
    public static boolean isInt(String value) {
        // Accepts "0" or digits with a nonzero first digit; signs, leading zeros and decimal
        // points fail.
        Pattern pattern = Pattern.compile("^[1-9]\\d*$|^0$");
        return pattern.matcher(value).matches();
    }

    /**
     * 判断字符串是否是浮点数
     */
    public static boolean isFloat(String value) {
        // Allows an optional sign, then digits with an optional point and fraction, or a point
        // followed by digits: "3.", "-.5" match, while "." and "1e3" do not.
        Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
        return pattern.matcher(value).matches();
    }

    /**
     * 是否包含大写字母
     *
     * @param str
     * @return
     */
    public static boolean isUpperCase(String str) {

        // matches() needs the whole string to be letters, digits or underscores with at least one
        // A to Z, so "xinXy" is true and "x Y" or "abc" are false.
        Pattern pattern = Pattern.compile("([A-Z]+[\\d\\w]*)|([\\d\\w]*[A-Z]+)|([\\d\\w]*[A-Z]+[\\d\\w]*)");
        return pattern.matcher(str).matches();

    }


    /**
     * 得到字符串字节长度
     * 1个中文字符的长度为1,1个数字或字母的长度为0.5
     * @param s
     * @return
     */
    public static double length(String s) {
        // Each character counts 1, and a character in the range checked by isChineseChar counts 2. The
        // total is halved and rounded up: "ab中" gives (1+1+2)/2 = 2, and "abc" gives ceil(1.5) =
        // 2.
        if (s == null) return 0;
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            len++;
            if (isChineseChar(s.substring(i, i + 1))) {
                len++;
            }
        }
        return Math.ceil(len / 2.0);
    }


    /**
     * 是否为中文字符
     */
    private static boolean isChineseChar(String name) {
        String reg = "[\u4e00-\u9fa5]";
        if (name.matches(reg))
        {return true;
        }
        else {
            return false;
        }
    }
    public static void main(String[] args) {
        // Prints true, since "xinXy" is all letters and contains the capital X.
        System.out.println(isUpperCase("xinXy"));
    }

}
