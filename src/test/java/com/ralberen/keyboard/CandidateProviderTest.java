/*
 * Checks the keyboard's character tables in CandidateProvider and PinyinKeyMap: the letters each
 * nine-key digit cycles through, in upper or lower case and optionally followed by the digit
 * itself; the mapping of pinyin letters back to digits; and the extra characters a QWERTY letter
 * offers.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The nine keys' multitap letters and the QWERTY keys' extra characters. */
public class CandidateProviderTest {

    @Test
    public void aNineKeyCyclesThroughItsLettersInTheCaseOfTheWord() {
        assertTrue(CandidateProvider.shouldHandle(null, '7'));
        assertEquals("pqrs", CandidateProvider.composeText(null, null, '7', ' ', false));
        // The last flag asks for capitals, giving PQRS.
        assertEquals("PQRS", CandidateProvider.composeText(null, null, '7', ' ', true));
        // Going on after a capital of the same key keeps capitals.
        assertEquals("PQRS", CandidateProvider.composeText(null, null, '7', 'P', false));
        // The extra true argument appends the key's own digit, giving pqrs7.
        assertEquals("pqrs7", CandidateProvider.composeText(null, null, '7', ' ', false, true));
        // Index 0 on key 9 gives w, the first of its letters.
        assertEquals("w", CandidateProvider.buildPredictionText(null, null, '9', 0, true, false));
        // The # key has no letters, so the result is null.
        assertNull(CandidateProvider.composeText(null, null, '#', ' ', false));
    }

    @Test
    public void typedDigitsReadAsTheirLettersAndBack() {
        assertEquals("64426", CandidateProvider.toDigitSequence("nihao"));
        // The apostrophe syllable separator passes through unchanged: ni'hao gives 64'426.
        assertEquals("64'426", CandidateProvider.toDigitSequence("ni'hao"));
        assertTrue(CandidateProvider.isMappedKey(null, '4'));
        // Key 1 carries no letters.
        assertFalse(CandidateProvider.isMappedKey(null, '1'));
        assertEquals("g", PinyinKeyMap.resolveChar(null, null, '4', 0, true).substring(0, 1));
        assertEquals('a', PinyinKeyMap.normalizeChar('A'));
    }

    @Test
    public void aSwipeUpTypesTheKeysSecondCharacterInTheLanguagesForm() {
        assertEquals("1", CandidateProvider.getCandidates('q', true, false, false));
        // The second argument picks the form of the character: true gives the ASCII ?, and false
        // gives the full-width ？.
        assertEquals("?", CandidateProvider.getCandidates('m', true, false, false));
        assertEquals("？", CandidateProvider.getCandidates('m', false, false, false));
        assertArrayEquals(new String[] {"Ñ", "Ń"}, CandidateProvider.getCharCandidates('N'));
        // A key with no extra characters gives null, not an empty array.
        assertNull(CandidateProvider.getCharCandidates('q'));
    }
}
