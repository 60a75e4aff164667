package com.ralberen.keyboard;

import android.inputmethodservice.InputMethodService;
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
}
