/*
 * Checks that MiYuIMEService registers exactly one content observer on the contacts URI when it is
 * created and removes it when destroyed. Observers are counted through Robolectric's
 * ShadowContentResolver. The @Before starts TestBackend before each test, ahead of building the
 * service.
 */
package com.ralberen.keyboard;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

/** The keyboard watches the contacts while it runs, so the engine's contact words follow them. */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceContactsTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void contactsAreWatchedFromCreateToDestroy() {
        ServiceController<MiYuIMEService> controller = Robolectric.buildService(MiYuIMEService.class).create();
        ShadowContentResolver resolver = shadowOf(controller.get().getContentResolver());
        // Exactly one observer: a missing registration would count 0, a duplicate one 2.
        assertEquals(1, resolver.getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());

        controller.destroy();
        // After destroy none may remain, so the observer was unregistered.
        assertEquals(0, resolver.getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
    }
}
