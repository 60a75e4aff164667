package com.ralberen.keyboard.latinime;

/**
 * One candidate word with what the candidate bar needs besides its text: the input length it
 * consumed, its source flags, its pinyin (slice and code) and, for cloud words, their category.
 */
public class SuggestionWordProperty {
    public String word;
    public int matchLength;
    public int wordFlag;
    public String candidatePinyinSlices;
    public String wordPyCode;
    public String pinyin;
    public String category;

    @Override
    public String toString() {
        return word;
    }
}
