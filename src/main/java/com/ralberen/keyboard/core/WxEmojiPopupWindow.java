package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.bean.WechatExpressionBean;

/**
 * The WeChat emoji phrase popup over the keyboard: a WxPhraseView that loads its phrases from
 * the cloud; a tap on a phrase commits it.
 */
public class WxEmojiPopupWindow extends PopupWindow {

    /** The top-level id the phrase view loads its tabs under. */
    private static final String ROOT_TAB_ID = "0";

    private final Context context;
    private final MiYuIMEService service;
    private WxPhraseView phraseView;
    private boolean fullMode;

    public WxEmojiPopupWindow(Context context, MiYuIMEService service, int width, int height) {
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
        phraseView = new WxPhraseView(context, this);
        phraseView.setIME(service);
        WechatExpressionBean tab = new WechatExpressionBean();
        tab.id = ROOT_TAB_ID;
        phraseView.setTabData(tab);
        setContentView(phraseView);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        phraseView.loadPhrase();
    }

    public void setThemeColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    public void release() {
        phraseView = null;
    }
}
