package com.ralberen.biz.user.account.bean;

import com.ralberen.biz.bean.ZYAccountInfo;

/**
 * What a finished login hands back: the login type (1 phone, 2 WeChat, 3 QQ) and the account that
 * the server returned for it.
 */
public class LoginInfo {

    public int loginType;
    public ZYAccountInfo accountInfo;

    public LoginInfo(int loginType, ZYAccountInfo accountInfo) {
        this.loginType = loginType;
        this.accountInfo = accountInfo;
    }
}
