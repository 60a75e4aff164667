package com.ralberen.keyboard.core;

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
}
