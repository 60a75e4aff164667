package com.ralberen.keyboard.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages the quick-phrase panel's tab pages (the views pager of {@link PhraseVipAdapter}).
 */
public class QuickPhrasesViewPageAdapterNew extends PhraseVipAdapter {

    public QuickPhrasesViewPageAdapterNew(List<? extends View> pageViews) {
        setData(pageViews);
    }
}
