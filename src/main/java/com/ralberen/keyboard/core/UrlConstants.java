package com.ralberen.keyboard.core;

/**
 * URL names that the phrase search and login pages use; each is the same server function as the
 * ApiUrls or AgreementUrls constant it is set to.
 */
public class UrlConstants {
    public static final String PHRASE_SEARCH_NUMBER = ApiUrls.SEARCH_NUMBER;
    public static final String REPORT_SEARCH_NUMBER = ApiUrls.REPORT_SEARCH_NUMBER;
    public static final String USER_AGREEMENT_URL = AgreementUrls.USER_AGREEMENT_URL;
    public static final String USER_PROTOCOL_URL = AgreementUrls.USER_PROTOCOL_URL;
}
