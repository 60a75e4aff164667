/*
 * Fetches payment order data over HTTP for Alipay and WeChat and forwards the result to the
 * caller's callback. Both fetch methods share one isRequest flag, so while any request is in
 * flight, a further call to either method returns at once without invoking its callback. The flag
 * is cleared on both success and failure before the caller is notified, so the callback can start
 * a new request.
 */
package com.ralberen.keyboard.webview

import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.bean.PayOrderBean
import com.ralberen.keyboard.bean.PayOrderWechatBean

class PayOrderModel {

    /**
     * True from the start of a request until its success or failure response arrives.
     */
    var isRequest = false

    fun getAlipay(url:String?,params:Map<String,String?>?,callback: HttpCallback<PayOrderBean>){
        if(isRequest){
            return
        }
        isRequest = true
        // The inner callback accepts a nullable bean, so a null result reaches the caller's
        // onSuccess as null.
        HttpManager.request(url,params, object : HttpCallback<PayOrderBean?>() {
            override fun onSuccess(bean: PayOrderBean?) {
                isRequest = false
                callback.onSuccess(bean)
            }

            override fun onFailure(code:String,message: String) {
                isRequest = false
                callback.onFailure(code,message)
            }

        })
    }

    /**
     * Same guard and flow as getAlipay, and only the bean type differs.
     */
    fun getWxPay(url:String?,params:Map<String,String?>?,callback: HttpCallback<PayOrderWechatBean>){
        if(isRequest){
            return
        }
        isRequest = true
        HttpManager.request(url,params, object : HttpCallback<PayOrderWechatBean?>() {
            override fun onSuccess(bean: PayOrderWechatBean?) {
                isRequest = false
                callback.onSuccess(bean)
            }

            override fun onFailure(code:String,message: String) {
                isRequest = false
                callback.onFailure(code,message)
            }

        })
    }

    fun get(){

    }

}
