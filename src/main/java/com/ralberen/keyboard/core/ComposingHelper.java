package com.ralberen.keyboard.core;

import com.ralberen.keyboard.latinime.SuggestionWordProperty;

import java.util.List;

/**
 * Hears the cloud pinyin candidates for the composing text: the request's id and the words (with
 * their pinyin and, for special words, a category), or an empty list when the cloud had none.
 */
public interface ComposingHelper {
    void onSuggestionsLoaded(int reqId, List<SuggestionWordProperty> suggestions);
}
