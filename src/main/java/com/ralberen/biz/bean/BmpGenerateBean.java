package com.ralberen.biz.bean;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.util.ColorUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One text drawn onto the frames of a composed GIF: centred in the box (startX, startY)-(endX,
 * endY) from the 1-based frame startFrame on, in colour color ("#RRGGBB"), size size px and the
 * font file font of the downloaded GIF fonts.
 */
public class BmpGenerateBean implements Serializable {

    private String text;
    private String color;
    private int size;
    private String font;
    private int startX;
    private int endX;
    private int startY;
    private int endY;
    private int startFrame;
    private transient Typeface typeface;

    /** Whether this text shows on the 0-based frame frameId. */
    public boolean needDrawText(int frameId) {
        return frameId + 1 >= startFrame;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return ColorUtils.parseColor(color);
    }

    /** The font of the GIF font folder named by font; null (the default font) when it is absent. */
    public Typeface getTypeface() {
        if (typeface == null && !TextUtils.isEmpty(font) && !TextUtils.isEmpty(GifStorage.fontDir)) {
            File file = new File(GifStorage.fontDir, font);
            if (file.isFile()) {
                typeface = Typeface.createFromFile(file);
            }
        }
        return typeface;
    }

    public int getSize() {
        return size;
    }

    public int getStartX() {
        return startX;
    }

    public int getEndX() {
        return endX;
    }

    public int getStartY() {
        return startY;
    }

    public int getEndY() {
        return endY;
    }

    public int getStartFrame() {
        return startFrame;
    }
}
