/*
 * Appends text to one of two files in an exlog folder under the storage root that FileUtil
 * reports, and creates the folder first if needed. Both public methods go through one synchronized
 * append, so concurrent callers write whole records one after another. Failures are printed and
 * swallowed. No newline is added, so callers supply their own separators.
 */
package com.mimelor.exbase.logframe.util;

import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.exbase.utils.IOUtil;

import java.io.FileOutputStream;

/**
 * 日志和事件记录追加到SD卡的文件中
 */
public class LogFileUtil {
    private static final String LOG_DIR = "/exlog";
    private static final String LOG_FILE = "log.txt";
    private static final String EVENT_FILE = "event.txt";

    public static void saveLogInSdcard(String content) {
        append(LOG_FILE, content);
    }

    public static void saveEveRecordInSdcard(String content) {
        append(EVENT_FILE, content);
    }

    private static synchronized void append(String fileName, String content) {
        String dir = FileUtil.getSdcardRootPath() + LOG_DIR;
        FileUtil.createFolderIfNotExist(dir);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dir + "/" + fileName, true);
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(out);
        }
    }
}
