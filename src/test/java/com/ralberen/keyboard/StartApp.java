package com.ralberen.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;

/**
 * The start command (not a test: its name doesn't end in Test, so {@code mvn test} skips it):
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dkeys=nihao</pre>
 * It runs the app in Robolectric as Android would: the replacement server, the Application that
 * the manifest names, the launcher activity and every activity it goes on to (as far as the home
 * screen), then the keyboard service on a text field, typing the keys of {@code -Dkeys}. It prints
 * what each screen shows and what the keyboard committed, and saves a screenshot of each screen
 * under target/start/ (with the transcript, start.txt). Options: {@code -Dime=off} leaves the
 * keyboard not enabled (the launcher shows the enabling steps); {@code -Dagree=false} stops at the
 * consent page; {@code -Dscreen=<activity class>} starts there instead of at the launcher;
 * {@code -Dqualifiers=w360dp-h640dp-xxhdpi} runs on a 1080x1920 screen instead of Robolectric's default.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    private static final int MAX_SCREENS = 12;

    /**
     * Robolectric with the manifest's Application; while that class is not in the build yet, a
     * plain Application, so that the run can still report how far the app gets.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, StartApp::globalConfig).build());
        }
    }

    static Config globalConfig() {
        // A fresh transcript and screenshots for each run.
        File[] old = new File("target/start").listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        // -Dqualifiers sets the device, e.g. w360dp-h640dp-xxhdpi for a 1080x1920 phone.
        Config config = new Config.Builder().setQualifiers(System.getProperty("qualifiers", "")).build();
        String name = manifestApplication();
        if (name == null) {
            return config;
        }
        try {
            Class.forName(name);
            return config;
        } catch (ClassNotFoundException e) {
            say("the manifest's application " + name + " is not in the build yet: a plain Application runs");
            return new Config.Builder(config).setApplication(Application.class).build();
        }
    }

    /** The class named by the manifest's {@code <application android:name>}, or null. */
    static String manifestApplication() {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
            Matcher app = Pattern.compile("<application[^>]*?android:name=\"([^\"]+)\"").matcher(xml);
            if (!pkg.find() || !app.find()) {
                return null;
            }
            String name = app.group(1);
            return name.startsWith(".") ? pkg.group(1) + name : name;
        } catch (Exception e) {
            return null;
        }
    }
    private final File outDir = new File("target/start");
    private int shots;

    @Test
    public void start() throws Exception {
        outDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        BackendServer server = TestBackend.start(app);
        say("replacement server: " + server.host());

        ComponentName ime = keyboardService(app);
        boolean imeOn = !"off".equals(System.getProperty("ime"));
        if (ime != null && imeOn) {
            enableKeyboard(app, ime);
            say("keyboard " + ime.flattenToShortString() + " enabled and made the default");
        } else {
            say("keyboard not enabled" + (ime == null ? " (no input method in the manifest)" : ""));
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String first = System.getProperty("screen", "");
        if (!first.isEmpty()) {
            launch = new Intent().setClassName(app, first);
        }
        if (launch == null) {
            say("no launcher activity in the manifest");
            return;
        }
        runScreens(app, launch);
        if (ime != null) {
            typeOnKeyboard(app, ime, System.getProperty("keys", ""));
        }
    }

    /** Starts each activity the previous one started, as the system would, up to MAX_SCREENS. */
    private void runScreens(Application app, Intent intent) throws Exception {
        boolean agree = !"false".equals(System.getProperty("agree"));
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    say("-> system screen " + intent.getAction() + " (outside the app; not shown here)");
                    intent = nextStarted(app);
                    continue;
                }
                cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                say("-> " + cn.getClassName() + ": not in the build yet");
                return;
            }
            say("-> " + cn.getClassName());
            ActivityController<? extends Activity> controller;
            try {
                controller = Robolectric.buildActivity(type, intent).setup();
            } catch (Throwable t) {
                say("   failed to start: " + rootCause(t));
                t.printStackTrace();
                return;
            }
            idle(1);
            Activity activity = controller.get();
            show(activity);
            Intent next = nextStarted(app);
            if (next == null && !activity.isFinishing()) {
                // Pages that move on after a delay (hint dialogs, pickers) get a few seconds.
                idle(4);
                next = nextStarted(app);
            }
            int agreeId = app.getResources().getIdentifier("agree", "id", app.getPackageName());
            View agreeView = agreeId == 0 ? null : activity.findViewById(agreeId);
            if (next == null && agree && agreeView != null && agreeView.isShown()) {
                say("   consent page: taps \"" + textOf(agreeView) + "\"");
                agreeView.performClick();
                idle(1);
                next = nextStarted(app);
            }
            if (next == null) {
                say("   stays on " + type.getSimpleName());
            }
            intent = next;
        }
    }

    private static Intent nextStarted(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The input method service that the manifest declares, if any. */
    private static ComponentName keyboardService(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent("android.view.InputMethod"), 0);
        for (ResolveInfo info : services) {
            ServiceInfo s = info.serviceInfo;
            if (s != null && context.getPackageName().equals(s.packageName)) {
                return new ComponentName(s.packageName, s.name);
            }
        }
        return null;
    }

    /** What the user does in the system settings: enable the keyboard and choose it as default. */
    static void enableKeyboard(Context context, ComponentName ime) {
        InputMethodInfo info = new InputMethodInfo(ime.getPackageName(), ime.getClassName(), "keyboard", null);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, info.getId());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    /**
     * Starts the keyboard on a text field as the system does (window token, input connection,
     * input and candidate views), taps the key of each character (a letter on a nine-key layout:
     * its digit key), prints the candidates it offers, taps space to take the first and prints
     * what the keyboard committed.
     */
    private void typeOnKeyboard(Application app, ComponentName ime, String keys) throws Exception {
        say("-> keyboard " + ime.getClassName() + " on a text field");
        Class<? extends InputMethodService> type;
        try {
            type = Class.forName(ime.getClassName()).asSubclass(InputMethodService.class);
        } catch (ClassNotFoundException e) {
            say("   not in the build yet");
            return;
        }
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        Activity host = hostController.get();
        EditText field = new EditText(host);
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        try {
            InputMethodService service = Robolectric.buildService(type).create().get();
            // The window token the system hands an input method before input starts.
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "mWindow"), "setToken",
                    ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
            ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
            ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", editorInfo);
            View input = service.onCreateInputView();
            if (input != null) {
                service.setInputView(input);
            }
            View candidates = service.onCreateCandidatesView();
            if (candidates != null) {
                service.setCandidatesView(candidates);
            }
            service.onStartInput(editorInfo, false);
            service.onStartInputView(editorInfo, false);
            // The editor asked for the keyboard: its input view shows.
            ReflectionHelpers.setField(InputMethodService.class, service, "mShowInputRequested", true);
            service.updateInputViewShown();
            View window = service.getWindow().getWindow().getDecorView();
            layoutWindow(window);
            idle(1);
            layoutWindow(window);
            if (!keys.isEmpty()) {
                View keyboard = findKeyboardView(window);
                if (keyboard != null) {
                    tapKeys(window, keyboard, keys);
                    idle(1);
                    layoutWindow(window);
                    View candidateView = findByName(window, "CandidateView");
                    List<?> offered = candidateView == null ? null
                            : (List<?>) ReflectionHelpers.callInstanceMethod(candidateView, "getSuggestions");
                    if (offered == null || offered.isEmpty()) {
                        say("   candidates: (none)");
                    } else {
                        say("   candidates: " + offered.subList(0, Math.min(8, offered.size())));
                        showKeyboard(service, window);
                        // The space key takes the first candidate.
                        tapKeys(window, keyboard, " ");
                        idle(1);
                    }
                } else {
                    say("   the service shows no keyboard with keys to tap");
                }
            }
            showKeyboard(service, window);
            say("   committed: \"" + field.getText() + "\"");
        } catch (Throwable t) {
            say("   keyboard failed: " + rootCause(t));
            t.printStackTrace();
        } finally {
            hostController.destroy();
        }
    }

    /** Lays the keyboard's window out at the screen's width, as tall as it wants to be. */
    private static void layoutWindow(View window) {
        DisplayMetrics dm = window.getResources().getDisplayMetrics();
        int width = dm.widthPixels > 0 ? dm.widthPixels : 1080;
        int height = dm.heightPixels > 0 ? dm.heightPixels : 1920;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, width, window.getMeasuredHeight());
    }

    /** Prints the keyboard window's texts and saves it as a PNG. */
    private void showKeyboard(InputMethodService service, View window) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
        say("   keyboard shows: " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
        int width = Math.max(1, window.getWidth());
        int height = Math.max(1, window.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        window.draw(canvas);
        File file = new File(outDir, String.format("%02d-%s.png", ++shots, service.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("   screenshot: " + file.getPath());
    }

    private static View findByName(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByName(group.getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the keyboard's keys: one that has a {@code getKeyboard()} giving the key layout. */
    private static View findKeyboardView(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        try {
            if (view.getClass().getMethod("getKeyboard").invoke(view) instanceof Keyboard) {
                return view;
            }
        } catch (Exception e) {
            // not a keyboard view
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findKeyboardView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the key of each character as a finger would (down, then up, at the key's middle): on
     * the keyboard's window at the key's place on the screen, so a key that the window doesn't
     * show (cut off, under another view) isn't reached.
     */
    private static void tapKeys(View window, View keyboardView, String keys) throws Exception {
        Keyboard keyboard = (Keyboard) keyboardView.getClass().getMethod("getKeyboard").invoke(keyboardView);
        StringBuilder tapped = new StringBuilder();
        for (char c : keys.toCharArray()) {
            Keyboard.Key key = keyOf(keyboard, c);
            if (key == null) {
                say("   no key for '" + c + "' on this keyboard layout");
                continue;
            }
            int[] at = new int[2];
            keyboardView.getLocationInWindow(at);
            float x = at[0] + key.x + key.width / 2f;
            float y = at[1] + key.y + key.height / 2f;
            if (x >= window.getWidth() || y >= window.getHeight() || !keyboardView.isShown()) {
                say("   the key for '" + c + "' is off the screen (its middle at " + (int) x + "," + (int) y + ")");
                continue;
            }
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            tapped.append(tapped.length() == 0 ? "" : " ").append(key.label != null ? key.label.toString().replace('\n', ' ') : String.valueOf(c));
        }
        say("   tapped keys: " + tapped);
    }

    private static Keyboard.Key keyOf(Keyboard keyboard, char c) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes != null && key.codes.length > 0 && Character.toLowerCase(key.codes[0]) == Character.toLowerCase(c)) {
                return key;
            }
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.label != null && key.label.toString().trim().equalsIgnoreCase(String.valueOf(c))) {
                return key;
            }
        }
        // A nine-key layout: the letter is on the digit key that lists it ("6\nMNO").
        for (Keyboard.Key key : keyboard.getKeys()) {
            String label = key.label == null ? "" : key.label.toString();
            int line = label.indexOf('\n');
            if (Character.isLetter(c) && line >= 0 && label.substring(line + 1).toUpperCase().indexOf(Character.toUpperCase(c)) >= 0) {
                return key;
            }
        }
        return null;
    }

    /** Prints the screen's texts (its dialogs' too) and saves it as a PNG. */
    private void show(Activity activity) throws Exception {
        List<View> windows = windowsOf(activity);
        List<String> texts = new ArrayList<>();
        for (View window : windows) {
            collectTexts(window, texts);
        }
        say("   " + activity.getClass().getSimpleName() + " shows: " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels > 0 ? dm.widthPixels : 1080;
        int height = dm.heightPixels > 0 ? dm.heightPixels : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        for (View window : windows) {
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                window.layout(0, 0, width, height);
            }
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File(outDir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("   screenshot: " + file.getPath());
    }

    /** The activity's window and the windows shown over it (dialogs, popups), bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> windowsOf(Activity activity) {
        List<View> windows = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        windows.add(decor);
        try {
            Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
            for (View root : (List<View>) ReflectionHelpers.getField(global, "mViews")) {
                if (root != decor && root.isShown() && activityOf(root.getContext()) == activity) {
                    windows.add(root);
                }
            }
        } catch (Exception e) {
            // only the activity's own window
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static String textOf(View view) {
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : view.toString();
    }

    private static String rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.toString();
    }

    /** Prints a line and adds it to target/start/start.txt (surefire keeps the output in its reports). */
    private static void say(String line) {
        System.out.println("[start] " + line);
        File transcript = new File("target/start/start.txt");
        transcript.getParentFile().mkdirs();
        try (java.io.Writer out = new java.io.OutputStreamWriter(new FileOutputStream(transcript, true), StandardCharsets.UTF_8)) {
            out.write(line + "\n");
        } catch (java.io.IOException e) {
            // the console line above is still there
        }
    }
}
