package com.ralberen.keyboard.emoji.view;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.core.EmojiPopupWindow;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

/** A meme set of the server opened from the panel's "taotu" grid: the same view as a set of mine. */
public class EmojiView extends EmojiPanel {

    public static EmojiView createFromTheme(MiYuIMEService service, String source, EmojiPopupWindow popupWindow,
                                            EmojiCategoryBean.ThemeBean theme) {
        if (theme == null) {
            return null;
        }
        EmojiView view = new EmojiView(service, source, popupWindow, theme);
        view.load();
        return view;
    }

    private EmojiView(MiYuIMEService service, String source, EmojiPopupWindow popupWindow,
                      EmojiCategoryBean.ThemeBean theme) {
        super(service, source, popupWindow, theme);
    }
}
