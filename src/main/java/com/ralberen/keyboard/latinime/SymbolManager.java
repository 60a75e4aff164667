package com.ralberen.keyboard.latinime;

import com.ralberen.keyboard.R;

/**
 * The symbol panel's tables. Page codes 34 to 75 are the emoticon (kaomoji) pages: the symbol
 * panel shows them by code, and the engine reads single entries of them by row and column
 * ({@code Engine.getEmoticonAt}).
 * <p>
 * The panel's pages are sent as key codes (the service's loadEmoticonsByPage fills a page from its
 * code): 1 recent, 2 english, 3 chinese / latin more, 4 network, 5 emoticons, 6 components,
 * 7 arabic, 8 thai, 9 hangul, 13 japanese, 15-18 latin, 20 greek, 21 russian, 22 zhuyin,
 * 23 private words, 24-26 menu items, 27-32 emoji, 61 tones, 62 phonetic, 63 circled,
 * 100 tibetan, 101 additional, 201-204 numbers, 220/221 math and units, 230/231 arrows and tabs,
 * 240/241 graphs and glyphs.
 */
public class SymbolManager {

    /**
     * The top level pages, one flat list cut into groups of {@link #mSymbolPageGroupCount} pages.
     * Label i of the {@code symbols_page_label_*} resources opens page i (the service's
     * onSymbolSelected and commitSymbolPages read it so); a label's other pages are in its second
     * menu.
     */
    public static final int[] mSymbolPages = {
        1,                      // common
        2,                      // english
        3,                      // chinese, or the language's more page
        4,                      // network
        5,                      // emoticons
        201,                    // numbers (second menu: mSymbolSecondMenuNumber)
        220,                    // math, units (mSymbolSecondMenuUnitMath)
        230,                    // arrows, tabs (mSymbolSecondMenuArrowTabs)
        240,                    // graphs, glyphs (mSymbolSecondMenuGraphGlyph)
        15,                     // latin (mSymbolSecondMenuLatin)
        61,                     // tones, zhuyin, components (mSymbolSecondMenuToneBpmfStroke)
        13,                     // japanese
        20,                     // greek
        21,                     // russian
        62,                     // phonetic
        63,                     // circled
        7,                      // arabic
        101,                    // additional
    };

    /** The pages of each top level group, in the order of {@link #mSymbolPages}: one group of all the labels. */
    public static final int[] mSymbolPageGroupCount = {18};

    /** The user's pages (the private words page is there while private words are on). */
    public static final int[] mSymbolShortList = {24, 25, 26};
    public static final int[] mSymbolShortListExt = {23, 24, 25, 26};

    /** The emoji pages. */
    public static final int[] mSymbolEmoji = {27, 28, 29, 30, 31, 32};

    /** The emoticon pages (47 holds {@link #mSymbolSecondMenuEmoji}). */
    public static final int[] mSymbolMenuEmoji = {34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47};
    public static final int[] mSymbolSecondMenuEmoji = {51, 52, 53, 54, 55};
    /** The emoticon pages of faces alone (no symbols around them). */
    public static final int[] mSymbolZeroSymbolMenuEmoji = {34, 35, 36, 38, 40};

    /** The second menus: their pages and the string ids of their labels. */
    public static final int[] mSymbolSecondMenuLatin = {15, 16, 17, 18};
    public static final int[] mSymbolSecondMenuLatinLabels = {
        R.string.symbols_second_menu_latin_page1, R.string.symbols_second_menu_latin_page2,
        R.string.symbols_second_menu_latin_page3, R.string.symbols_second_menu_latin_page4};
    public static final int[] mSymbolSecondMenuNumber = {201, 202, 203, 204};
    public static final int[] mSymbolSecondMenuNumberLabels = {
        R.string.symbols_second_menu_num_digit, R.string.symbols_second_menu_num_hanzi,
        R.string.symbols_second_menu_num_letter, R.string.symbols_second_menu_num_roman};
    public static final int[] mSymbolSecondMenuUnitMath = {220, 221};
    public static final int[] mSymbolSecondMenuUnitMathLabels = {
        R.string.symbols_second_menu_math, R.string.symbols_second_menu_unit};
    public static final int[] mSymbolSecondMenuArrowTabs = {230, 231};
    public static final int[] mSymbolSecondMenuArrowTabsLabels = {
        R.string.symbols_second_menu_arrow, R.string.symbols_second_menu_tabs};
    public static final int[] mSymbolSecondMenuGraphGlyph = {240, 241};
    public static final int[] mSymbolSecondMenuGraphGlyphLabels = {
        R.string.symbols_second_menu_graph, R.string.symbols_second_menu_glyph};
    public static final int[] mSymbolSecondMenuToneBpmfStroke = {61, 22, 6};
    public static final int[] mSymbolSecondMenuToneBpmfStrokeLabels = {
        R.string.symbols_second_menu_tone, R.string.symbols_second_menu_zhuyin,
        R.string.symbols_second_menu_components};

