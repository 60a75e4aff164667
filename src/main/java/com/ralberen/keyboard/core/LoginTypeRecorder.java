package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.ContextUtils;

/** Records how the user last logged in, in the process-shared preferences. */
public class LoginTypeRecorder {

    private static final LoginTypeRecorder INSTANCE = new LoginTypeRecorder();

    public static LoginTypeRecorder getInstance() {
        return INSTANCE;
    }

    public void setLoginType(int type) {
        CacheHelper.putProcessInt(ContextUtils.getContext(), "Business_login_type", type);
    }
}
