package com.ralberen.keyboard.core;

import android.widget.PopupWindow;

/**
 * A guide's window over the keyboard; {@link GuidePopupManager} closes it with the guide popups.
 */
public class GuideWindow extends PopupWindow {
}
