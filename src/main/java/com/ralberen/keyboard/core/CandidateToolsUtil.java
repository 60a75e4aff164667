package com.ralberen.keyboard.core;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralberen.keyboard.MiYuIMEService;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * The candidate bar's tool panel: while a word matches saved GIFs, a strip of them stands over the
 * candidate bar (see KeyBoardPopupWindowManager.showGifs); the panel counts as a shown popup until
 * its tool state is cleared.
 */
public class CandidateToolsUtil {

    private static final CandidateToolsUtil instance = new CandidateToolsUtil();

    private PopupWindow toolPanel;
    private String word;

    public static CandidateToolsUtil getInstance() {
        return instance;
    }

    public boolean isToolPanelShown() {
        return toolPanel != null && toolPanel.isShowing();
    }

    public boolean isShowing() {
        return isToolPanelShown();
    }

    /**
     * The panel's left edge follows the keyboard's horizontal scroll offset.
     */
    public int getToolOffsetX() {
        return MiYuIMEService.getScrollOffset();
    }

    /**
     * Shows the GIFs (files under GifStorage.gifDir) saved for the word in a strip over the
     * candidate bar.
     */
    public void showGifCandidates(String word, List<String> gifNames) {
        clearToolState();
        this.word = word;
        MiYuIMEService service = MiYuIMEService.getInstance();
        View anchor = service.findTopContainer();
        int size = service.getCandidateContainerHeight();
        LinearLayout strip = new LinearLayout(service);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        for (String name : gifNames) {
            GifImageView gifView = new GifImageView(service);
            gifView.setImageURI(android.net.Uri.fromFile(new File(GifStorage.gifDir, name)));
            strip.addView(gifView, new LinearLayout.LayoutParams(size, size));
        }
        HorizontalScrollView scroll = new HorizontalScrollView(service);
        scroll.addView(strip);
        toolPanel = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, size);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        toolPanel.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + getToolOffsetX(), location[1] - size);
    }

    public void clearToolState() {
        if (toolPanel != null && toolPanel.isShowing()) {
            toolPanel.dismiss();
        }
        toolPanel = null;
        word = null;
    }
}
