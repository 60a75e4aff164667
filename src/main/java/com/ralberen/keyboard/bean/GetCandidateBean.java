package com.ralberen.keyboard.bean;

import com.ralberen.keyboard.ComposingBuffer;

/**
 * One candidate request of the keyboard: the saved and the current composing words, whether the
 * current word is a valid word, and how far the candidate bar was filled.
 */
public class GetCandidateBean {
    private ComposingBuffer bakWord;
    private ComposingBuffer currWord;
    private boolean validWord;
    private boolean hasSetSuggestionsForCandidateView;
    private boolean hasGotPresetSuggestions;
    private boolean needMorePresetSuggestions;

    public void setBakWord(ComposingBuffer bakWord) {
        this.bakWord = bakWord;
    }

    public void setCurrWord(ComposingBuffer currWord) {
        this.currWord = currWord;
    }

    public void setValidWord(boolean validWord) {
        this.validWord = validWord;
    }

    public void setHasSetSuggestionsForCandidateView(boolean hasSetSuggestionsForCandidateView) {
        this.hasSetSuggestionsForCandidateView = hasSetSuggestionsForCandidateView;
    }

    public void setHasGotPresetSuggestions(boolean hasGotPresetSuggestions) {
        this.hasGotPresetSuggestions = hasGotPresetSuggestions;
    }

    public void setNeedMorePresetSuggestions(boolean needMorePresetSuggestions) {
        this.needMorePresetSuggestions = needMorePresetSuggestions;
    }
}
