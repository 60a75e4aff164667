package com.ralberen.keyboard.latinime;

/**
 * The bits that mark where a pinyin candidate comes from. The engine library fills the masks once
 * at session start ({@code Engine.getPinyinCandidateFlagsMaskNative}); a candidate's flag word is
 * then tested against them.
 */
public class PinyinCandidateFlags {
    public int flagMaskCache;
    public int flagMaskContext;
    public int flagMaskEnglish;
    public int flagMaskEudwName;
    public int flagMaskNGram;
    public int flagMaskSys;
    public int flagMaskUpdate;
    public int flagMaskZheGaiCi;
}
