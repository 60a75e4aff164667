package com.ralberen.biz.utils;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * The user's consent to the user-experience program and to the user-lexicon program, as the
 * settings screens and the keyboard's consent dialogs store it. Off until the user agrees.
 */
public class AgreementUtils {

    public static boolean isUserExperienceAgreed() {
        return CacheHelper.getBoolean(ContextUtils.getContext(), "Main_has_agree_user_experience", false);
    }

    public static boolean isUserLexiconAgreed() {
        return CacheHelper.getBoolean(ContextUtils.getContext(), "Main_has_agree_user_lexicon", false);
    }
}
