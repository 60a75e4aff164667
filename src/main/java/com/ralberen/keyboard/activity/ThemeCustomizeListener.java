package com.ralberen.keyboard.activity;

/**
 * What the theme editor's pages tell the editor: a changed value (named by
 * ThemeCustomizeMiYuAct.ThemeCustomizeEvents), and the preview keyboard's size they draw for.
 */
public interface ThemeCustomizeListener {

    void onValueChanged(String valueName, Object value);

    int getKeyboardHeight();

    int getKeyboardWidth();
}
