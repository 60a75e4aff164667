package com.ralberen.keyboard;

/** The pinyin slice shown under a candidate that the engine did not give (a preset word). */
public class PinyinSlicer {

    /** The pinyin of a preset word, or null when it has none. */
    public static String getPinyinSlices(String word) {
        return word == null ? null : PresetDataVersion.lookupPinyinCode(word);
    }
}
