package com.ralberen.biz.utils;

import android.content.Context;

import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * The "updated" marks of the user agreement and privacy protocol: a mark shows until the user
 * has opened that page once.
 */
public class UserStateHelper {

    private static final String KEY_AGREEMENT_READ = "Main_user_agreement_read";
    private static final String KEY_PROTOCOL_READ = "Main_user_protocol_read";
    private static final UserStateHelper INSTANCE = new UserStateHelper();

    public static UserStateHelper getInstance() {
        return INSTANCE;
    }

    public boolean isAgreementUpdated(Context context) {
        return !CacheHelper.getProcessBoolean(context, KEY_AGREEMENT_READ, false);
    }

    public boolean isProtocolUpdated(Context context) {
        return !CacheHelper.getProcessBoolean(context, KEY_PROTOCOL_READ, false);
    }

    public void markAgreementRead(Context context) {
        CacheHelper.putProcessBoolean(context, KEY_AGREEMENT_READ, true);
    }

    public void markProtocolRead(Context context) {
        CacheHelper.putProcessBoolean(context, KEY_PROTOCOL_READ, true);
    }
}
