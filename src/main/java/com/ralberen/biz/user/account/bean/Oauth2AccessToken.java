package com.ralberen.biz.user.account.bean;

/**
 * An OAuth2 token of a third-party sign-in (WeChat: type 2), as TokenStore keeps it.
 */
public class Oauth2AccessToken {

    public String accessToken;
    public String refreshToken;
    public String openId;
    /** Expiry time (ms). */
    public long expiresTime;

}
