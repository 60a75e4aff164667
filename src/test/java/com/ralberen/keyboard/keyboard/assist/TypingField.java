package com.ralberen.keyboard.keyboard.assist;

import android.app.Activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import android.widget.EditText;
import android.widget.TextView;

import com.ralberen.keyboard.KeyboardWindowToken;
import com.ralberen.keyboard.MiYuIMEService;

import org.robolectric.Robolectric;


/**
 * For the tests of the keyboard's panels: a focused text field in an open activity, and the
 * keyboard service started on it (what a panel commits lands in the field).
 */
public final class TypingField {

    public final EditText field;
    public final MiYuIMEService service;
    public final EditorInfo editorInfo = new EditorInfo();

    private TypingField(String text) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        field.setText(text);
        field.setSelection(text.length());
        service = Robolectric.buildService(MiYuIMEService.class).create().get();
        KeyboardWindowToken.connect(service, field, editorInfo);
    }

    /** The field holding {@code text}, the cursor at its end. */
    public static TypingField open(String text) {
        return new TypingField(text);
    }

    /** The keyboard's views are made and shown on the field (for panels that pop up over them). */
    public TypingField showKeyboard() {
        service.setInputView(service.onCreateInputView());
        service.onStartInputView(editorInfo, false);
        return this;
    }

    public String text() {
        return field.getText().toString();
    }

    public void close() {
        service.onDestroy();
    }

    /** The row of a list below {@code root} that shows {@code text}, or null. */
    public static View rowShowing(View root, String text) {
        View view = textView(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
