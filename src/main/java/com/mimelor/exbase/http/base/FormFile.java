/*
 * Wraps a local file as one part of a form upload. Each constructor opens the file and records its
 * name, its form field name and a FileRange clipped to the file size. writeTo then copies just
 * that window to an output stream and closes the file. Because writeTo consumes and closes the
 * input stream, a second call reads from a closed stream.
 */
package com.mimelor.exbase.http.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 包装文件
 */
public class FormFile {
    /**
     * 上传文件的数据
     */
    private byte[] data;

    private InputStream inputStream;

    private File file;

    /**
     * 文件名称
     */
    private String fileName;
    /**
     * 对应的表单字段名
     */
    private String formName = "file";

    private FileRange fileRange;

    /**
     * 直接通过路径构造
     *
     * @param filePath 在设备中的绝对路径
     */
    public FormFile(String filePath) {
        try {
            this.file = new File(filePath);
            // If the file cannot be opened, the exception is only printed; inputStream, fileName
            // and fileRange stay null, so later getLength or writeTo calls throw
            // NullPointerException.
            this.inputStream = new FileInputStream(file);
            this.fileName = file.getName();
            checkRange(null, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造函数
     *
     * @param filePath  在设备中的绝对路径
     * @param formName  表单字段名字
     */
    public FormFile(String filePath, String formName) {
        try {
            this.file = new File(filePath);
            this.inputStream = new FileInputStream(file);
            this.fileName = file.getName();
            this.formName = formName;
            checkRange(null, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public FormFile(String filePath, FileRange fileRange) {
        try {
            this.file = new File(filePath);
            this.inputStream = new FileInputStream(file);
            this.fileName = file.getName();
            checkRange(fileRange, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public FormFile(String filePath, String formName, FileRange fileRange) {
        try {
            this.file = new File(filePath);
            this.inputStream = new FileInputStream(file);
            this.fileName = file.getName();
            this.formName = formName;
            checkRange(fileRange, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * format file length
     * @param range 断点范围
     * @param file 要校正大小的文件
     */
    private void checkRange(FileRange range, File file) {
        if (range != null) {
            fileRange = range;
        } else {
            // No range means the whole file: adjust clips Long.MAX_VALUE to the file length, so a
            // 5000-byte file gets offset 0 and length 5000.
            fileRange = new FileRange(0, Long.MAX_VALUE);
        }
        // A caller's range is clipped too: offset 4000 with length 3000 on a 5000-byte file
        // becomes length 1000.
        fileRange.adjust(file.length());
    }

    /**
     * 写表单数据, 里面不会关闭写入流,仅仅flush
     *
     * @param outputStream 要写入的流
     * @param listener  文件回调
     * @throws IOException
     */
    public void writeTo(OutputStream outputStream ,HttpClient.StreamOperationListener listener) throws IOException {
        if (outputStream == null) {
            throw new IllegalArgumentException("将文件写入http输出流出错，输出流为空:" + fileName);
        }
        try {
            // Moves to the start of the range before copying.
            inputStream.skip(fileRange.getBegin());
            long remain = fileRange.getLength();
            final byte[] tmp = new byte[4096];
            int readedBytesCount;
            while ((readedBytesCount = inputStream.read(tmp, 0, tmp.length)) != -1) {
                // The last read can run past the end of the range, so it is cut to the bytes left:
                // with remain 1000 and 4096 read, only 1000 are written and the loop stops.
                if (readedBytesCount > remain) {
                    readedBytesCount = (int) remain;
                }
                outputStream.write(tmp, 0, readedBytesCount);
                if(listener != null)
                {
                    listener.writeBytes(readedBytesCount);
                }
                remain -= readedBytesCount;
                if (remain <= 0) {
                    break;
                }
            }
            outputStream.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                // The file stream is closed even on error. A failure to close is ignored, so the
                // original exception is the one that surfaces.
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 返回文件的长度
     *
     * @return
     */
    public long getLength() {
        // Length of the range to send, not the file size, so a request body sized from this counts
        // only the window.
        return fileRange.getLength();
    }

    public byte[] getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormName() {
        return formName;
    }

    /**
     * Same effect as setFormName.
     */
    public void setFormname(String formname) {
        this.formName = formname;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

}
