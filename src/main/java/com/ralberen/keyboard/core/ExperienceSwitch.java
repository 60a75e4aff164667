package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * <Pre>
 * 用户体验计划: whether the user agreed to the user-experience programme.
 * </Pre>
 * The consent dialog and the settings screen store the answer under
 * "Main_has_agree_user_experience"; no answer is no consent.
 */
public class ExperienceSwitch {
    private static final String KEY_AGREE_USER_EXPERIENCE = "Main_has_agree_user_experience";

    public static boolean isEnabled() {
        return CacheHelper.getBoolean(ContextUtils.getContext(), KEY_AGREE_USER_EXPERIENCE, false);
    }
}
