package com.ralberen.keyboard;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.TestBackend;

/**
 * The keyboard as the system starts it on a field: the replacement server first (the app reads
 * its host once), a screen with the focused field of this input type, the service created, given
 * its window token and the field's connection, its input and candidates views, and input started.
 */
public final class KeyboardStart {

    public final ActivityController<Activity> host;
    public final EditText field;
    public final EditorInfo info = new EditorInfo();
    public final ServiceController<MiYuIMEService> controller;
    public final MiYuIMEService service;

    private KeyboardStart(int inputType) throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(host.get());
        field.setInputType(inputType);
        host.get().setContentView(field);
        field.requestFocus();
        controller = Robolectric.buildService(MiYuIMEService.class).create();
        service = controller.get();
        KeyboardWindowToken.connect(service, field, info);
        service.setInputView(service.onCreateInputView());
        service.setCandidatesView(service.onCreateCandidatesView());
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
    }

    public static KeyboardStart on(int inputType) {
        try {
            return new KeyboardStart(inputType);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
