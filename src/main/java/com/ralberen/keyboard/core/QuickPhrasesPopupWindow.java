package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.keyboard.assist.page.QuickPhrasesPopupPage;

/**
 * The quick phrases ("常用语") popup over the keyboard: it shows the phrase tabs of
 * QuickPhrasesPopupPage; a tap on a phrase commits it through the page's phrase views.
 */
public class QuickPhrasesPopupWindow extends PopupWindow {

    private final Context context;
    private final MiYuIMEService service;
    private QuickPhrasesPopupPage page;
    private boolean fullMode;

    public QuickPhrasesPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context);
        this.context = context;
        this.service = service;
        setWidth(width);
        setHeight(height);
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    public void setupViews() {
        page = new QuickPhrasesPopupPage(context);
        page.show(null);
        setContentView(page);
        setBackgroundDrawable(new ColorDrawable(0));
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
