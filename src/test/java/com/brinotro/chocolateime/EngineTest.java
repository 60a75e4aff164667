package com.brinotro.chocolateime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.CandidateGenerator;
import com.ralberen.keyboard.ComposingBuffer;
import com.ralberen.keyboard.latinime.PinyinMatchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The pinyin engine as the keyboard drives it: a session, then a search mode and a language, then
 * the typed keys. The engine's library is the stand-in built into target/native.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest {

    private static Engine session(int mode, String language) {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
        Engine engine = Engine.getInstance();
        assertTrue(engine.setupSession(context.getApplicationInfo().dataDir));
        engine.setSearchMode(mode);
        assertTrue(engine.selectLanguage(language));
        return engine;
    }

    /** The candidates of the typed keys, as the keyboard asks for them. */
    private static List<CharSequence> type(String keys) {
        ComposingBuffer buffer = new ComposingBuffer();
        for (int i = 0; i < keys.length(); i++) {
            buffer.append(keys.charAt(i), new int[] {keys.charAt(i)});
        }
        return new CandidateGenerator().generateCandidates("", buffer);
    }

    @Test
    public void qwertyPinyinGivesTheWordFirstAndItsSyllables() {
        Engine engine = session(Engine.MODE_TWO, "zh_CN");
        List<CharSequence> candidates = type("nihao");
        assertEquals("你好", candidates.get(0).toString());
        // The composition is the typed letters (the keys, one a letter, no added apostrophes).
        assertEquals("nihao", engine.getPinyinComposition());
        // The same query again gives the same page (the candidate bar asks twice).
        List<CharSequence> again = engine.queryCandidatesAtIndex(0xffff, 0, 32);
        assertEquals(candidates.subList(0, 5).toString(), again.subList(0, 5).toString());
    }

    @Test
    public void theCandidateBarPagesOnAndTheKeysThatContinueASyllableLight() {
        Engine engine = session(Engine.MODE_TWO, "zh_CN");
        List<CharSequence> first = type("nihao");
        // The bar asks again for the page (no reading picked), with a flag and a length a word.
        List<CharSequence> page = engine.getCandidates(0xffff, 0, 32);
        assertEquals(first.get(0).toString(), page.get(0).toString());
        assertEquals(page.size(), engine.getCandidateTypes().size());
        assertEquals(page.size(), engine.getMatchLengths().size());
        // Scrolling on fetches the next page of the same query.
        List<CharSequence> more = engine.getCandidates();
        assertFalse(more.isEmpty());
        assertFalse(page.contains(more.get(0)));

        type("zh");
        StringBuilder lit = new StringBuilder();
        for (int code : new CandidateGenerator().getSegmentBoundaries()) {
            lit.append((char) code);
        }
        for (char vowel : "aeiou".toCharArray()) {
            assertTrue(lit.toString(), lit.indexOf(String.valueOf(vowel)) >= 0);
        }
        assertEquals(lit.toString(), -1, lit.indexOf("h"));
    }

    @Test
    public void nineKeyDigitsGiveHanziAndTheirPinyinReadings() {
        Engine engine = session(Engine.MODE_ONE, "zh_CN");
        List<CharSequence> candidates = type("64426");
        assertFalse(candidates.isEmpty());
        assertEquals("你好", candidates.get(0).toString());
        PinyinMatchResult result = engine.getPinyinResult();
        assertTrue(java.util.Arrays.asList(result.pinyin_match_result).contains("ni"));
        // 你好 takes all five typed keys (match lengths count the typed keys).
        assertEquals(5, result.match_length.get(0).intValue());
    }

    @Test
    public void englishLettersGiveWordsThatBeginWithThem() {
        session(Engine.MODE_FOUR, "en_US");
        List<CharSequence> words = type("hel");
        assertFalse(words.isEmpty());
        for (CharSequence word : words) {
            assertTrue(word.toString(), word.toString().startsWith("hel"));
        }
        assertTrue(words.toString(), words.contains("hello"));
    }

    private static byte[] contactFile(Context context) {
        try {
            return java.nio.file.Files.readAllBytes(
                    new java.io.File(context.getFilesDir(), "contactdata.dat").toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void userWordsAndContactsKeepWhatTheyAreGiven() {
        Engine engine = session(Engine.MODE_TWO, "zh_CN");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(engine.updateWordFrequency("码字"));
        assertTrue(engine.findCache("码字"));
        engine.saveUserData(context);
        engine.clearUserData(true);
        assertFalse(engine.findCache("码字"));
        engine.loadUserData(context);
        assertTrue(engine.findCache("码字"));
        engine.removeCache("码字");
        assertFalse(engine.findCache("码字"));

        assertTrue(engine.updateContactEduw("张三"));
        assertTrue(engine.saveContactData(context));
        byte[] saved = contactFile(context);
        engine.markContactDataCleared();
        assertTrue(engine.loadContactData(context));
        assertTrue(engine.saveContactData(context));
        assertTrue(saved.length > 0);
        assertArrayEquals(saved, contactFile(context));
    }
}
