/*
 * Lets the menu bar report tab requests to its owner, and holds the integer tab ids both use.
 */
package com.ralberen.keyboard.view.meun;

public interface MenuTabListener {

    void onTabChanged(int currentIndex, int oldIndex);

    void onTabWillChange(int targetIndex, int extra);

    int TAB_FIRST = 1;
    int TAB_SECOND = 2;
    int TAB_MARKET = 3;
    int TAB_ME = 4;
    int TAB_PHRASE = 5;
    int TAB_ARTICLE = 6;

}
