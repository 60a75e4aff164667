/*
 * Checks that the single-character style on a MagicSendPage shown for "abc" turns the field's text
 * into one character per line. The test server is started before each test.
 */
package com.ralberen.keyboard.keyboard.assist.page;

import com.ralberen.keyboard.keyboard.assist.TypingField;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import static org.junit.Assert.assertEquals;


import com.ralberen.keyboard.core.MagicSendType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Magic send: a style tapped on the page replaces the typed text with what that style sends. */
@RunWith(RobolectricTestRunner.class)
public class MagicSendPageTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void oneCharacterALineReplacesTheTypedText() {
        TypingField typing = TypingField.open("abc");
        MagicSendPage page = new MagicSendPage(typing.service);
        page.show("abc");
        page.onItemClick(MagicSendType.MAGIC_SEND_SINGLE);

        // Each of the three characters sits on its own line, with a newline between them and none
        // at the end.
        assertEquals("a\nb\nc", typing.text());
        typing.close();
    }
}
