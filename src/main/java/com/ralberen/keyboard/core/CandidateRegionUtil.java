package com.ralberen.keyboard.core;

import com.ralberen.keyboard.MiYuIMEService;

/**
 * The height of the candidate region above the keys: the service sets it whenever it lays out
 * its popups, and the keyboard's popups that sit below the candidate bar (blossom text, bullet
 * phrases) take it off their height and add it to their top.
 */
public class CandidateRegionUtil {

    private static final CandidateRegionUtil instance = new CandidateRegionUtil();

    private int regionHeight;

    public static CandidateRegionUtil getInstance() {
        return instance;
    }

    public int getRegionHeight() {
        return regionHeight;
    }

    public void setRegionHeight(int height) {
        regionHeight = height;
    }

    /**
     * Hands the region height to the service, which lays the candidate region out at it so that
     * it stays visible above a popup placed below it.
     */
    public void apply() {
        MiYuIMEService service = MiYuIMEService.getInstance();
        if (service != null && service.findTopContainer() != null) {
            service.findTopContainer().getLayoutParams().height = regionHeight;
            service.findTopContainer().requestLayout();
        }
    }
}
