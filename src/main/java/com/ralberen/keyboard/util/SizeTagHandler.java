package com.ralberen.keyboard.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.XMLReader;

/**
 * Lets Html.fromHtml show the text inside {@code <size>...</size>} at a given size in dp (the
 * prices of the VIP offers).
 */
public class SizeTagHandler implements Html.TagHandler {

    private final int sizeDp;
    private int start = -1;

    public SizeTagHandler(int sizeDp) {
        this.sizeDp = sizeDp;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"size".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            start = output.length();
        } else if (start >= 0) {
            output.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = -1;
        }
    }
}
