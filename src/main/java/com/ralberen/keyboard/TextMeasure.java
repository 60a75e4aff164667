package com.ralberen.keyboard;

/**
 * A measured candidate text, the value type of CandidateView's measureCache. The view declares the
 * cache but reads nothing from it yet.
 */
class TextMeasure {
}
