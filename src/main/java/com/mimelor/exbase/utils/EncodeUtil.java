package com.mimelor.exbase.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

/**
 * @Description :编码助手
 *
 */
public class EncodeUtil {
    /**
     * 
     * 功能描述: 获取一个文件的编码方式
     *
     * @param FILE_NAME 文件路径
     * @return 文件的编码名称
     */
    public static String getFilecharset(String FILE_NAME) {
        // GBK is returned for an empty file, for an unreadable file, and whenever no BOM or UTF-8
        // three-byte sequence is found. Pure ASCII content therefore stays GBK.
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        try {
            boolean checked = false;
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(FILE_NAME));
            // Marked so that the UTF-8 scan below can start again from the first byte.
            bis.mark(3);
            // Fewer than 3 bytes may be read; unfilled slots stay 0, so a one-byte file matches no
            // BOM.
            int read = bis.read(first3Bytes, 0, 3);
            // The BOMs checked are FF FE for UTF-16LE, FE FF for UTF-16BE and EF BB BF for UTF-8.
            if (read == -1) {
                bis.close();
                return charset; // 文件编码为 ANSI
            } else if (first3Bytes[0] == (byte) 0xFF
                    && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE"; // 文件编码为 Unicode
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE
                    && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE"; // 文件编码为 Unicode big endian
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8"; // 文件编码为 UTF-8
                checked = true;
            }
            // Without a BOM the scan starts again at the first byte. read() returns 0..255, so these
            // ranges compare unsigned values.
            if (!checked) {
                // 无BOM时从第1个字节起按UTF-8字节规律检测
                bis.reset();
                while ((read = bis.read()) != -1) {
                    // A lead byte of F0 or above, or a lone continuation byte (80..BF), ends the
                    // scan as GBK.
                    if (read >= 0xF0) break;
                    // 单独出现BF以下的，也算是GBK
                    if (0x80 <= read && read <= 0xBF) break;
                    // A C0..DF lead byte followed by a continuation byte is inconclusive, so
                    // scanning continues.
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF)
                        // 双字节 (0xC0 - 0xDF)
                        // (0x80 - 0xBF),也可能在GB编码内
                        continue;
                        else break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                // E0..EF followed by two continuation bytes is taken as UTF-8, and
                                // the scan stops at the first such sequence.
                                charset = "UTF-8";
                                break;
                            } else break;
                        } else break;
                    }
                }
                
            }
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return charset;
    }
}
