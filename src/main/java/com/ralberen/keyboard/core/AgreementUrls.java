/*
 * Builds the legal-page and cash-out URLs by appending fixed paths to ApiUrls.HOST, so they follow
 * the host that ApiUrls read when it loaded.
 */
package com.ralberen.keyboard.core;

/**
 * Agreement pages and the gold cash-out calls. The host is the one ApiUrls uses.
 */
public class AgreementUrls {
    /**
     * The *_URL names and their short twins hold the same strings. Because HOST comes from a
     * preference read, none of these are compile-time constants, and loading this class loads
     * ApiUrls first.
     */
    public static final String USER_AGREEMENT_URL = ApiUrls.HOST + "/page/user-agreement";
    public static final String USER_AGREEMENT = USER_AGREEMENT_URL;
    public static final String USER_PROTOCOL_URL = ApiUrls.HOST + "/page/privacy-policy";
    public static final String USER_PROTOCOL = USER_PROTOCOL_URL;
    public static final String CHILDREN_PROTOCOL_URL = ApiUrls.HOST + "/page/children-privacy";
    public static final String CHILDREN_PROTOCOL = CHILDREN_PROTOCOL_URL;
    public static final String THIRD_PARTY_SHARE_URL = ApiUrls.HOST + "/page/third-party-share";

    public static final String ALIPAY_SIGN_URL = ApiUrls.HOST + "/api/cash/alipay/sign";
    public static final String BIND_URL = ApiUrls.HOST + "/api/cash/alipay/bind";
    public static final String CASH_ORDER_URL = ApiUrls.HOST + "/api/cash/order";
}
