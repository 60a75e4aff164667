package com.ralberen.keyboard;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.os.Binder;
import android.os.IBinder;

import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a keyboard service made in a test the window token the system hands an input method
 * before it starts input (without one its window cannot show).
 */
public final class KeyboardWindowToken {

    private KeyboardWindowToken() {
    }

    public static void attach(InputMethodService service) {
        Object window = ReflectionHelpers.getField(service, "mWindow");
        ReflectionHelpers.callInstanceMethod(window, "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
    }

    /**
     * Starts input of the service on the field as the system does: the window token, then the
     * field's connection and editor info.
     */
    public static void connect(InputMethodService service, EditText field, EditorInfo info) {
        attach(service);
        InputConnection connection = field.onCreateInputConnection(info);
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", info);
    }
}
