/*
 * Gson fills these common response fields. A missing time stays 0, and because isTmsError compares
 * with the literal first, a missing code simply gives false.
 */
package com.cyralin.llibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 接口整体返回的公共字段：服务器时间 {@code time}（秒）和状态码 {@code code}。
 * 状态码 "-3" 表示请求的时间戳与服务器不符（时间戳错误，客户端按服务器时间重试）。
 */
public class BaseBean implements Serializable {

    @SerializedName("time")
    private long t;

    @SerializedName("code")
    private String code;

    /**
     * 服务器时间，缺省为 0。
     */
    public long getT() {
        return t;
    }

    public boolean isTmsError() {
        return "-3".equals(code);
    }
}
