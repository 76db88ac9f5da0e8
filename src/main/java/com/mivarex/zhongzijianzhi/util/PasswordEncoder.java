package com.mivarex.zhongzijianzhi.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords leave the app only as their MD5 digest.
 */
public class PasswordEncoder {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, e.g. "123456" gives "e10adc3949ba59abbe56e057f20f883e".
     */
    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff stops negative bytes printing as ffffff.., and %02x pads each byte, so
                // the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The platform must provide both MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

}
