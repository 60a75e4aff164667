package com.brinotro.chocolateime.gif.fight;

import android.os.Handler;
import android.os.Looper;

import com.ralberen.keyboard.core.GifListener;

/**
 * The GIF search of the strip above the candidate bar: the GIFs for the editor's text (at most 14
 * characters) or, for an empty editor, the default set. The app names no GIF-search address
 * (ApiUrls has none), so a request finds no GIFs: its listener hears onError on the main thread,
 * as after a failed search. {@link #clear} drops the answers still on their way.
 */
public class GifRequestUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The GIFs for the keyword typed in the editor. */
    public static void requestByKeyword(String keyword, GifListener listener, boolean fromCurrentInput) {
        answerNone(listener);
    }

    /** The default GIFs, asked when the editor is empty. */
    public static void requestDefault(String keyword, GifListener listener, boolean fromCurrentInput) {
        answerNone(listener);
    }

    /** Drops the answers of earlier requests. */
    public static void clear() {
        handler.removeCallbacksAndMessages(null);
    }

    private static void answerNone(final GifListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError();
            }
        });
    }
}
