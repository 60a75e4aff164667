package com.ralberen.keyboard.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.view.PopupBase;
import com.ralberen.keyboard.adapter.BlossomTxtAdapter;
import com.ralberen.keyboard.adapter.BlossomViewPagerAdapter;

/**
 * The "blossom text" panel below the candidate bar: one page of texts per tab; a tap on a text
 * commits it (BlossomTxtAdapter), a locked one asks for VIP.
 */
public class BlossomTxtPopupWindow extends PopupBase {


    public BlossomTxtPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        ViewPager pager = new ViewPager(context);
        BlossomViewPagerAdapter adapter = new BlossomViewPagerAdapter(1);
        adapter.setItemListener(new BlossomTxtAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
            }

            @Override
            public void openVip(String id, int type) {
                dismiss();
            }
        });
        pager.setAdapter(adapter);
        setContentView(pager);
        setOutsideTouchable(true);
    }
}
