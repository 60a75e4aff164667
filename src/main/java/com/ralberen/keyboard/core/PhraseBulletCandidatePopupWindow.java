package com.ralberen.keyboard.core;

import android.content.Context;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.view.PopupBase;
import com.ralberen.keyboard.keyboard.assist.page.PhrasesBulletPage;

/**
 * The phrase bullet ("短语项连选") popup: the bullet phrase page over the keyboard, starting just
 * above the candidate bar; a tap on a phrase sends it through the page.
 */
public class PhraseBulletCandidatePopupWindow extends PopupBase {

    private PhrasesBulletPage page;

    public PhraseBulletCandidatePopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        page = new PhrasesBulletPage(context);
        page.show(null);
        setContentView(page);
    }

    /**
     * While it intercepts, touches outside the popup stay with it and do not reach the keyboard.
     */
    public void setInterceptTouch(boolean intercept) {
        setTouchModal(intercept);
    }
}
