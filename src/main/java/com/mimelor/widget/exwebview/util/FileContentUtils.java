/*
 * Reads whole text files from assets, raw resources or a file path into a String in a chosen
 * charset, with UTF-8 as the default. Each reader sizes a buffer from available(), fills it with
 * one read call and decodes it. Any exception is printed and null is returned, so callers get null
 * for a missing file, a bad id or a read error.
 */
package com.mimelor.widget.exwebview.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class FileContentUtils {
    /**
     * 将assets目录下的文件转化成String。
     *
     * @param fileName 文件名
     * @param encoding 文本编码格式，UTF-8，GBK等
     */
    public static String getAssetFileContentString(Context context, String fileName, String encoding) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // The buffer holds available() bytes, so the text is complete only when the stream
            // reports its full length and one read fills it.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            String content = EncodingUtils.getString(buffer, encoding);
            // Closed only on the success path.
            inputStream.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAssetFileContentString(Context context, String fileName) {
        // Overload that defaults the charset to UTF-8.
        return getAssetFileContentString(context, fileName, "UTF-8");
    }

    /**
     * 将raw目录下的文件转成String。
     *
     * @param resid    文件id，一般指R.raw.xxx
     * @param encoding 文本编码格式，UTF-8，GBK等
     */
    public static String getRawFileContentString(Context context, int resid, String encoding) {
        try {
            // resid must name a raw resource; openRawResource throws for an unknown id, which ends
            // in null.
            InputStream inputStream = context.getResources().openRawResource(resid);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            String content = EncodingUtils.getString(buffer, encoding);
            inputStream.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getRawFileContentString(Context context, int resid) {
        // Overload that defaults the charset to UTF-8.
        return getRawFileContentString(context, resid, "UTF-8");
    }

    /**
     * 文本转String
     *
     * @param sPath    文件路径,需要带文件名称， 例如/sdcard/test.css
     * @param encoding 文本编码格式，UTF-8，GBK等
     */
    public static String getFileContentString(String sPath, String encoding) {
        try {
            // sPath must include the file name; for a file stream, available() gives the remaining
            // file size.
            FileInputStream fileInputStream = new FileInputStream(sPath);
            int length = fileInputStream.available();
            byte[] buffer = new byte[length];
            fileInputStream.read(buffer);
            String content = EncodingUtils.getString(buffer, encoding);
            fileInputStream.close();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFileContentString(String sPath) {
        // Overload that defaults the charset to UTF-8.
        return getFileContentString(sPath, "UTF-8");
    }
}
