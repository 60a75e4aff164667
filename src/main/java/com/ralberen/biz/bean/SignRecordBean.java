package com.ralberen.biz.bean;

import com.cyralin.llibrary.bean.BaseBean;

/**
 * The daily sign-in record: whether the user has signed in today and whether the login has timed
 * out.
 */
public class SignRecordBean extends BaseBean {
    private boolean isClock;
    private boolean isLogInTimeout;

    public boolean isClock() {
        return isClock;
    }

    public boolean isLogInTimeout() {
        return isLogInTimeout;
    }
}
