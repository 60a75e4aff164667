package com.ralberen.keyboard;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.gif.fight.GifRequestUtil;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.biz.utils.JumpBusinessMiYuAct;
import com.ralberen.biz.utils.JumpMiYuAct;
import com.ralberen.biz.utils.LauncherJumpActivityUtil;
import com.cyralin.llibrary.utils.ScreenUtils;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.Observer;

/**
 * IME主服务类
 */
public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.GestureListener, Observer {
    Handler uiHandler;

    public Runnable pendingRunnable;

    private boolean capsLocked;
    private boolean composing2;

    protected Engine engine;

    private ArrayList<Integer> candidateIndexes = new ArrayList<>();
    private CandidateGenerator candidateProvider;

    @Override
    public int getMaxWidth() {
        int maxWidth;
        try {
            // If the framework call throws, the full screen width is used as the limit.
            maxWidth = super.getMaxWidth();
        } catch (Exception e) {
            maxWidth = ScreenUtils.getScreenWidth();
        }
        return maxWidth;
    }

    private void appendCodes(String str) {
        // A null result from the engine appends nothing.
        int[] codes = engine.toKeyCodes(str);
        if (codes != null) {
            for (int i : codes) {
                candidateIndexes.add(i);
            }
        }
    }

    private void removeLastCode() {
        // Does nothing on an empty list.
        if (candidateIndexes.size() > 0) {
            candidateIndexes.remove(candidateIndexes.size() - 1);
        }
    }

    private void removeLastCodes(int num) {
        // Removes nothing unless at least num codes exist, so the list is never partly trimmed.
        if (candidateIndexes.size() >= num) {
            for (int i = 0; i < num; i++) {
                candidateIndexes.remove(candidateIndexes.size() - 1);
            }
        }
    }

    private void resetState() {

    }

    private String codesToString() {
        if (candidateIndexes.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < candidateIndexes.size(); i++) {
            // Zero codes are skipped, so [3, 0, 5] prints as "[3,5]", and an all-zero list prints
            // as "[]".
            if (candidateIndexes.get(i) != 0) {
                builder.append(candidateIndexes.get(i));
                builder.append(",");
            }
        }
        // drop the trailing separator, if any code was written
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }

    @Override
    public void startActivity(final Intent intent) {
        if (intent == null) {
            return;
        }
        // A service has no task of its own, so Android requires this flag for any activity started
        // from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName componentName = intent.getComponent();
        // Only the two jump activities start directly; every other intent waits until
        // LauncherJumpActivityUtil invokes the callback.
        if (componentName != null && componentName.getClassName() != null && (componentName.getClassName().equals(JumpBusinessMiYuAct.class.getName()) || componentName.getClassName().equals(JumpMiYuAct.class.getName()))) {
            super.startActivity(intent);
        } else {
            LauncherJumpActivityUtil.launch(this, new LauncherJumpActivityUtil.LaunchCallback() {
                @Override
                public void call(Context context) {
                    // Calling the superclass method here keeps the intent from passing through
                    // this override a second time.
                    MiYuIMEService.super.startActivity(intent);
                }
            });
        }
    }

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }

    abstract class GifRunnable implements Runnable {
        public boolean active;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    public class GifRequestRunnable implements Runnable {

        public boolean fromCurrentInput = false;

        @Override
        public void run() {

            // With no editor bound there is no connection, and the request is skipped.
            final InputConnection inputConnection = getCurrentInputConnection();

            if (inputConnection == null) {
                return;
            }

            ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), InputConnection.GET_EXTRACTED_TEXT_MONITOR);

            // Missing or empty editor text is treated as "" and leads to the default request.
            String text = "";
            if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {
                text = extractedText.text.toString();
            }

            if (!TextUtils.isEmpty(text)) {
                // Text ending in "@" defers to pendingRunnable after 1000 ms without sending a
                // keyword request.
                if (text.endsWith("@")) {
                    uiHandler.postDelayed(pendingRunnable, 1000);
                    return;
                }
                // Text that StringUtils does not accept as searchable hands off to pendingRunnable
                // at once.
                if (!StringUtils.isSearchable(text)) {
                    uiHandler.post(pendingRunnable);
                    return;
                }

            }

            // The keyword is capped at 14 characters, so a 20-character field sends only its first
            // 14.
            if (!TextUtils.isEmpty(text) && text.length() > 14) {
                text = text.substring(0, 14);
            }
            try {
                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    GifRequestUtil.requestByKeyword(text, MiYuIMEService.this, fromCurrentInput);
                } else {
                    // Empty text clears earlier results before the default set is requested.
                    GifRequestUtil.clear();
                    GifRequestUtil.requestDefault(text, MiYuIMEService.this, fromCurrentInput);
                }
            } catch (Throwable e) {
                com.cyralin.llibrary.bugtags.BugTagsManager.getInstance().sendThrowable(e);
            }
        }
    }

    public interface ServiceListener {
        void onAttached(MiYuIMEService service);

        void onDetached(MiYuIMEService service);
    }

    public void onCandidateIndex(int index) {

    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onSwipeLeft() {
    }

    private class Bounds {
        int top;
        int left;
        int right;
        int bottom;
    }

    private class Margins {
        int top;
        int bottom;
        int left;
        int right;
    }

    public static boolean isSuppressed() {
        return false;
    }

    private boolean enabled = true;

    public void clearCandidates() {
    }

    public void onCandidatesHide() {
    }

    public void onKeyboardHidden() {
    }

    public void onWindowChange(boolean maximized, int mode) {
    }

    @Override
    public void onSwipeRight() {
    }


    public boolean isKeyConsumed(int keyCode) {
        return false;
    }

    public boolean isGestureEnabled(boolean dir) {
        return false;
    }

    public void onTextCommitted(String text) {
    }

}
