package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.view.PopupBase;
import com.ralberen.keyboard.keyboard.assist.page.QuickPhrasesPopupPage;

/**
 * The quick phrases ("常用语") popup over the keyboard: it shows the phrase tabs of
 * QuickPhrasesPopupPage; a tap on a phrase commits it through the page's phrase views.
 */
public class QuickPhrasesPopupWindow extends PopupBase {

    private QuickPhrasesPopupPage page;

    public QuickPhrasesPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        page = new QuickPhrasesPopupPage(context);
        page.show(null);
        setContentView(page);
        setOutsideTouchable(true);
    }

    public void setThemeColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Turning one-key send off forces it off on every page; turning it on flips it on.
     */
    public void refreshOneKeySendState(boolean on) {
        if (page == null) {
            return;
        }
        page.updateAllPage();
        if (on) {
            page.toggleOneKeySendState(true);
        }
    }

    public void release() {
        if (page != null) {
            page.release();
            page = null;
        }
    }
}
