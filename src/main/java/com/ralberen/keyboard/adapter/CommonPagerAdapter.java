package com.ralberen.keyboard.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages the views it is made with (the views pager of {@link PhraseVipAdapter}).
 */
public class CommonPagerAdapter extends PhraseVipAdapter {

    public CommonPagerAdapter(List<? extends View> views) {
        setData(views);
    }
}
