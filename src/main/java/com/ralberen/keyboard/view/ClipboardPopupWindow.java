/*
 * Lists the clipboard texts held by ClipboardStore in a popup over the keyboard. Tapping one
 * commits it through the input method service to the current input connection and closes the
 * popup. setupViews builds the content, so it has to run before the popup can show anything.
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
import com.ralberen.keyboard.core.ClipboardStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The clipboard history over the keyboard: the texts kept by ClipboardStore, newest first; a tap
 * on one commits it and closes the popup.
 */
public class ClipboardPopupWindow extends PopupBase {

    public ClipboardPopupWindow(Context context, MiYuIMEService service, int width, int height) {
        super(context, service, width, height);
    }

    public void setupViews() {
        // This is a snapshot taken when setupViews runs, so clips added later appear only after
        // the list is built again.
        final List<String> texts = new ArrayList<>();
        for (ClipboardStore.ClipboardItem item : ClipboardStore.getInstance().getItems()) {
            texts.add(item.getContent());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the tapped row's text
                // is the one committed.
                imeService.commitText(imeService.getCurrentInputConnection(), texts.get(position));
                dismiss();
            }
        });
        setContentView(listView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
