package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.view.PopupBase;
import com.ralberen.keyboard.bean.WechatExpressionBean;

/**
 * The WeChat emoji phrase popup over the keyboard: a WxPhraseView that loads its phrases from
 * the cloud; a tap on a phrase commits it.
 */
public class WxEmojiPopupWindow extends PopupBase {

    /** The top-level id the phrase view loads its tabs under. */
    private static final String ROOT_TAB_ID = "0";

    private WxPhraseView phraseView;

    public WxEmojiPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        phraseView = new WxPhraseView(context, this);
        phraseView.setIME(imeService);
        WechatExpressionBean tab = new WechatExpressionBean();
        tab.id = ROOT_TAB_ID;
        // The root tab has no code of its own: a tap commits the sticker's name alone.
        tab.android_code = "";
        phraseView.setTabData(tab);
        setContentView(phraseView);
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
