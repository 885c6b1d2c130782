/*
 * Hashes the UTF-8 bytes of the input with MD5 and returns the digest as hex. Checked failures are
 * rethrown as IllegalStateException, and a null source throws.
 */
package com.mimelor.exbase.utils;

import java.security.MessageDigest;

/**
 * @Description MD5摘要，返回32位小写十六进制
 */
public class MD5Util {
    public static String encode(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two digits, giving 32 characters. The mask
                // turns a byte such as -1 into 255, so it prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
