/*
 * Shows a small popup above the candidate bar offering to save the current word, either to the
 * game keyboard's phrases when game mode is on or to the custom word dictionary. Callers set the
 * word, call setupPopup to set the content, size and gesture handling, and then call showAtAnchor.
 * The popup has two states on the same row: expanded, with the text visible at shownX, and
 * collapsed, with the text hidden at hiddenX near the right edge. A delayed message collapses it
 * after it first appears, a left fling expands it again, any other fling dismisses it, and a tap
 * saves the word.
 */
package com.ralberen.keyboard.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.biz.bean.GameCommonBean;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.FontManager;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.CustomWord;
import com.ralberen.keyboard.CustomWordManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.ContentUtil;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.core.PhraseRepository;
import com.ralberen.keyboard.core.CandidateCommands;
import com.ralberen.keyboard.core.GameKeyboardController;

public class CustomWordPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Message that collapses the popup, sent HIDE_DELAY_MS (3000 ms) after the first showing.
     */
    private static final int MSG_HIDE = 1;
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * Static, so it is shared by every instance in the process: only the first showing starts
     * expanded and collapses on a timer, and all later showings start collapsed.
     */
    private static boolean isFirstShow = true;
    /**
     * Horizontal window positions, recomputed before each show or slide because the screen width
     * and the candidate scroll offset can change.
     */
    private int shownX;
    private int hiddenX;
    private int currentX;
    /**
     * Window y of the anchor minus the popup height, which places the popup just above the anchor.
     */
    private int yOffset;
    private View anchorView;
    private MiYuIMEService service;
    private TextView textView;
    private String word;
    private int popupHeight;
    private int popupWidth;
    private GestureDetector gestureDetector;

    /**
     * Builds the single-line label with a leading space and text chosen by game mode at
     * construction time; a later change of mode does not change the label.
     */
    public CustomWordPopup(MiYuIMEService service) {
        super(service);
        this.service = service;

        textView = new TextView(service);
        textView.setTypeface(FontManager.getInstance().getTypeface(true));
        String string = " ";
        if(GameKeyboardController.gameModeEnabled){
            string += this.service.getResources().getString(R.string.add_game_commonword);
        }else {
            string += this.service.getResources().getString(R.string.add_library);
        }
        textView.setText(string);
        textView.setSingleLine();
        textView.setTextSize(16);
        textView.setTextColor(0xfff2f1f1);
        textView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Measured with unspecified specs, so the label gets its natural size before it is laid
        // out.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.setGravity(Gravity.CENTER);

        setAnimationStyle(R.style.add_custom_word_popwin_anim_style);

        // Applies the theme filters once here; showAtAnchor applies them again before each
        // showing.
        releaseResources();
    }

    /**
     * Must run before showAtAnchor, because it sets the content and fixes popupHeight and
     * popupWidth, which the positions depend on.
     */
    public void setupPopup() {
        setContentView(textView);

        Drawable popupBg = DrawableUtils.loadDrawable(ThemeManager.popupBackground);
        if (popupBg != null) {
            setBackgroundDrawable(popupBg);
            popupHeight = popupBg.getIntrinsicHeight();
            popupWidth = popupBg.getIntrinsicWidth();
        } else {
            // Without a themed background the size falls back to the text size plus 5dp of padding
            // above and below, and the width is set equal to that height.
            popupHeight = (int) (textView.getTextSize() + 2 * DrawableUtils.dpToPx(5));
            popupWidth = popupHeight;
        }
        setHeight(popupHeight);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // For example, with a screen width of 1080, a scroll offset of 0, 150dp equal to 450px and
        // a popup width of 120: shownX is 630 and hiddenX is 960, so the collapsed popup keeps
        // only its own width visible at the right edge.
        shownX = AppContext.screenWidth - MiYuIMEService.getCandidateScrollOffset() - DrawableUtils.convertDpToPx(AppContext.context, 150);
        hiddenX = AppContext.screenWidth - MiYuIMEService.getCandidateScrollOffset() - popupWidth;

        // gestureDetector is assigned below; the interceptor only reads it when a touch arrives,
        // which happens after this method has returned.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (gestureDetector.onTouchEvent(e)) {
                    return true;
                }
                return false;
            }
        });

        gestureDetector = new GestureDetector(service, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mainly horizontal leftward fling expands the popup; a fling in any other
                // direction dismisses it.
                if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX < 0) {
                    slide(false);
                } else{
                    dismiss();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if(GameKeyboardController.gameModeEnabled){
                    PhraseRepository.getInstance().addPhrase(GameCommonBean.PhrasesBean.create(word,0));
                    DrawableUtils.showToast(service,service.getString(R.string.add_custom_word_gamekeyboard_success,word),Toast.LENGTH_SHORT);
                }else{
                    CustomWordManager cwg = CustomWordManager.getInstance();
                    if (cwg.addWord(new CustomWord(0, word, ContentUtil.getType(word)))) {
                        DrawableUtils.showToast(service, service.getString(R.string.add_custom_word_success,word), Toast.LENGTH_SHORT);
                    } else {
                        DrawableUtils.showToast(service, service.getString(R.string.word_existed), Toast.LENGTH_SHORT);
                    }
                }
                // The candidates are refreshed after the word is saved, and then the popup is
                // dismissed.
                CandidateCommands.getInstance().refreshCandidates();
                dismiss();
                return true;
            }
        });
    }

    public void setTypeface(Typeface tf) {
        if (textView != null) {
            textView.setTypeface(tf);
        }
    }

    /**
     * Passing true collapses the popup (hides the text, moves to hiddenX) and passing false
     * expands it (shows the text, moves to shownX). Nothing happens if the popup is already in the
     * requested state or is not showing. Any pending timed collapse is always cancelled first.
     */
    private void slide(boolean anim) {
        handler.removeMessages(MSG_HIDE);
        if (!isShowing() || textView == null) {
            return;
        }

        shownX = AppContext.screenWidth - MiYuIMEService.getCandidateScrollOffset() - DrawableUtils.convertDpToPx(AppContext.context, 150);
        hiddenX = AppContext.screenWidth - MiYuIMEService.getCandidateScrollOffset() - popupWidth;

        boolean doit = false;
        // Collapsing dismisses the popup and shows it again so its wrap-content width shrinks to
        // the bare background; expanding only moves the window that is already shown.
        if (anim && textView.getVisibility() == View.VISIBLE) {
            textView.setVisibility(View.GONE);
            doit = true;
            currentX = hiddenX;
        } else if (!anim && textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
            doit = true;
            currentX = shownX;
        }

        if (doit) {
            try {
                int[] location = new int[2];
                if (anchorView != null) {
                    anchorView.getLocationInWindow(location);
                    // The y position is taken again from the anchor's current location, in case
                    // the candidate bar has moved.
                    yOffset = location[1] - popupHeight;
                }

                if (anim) {
                    dismiss();
                    showAtLocation(anchorView, Gravity.NO_GRAVITY, currentX, yOffset);
                } else {
                    update(currentX, yOffset, -1, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * builds the popup; MSG_HIDE leads to a collapse.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE: {
                    slide(true);
                }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * The work is posted to the anchor's message queue, so the location and the show happen later
     * on the UI thread instead of inside the caller.
     */
    public void showAtAnchor(final View anchor) {
        if (anchor == null) {
            return;
        }
        anchor.post(new Runnable() {
            @Override
            public void run() {
                releaseResources();

                int[] location = new int[2];
                if (anchor != null) {
                    anchorView = anchor;
                    anchor.getLocationInWindow(location);
                    yOffset = location[1] - popupHeight;

                    shownX = AppContext.screenWidth - MiYuIMEService.getCandidateScrollOffset() - DrawableUtils.convertDpToPx(AppContext.context, 150);
                    hiddenX = AppContext.screenWidth - MiYuIMEService.getCandidateScrollOffset() - popupWidth;

                    // This choice between starting expanded or collapsed depends only on the
                    // shared static flag.
                    if (isFirstShow) {
                        currentX = shownX;
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        currentX = hiddenX;
                        textView.setVisibility(View.GONE);
                    }
                    try {
                        showAtLocation(anchor, Gravity.NO_GRAVITY, currentX, yOffset);

                        // the first time the popup is shown it collapses itself after a delay
                        if (isFirstShow) {
                            isFirstShow = false;

                            // Any earlier timer is removed before the 3000 ms collapse is
                            // scheduled.
                            handler.removeMessages(MSG_HIDE);
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), HIDE_DELAY_MS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Applies the theme colour filter to the label's compound drawables, the window background and
     * the text paint, so they follow the current theme.
     */
    public void releaseResources() {
        for (Drawable d : textView.getCompoundDrawables()) {
            if (d != null) {
                DrawableUtils.applyThemeFilter(d);
            }
        }
        DrawableUtils.applyThemeFilter(getBackground());
        DrawableUtils.applyPaintFilter(textView.getPaint());
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Does the same saving, candidate refresh and dismissal as a tap from the gesture detector.
     */
    @Override
    public void onClick(View v) {
        if(GameKeyboardController.gameModeEnabled){
            PhraseRepository.getInstance().addPhrase(GameCommonBean.PhrasesBean.create(word,0));
            DrawableUtils.showToast(service,service.getString(R.string.add_custom_word_gamekeyboard_success,word),Toast.LENGTH_SHORT);
        }else{
            CustomWordManager cwg = CustomWordManager.getInstance();
            if (cwg.addWord(new CustomWord(0, word, ContentUtil.getType(word)))) {
                DrawableUtils.showToast(service, service.getString(R.string.add_custom_word_success,word), Toast.LENGTH_SHORT);
            } else {
                DrawableUtils.showToast(service, service.getString(R.string.word_existed), Toast.LENGTH_SHORT);
            }
        }
        CandidateCommands.getInstance().refreshCandidates();
        dismiss();
    }

}
