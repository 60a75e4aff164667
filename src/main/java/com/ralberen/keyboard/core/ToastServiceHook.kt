/*
 * Replaces the static service reference held by Toast with a dynamic proxy, so later Toast calls
 * to that service pass through ToastProxyHandler, which is given the original object.
 */
package com.ralberen.keyboard.core

import android.widget.Toast
import java.lang.reflect.Proxy

class ToastServiceHook {
    @Throws(IllegalAccessException::class)
    fun installToastHook() {
        val getServiceMethod = ReflectUtils.getMethod(Toast::class.java, "getService")
        getServiceMethod.setAccessible(true)
        // This runs first so that the static field is filled before it is read below.
        getServiceMethod.invoke(null)
        //获得需要拦截的字段
        val sServiceField =
            ReflectUtils.getField(Toast::class.java, "sService")
        sServiceField.setAccessible(true)
        //获得原始的 sService 对象
        val sService = sServiceField[null]
        //动态代理
        val proxy = Proxy.newProxyInstance(
            sService.javaClass.getClassLoader(),
            sService.javaClass.getInterfaces(), ToastProxyHandler(sService)
        )
        //替换掉Toast里面的sService对象，后续调用都会走到代理的invoke方法里面
        sServiceField[null] = proxy
    }

}
