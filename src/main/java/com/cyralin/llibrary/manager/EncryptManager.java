package com.cyralin.llibrary.manager;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native crypto library behind these calls (not available).
 * <ul>
 * <li>String decoding ({@link #nativeBase64Decrypt}) decodes nothing: it returns its input
 * unchanged.</li>
 * <li>The content encoding between the app and the server is plain Base64 (RFC 4648 alphabet,
 * with '=' padding, no line breaks) of the text's UTF-8 bytes, both ways: the server sends the
 * encrypted {@code data} fields and whole bodies encoded so, and {@link #nativeBase64Encrypt}
 * encodes what the app sends so.</li>
 * <li>The local shuttle ({@link #nativeShuttle}) keeps the bytes as they are.</li>
 * </ul>
 */
public class EncryptManager {

    /**
     * Hidden-string decoding: returns the input unchanged.
     */
    public static String nativeBase64Decrypt(String text) {
        return text;
    }

    /**
     * 请求内容编码：UTF-8 字节的 Base64（无换行）。
     */
    public static String nativeBase64Encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 解码服务器下发的 data 字段（UTF-8 字节的 Base64）。不是合法 Base64 时抛出
     * IllegalArgumentException。
     */
    public static String nativeDecryptContent(String content) {
        return new String(Base64.decode(content, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * 解码服务器下发的整个响应体（同 {@link #nativeDecryptContent}）。
     */
    public static String decrypt(String body) {
        return nativeDecryptContent(body);
    }

    /**
     * 本地存取的往返变换，存与取用同一个调用：字节原样（返回副本）。
     */
    public static byte[] nativeShuttle(byte[] data) {
        return data == null ? null : data.clone();
    }
}
