package com.ralberen.keyboard.core;

import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * <Pre>
 * 编辑面板命令: the edit panel's state (selecting, a selection) and its commands on the editor.
 * </Pre>
 * The service attaches itself (its input connection and its candidate refresh); the selection is
 * read from its editor. The edit popup reads the button states and sends the command codes of
 * {@link #applyCommand}.
 */
public class CandidateCommands {
    public static final int COPY = 0;
    public static final int UP = 1;
    public static final int PASTE = 2;
    public static final int LEFT = 3;
    public static final int SELECT = 4;
    public static final int RIGHT = 5;
    public static final int CUT = 6;
    public static final int DOWN = 7;
    public static final int SELECT_ALL = 8;
    public static final int HOME = 9;
    public static final int END = 10;

    private static final CandidateCommands instance = new CandidateCommands();

    private InputMethodService service;
    private Runnable candidateRefresher;
    /** Cursor keys extend the selection (the select button is on). */
    private boolean selecting;
    /** The edit commands are on (the service sets it when it leaves the add-word panel). */
    private boolean enabled;
    /** The panel shown in place of the candidates (the edit panel is {@link #EDIT_PANEL}), or -1. */
    private int panel = -1;

    /** The panel that {@link #openPanel()} shows. */
    public static final int EDIT_PANEL = 0;

    public static CandidateCommands getInstance() {
        return instance;
    }

    /** The service whose editor the commands act on, and how it shows its candidates again. */
    public void attach(InputMethodService service, Runnable candidateRefresher) {
        this.service = service;
        this.candidateRefresher = candidateRefresher;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The editor's selection changed: whether a selection is there now. Nothing is kept: the
     *  selection is read from the editor when asked (the service's update skips this call for a
     *  selection inside a word in the Chinese keyboards). */
    public void setSelecting(boolean hasSelection) {
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean hasSelection() {
        InputConnection ic = connection();
        return ic != null && !TextUtils.isEmpty(ic.getSelectedText(0));
    }

    public boolean canCopy() {
        return hasSelection();
    }

    public boolean canCut() {
        return hasSelection();
    }

    public boolean canSelect() {
        return connection() != null;
    }

    public boolean canPaste() {
        if (service == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard != null && clipboard.hasPrimaryClip();
    }

    /** Select-all is possible while the editor holds text that is not all selected. */
    public boolean canSelectAll() {
        InputConnection ic = connection();
        if (ic == null) {
            return false;
        }
        CharSequence before = ic.getTextBeforeCursor(1, 0);
        CharSequence after = ic.getTextAfterCursor(1, 0);
        return !TextUtils.isEmpty(before) || !TextUtils.isEmpty(after);
    }

    /** Runs one of the edit panel's commands ({@link #COPY} … {@link #END}). */
    public void applyCommand(int command) {
        InputConnection ic = connection();
        if (command == SELECT) {
            selecting = !selecting;
            return;
        }
        if (ic == null) {
            return;
        }
        switch (command) {
            case COPY:
                ic.performContextMenuAction(android.R.id.copy);
                break;
            case CUT:
                ic.performContextMenuAction(android.R.id.cut);
                break;
            case PASTE:
                ic.performContextMenuAction(android.R.id.paste);
                break;
            case SELECT_ALL:
                ic.performContextMenuAction(android.R.id.selectAll);
                break;
            case UP:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_UP);
                break;
            case DOWN:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case LEFT:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case RIGHT:
                sendKey(ic, KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case HOME:
                sendKey(ic, KeyEvent.KEYCODE_MOVE_HOME);
                break;
            case END:
                sendKey(ic, KeyEvent.KEYCODE_MOVE_END);
                break;
            default:
                break;
        }
    }

    /** A cursor key, with shift held while selecting so the selection grows: the field grows a selection
     *  only after a real shift key press, so shift goes down before the key and up after it. */
    private void sendKey(InputConnection ic, int keyCode) {
        int meta = selecting ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        long now = SystemClock.uptimeMillis();
        if (selecting) {
            ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, meta));
        }
        ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
        if (selecting) {
            ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
        }
    }

    public boolean isPanelOpen() {
        return panel >= 0;
    }

    /** Shows the edit panel. */
    public void openPanel() {
        switchPanel(EDIT_PANEL);
    }

    /** Shows panel {@code panel} (-1 closes it); the service then shows its bar again. */
    public void switchPanel(int panel) {
        this.panel = panel;
        if (panel < 0) {
            selecting = false;
        }
        refreshCandidates();
    }

    /** The popup closes: selecting ends. */
    public void clear() {
        selecting = false;
    }

    /** A word was added: the service shows its candidates again. */
    public void refreshCandidates() {
        if (candidateRefresher != null) {
            candidateRefresher.run();
        }
    }

    private InputConnection connection() {
        return service == null ? null : service.getCurrentInputConnection();
    }
}
