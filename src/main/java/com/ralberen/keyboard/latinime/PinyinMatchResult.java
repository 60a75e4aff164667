package com.ralberen.keyboard.latinime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the engine keeps of the latest pinyin query: the candidates with their flags, the input
 * length each consumed and their pinyin codes, the segmented pinyin (composition) and, on the
 * 9-key layout, the pinyin readings of the digits and the pinyin slice of each candidate.
 */
public class PinyinMatchResult {
    public boolean resultState;
    public MatchResult matchResult;
    public StringBuffer pinyin_composition;
    /** 9-key: the pinyin readings of the typed digits. */
    public String[] pinyin_match_result;
    /** 9-key: the reading that the user picked, or 0xffff for none. */
    public int reqMatchIndex = 0xffff;
    public int totalMatchedCount;
    public ArrayList<String> candidates = new ArrayList<String>();
    public ArrayList<Integer> match_length = new ArrayList<Integer>();
    public ArrayList<Integer> customWordFlag = new ArrayList<Integer>();
    public ArrayList<String> candidatePinyinSlices = new ArrayList<String>();
    public HashMap<String, String> candidatesPyCodeMap = new HashMap<String, String>();
    public HashMap<String, int[]> candidatesDnaCodeMap = new HashMap<String, int[]>();
    public HashMap<Integer, String> mCecWordFlag = new HashMap<Integer, String>();
    public ArrayList<Integer> mCRCPosition = new ArrayList<Integer>();
    public ArrayList<Integer> mCrcFlag = new ArrayList<Integer>();
    public ArrayList<Integer> mCrcPinyinSeparatorPosition = new ArrayList<Integer>();
    public int flagZheGaiCiWordCount;
    public int totalFlagZheGaiCiWordCount;
    public int firstNonZheGaiCiDanziSugggestionMatchedLength;
    public String firstSuggestionFullPinyin;
}