    /** What goes before and after the composing word in the full-key editor: nothing. */
    private static final String OCTOPUS_EDIT_HEAD = "";

    public static String getHeadStringForOctopusEdit() {
        return OCTOPUS_EDIT_HEAD;
    }

    /**
     * The pinyin of the typed letters for a cloud query: the syllables of {@code pinyin} (split
     * by apostrophes or spaces) that cover the letters of {@code typed}, apostrophe separated.
     * Typed "nihao" with "ni hao ma" gives "ni'hao"; with no pinyin the typed letters.
     */
    public static String partialPinYin(String typed, String pinyin) {
        if (typed == null) {
            return pinyin;
        }
        int letters = 0;
        for (int i = 0; i < typed.length(); i++) {
            if (Character.isLetter(typed.charAt(i))) {
                letters++;
            }
        }
        if (pinyin == null || pinyin.length() == 0) {
            return typed.replace(' ', '\'');
        }
        StringBuilder result = new StringBuilder();
        int taken = 0;
        for (String syllable : pinyin.split("['\\s]+")) {
            if (taken >= letters || syllable.length() == 0) {
                continue;
            }
            if (result.length() > 0) {
                result.append('\'');
            }
            int n = Math.min(syllable.length(), letters - taken);
            result.append(syllable, 0, n);
            taken += n;
        }
        return result.toString();
    }

    /** The code of the first emoticon page. */
    private static final int FIRST_EMOTICON_PAGE = 34;

