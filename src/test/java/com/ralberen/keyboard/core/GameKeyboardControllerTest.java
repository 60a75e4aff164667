package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralberen.biz.bean.GameCommonBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Game keyboard: a game's quick phrases are kept per game and survive the keyboard dropping
 * them; while game mode is on the editor action 4 is sent as 2 and comes back once it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameKeyboardControllerTest {

    @After
    public void tearDown() {
        GameKeyboardController.gameModeEnabled = false;
        PhraseRepository.getInstance().clear();
    }

    @Test
    public void gamePhrasesAreKeptPerGame() {
        PhraseRepository repository = PhraseRepository.getInstance();
        repository.addPhrase("com.example.game", GameCommonBean.PhrasesBean.create("集合", 0));
        repository.addPhrase("com.example.game", GameCommonBean.PhrasesBean.create("撤退", 0));
        repository.clear(); // as refreshGameMode does in portrait

        List<GameCommonBean.PhrasesBean> phrases = repository.getPhrases("com.example.game");
        assertEquals(2, phrases.size());
        assertEquals("集合", phrases.get(0).getLog());
        assertTrue(repository.getPhrases("com.example.other").isEmpty());

        repository.removePhrase("com.example.game", "集合");
        repository.reset();
        phrases = repository.getPhrases("com.example.game");
        assertEquals(1, phrases.size());
        assertEquals("撤退", phrases.get(0).getLog());
    }

    @Test
    public void imeActionIsRemappedWhileGameModeIsOn() {
        GameKeyboardController.gameModeEnabled = true;
        assertTrue(GameKeyboardController.isGameModeEnabled());
        assertEquals(2, GameKeyboardController.remapImeAction(4));
        assertEquals(6, GameKeyboardController.remapImeAction(6));

        GameKeyboardController.gameModeEnabled = false;
        assertFalse(GameKeyboardController.isGameModeEnabled());
        // The saved action comes back once, whatever is passed.
        assertEquals(4, GameKeyboardController.remapImeAction(6));
        assertEquals(6, GameKeyboardController.remapImeAction(6));
    }
}
