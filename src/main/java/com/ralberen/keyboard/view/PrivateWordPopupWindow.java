/*
 * Fills a ListView with the private words held by the popup window manager. A tap commits the
 * tapped word to the current input connection and dismisses the popup. setupViews has to run
 * before the popup is shown, because it is what sets the content view.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The private words (the user's custom words) over the keyboard; a tap on one commits it
 * and closes the popup.
 */
public class PrivateWordPopupWindow extends PopupBase {

    public PrivateWordPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        // The final list is captured by the click listener, so a tapped position maps straight to
        // the word at that index.
        final List<String> words = new ArrayList<>();
        String[] privateWord = KeyBoardPopupWindowManager.Companion.getInstance().getPrivateWord();
        // A null array gives an empty list rather than a failure.
        if (privateWord != null) {
            words.addAll(Arrays.asList(privateWord));
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, words));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imeService.commitText(imeService.getCurrentInputConnection(), words.get(position));
                dismiss();
            }
        });
        setContentView(listView);
        // This replaces the transparent background that PopupBase sets, giving the list an opaque
        // white backing.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
