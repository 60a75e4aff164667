package backend;

import com.ralberen.keyboard.util.SettingsStore;
import org.robolectric.util.ReflectionHelpers;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * One replacement server for the tests of a JVM, named in the app's host setting. The app reads
 * the setting once per class loader, so every test shares the first server.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start(Context context) throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // SettingsStore keeps the preferences of the first application it saw; each test has its own.
        ReflectionHelpers.setStaticField(SettingsStore.class, "prefsCache", null);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("engineering_lair_host", server.host()).commit();
        return server;
    }
}
