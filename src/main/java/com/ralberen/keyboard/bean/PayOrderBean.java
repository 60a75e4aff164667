package com.ralberen.keyboard.bean;

import java.io.Serializable;

/** An Alipay order: {orderId, payContent} (payContent is the signed order string). */
public class PayOrderBean implements Serializable {
    public String orderId;
    public String payContent;

    public String getOrderId() {
        return orderId;
    }

    public String getPayContent() {
        return payContent;
    }
}
