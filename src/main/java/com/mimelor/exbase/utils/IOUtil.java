/*
 * Reads streams fully into memory in 4096-byte chunks and closes the source stream in a finally
 * block, so it is closed even when a read throws, and the read error still reaches the caller.
 * close prints and swallows IOException, so it can sit in finally blocks without hiding the
 * original exception.
 */
package com.mimelor.exbase.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description 流读写工具类
 */
public class IOUtil {

    /**
     * 读完并关闭流，流为null时返回null
     */
    public static String inputStreamToString(InputStream is, String charset) throws IOException {
        if (is == null) {
            return null;
        }
        // The charset name must be supported, or UnsupportedEncodingException is thrown after the
        // stream has already been read and closed.
        return new String(inputStreamToBytes(is), charset);
    }

    /**
     * 读完并关闭流
     */
    public static byte[] inputStreamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of stream, and each pass copies just the len bytes
            // actually read.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            close(is);
        }
        return out.toByteArray();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
