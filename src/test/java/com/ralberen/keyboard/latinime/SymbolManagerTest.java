/*
 * Checks that SymbolManager's static symbol tables line up with each other, and that partialPinYin
 * rebuilds the cloud pinyin only as far as the typed letters go.
 */
package com.ralberen.keyboard.latinime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The symbol panel's tables and the cloud query's pinyin. */
public class SymbolManagerTest {

    @Test
    public void theGroupsCutThePageListWithoutGapsAndTheSecondMenusHaveALabelEach() {
        // Each page belongs to one group, so the group sizes must add up to the page count; for
        // example, group counts of 3 and 2 need exactly 5 pages.
        int pages = 0;
        for (int count : SymbolManager.mSymbolPageGroupCount) {
            pages += count;
        }
        assertEquals(SymbolManager.mSymbolPages.length, pages);
        // Each second menu is read by index against its labels array, so both arrays must have the
        // same length.
        assertEquals(SymbolManager.mSymbolSecondMenuLatin.length, SymbolManager.mSymbolSecondMenuLatinLabels.length);
        assertEquals(SymbolManager.mSymbolSecondMenuNumber.length, SymbolManager.mSymbolSecondMenuNumberLabels.length);
        assertEquals(SymbolManager.mSymbolSecondMenuUnitMath.length, SymbolManager.mSymbolSecondMenuUnitMathLabels.length);
        assertEquals(SymbolManager.mSymbolSecondMenuArrowTabs.length, SymbolManager.mSymbolSecondMenuArrowTabsLabels.length);
        assertEquals(SymbolManager.mSymbolSecondMenuGraphGlyph.length, SymbolManager.mSymbolSecondMenuGraphGlyphLabels.length);
        assertEquals(SymbolManager.mSymbolSecondMenuToneBpmfStroke.length,
                SymbolManager.mSymbolSecondMenuToneBpmfStrokeLabels.length);
    }

    @Test
    public void theCloudPinyinCoversTheTypedLetters() {
        // Syllables may be split by a space or an apostrophe; "nih" keeps the partly typed "h",
        // and with no cloud text the typed space becomes the apostrophe.
        assertEquals("ni'hao", SymbolManager.partialPinYin("nihao", "ni hao ma"));
        assertEquals("xi'an", SymbolManager.partialPinYin("xian", "xi'an"));
        assertEquals("ni'h", SymbolManager.partialPinYin("nih", "ni'hao"));
        assertEquals("ni'hao", SymbolManager.partialPinYin("ni hao", ""));
    }
}
