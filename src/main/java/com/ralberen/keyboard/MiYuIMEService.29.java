package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.latinime.KeyBoardConfigConstants;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyShowListener, Observer {

    public static final float DEFAULT_GAP_DP = 16.4f;
    public static int longPressDelay = 1000;
    public static final int DEFAULT_ROW_COUNT = 11;
    public static boolean isHandwriting2;

    // Detected text type: -1 none, 0 plain text or number, 1 e-mail address, 2 URL
    public static int activeMode;

    public static boolean autoCandidateEnabled = true;
    public static int cloudTriggerDelay = 400;
    public static boolean cloudwordEnableTmp;
    public static int defaultSpacing = 32;
    private static int bottomOffset;
    private static int keyboardHeightPx;
    public static boolean inCompactMode;
    public static int bottomPadding = 20;
    public static boolean autoCapitalize6 = true;

    private static int keyboardOrientation = 1;
    static private int candidateHeightPx = 0;
    static private int keyboardPaddingPx = 0;
    private static float scaleOffsetLimit = 0;
    public static float adjustedTextSizePercent = 1.0f;
    public static int lastTouchEvent = 0;
    private static int candidateCount3 = 0;
    static private int keyboardBottomOffset = 0;
    static private int displayHeightPx = 0;
    static private int candidateBottomOffset = 0;
    static private int candidateTopOffset = 0;
    static private int keyboardWidthDelta = 0;

    private CandidateView candidateView2;
    public int mThemeId;
    CandidateViewTopContainer candidateContainer2;
    public int keyboardSetting;
    private InputContainerView inputContainer;
    SuggestionState keyboardState;
    private View inputView;
    private boolean isCommitting;
    private View rootView;
    private LatinKeyboardView keyboardView;
    public boolean chineseMode;
    public boolean inputActive = true;
    private Rect contentRect = new Rect();
    private Rect candidateBounds = new Rect();
    Set<String> emailSuggestions = null;
    Set<String> chinesePunctuation = null;
    Set<String> englishPunctuation = null;
    protected Engine engine;
    private boolean isAlternate;
    public KeyboardController keyboardController;

    abstract class GifRunnable implements Runnable {
        public boolean enabled;
        public GifInfoBean gifInfo;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean enabled;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public interface ServiceListener {
        public void onServiceAttached(MiYuIMEService service);
        public void onServiceDetached(MiYuIMEService service);
    }

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    public int computeCandidateHeight (int mCinputViewHeight) {
        float candidateViewHeightPercent = 0;
        if (isPortraitMode()) {
            candidateViewHeightPercent = KeyBoardConfigConstants.getDefaultPortraitCandidateViewHeightPercent();
        } else {
            candidateViewHeightPercent = KeyBoardConfigConstants.getDefaultLandscapeCandidateViewHeightPercent();
        }
        float keyboardViewHeightPercent = 0;
        if (isPortraitMode()) {
            keyboardViewHeightPercent = KeyBoardConfigConstants.getDefaultPortraitKeyboardViewHeightPercent();
        } else {
            keyboardViewHeightPercent = KeyBoardConfigConstants.getDefaultLandscapeKeyboardViewHeightPercent();
        }
        // The candidate strip gets its share of the combined percentages. For example, 0.1 and 0.4
        // with a height of 500 give 0.1 * 100 / 0.5 = 20, then 20 * 500 / 100 = 100 px.
        candidateHeightPx = (int) ((candidateViewHeightPercent
                *100.0f)
                /(keyboardViewHeightPercent+candidateViewHeightPercent)
                *mCinputViewHeight/100.0f);
        // The upper bound is checked first, so it wins whenever candidateTopOffset exceeds
        // candidateBottomOffset.
        if (candidateHeightPx > candidateBottomOffset) {
            candidateHeightPx = candidateBottomOffset;
        } else if (candidateHeightPx < candidateTopOffset) {
            candidateHeightPx = candidateTopOffset;
        }
        // The keyboard gets whatever height the clamped candidate strip leaves, so 400 px in the
        // example above.
        int height = mCinputViewHeight - candidateHeightPx;
        return height;
    }

    public int getAvailableWidth() {
        int offsets = KeyboardOffsetUtil.getLeftWidthOffset() + KeyboardOffsetUtil.getRightWidthOffset();
        return DrawableUtils.getScreenSize(getApplicationContext())[0] - offsets;
    }

    public void setScrollOffset(int offset) {
        // Keeps the left and right offsets from summing past keyboardWidthDelta. For example, a
        // delta of 200 and a right offset of 50 give a max of 150, so 180 becomes 150 and -5
        // becomes 0.
        int maxoff = keyboardWidthDelta -
                KeyboardOffsetUtil.getRightWidthOffset();
        int newPosition = offset;
        if (newPosition < maxoff && newPosition > 0) {
            lastTouchEvent = newPosition;
        } else {
            if (newPosition <= 0) {
                lastTouchEvent = 0;
            } else {
                // If maxoff is zero or negative, any positive offset is stored as maxoff, which
                // may be below zero.
                lastTouchEvent = maxoff;
            }
        }

        KeyboardOffsetUtil.saveLeftOffset(lastTouchEvent);
        if (keyboardController != null) {
            keyboardController.setLeftOffset(lastTouchEvent);
        }

        // This is the negative share of the width taken by the offsets. For example, a max of 1080
        // and 980 available give about -0.093.
        scaleOffsetLimit = -1f * (getMaxWidth() - getAvailableWidth()) / getMaxWidth();
        updateTextScale();
    }

    public void setScrollOffsets(int offset, int offset2) {
        // The left offset is limited by the requested right offset, not the stored one.
        int maxoff = keyboardWidthDelta - offset2;
        int newPosition = offset;
        if (newPosition < maxoff && newPosition > 0) {
            lastTouchEvent = newPosition;
        } else {
            if (newPosition <= 0) {
                lastTouchEvent = 0;
            } else {
                lastTouchEvent = maxoff;
            }
        }

        KeyboardOffsetUtil.saveLeftOffset(lastTouchEvent);
        if (keyboardController != null) {
            keyboardController.setLeftOffset(lastTouchEvent);
        }
        // the candidate offset may use the width the left offset leaves
        maxoff = keyboardWidthDelta - lastTouchEvent ;

        newPosition = offset2;
        if (newPosition < maxoff && newPosition > 0) {
            candidateCount3 = newPosition;
        } else {
            if (newPosition <= 0) {
                candidateCount3 = 0;
            } else {
                candidateCount3 = maxoff;
            }
        }

        KeyboardOffsetUtil.saveRightOffset(candidateCount3);
        if (keyboardController != null) {
            keyboardController.setRightOffset(candidateCount3);
        }
        scaleOffsetLimit = -1f * (getMaxWidth() - getAvailableWidth()) / getMaxWidth();
        updateTextScale();

    }

    public void setCandidateOffset(int offset) {
        int maxoff = keyboardWidthDelta - KeyboardOffsetUtil.getLeftWidthOffset();
        int newPosition = offset;
        if (newPosition < maxoff && newPosition > 0) {
            candidateCount3 = newPosition;
        } else {
            if (newPosition <= 0) {
                candidateCount3 = 0;
            } else {
                candidateCount3 = maxoff;
            }
        }

        KeyboardOffsetUtil.saveRightOffset(candidateCount3);
        // This dereferences keyboardController without a null check, so it must be set before this
        // is called.
        keyboardController.setRightOffset(candidateCount3);
        scaleOffsetLimit = -1f * (getMaxWidth() - getAvailableWidth()) / getMaxWidth();
        updateTextScale();

    }

    public static boolean isPortraitMode() {
        // A large screen never counts as portrait, whatever the orientation.
        return keyboardOrientation == Configuration.ORIENTATION_PORTRAIT && !isLargeScreen();
    }

    public static boolean isLargeScreen() {
        return getInstance().getLogger().isConfigActive((Configuration) null);
    }

    public static int getTotalWidth() {
        return keyboardWidthDelta;
    }

    public static int getScreenWidth() {
        return keyboardWidthDelta;
    }

    public static int getDefaultPaddingDp() {
        return DrawableUtils.dpToPx(AppContext.context, 10.0f);
    }

    public boolean isKeyboardVisible() {
        return keyboardView == null ? false:keyboardView.initGestures();
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public Rect getKeyRect(int keyCode, boolean useScale) {
        // keyboardView must be set. The result is null when the key code is not on the current
        // keyboard.
        ExtendedKeyboard keyboard = (ExtendedKeyboard)keyboardView.getKeyboard();
        int idx = keyboard.getKeyIndex(keyCode);
        Rect k = null;
        if (idx >= 0) {
            k = keyboardView.getKeyBounds(idx);
            if (k != null) {
                int keyboardTightX = contentRect.left;
                int keyboardTightY = contentRect.top;
                // With useScale the rect is also shifted down past the candidate strip and its top
                // and bottom bounds.
                if (useScale) {
                    keyboardTightY += getCandidateHeightPx2() + candidateBounds.top + candidateBounds.bottom;
                }
                // The rect from getKeyBounds is moved in place into contentRect coordinates.
                k.left += keyboardTightX;
                k.right += keyboardTightX;
                k.top += keyboardTightY;
                k.bottom += keyboardTightY;
            }
        }
        return k;
    }

    public static int getPaddingLeftPx() {
        return (displayHeightPx + candidateTopOffset);
    }

    public static int getPaddingRightPx() {
        return (keyboardBottomOffset + candidateBottomOffset);
    }

    public static int getDefaultMarginDp() {
        return DrawableUtils.dpToPx(AppContext.context, 5f);
    }

    public static int getCandidateHeightPx() {
        return candidateHeightPx;
    }

    public static int getKeyboardPaddingPx() {
        return keyboardPaddingPx;
    }

    public static int getScrollOffset() {
        return lastTouchEvent;
    }

    public static int getCandidateScrollOffset() {
        return candidateCount3;
    }

    public static int getKeyboardHeightPx() {
        return keyboardHeightPx;
    }

    public static int getBottomOffset() {
        return bottomOffset;
    }

    public boolean isLayoutReady() {
        return keyboardController != null ? keyboardController.isVisible() : false;
    }

    public void applyLayout(View toColumnButton) {
        // Candidate state is reset even when there is no controller. Any exception from showing
        // the layout is printed and swallowed.
        resetCandidateState();
        try {
            if (keyboardController != null) {
                keyboardController.show(toColumnButton, rootView, inputContainer, candidateContainer2, keyboardState, inputView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateKeyboardMetrics() {
        keyboardController.selectColumn( KeyboardOffsetUtil.getClampedOffset(), rootView, inputView);
        keyboardController.selectRow( KeyboardOffsetUtil.getLeftWidthOffset(), rootView, inputView);
        keyboardController.selectCursor( KeyboardOffsetUtil.getRightWidthOffset(), rootView, inputView);
    }

    public View getInputView() {
        return inputView;
    }

    public void applyTypeface(Typeface keyTypeface) {
        // A null typeface falls back to the font manager's defaults. The candidate view gets the
        // English default, not the bold one.
        Typeface typeface = keyTypeface == null ? FontManager.getInstance().getTypeface(true) : keyTypeface;
        final Typeface fontForEn = keyTypeface == null ? FontManager.getInstance().getDefaultTypeface() : keyTypeface;
        if (candidateView2 != null) {
            candidateView2.setTypeface(fontForEn);
        }
        if (keyboardView != null) {
            // In night mode the keyboard ignores keyTypeface and always uses the font manager's
            // night typefaces.
            if (ThemeManager.isNightMode()) {
                typeface = FontManager.getInstance().getTypeface(true, false, true);
                keyboardView.setTypefaces(typeface, typeface, FontManager.getInstance()
                        .getTypeface(false, false, false), FontManager.getInstance().getSymbolTypeface());
            } else {
                keyboardView.setTypefaces(typeface, typeface, FontManager.getInstance().getTypeface(false),
                        FontManager.getInstance().getSymbolTypeface());
            }

        }

    }

    private static void setCompactMode(boolean compact) {
        inCompactMode = compact;
    }

    public static boolean isCompactMode() {
        return inCompactMode;
    }

    public boolean isEmailAddress(String toString) {
        // The whole string must match here, whereas findEmail accepts a match anywhere in the
        // text.
        Pattern p = Pattern.compile("[[a-zA-Z0-9][\\.-_]?]+@[[a-zA-Z0-9][\\.-_]?]+\\.[[a-zA-Z0-9]]+");
        Matcher m = p.matcher(toString);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the saved e-mail addresses, newest first, followed by their domains prefixed with "@".
     */
    public List<String> getEmailSuggestions() {
        final String PREFS_NAME = "email";
        final String KEY_EMAIL = "email";

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        String email = sp.getString(KEY_EMAIL, "");

        // Addresses are stored separated by newlines. Reading from the end puts the last stored
        // entry first.
        final String[] emails2 = email.split("\n");
        final List<String> emails = new ArrayList<String>();

        if (emails2 == null) {
            return null;
        }

        for (int ii = emails2.length - 1; ii >= 0; ii--) {
            // Duplicates and empty entries are skipped, so an empty preference yields an empty
            // list.
            if (!containsString(emails, emails2[ii]) && !"".equals(emails2[ii])) {
                emails.add(emails2[ii]);
            }
        }

        for (int ii = emails2.length - 1; ii >= 0; ii--) {
            // Only the part between the first and second '@' is used, so "a@b@c" gives "@b".
            // Entries without '@' add no domain.
            String[] addresses = emails2[ii].split("@");
            int add_num = addresses.length;
            if (addresses != null && add_num > 1) {
                if (!containsString(emails, "@" + addresses[1])) {
                    emails.add("@" + addresses[1]);
                }

            }
        }
        return emails;
    }


    private boolean containsString(List<String> values, String value) {
        if (values == null) {
            return false;
        }

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).equals(value)) {
                return true;
            }

        }
        return false;
    }

    private boolean containsSequence(List<CharSequence> values, CharSequence value) {
        if (values == null) {
            return false;
        }

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).equals(value)) {
                return true;
            }

        }
        return false;
    }

    public void refreshSuggestions() {
        exitAddCustomWord();
    }

    /**
     * Detects an e-mail address, URL or number around the cursor and selects it.
     */
    public void autoDetectText() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // At most 2083 characters are read on each side of the cursor.
        final CharSequence toCursor = ic.getTextBeforeCursor(2083, 0);
        final int toLen = toCursor != null ? toCursor.length() : 0;
        final CharSequence afterCursor = ic.getTextAfterCursor(2083, 0);
        final int afLen = afterCursor != null ? afterCursor.length() : 0;

        final ExtractedText all = ic.getExtractedText(new ExtractedTextRequest(), 0);
        // A selection is checked as it is instead of the text around the cursor
        if (all != null) {
            if (all.selectionStart != all.selectionEnd) {
                if (all.text != null) {
                    // A reversed selection is normalised and clamped to the extracted text. The
                    // method returns here even when nothing is detected.
                    int start = Math.min(all.selectionStart, all.selectionEnd);
                    int end = Math.max(all.selectionStart, all.selectionEnd);
                    // bounds check
                    start = Math.max(0, start);
                    end = Math.min(end, all.text.length());
                    if (end > start) {
                        CharSequence toDetect = all.text.subSequence(start, end);
                        commitSequence(toDetect, true);
                    }
                }
                return;
            }
        }

        if (toLen + afLen == 0) {
            return;
        }
        // Detection only starts when a character touching the cursor belongs to the address or
        // number character class.
        if ((afLen != 0 && findMatch(afterCursor.toString().subSequence(0, 1), "^([a-zA-Z0-9\\./\\-_:@?%&=*]+)") != null)
                || (toLen != 0 && findMatch(toCursor.toString().subSequence(toLen - 1, toLen), "([a-zA-Z0-9\\./\\-_:@?%&=*]+)$") != null)) {
            CharSequence mid = findMatch(afterCursor, "^([a-zA-Z0-9\\./\\-_:@?%&=*]+)");
            if (mid != null) {
                CharSequence beginning = findMatch(toCursor, "([a-zA-Z0-9\\./\\-_:@?%&=*]+)$");
                if (beginning != null) {
                    // the match continues on both sides of the cursor
                    String allStr = beginning.toString() + mid.toString();
                    String before = toCursor.toString() + mid;
                    int newIndex = before.indexOf(allStr);
                    commitMatch(newIndex, allStr.length(), getType(allStr));
                    return;
                }
            }
            CharSequence beginning = findMatch(toCursor, "([a-zA-Z0-9\\./\\-_:@?%&=*]+)$");
            if (beginning != null) {
                mid = findMatch(afterCursor, "^([a-zA-Z0-9\\./\\-_:@?%&=*]+)");
                if (mid == null) {
                    // the match ends at the cursor
                    String before = toCursor.toString();
                    commitMatch(before.lastIndexOf(beginning.toString()), beginning.length(),
                            getType(beginning.toString()));
                    return;
                }
            }
            // the match starts at the cursor
            String all2 = toCursor.toString() + mid;
            int newIndex = all2.lastIndexOf(mid.toString());
            commitMatch(newIndex, mid.length(), getType(mid.toString()));
        }
    }

    /**
     * Returns 1 for an e-mail address, 2 for a URL, 3 for a number of at most 128 characters and 0 otherwise.
     */
    private int getType(String string) {
        if (findEmail(string) != null) {
            return 1;
        }
        if (findUrl(string) != null) {
            return 2;
        }
        if (findNumber(string) != null && string.length() <= 128) {
            return 3;
        }
        return 0;
    }

    private boolean commitMatch(int newIndex, int length, int type) {
        final InputConnection ic = getCurrentInputConnection();
        switch (type) {
            case 1:
                // EMAIL
                activeMode = 1;
                selectRange(ic, newIndex, newIndex + length);
                return true;
            case 2:
                activeMode = 2;
                selectRange(ic, newIndex, newIndex + length);
                return true;
            case 3:
                // A number selects the text but sets activeMode 0, the same as plain text. Type 0
                // selects nothing and leaves activeMode unchanged.
                activeMode = 0;
                selectRange(ic, newIndex, newIndex + length);
                return true;
        }
        return false;
    }

    /**
     * Detects the type of the given text.
     *
     * @param seq text to check
     * @param select true when the text is already selected, false to select a match inside it
     */
    public void commitSequence(final CharSequence seq, final boolean select) {
        if (seq == null || seq.length()==0) {
            return;
        }
        // activeMode is reset before the connection check, so a missing connection leaves it at
        // -1.
        activeMode = -1;
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (select) {
            activeMode = 0;
            // Modes 1 and 2 require the whole text to be the match; a partial match stays 0. URL
            // is only tried when no e-mail is found at all.
            String email = findEmail(seq);
            if (email != null) {
                if (email.equals(seq.toString())) {
                    activeMode = 1;
                }
            } else {
                String url = findUrl(seq);
                if (url != null) {
                    if (url.equals(seq.toString())) {
                        activeMode = 2;
                    }
                }
            }
        } else {
            isComposingMatch(seq);
        }
    }

    private boolean isComposingMatch(CharSequence comp) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null || comp == null) {
            return false;
        }
        String compStr = comp.toString();

        final ExtractedText all = ic.getExtractedText(new ExtractedTextRequest(), 0);

        // Without extracted text lastPos is -1, so no match counts as containing the cursor and
        // nothing is selected.
        int lastPos = all != null ? all.selectionEnd : -1;
        activeMode = 0;
        String email = findEmail(compStr);
        if (email != null && isCursorInMatch(ic, email, compStr, lastPos)) {
            int newIndex = lastIndexOfMatch(email, compStr, lastPos);
            activeMode = 1;
            selectRange(ic, newIndex, newIndex + email.length());
        } else {
            String url = findUrl(compStr);
            if (url != null && isCursorInMatch(ic, url, compStr, lastPos)) {
                int newIndex = lastIndexOfMatch(url, compStr, lastPos);
                activeMode = 2;
                selectRange(ic, newIndex, newIndex + url.length());
                return true;
            }

            String num = findNumber(compStr);
            // Numbers shorter than 4 characters are never selected. The cursor may sit at either
            // end of the number.
            if (num != null && num.length() >= 4) {
                int startIndex = lastIndexOfMatch(num, compStr, lastPos);
                if (startIndex != -1 && lastPos <= startIndex + num.length() && lastPos >= startIndex) {
                    activeMode = 0;
                    selectRange(ic, startIndex, startIndex + num.length());
                    return true;
                }
            }
        }

        return false;
    }

    /** Whether the cursor position lies within the last occurrence of the match. */
    public boolean isCursorInMatch(InputConnection ic, String email, String comp, int lastPos) {
        int startIndex;
        startIndex = lastIndexOfMatch(email, comp, lastPos);
        if (startIndex != -1 && lastPos <= startIndex + email.length() && lastPos >= startIndex) {
            return true;
        }
        return false;
    }

    public int lastIndexOfMatch(String email, String comp, int lastPos) {
        // lastPos is not used, so this is always the last occurrence, even if the cursor sits in
        // an earlier one.
        return comp.lastIndexOf(email);
    }


    /**
     * Selects given range.
     *
     * @param ic InputConnection
     * @param start start index, same as end index moves the cursor
     * @param end end index
     */
    private void selectRange(InputConnection ic, int start, int end) {
        if (ic == null) {
            return;
        }
        // The cursor is collapsed to start before the range is selected. The pause blocks the
        // calling thread for 200 ms on every call, and an interrupt is ignored.
        ic.setSelection(start, start);
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        ic.setSelection(start, end);
    }

    /** Returns the last match of the pattern in the input, or null. */
    private String findMatch(CharSequence input, String pattern2) {
        String URL_PATTERN = pattern2;

        // The pattern is compiled on every call.
        Pattern p = Pattern.compile(URL_PATTERN);
        String responseString = null;
        if (p == null) {
            return null;
        }

        Matcher m = p.matcher(input);
        // Every match is scanned, so the last one in the input wins.
        while (m.find()) {
            responseString = m.group();
        }
        return responseString;
    }

    private String findEmail(CharSequence input) {
        String pattern = "[[a-zA-Z0-9][\\.-_]?]+@[[a-zA-Z0-9][\\.-_]?]+\\.[[a-zA-Z0-9]]+";
        return findMatch(input, pattern);
    }

    private String findUrl(CharSequence input) {
        String pattern = "((http|ftp|https)://)?(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        return findMatch(input, pattern);
    }

    private String findNumber(CharSequence input) {
        // This matches digit runs joined by single ':', '|', '.', '-' or '/' characters, such as
        // "10-20/30".
        String pattern = "\\d+([:|\\.|\\-|/]?\\d+)*";
        return findMatch(input, pattern);
    }


    public boolean isReady() {
        return isAlternate;
    }

    public void setReady(boolean isAlternate) {
        this.isAlternate = isAlternate;
    }


}
