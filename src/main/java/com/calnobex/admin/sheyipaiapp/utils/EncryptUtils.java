/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns 32 lowercase hex characters;
 * CommonUtils signing uses it.
 */
package com.calnobex.admin.sheyipaiapp.utils;

import java.security.MessageDigest;

/**
 * 支付密码和请求签名用的 MD5（32 位小写十六进制）。
 */
public class EncryptUtils {

    public static String encrypt(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
                // "%02x" writes every byte as two digits, including leading zeros, and a negative
                // byte as its unsigned value.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped, so callers get an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
