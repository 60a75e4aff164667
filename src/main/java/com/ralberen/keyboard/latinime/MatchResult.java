package com.ralberen.keyboard.latinime;

import java.util.ArrayList;

/**
 * The page counters of one engine query. The native matchers write {@code count} (candidates on
 * this page), {@code totalCount} (candidates so far) and {@code bMoreAvailable} (non-zero while a
 * further page can be fetched); the engine's Java side keeps the input length that each candidate
 * consumed in {@code matchLength}.
 */
public class MatchResult {
    public int count;
    public int totalCount;
    public int bMoreAvailable;
    public int nTotalZheGaiCiWordCount;
    public ArrayList<Integer> matchLength = new ArrayList<Integer>();
}
