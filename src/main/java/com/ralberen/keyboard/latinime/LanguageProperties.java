package com.ralberen.keyboard.latinime;

/**
 * What the engine needs to know of a language: its id for a locale tag, whether the engine has a
 * dictionary for it, whether words get predictions, and whether words are separated by spaces.
 */
public class LanguageProperties {

    /**
     * The language of a locale tag such as "zh_CN", "zh_TW" or "en_US"; a tag of no known
     * language gives {@link KmxLanguage#CS_LANG_MAX}.
     */
    public static KmxLanguage getKmxLanguageId(String mid) {
        if (mid == null) {
            return KmxLanguage.CS_LANG_MAX;
        }
        String tag = mid.replace('-', '_');
        if (tag.equals("zh_TW") || tag.equals("zh_HK") || tag.equals("zh_MO") || tag.startsWith("zh_Hant")) {
            return KmxLanguage.CS_LANG_CHT;
        }
        if (tag.equals("zh") || tag.startsWith("zh_")) {
            return KmxLanguage.CS_LANG_CHS;
        }
        if (tag.equals("en") || tag.startsWith("en_")) {
            return KmxLanguage.CS_LANG_ENGLISH;
        }
        String language = tag.contains("_") ? tag.substring(0, tag.indexOf('_')) : tag;
        switch (language) {
            case "te":
                return KmxLanguage.CS_LANG_TELUGU;
            case "mr":
                return KmxLanguage.CS_LANG_MARATHI;
            case "ta":
                return KmxLanguage.CS_LANG_TAMIL;
            case "pa":
                return KmxLanguage.CS_LANG_PUNJABI;
            case "gu":
                return KmxLanguage.CS_LANG_GUJARATI;
            case "or":
                return KmxLanguage.CS_LANG_ORIYA;
            case "kn":
                return KmxLanguage.CS_LANG_KANNADA;
            case "ml":
                return KmxLanguage.CS_LANG_MALAYALAM;
            case "km":
                return KmxLanguage.CS_LANG_KHMER;
            case "lo":
                return KmxLanguage.CS_LANG_LAO;
            default:
                return KmxLanguage.CS_LANG_MAX;
        }
    }

    /** The engine library holds dictionaries for Chinese and English only. */
    public static boolean hasEngine(KmxLanguage lang) {
        return lang == KmxLanguage.CS_LANG_CHS || lang == KmxLanguage.CS_LANG_CHT
                || lang == KmxLanguage.CS_LANG_ENGLISH;
    }

    /** Word prediction (suggestions while typing a word) is offered where the engine has a dictionary. */
    public static boolean needSmart(KmxLanguage lang) {
        return hasEngine(lang);
    }

    /** Words are separated by spaces in every language but Chinese. */
    public static boolean needSpace(KmxLanguage lang) {
        return lang != KmxLanguage.CS_LANG_CHS && lang != KmxLanguage.CS_LANG_CHT
                && lang != KmxLanguage.CS_LANG_MAX;
    }
}
