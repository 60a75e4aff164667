package com.ralberen.keyboard.webview

/**
 * Hears how a payment ended: its order id, whether it was paid, and the pay type ("1" WeChat,
 * "2" Alipay).
 */
interface PayResult {
    fun onPayResult(orderId: String, isSuccess: Boolean, payType: String)
}
