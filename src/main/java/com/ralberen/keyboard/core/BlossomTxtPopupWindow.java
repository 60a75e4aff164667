package com.ralberen.keyboard.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.view.PopupBase;
import com.ralberen.keyboard.adapter.BlossomTxtAdapter;
import com.ralberen.keyboard.adapter.BlossomViewPagerAdapter;
import com.ralberen.keyboard.bean.blossom.BlossomTabBean;

import java.util.HashMap;
import java.util.List;

/**
 * The "blossom text" panel below the candidate bar: one page of texts per tab (the server's,
 * ApiUrls.BLOSSOM_LIST); a tap on a text commits it (BlossomTxtAdapter), a locked one asks for VIP.
 */
public class BlossomTxtPopupWindow extends PopupBase {


    public BlossomTxtPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        ViewPager pager = new ViewPager(context);
        final BlossomViewPagerAdapter adapter = new BlossomViewPagerAdapter(1);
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
        // The tabs of texts come from the server.
        HttpManager.request(ApiUrls.BLOSSOM_LIST, new HashMap<String, String>(), new HttpCallback<List<BlossomTabBean>>() {
            @Override
            public void onSuccess(List<BlossomTabBean> tabs) {
                adapter.setTabs(tabs);
            }
        });
    }
}
