package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.TestBackend;

/**
 * Cloud pinyin: the keyboard's cloud query sends the typed pinyin to the server, which answers the
 * sentence it reads in it; a query overtaken by a newer one is not answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class CloudPinyinTest {

    private final List<List<SuggestionWordProperty>> answers = new ArrayList<>();

    private void ask(String pinyin) {
        GifCacheManager.getInstance().loadSuggestions(RuntimeEnvironment.getApplication(), pinyin.replace("'", ""), pinyin,
                (reqId, suggestions) -> {
                    assertEquals(0, reqId);
                    answers.add(suggestions);
                });
    }

    private void waitForAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void theServerReadsTheTypedPinyinAndOnlyTheLatestQueryIsAnswered() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());

        ask("Wo'Xiang'Chi'Huo'Guo");
        waitForAnswers(1);
        assertEquals(1, answers.size());
        assertEquals("我想吃火锅", answers.get(0).get(0).word);
        assertNotNull(answers.get(0).get(0).pinyin);

        // The user typed on before the first answer came: only the second is heard.
        answers.clear();
        ask("jin'tian");
        ask("jin'tian'tian'qi");
        waitForAnswers(2);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).get(0).word.startsWith("今天天气"));
    }
}
