package com.ralberen.biz.utils.log;

/**
 * Switch of the content log (what the keyboard sends and shows, for debugging): the welcome
 * screen turns it on for users the server marks as debug users.
 */
public class ContentLogUtil {

    public static boolean contentLogEnabled = false;
}