    /** The emoticon pages from {@link #FIRST_EMOTICON_PAGE} on; a page of no entries is null. */
    private static final String[][] EMOTICON_PAGES = {
        /* 34 common */
        {"^_^", "^o^", "(^_^)", "o(^_^)o", "(*^_^*)", "(^o^)/", "=_=", "-_-", "T_T", "o_O", "O_O", ">_<", "^_~", ":-)", ":-(", ";-)"},
        /* 35 happy */
        {"(^_^)", "(^o^)", "(*^_^*)", "(^v^)", "(^_^)v", "\\(^o^)/", "(^-^)", "(^.^)", "(*^o^*)", "(^ω^)", "(≧▽≦)", "(＾▽＾)"},
        /* 36 laughing */
        {"(≧∇≦)", "(^▽^)", "o(≧▽≦)o", "(*≧▽≦)", "(^O^)", "＼(^▽^)／", "(๑≧▽≦๑)", "ヾ(≧▽≦*)o", "(≧ω≦)", "(*^▽^*)"},
        /* 37 love */
        {"(♥_♥)", "(*♥‿♥*)", "(✿♥‿♥)", "(｡♥‿♥｡)", "♥(ˆ⌣ˆԅ)", "(づ￣ ³￣)づ", "(*˘︶˘*)", "(´ε｀ )♡", "( ˘ ³˘)♥", "(灬ºωº灬)♡"},
        /* 38 sad */
        {"T_T", "(T_T)", "(ToT)", "(;_;)", "(╥_╥)", "(ಥ_ಥ)", "(｡•́︿•̀｡)", "(´；ω；`)", "(个_个)", "o(╥﹏╥)o"},
        /* 39 angry */
        {"(╬ Ò﹏Ó)", "(｀皿´)", "(#`Д´)", "(╯°□°）╯︵ ┻━┻", "(ꐦ°᷄д°᷅)", "(ノಠ益ಠ)ノ", "(`ε´)", "ヽ(#`Д´)ﾉ", "(#｀-_ゝ-)", "(╬￣皿￣)"},
        /* 40 surprised */
        {"(O_O)", "(o_O)", "(°o°)", "(⊙_⊙)", "Σ(°△°|||)", "(ﾟДﾟ)", "(・□・;)", "w(ﾟДﾟ)w", "(⊙o⊙)", "Σ(っ °Д °;)っ"},
        /* 41 shy */
        {"(*/ω＼*)", "(⁄ ⁄•⁄ω⁄•⁄ ⁄)", "(//▽//)", "(*ﾉωﾉ)", "(〃▽〃)", "(/ω＼)", "(*^.^*)", "(灬°ω°灬)", "(〃ω〃)", "(///▽///)"},
        /* 42 speechless */
        {"-_-", "=_=", "(-_-;)", "(￣_￣)", "(-_-)zzz", "(＿　＿|||)", "(¬_¬)", "(ーー;)", "(￣▽￣;)", "(・_・;)"},
        /* 43 greeting */
        {"(^_^)/", "(・∀・)ノ", "ヾ(^▽^*)", "(o・ω・)ノ", "(＾◇＾)ノ", "ヾ(＾∇＾)", "(^_^)ノ~~", "(*・ω・)ﾉ", "(￣▽￣)ノ", "(｀・ω・´)ゞ"},
        /* 44 sleepy */
        {"(-_-)zzz", "(_ _)zzZ", "(￣o￣) . z Z", "(∪｡∪)｡｡｡zzz", "(=_=)", "(－ω－) zzZ", "(x_x)", "(￣ρ￣)..zzZZ"},
        /* 45 animals */
        {"(=^･ω･^=)", "(=^-ω-^=)", "ฅ^•ﻌ•^ฅ", "U・ᴥ・U", "(ᵔᴥᵔ)", "(•ㅅ•)", "(・(ｴ)・)", "ʕ•ᴥ•ʔ", "(=①ω①=)", "<・)))><<"},
        /* 46 actions */
        {"(ง •̀_•́)ง", "┗( T﹏T )┛", "(っ˘ڡ˘ς)", "(｀・ω・´)", "(ﾉ´ヮ`)ﾉ*: ･ﾟ", "(☞ﾟヮﾟ)☞", "(。・・)ノ", "(*￣3￣)╭", "(´-ω-`)", "d(^_^)b"},
        /* 47 */ null,
        /* 48 */ null,
        /* 49 */ null,
        /* 50 */ null,
        /* 51 hands */
        {"(^_^)b", "d(￣▽￣)b", "(☞ﾟ∀ﾟ)☞", "(ง'̀-'́)ง", "(o^^)o", "o(^^o)", "(^_-)-☆", "m(_ _)m", "(*￣︶￣)", "(^_^)∠※"},
        /* 52 food */
        {"(っ˘ڡ˘ς)", "(￣～￣)", "( ˘▽˘)っ旦", "(*´ω`)o旦", "( ・ω・)o-{{[〃]}}", "(￣﹃￣)", "(ﾟ∀ﾟ)ｏ彡ﾟ", "(๑´ڡ`๑)"},
        /* 53 music */
        {"ヾ(´〇`)ﾉ♪♪♪", "♪(´ε｀ )", "(￣▽￣)/♫•*¨*•.¸¸♪", "♪～(´ε｀ )", "(ﾉ≧∀≦)ﾉ♪", "┏(＾0＾)┛", "┗(＾0＾)┓", "♪(^∇^*)"},
        /* 54 table flip */
        {"(╯°□°）╯︵ ┻━┻", "┬─┬ノ( º _ ºノ)", "(ノಠ益ಠ)ノ彡┻━┻", "┻━┻ ︵ヽ(`Д´)ﾉ︵ ┻━┻", "(╯‵□′)╯︵┻━┻", "┬─┬ ︵ /(.□. \\）"},
        /* 55 others */
        {"¯\\_(ツ)_/¯", "(。_。)", "(・・?)", "(?_?)", "(๑•̀ㅂ•́)و✧", "(◕‿◕)", "(´･_･`)", "(=ﾟωﾟ)ﾉ", "(￣ー￣)", "(●'◡'●)"},
    };

    /**
     * The emoticons of an emoticon page (codes 34 to 75), or null for a page that has none.
     */
    public static String[] getEmoticonsByPage(int pageCode) {
        int index = pageCode - FIRST_EMOTICON_PAGE;
        if (index < 0 || index >= EMOTICON_PAGES.length) {
            return null;
        }
        return EMOTICON_PAGES[index];
    }
}
