/*
 * Computes an MD5 digest and renders it as lowercase hexadecimal, 32 characters for the 16-byte
 * digest. The String overload encodes with the platform default charset and delegates to the byte
 * overload; both return null if anything throws.
 */
package com.bytedance.sdk.account.common.utils;

import java.security.MessageDigest;

/**
 * Md5计算工具
 */
public class Md5Utils {

    /**
     * Maps a 4-bit value (0 to 15) to its lowercase hex character.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};

    public static String hexDigest(String str) {

        String result = null;
        try {
            result = hexDigest(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String hexDigest(byte[] bytes) {
        String result = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(bytes);
            byte[] md = messagedigest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The shift binds tighter than the mask, so a sign-extended byte still gives its
                // high nibble: 0xA7 becomes 0xFFFFFFA7, >>> 4 and & 0xf give 0xA, so 'a', then the
                // next line gives '7'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
