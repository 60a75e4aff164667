/*
 * Carries a WeChat order reply: the order id plus the nested pay request fields, both read back
 * through the two getters.
 */
package com.ralberen.keyboard.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** A WeChat order: {orderId, payContent:{appid, partnerid, prepayid, package, noncestr, timestamp, sign}}. */
public class PayOrderWechatBean implements Serializable {
    public String orderId;
    public PayContentBean payContent;

    public String getOrderId() {
        return orderId;
    }

    public PayContentBean getPayContent() {
        return payContent;
    }

    /** The WeChat pay request. */
    public static class PayContentBean implements Serializable {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * The JSON key "package" is a Java keyword, so this annotation lets Gson map it onto
         * packageValue.
         */
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
