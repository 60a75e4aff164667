package backend;

import com.ralberen.keyboard.core.LoginContract;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.LoginPresenter;
import com.ralberen.keyboard.util.SettingsStore;
import org.robolectric.util.ReflectionHelpers;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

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
        // SettingsStore keeps the preferences of the first application it saw, and the geek switch
        // read from them; each test has its own.
        ReflectionHelpers.setStaticField(SettingsStore.class, "prefsCache", null);
        ReflectionHelpers.setStaticField(SettingsStore.class, "geekUseStatusCache", null);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("engineering_lair_host", server.host()).commit();
        return server;
    }

    /**
     * Logs in on the started server with the phone's SMS code, as the login screen does; returns
     * whether the app is logged in in time.
     */
    public static boolean login(Context context, String phone) throws Exception {
        final boolean[] sent = {false};
        LoginPresenter presenter = new LoginPresenter(context, new LoginContract.LoginView() {
            @Override
            public void onSmsCodeSent(String msg) {
                sent[0] = true;
            }

            @Override
            public void onPhoneLoginSuccess(String msg) {
            }

            @Override
            public void onPhoneLoginFailed(String errorCode, String errorMsg) {
            }
        });
        presenter.sendSmsCode(phone, "login");
        waitUntil(() -> sent[0]);
        presenter.login(phone, server.lastSmsCode(phone), "", "0");
        return waitUntil(() -> LoginHelper.isLogin(context));
    }

    /** Runs the main looper until done holds; false if it does not within fifteen seconds. */
    public static boolean waitUntil(Callable<Boolean> done) throws Exception {
        return waitUntil(done, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /**
     * As {@link #waitUntil(Callable)}, but the main looper's clock moves a frame (16 ms) a turn, so
     * frames (and the traversal that lifts a view's sync barrier), animations and delayed posts run too.
     */
    public static boolean waitUntilFrames(Callable<Boolean> done) throws Exception {
        return waitUntil(done, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)));
    }

    private static boolean waitUntil(Callable<Boolean> done, Runnable turn) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            turn.run();
            Thread.sleep(10);
        }
        return true;
    }
}
