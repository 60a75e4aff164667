package com.ralberen.keyboard.latinime;

/** The centre of a letter key on the screen, which the engine's key correction measures from. */
public class CorrectionKeyProperty {
    public int centerX;
    public int centerY;
}
