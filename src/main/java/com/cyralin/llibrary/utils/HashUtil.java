package com.cyralin.llibrary.utils;

/**
 * 哈希。
 */
public class HashUtil {

    /**
     * 32 位小写十六进制 MD5。
     */
    public static String hash(String text) {
        return AppUtils.md5(text);
    }
}
