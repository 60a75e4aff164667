/*
 * Builds the game bar as a PopupWindow anchored to the keyboard service's window. show reads the
 * current package's phrases from PhraseRepository and makes one white single-line TextView per
 * phrase, plus a trailing "+" item. It wraps them in a ScrollView and replaces any bar already
 * shown. dismiss closes the bar, and getBarWidth reports how much width it takes while visible.
 */
package com.ralberen.keyboard.core;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralberen.biz.bean.GameCommonBean;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GameKeyboardAddWordMiYuAct;
import com.ralberen.keyboard.util.DrawableUtils;

import java.util.List;

/**
 * The game bar shown in landscape game mode while the keyboard itself is hidden: a slim column
 * at the window's left edge with the quick phrases of the running game; a tap sends one, and the
 * last item opens the game's phrase list (GameKeyboardAddWordMiYuAct).
 */
public class GameModeHelper {

    private static final int BAR_WIDTH_DP = 96;

    private PopupWindow barWindow;
    private int barWidth;

    public GameModeHelper(GameKeyboardController controller) {
    }

    public void show() {
        final MiYuIMEService service = MiYuIMEService.getInstance();
        // The service, its dialog and that dialog's window must all exist; otherwise no bar is
        // shown.
        if (service == null || service.getWindow() == null || service.getWindow().getWindow() == null) {
            return;
        }
        View anchor = service.getWindow().getWindow().getDecorView();
        // A decor view that is not yet attached has no window token, and showing a PopupWindow on
        // it would fail, so show quietly does nothing.
        if (anchor.getWindowToken() == null) {
            return;
        }
        LinearLayout column = new LinearLayout(service);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundResource(R.drawable.bg_game_voice);
        List<GameCommonBean.PhrasesBean> phrases =
                PhraseRepository.getInstance().getPhrases(service.getCurrentPackageName());
        // With no phrases for this package, the bar holds only the "+" item.
        if (phrases != null) {
            int padding = GameKeyboardController.gapPx;
            for (final GameCommonBean.PhrasesBean phrase : phrases) {
                TextView item = new TextView(service);
                item.setText(phrase.getLog());
                item.setTextColor(Color.WHITE);
                item.setSingleLine(true);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputConnection ic = service.getCurrentInputConnection();
                        if (ic != null) {
                            // The connection is fetched at tap time, so the phrase goes into
                            // whichever field the keyboard is bound to then, with the cursor
                            // placed after it.
                            ic.commitText(phrase.getLog(), 1);
                        }
                    }
                });
                column.addView(item);
            }
        }
        // The last item opens the game's phrase list for editing.
        TextView add = new TextView(service);
        add.setText("+");
        add.setTextColor(Color.WHITE);
        add.setGravity(Gravity.CENTER);
        add.setPadding(0, GameKeyboardController.gapPx, 0, GameKeyboardController.gapPx);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameKeyboardAddWordMiYuAct.start(service.getCurrentPackageName(), -1);
            }
        });
        column.addView(add);
        ScrollView scroll = new ScrollView(service);
        scroll.addView(column);
        barWidth = DrawableUtils.dpToPx(BAR_WIDTH_DP);
        // Closing any earlier bar first keeps a single bar on screen when show runs twice.
        dismiss();
        barWindow = new PopupWindow(scroll, barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // LEFT|TOP gravity with zero offsets pins the bar to the top-left corner at the fixed
        // width and full height.
        barWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        if (barWindow != null) {
            if (barWindow.isShowing()) {
                barWindow.dismiss();
            }
            barWindow = null;
        }
    }

    /** The bar's width in px while it is shown, else 0. */
    public int getBarWidth() {
        // Callers can offset their layout by this value; a bar that is dismissed or closed by the
        // system counts as 0.
        return barWindow != null && barWindow.isShowing() ? barWidth : 0;
    }
}
