/*
 * Holds one downloaded file's record: its row id, name, creation time, size, local path and a type
 * code. The nested Table class gives the table name, column names and CREATE statement that the
 * database classes use. The getters fall back to the file on disk when the stored name, time or
 * size is unset, and format the result for display. getFileType maps a file name's extension to
 * one of the five type codes.
 */
package com.mimelor.module.web;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

public class DownloadFileBean implements Serializable {
    private static final long serialVersionUID = -811468052653L;

    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_VOICE = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DOCUMENT = 4;
    public static final int FILE_TYPE_OTHER = 5;

    public static final class Table {
        public static final String T_NAME = "t_dl_file";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_NAME = "file_name";
        public static final String FIELD_CREATE_TIME = "file_create_time";
        public static final String FIELD_FILE_SIZE = "file_size";
        public static final String FIELD_LOCAL_FILE_PATH = "local_file_path";
        public static final String FIELD_FILE_TYPE = "file_type";

        /**
         * IF NOT EXISTS lets the statement run against a database that already has the table
         * without failing.
         */
        public static String generateTableSql() {
            StringBuilder builder = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append(T_NAME).append("(")
                    .append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(FIELD_NAME).append(" TEXT NULL,")
                    .append(FIELD_CREATE_TIME).append(" LONG NULL,")
                    .append(FIELD_FILE_SIZE).append(" LONG NULL,")
                    .append(FIELD_LOCAL_FILE_PATH).append(" TEXT NULL,")
                    .append(FIELD_FILE_TYPE).append(" TEXT NULL")
                    .append(")");
            return builder.toString();
        }
    }

    public long id;
    public String fileName;
    public long createTime;
    public long fileSize;
    public String localFilePath;
    public int fileType;

    public String getName() {
        // Without a stored name, the last path segment is used; for example, "/sdcard/dl/b.pdf"
        // gives "b.pdf".
        if (this.fileName != null) {
            return this.fileName;
        } else {
            File file = new File(localFilePath);
            return file.getName();
        }
    }

    public String getCreateDate() {
        File file = new File(localFilePath);
        // A stored time of zero or less falls back to the file's last-modified time.
        long time = createTime > 0 ? createTime : file.lastModified();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months start at zero, hence the +1. No field is zero-padded, so minute 5 prints
        // as "5".
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" +
                calendar.get(Calendar.DAY_OF_MONTH) + "日 " + calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
    }

    public String getFileSize() {
        File file = new File(localFilePath);
        // A stored size of zero or less falls back to the file's length on disk.
        long length = this.fileSize > 0 ? this.fileSize : file.length();
        long mb = length / (1024 * 1024);
        DecimalFormat format = new DecimalFormat("0.00");
        // Example: 1572864 bytes gives mb 1 and prints "1.50 M". 1536 bytes gives kb 1 and prints
        // "1.50 KB". 500 bytes prints "500 B". 1048575 bytes stays below one MB and prints
        // "1024.00 KB".
        if (mb > 0) {
            return format.format(length / (1024.0 * 1024)) + " M";
        } else {
            long kb = length / (1024);
            if (kb > 0) {
                return format.format(length / (1024.0)) + " KB";
            } else {
                return length + " B";
            }
        }
    }

    public static DownloadFileBean createDownloadFileBean(String name, long time, long size, int type, String path) {
        DownloadFileBean bean = new DownloadFileBean();
        bean.fileName = name;
        bean.createTime = time;
        bean.fileSize = size;
        bean.localFilePath = path;
        bean.fileType = type;
        return bean;
    }

    /**
     * name must not be null, because contains would throw a NullPointerException.
     */
    public static int getFileType(String name) {
        if (!name.contains(".")) {
            return FILE_TYPE_OTHER;
        }
        // The suffix runs from the last dot and keeps the dot, so "a.tar.gz" gives ".gz".
        // Comparisons ignore case, so ".PDF" counts as a document.
        String suffix = name.substring(name.lastIndexOf("."), name.length());
        if (suffix.equalsIgnoreCase(".doc") ||
                suffix.equalsIgnoreCase(".docx") ||
                suffix.equalsIgnoreCase(".xls") ||
                suffix.equalsIgnoreCase(".xlsx") ||
                suffix.equalsIgnoreCase(".pdf") ||
                suffix.equalsIgnoreCase(".ppt") ||
                suffix.equalsIgnoreCase(".pptx") ||
                suffix.equalsIgnoreCase(".txt") ||
                suffix.equalsIgnoreCase(".html") ||
                suffix.equalsIgnoreCase(".htm")
                ) {
            return FILE_TYPE_DOCUMENT;
        } else if (suffix.equalsIgnoreCase(".jpg") ||
                suffix.equalsIgnoreCase(".jpeg") ||
                suffix.equalsIgnoreCase(".png") ||
                suffix.equalsIgnoreCase(".bmp") ||
                suffix.equalsIgnoreCase(".tiff") ||
                suffix.equalsIgnoreCase(".gif")
                ) {
            return FILE_TYPE_IMAGE;
        } else if (suffix.equalsIgnoreCase(".mp3") ||
                suffix.equalsIgnoreCase(".aac") ||
                suffix.equalsIgnoreCase(".amr") ||
                suffix.equalsIgnoreCase(".3ga") ||
                suffix.equalsIgnoreCase(".wav") ||
                suffix.equalsIgnoreCase(".flac") ||
                suffix.equalsIgnoreCase(".ape") ||
                suffix.equalsIgnoreCase(".wave") ||
                suffix.equalsIgnoreCase(".m4a")
                ) {
            return FILE_TYPE_VOICE;

        } else if (suffix.equalsIgnoreCase(".mp4") ||
                suffix.equalsIgnoreCase(".3gp") ||
                suffix.equalsIgnoreCase(".wmv") ||
                suffix.equalsIgnoreCase(".mkv") ||
                suffix.equalsIgnoreCase(".rmvb") ||
                suffix.equalsIgnoreCase(".avi") ||
                suffix.equalsIgnoreCase(".flv")
                ) {
            return FILE_TYPE_VIDEO;
        } else if (suffix.equalsIgnoreCase(".zip") ||
                suffix.equalsIgnoreCase(".rar") ||
                suffix.equalsIgnoreCase(".7z") ||
                suffix.equalsIgnoreCase(".apk")) {
            // Archives and packages map to the same code as unknown extensions.
            return FILE_TYPE_OTHER;
        } else {
            return FILE_TYPE_OTHER;
        }
    }
}
